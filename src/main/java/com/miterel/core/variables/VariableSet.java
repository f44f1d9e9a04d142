package com.miterel.core.variables;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The agent's variables by name; setting a name again replaces its value.
 */
public class VariableSet implements IVariableSet {

	private final Map<String, IVariable> variables = Maps.newHashMap();

	public void setValue(String name, Object value) {
		variables.put(name, new StaticVariable(name, value));
	}

	@Override
	public IVariable find(String name) {
		return variables.get(name);
	}
}
