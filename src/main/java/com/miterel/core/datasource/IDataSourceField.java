package com.miterel.core.datasource;

import com.miterel.core.engine.capture.ICaptureItem;

/**
 * A named column of a data source, filled with the data of its capture.
 */
public interface IDataSourceField {

	public String getName();

	public ICaptureItem getCapture();
}
