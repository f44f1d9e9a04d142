package com.miterel.core.engine;

/**
 * A variable set by an iterator into a scope.
 */
public class Var {

	/**
	 * Prefix of the names of the variables an iterator sets for itself, such as the loop value.
	 */
	public static final String VAR_LOCAL_PREFIX = "local_";

	private final IScope scope;
	private final String name;
	private final Object value;

	public Var(IScope scope, String name, Object value) {
		this.scope = scope;
		this.name = name;
		this.value = value;
	}

	public IScope getScope() {
		return scope;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
