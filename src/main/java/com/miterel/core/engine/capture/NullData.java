package com.miterel.core.engine.capture;

/**
 * A capture that has no value.
 */
public class NullData extends AbstractData {

	public NullData(ICaptureItem capture) {
		super(capture);
	}

	@Override
	public String getDataPreview() {
		return "";
	}
}
