/*
 * A captured instant held as epoch milliseconds.
 */
package com.miterel.core.engine.capture;

import java.util.Date;

public class DateData extends AbstractData {

	private final long date;

	/**
	 * @param date
	 *            milliseconds since the epoch
	 */
	public DateData(ICaptureItem capture, long date) {
		super(capture);
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	@Override
	public String getDataPreview() {
		// Date.toString uses the JVM's default time zone, so 0 shows the epoch in local time.
		return new Date(date).toString();
	}
}
