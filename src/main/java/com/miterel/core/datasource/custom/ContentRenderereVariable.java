/*
 * A StaticVariable built from a name and a value that also implements IContentRendererVariable.
 */
package com.miterel.core.datasource.custom;

import com.miterel.core.variables.StaticVariable;

public class ContentRenderereVariable extends StaticVariable implements IContentRendererVariable {

	public ContentRenderereVariable(String name, Object value) {
		super(name, value);
	}
}
