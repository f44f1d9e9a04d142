/*
 * Wraps the array as given; getAt indexes it directly, so a bad index throws.
 */
package com.miterel.core.engine.capture;

public class DataRow implements IDataRow {

	private final IData[] data;

	public DataRow(IData[] data) {
		this.data = data;
	}

	@Override
	public IData[] getData() {
		return data;
	}

	@Override
	public IData getAt(int index) {
		return data[index];
	}
}
