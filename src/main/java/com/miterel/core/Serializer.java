package com.miterel.core;

import com.thoughtworks.xstream.XStream;

/**
 * The one XStream that saves and restores agents, data sources, iterators and drivers under their
 * aliases. Only the project's own types may be loaded, besides XStream's defaults.
 */
public class Serializer {

	private static final XStream xstream = new XStream();

	static {
		xstream.allowTypesByWildcard(new String[] { "com.miterel.**" });
	}

	/**
	 * Reads the class's XStream annotations, so it is written and read under its aliases.
	 */
	public static synchronized void registerClass(Class<?> clazz) {
		xstream.processAnnotations(clazz);
	}

	public static String toXML(Object obj) {
		return xstream.toXML(obj);
	}

	public static Object fromXML(String xml) {
		return xstream.fromXML(xml);
	}
}
