package com.miterel.core.datasource.rss;

import com.miterel.core.datasource.IDatasource;
import com.miterel.core.variables.IVariableSet;
import com.miterel.core.variables.VariableSetDecorator;

/**
 * The variables a data source's output file mask is resolved against: the agent's variables.
 */
public class DBVarDecorator extends VariableSetDecorator {

	public DBVarDecorator(IDatasource datasource, IVariableSet variableSet) {
		super(variableSet);
	}
}
