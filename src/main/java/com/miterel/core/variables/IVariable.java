/*
 * A named value; MaskNameGenerator puts it in for "${name}".
 */
package com.miterel.core.variables;

public interface IVariable {

	public String getName();

	public Object getValue();
}
