package com.miterel.core.db;

import com.miterel.commons.utils.INamedItem;

public interface ISchema extends INamedItem {

	/**
	 * The database's identifier quote string, "" when it has none.
	 */
	public String getQuotId();

	public ITable[] getTables();

	/**
	 * @return the table of that name, ignoring case, or null
	 */
	public ITable findTableByName(String tableName);

	public void accept(ISchemaVisitor visitor);
}
