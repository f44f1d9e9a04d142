/*
 * A capture known only by its name. It keeps identity equality, so a map keyed by captures keeps
 * two items with the same name apart.
 */
package com.miterel.core.engine.capture;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Capture")
public class CaptureItem implements ICaptureItem {

	@XStreamAlias("name")
	private String name;

	public CaptureItem(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
