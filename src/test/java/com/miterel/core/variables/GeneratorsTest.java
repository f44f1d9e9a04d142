/*
 * Checks MaskNameGenerator and FileNameGenerator against a variable set that variables() builds
 * fresh for each call, and checks NamedItemUtils.find on two items whose names differ only in
 * case. The set holds a text value full of characters no file name may hold, a number that is put
 * in through toString, and a null that gives "".
 */
package com.miterel.core.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.common.collect.Lists;
import com.miterel.commons.utils.INamedItem;
import com.miterel.commons.utils.NamedItemUtils;

import java.util.List;

import org.junit.Test;

public class GeneratorsTest {

	private static VariableSet variables() {
		VariableSet variables = new VariableSet();
		variables.setValue("name", "a/b:c*d?");
		variables.setValue("n", 7);
		variables.setValue("none", null);
		return variables;
	}

	@Test
	public void maskNameGeneratorReplacesEachVariableAndMissingOnesWithNothing() {
		// "$1" is copied as written because only "${...}" is matched and the rest of the mask is
		// appended as is; a lone "${" with no "}" is not a variable either.
		assertEquals("x-a/b:c*d?-7-$1-.txt", MaskNameGenerator.generate("x-${name}-${n}-$1-${missing}${none}.txt", variables()));
		assertEquals("no masks ${", MaskNameGenerator.generate("no masks ${", variables()));
	}

	@Test
	public void fileNameGeneratorReplacesUnsafeCharactersOfValuesOnly() {
		// The value's '/', ':', '*' and '?' each become '_', while the mask's own '/' separators
		// stay.
		assertEquals("out/a_b_c_d_/7.txt", FileNameGenerator.generate("out/${name}/${n}${missing}.txt", variables()));
	}

	@Test
	public void namedItemUtilsFindsTheFirstItemByName() {
		INamedItem upper = item("Orders");
		INamedItem lower = item("orders");
		List<INamedItem> items = Lists.newArrayList(upper, lower);
		// By these expectations, false ignores case and the first match in list order wins, while
		// true needs the exact case.
		assertSame(upper, NamedItemUtils.find(items, "ORDERS", false));
		assertSame(lower, NamedItemUtils.find(items, "orders", true));
		assertNull(NamedItemUtils.find(items, "ORDERS", true));
		assertNull(NamedItemUtils.find(items, "order", false));
	}

	private static INamedItem item(String name) {
		return new INamedItem() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getDescription() {
				return null;
			}
		};
	}
}
