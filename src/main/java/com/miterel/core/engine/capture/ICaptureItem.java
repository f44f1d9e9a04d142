package com.miterel.core.engine.capture;

/**
 * A value an agent captures; the fields of the data sources are bound to captures.
 */
public interface ICaptureItem {

	public String getName();
}
