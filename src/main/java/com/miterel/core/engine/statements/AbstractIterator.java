package com.miterel.core.engine.statements;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.engine.IIterator;

/**
 * Base of the iterators whose rows fill the variables named by the user, by position.
 */
public abstract class AbstractIterator implements IIterator {

	@XStreamAlias("varNames")
	private String[] varNames = new String[0];

	@Override
	public String[] getVarNames() {
		return varNames;
	}

	public void setVarNames(String[] varNames) {
		this.varNames = varNames;
	}
}
