/*
 * Creates OCRFactory objects from a statically stored class, so setFactoryClazz must run before
 * newInstance is called.
 */
package com.miterel.core.engine;

public class OCRFactoryBuilder {
	private static Class<? extends OCRFactory> clazz;

	public OCRFactory newInstance() {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setFactoryClazz(Class<? extends OCRFactory> clazz) {
		OCRFactoryBuilder.clazz = clazz;
	}
}
