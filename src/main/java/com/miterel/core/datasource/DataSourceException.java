package com.miterel.core.datasource;

/**
 * A data source failure; the code tells its kind (2: the output folder could not be made, 5: the
 * output could not be written, -1: other I/O or SQL failures).
 */
public class DataSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DataSourceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
