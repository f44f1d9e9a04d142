package com.miterel.commons.utils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NamedItemUtils {

	/**
	 * Returns the first item with the given name, or null when none has it.
	 */
	public static <T extends INamedItem> T find(List<T> items, String name, boolean caseSensitive) {
		for (T item : items) {
			if (caseSensitive ? StringUtils.equals(item.getName(), name) : StringUtils.equalsIgnoreCase(item.getName(), name)) {
				return item;
			}
		}
		return null;
	}
}
