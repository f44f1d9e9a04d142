package com.miterel.example;

import com.miterel.core.Serializer;
import com.miterel.core.datasource.DataSourceException;
import com.miterel.core.datasource.DefaultDataSourceField;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.capture.CaptureItem;
import com.miterel.core.engine.capture.DataRow;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.capture.NullData;
import com.miterel.core.engine.capture.TextData;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.FileDataIterator;
import com.miterel.core.engine.statements.FilesIterator;
import com.miterel.core.engine.statements.FilesIteratorFolder;
import com.miterel.core.engine.statements.ListItem;
import com.miterel.core.engine.statements.ListIterator;
import com.miterel.core.pro.CoreProPluginInitializer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The part of the loading program that runs an agent, and no more. Usage:
 * RunAgent agent.xml [name=value ...]. The agent file is a list whose first element is the
 * iterator and whose other elements are data sources; the arguments become agent variables.
 */
public class RunAgent {

	public static void main(String[] args) throws IOException {
		System.exit(run(args, System.out));
	}

	/**
	 * Starts the plug-in and registers the core classes an agent file may name by alias.
	 */
	public static void init() {
		CoreProPluginInitializer.init();
		for (Class<?> clazz : new Class<?>[] { FileDataIterator.class, FilesIterator.class, ListIterator.class, ListItem.class,
				FilesIteratorFolder.class, CaptureItem.class, DefaultDataSourceField.class }) {
			Serializer.registerClass(clazz);
		}
	}

	/**
	 * @return the exit code: 0, or 1 when a data source failed
	 */
	public static int run(String[] args, PrintStream out) throws IOException {
		init();
		List<?> agent = (List<?>) Serializer.fromXML(FileUtils.readFileToString(new File(args[0]), StandardCharsets.UTF_8));
		IIterator iterator = (IIterator) agent.get(0);
		@SuppressWarnings("unchecked")
		List<IDatasource> datasources = (List<IDatasource>) agent.subList(1, agent.size());

		AgentContext agentContext = new AgentContext();
		for (int i = 1; i < args.length; i++) {
			agentContext.getVariableSet().setValue(StringUtils.substringBefore(args[i], "="), StringUtils.substringAfter(args[i], "="));
		}
		StateContext context = new StateContext(agentContext);
		try {
			iterator.initWithContext(context);
			for (IDatasource datasource : datasources) {
				datasource.initWithContext(context);
			}
			for (IDatasource datasource : datasources) {
				datasource.open();
				datasource.fillBegin();
			}
			Map<ICaptureItem, IData> previous = new HashMap<>();
			while (iterator.hasNext()) {
				for (Var var : iterator.next(context)) {
					if (var != null) {
						context.setVar(var);
					}
				}
				for (IDatasource datasource : datasources) {
					IDataSourceField[] fields = datasource.getFields();
					IData[] row = new IData[fields.length];
					for (int k = 0; k < fields.length; k++) {
						row[k] = capture(context, fields[k].getCapture(), previous);
					}
					datasource.fill(new DataRow(row));
				}
			}
			iterator.done();
			for (IDatasource datasource : datasources) {
				datasource.fillEnd();
				datasource.close();
				out.println(datasource.getName() + ": " + datasource.getDatasourceStatinfo());
			}
			return 0;
		} catch (DataSourceException e) {
			out.println("Error: " + e.getMessage());
			return 1;
		} finally {
			for (String line : agentContext.getLogLines()) {
				out.println(line);
			}
		}
	}

	/**
	 * The data of a capture: the text of the context variable of its name, NullData when there is
	 * none; the previous row's data object when the value has not changed.
	 */
	private static IData capture(StateContext context, ICaptureItem capture, Map<ICaptureItem, IData> previous) {
		Var var = capture == null ? null : context.getVar(capture.getName());
		String text = var == null || var.getValue() == null ? null : var.getValue().toString();
		IData last = previous.get(capture);
		if (last != null && Objects.equals(last instanceof TextData ? ((TextData) last).getText() : null, text)) {
			return last;
		}
		IData data = text == null ? new NullData(capture) : new TextData(capture, text);
		previous.put(capture, data);
		return data;
	}
}
