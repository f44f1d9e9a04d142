package com.miterel.commons.utils;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayHelper {

	/**
	 * Copies the collection, in its iteration order, into a new array of the given component type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> collection, Class<T> clazz) {
		return collection.toArray((T[]) Array.newInstance(clazz, collection.size()));
	}
}
