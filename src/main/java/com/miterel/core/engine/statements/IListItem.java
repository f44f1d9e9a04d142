package com.miterel.core.engine.statements;

/**
 * One row of a ListIterator: a value per variable, by position.
 */
public interface IListItem {

	public static final String[] EMPTY_ARRAY = new String[0];

	public void setDataAt(int index, String str);

	public String getDataAt(int index);

	public String[] getDataArray();
}
