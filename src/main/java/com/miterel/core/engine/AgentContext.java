package com.miterel.core.engine;

import com.miterel.core.variables.VariableSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a running agent shares with its parts: its variables, its log and whether it is stopping.
 */
public class AgentContext {

	private final VariableSet variableSet = new VariableSet();
	private final List<String> logLines = new ArrayList<>();
	private volatile boolean stopping;

	public void logInfo(String message) {
		logLines.add("INFO " + message);
	}

	public void logError(String message) {
		logLines.add("ERROR " + message);
	}

	public List<String> getLogLines() {
		return logLines;
	}

	public VariableSet getVariableSet() {
		return variableSet;
	}

	public boolean isStopping() {
		return stopping;
	}

	public void setStopping(boolean stopping) {
		this.stopping = stopping;
	}
}
