/*
 * Captured text, and RunAgent compares getText to reuse the previous row's object.
 */
package com.miterel.core.engine.capture;

public class TextData extends AbstractData {

	private final String text;

	public TextData(ICaptureItem capture, String text) {
		super(capture);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getDataPreview() {
		return text;
	}
}
