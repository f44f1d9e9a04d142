package com.miterel.example;

import com.miterel.core.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Runs agents as a user does: saved to a file with Serializer.toXML, then started by RunAgent.
 */
public class AgentRunner {

	/**
	 * @return what RunAgent printed, then "exit " and its exit code
	 */
	public static String run(File dir, Object[] agent, String... vars) throws IOException {
		RunAgent.init();
		File file = new File(dir, "agent.xml");
		FileUtils.writeStringToFile(file, Serializer.toXML(new ArrayList<>(Arrays.asList(agent))), StandardCharsets.UTF_8);
		return runFile(file.getPath(), vars);
	}

	public static String runFile(String agentFile, String... vars) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int code = RunAgent.run((String[]) ArrayUtils.add(vars, 0, agentFile), new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8") + "exit " + code;
	}
}
