/*
 * A named table listing its columns and pointing back to its schema.
 */
package com.miterel.core.db;

import com.miterel.commons.utils.INamedItem;

public interface ITable extends INamedItem {

	public IColumn[] getColums();

	public ISchema getSchema();

	public void accept(ISchemaVisitor visitor);
}
