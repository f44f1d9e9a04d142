/*
 * Holds one ordered row of strings; ListIterator spreads these values over its variable names by
 * position.
 */
package com.miterel.core.engine.statements;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;

import java.util.List;

@XStreamAlias("ListItem")
public class ListItem implements IListItem {
	@XStreamAlias("data")
	private List<String> data = Lists.newArrayList();

	public ListItem() {
	}

	public ListItem(String str) {
		super();
		this.data.add(str);
	}

	public List<String> getData() {
		return data;
	}

	public void addData(String item) {
		data.add(item);
	}

	@Override
	public void setDataAt(int index, String str) {
		data.set(index, str);
	}

	@Override
	public String getDataAt(int index) {
		return data.get(index);
	}

	@Override
	public String[] getDataArray() {
		// An empty row returns the shared EMPTY_ARRAY rather than building a new zero-length
		// array.
		return data == null || data.isEmpty() ? EMPTY_ARRAY
				: ArrayHelper.toArray(data, String.class);
	}

	public int size() {
		return data.size();
	}
}
