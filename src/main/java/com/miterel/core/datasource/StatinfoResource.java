/*
 * Builds a statistics tree. setData keeps keys in insertion order, and a repeated key keeps its
 * first position but takes the new value. addChild nests nodes, which toString prints after the
 * node's own data.
 */
package com.miterel.core.datasource;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Named statistics, in the order they were first set, with child nodes.
 */
public class StatinfoResource implements IStatinfoResource {

	private final String name;
	private final Map<String, Object> data = Maps.newLinkedHashMap();
	private final List<StatinfoResource> children = Lists.newArrayList();

	public StatinfoResource(String name) {
		this.name = name;
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}

	public void addChild(StatinfoResource child) {
		children.add(child);
	}

	/**
	 * For example "datasource{}[rss{file_name=out/feed.xml, processed_rows=3}]".
	 */
	@Override
	public String toString() {
		// Map and list toString supply the braces and brackets, and a node without children adds
		// nothing, so a leaf prints like rss{processed_rows=3}.
		return name + data + (children.isEmpty() ? "" : children.toString());
	}
}
