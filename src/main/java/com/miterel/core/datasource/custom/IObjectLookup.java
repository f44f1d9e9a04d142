package com.miterel.core.datasource.custom;

public interface IObjectLookup {

	/**
	 * Return the variable identified by name, null if not found
	 * 
	 * @param name
	 *            the variable name
	 * @return the variable or null
	 */
	public abstract ContentRenderereVariable getVar(String name);

	/**
	 * The lookup built by CustomDataSource returns true for a missing variable, a null value, or
	 * text that is empty or whitespace.
	 */
	public abstract boolean isBlank(String name);
}
