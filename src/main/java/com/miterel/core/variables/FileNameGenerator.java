package com.miterel.core.variables;

/**
 * Resolves a file name mask like MaskNameGenerator, replacing with '_' each character of a
 * substituted value that no file name may hold; the mask's own folders and text are kept.
 */
public class FileNameGenerator {

	public static String generate(String mask, IVariableSet variables) {
		return MaskNameGenerator.generate(mask, variables, value -> value.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_"));
	}
}
