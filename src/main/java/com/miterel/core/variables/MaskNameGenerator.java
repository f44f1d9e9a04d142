package com.miterel.core.variables;

import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each "${name}" of a mask with the value of the variable of that name, "" when there is
 * none or its value is null; the rest of the mask is kept.
 */
public class MaskNameGenerator {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	public static String generate(String mask, IVariableSet variables) {
		return generate(mask, variables, UnaryOperator.identity());
	}

	/**
	 * The same, with each substituted value passed through valueFilter first.
	 */
	static String generate(String mask, IVariableSet variables, UnaryOperator<String> valueFilter) {
		if (mask == null) {
			return null;
		}
		Matcher matcher = VARIABLE.matcher(mask);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			IVariable variable = variables.find(matcher.group(1));
			String value = variable == null || variable.getValue() == null ? "" : variable.getValue().toString();
			matcher.appendReplacement(sb, Matcher.quoteReplacement(valueFilter.apply(value)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
