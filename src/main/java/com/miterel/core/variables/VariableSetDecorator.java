package com.miterel.core.variables;

/**
 * Hands every lookup on to the wrapped set; subclasses answer some names themselves.
 */
public class VariableSetDecorator implements IVariableSet {

	private final IVariableSet variableSet;

	public VariableSetDecorator(IVariableSet variableSet) {
		this.variableSet = variableSet;
	}

	@Override
	public IVariable find(String name) {
		return variableSet.find(name);
	}
}
