package com.miterel.core.engine.capture;

import java.math.BigDecimal;

public class NumericData extends AbstractData {

	private final double value;

	public NumericData(ICaptureItem capture, double value) {
		super(capture);
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Without a trailing ".0", so a whole number reads as a key: 5.0 gives "5".
	 */
	@Override
	public String getDataPreview() {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
