package com.miterel.core.variables;

public interface IVariableSet {

	/**
	 * @return the variable with this name, or null when there is none
	 */
	public IVariable find(String name);
}
