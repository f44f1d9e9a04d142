/*
 * A named value that a renderer exposes to templates under its name.
 */
package com.miterel.core.datasource.custom;

public interface IContentRendererVariable {

	public String getName();

	public Object getValue();

}
