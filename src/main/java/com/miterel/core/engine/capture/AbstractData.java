/*
 * Base of captured values, keeping the capture each value was taken for.
 */
package com.miterel.core.engine.capture;

public abstract class AbstractData implements IData {

	private final ICaptureItem capture;

	protected AbstractData(ICaptureItem capture) {
		this.capture = capture;
	}

	@Override
	public ICaptureItem getCapture() {
		return capture;
	}
}
