package com.miterel.core.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.datasource.DefaultDataSourceField;

/**
 * A DBDataSource field: its data goes into one column of one table.
 */
@XStreamAlias("DBDataSourceField")
public class DBDataSourceField extends DefaultDataSourceField {

	@XStreamAlias("column")
	private IColumn column;

	public IColumn getColumn() {
		return column;
	}

	public void setColumn(IColumn column) {
		this.column = column;
	}

	/**
	 * True for a column in mode 1, which inserts leave out.
	 */
	public boolean isSkipped() {
		return column.getMode() == 1;
	}

	public IColumn getForeignKey() {
		return column.getForeighKey();
	}

	public String getDbTableColumnName(boolean quoted) {
		return quoted ? column.getQuotedName() : column.getName();
	}
}
