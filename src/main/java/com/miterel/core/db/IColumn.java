package com.miterel.core.db;

import com.miterel.commons.utils.INamedItem;

public interface IColumn extends INamedItem {

	public String getQuotedName();

	public ITable getTable();

	/**
	 * @return the referenced column, or null when this column is no foreign key
	 */
	public IColumn getForeighKey();

	/**
	 * 0: data column, 1: left out of inserts, 3: filled from the foreign key.
	 */
	public int getMode();

	public void accept(ISchemaVisitor visitor);
}
