/*
 * A named item with a description, looked up by name through NamedItemUtils.find.
 */
package com.miterel.commons.utils;

public interface INamedItem {

	public String getName();

	public String getDescription();
}
