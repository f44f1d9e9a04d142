/*
 * Captured bytes. The array is stored as given and not copied.
 */
package com.miterel.core.engine.capture;

public class BinaryData extends AbstractData {

	private final byte[] data;

	public BinaryData(ICaptureItem capture, byte[] data) {
		super(capture);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String getDataPreview() {
		// Shows only the length, so a 3-byte array previews as "3 bytes".
		return data.length + " bytes";
	}
}
