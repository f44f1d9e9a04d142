/*
 * Base field holding a name and the capture whose data fills it; both are set through setters or
 * restored by XStream under short aliases.
 */
package com.miterel.core.datasource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.engine.capture.ICaptureItem;

public abstract class AbstractDatasourceField implements IDataSourceField {

	@XStreamAlias("name")
	private String name;

	@XStreamAlias("capture")
	private ICaptureItem capture;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ICaptureItem getCapture() {
		return capture;
	}

	public void setCapture(ICaptureItem capture) {
		this.capture = capture;
	}
}
