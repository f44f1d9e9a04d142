package com.miterel.core.engine.capture;

/**
 * One captured value.
 */
public interface IData {

	public ICaptureItem getCapture();

	/**
	 * The value as text.
	 */
	public String getDataPreview();
}
