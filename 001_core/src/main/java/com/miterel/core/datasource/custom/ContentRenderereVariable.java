package com.miterel.core.datasource.custom;

public class ContentRenderereVariable implements IContentRendererVariable {

	private final String name;
	private final Object value;

	public ContentRenderereVariable(String name, Object value) {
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
