package com.miterel.core.variables;

/**
 * A variable whose value is fixed when it is made.
 */
public class StaticVariable implements IVariable {

	private final String name;
	private final Object value;

	public StaticVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
