package com.miterel.core.engine.capture;

/**
 * The data of one row, one per data source field, in field order.
 */
public interface IDataRow {

	public IData[] getData();

	public IData getAt(int index);
}
