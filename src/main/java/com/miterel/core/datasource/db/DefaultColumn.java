/*
 * Describes one database column for the data source: its table, the capture item that feeds it,
 * its mode and, for a foreign key column, the column it references. XStream aliases name each
 * field when the column is saved.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.ISchemaVisitor;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.capture.ICaptureItem;

import schemacrawler.schema.Column;

@XStreamAlias("DBSchemaInfoColumn")
public class DefaultColumn extends DefaultSchemaItem implements IColumn {

	@XStreamAlias("table")
	private ITable table;

	@XStreamAlias("capture")
	private ICaptureItem captureItem;

	/**
	 * 0 is the data mode that DBDataSource.fill compares and binds; there, 1 marks an unused
	 * column and 3 a foreign key column.
	 */
	@XStreamAlias("mode")
	private int mode = 0;

	/**
	 * Null unless the column is a foreign key; hasRef and getForeignKeyValue follow it.
	 */
	@XStreamAlias("foreignKey")
	private IColumn foreighKey;

	public DefaultColumn(ITable table, Column c) {
		// The schema's quoted id and the column name go to the base item.
		super(table.getSchema().getQuotId(), c.getName());
		this.table = table;
	}

	@Override
	public ITable getTable() {
		return table;
	}

	public ICaptureItem getCapture() {
		return captureItem;
	}

	public void setCapture(ICaptureItem capture) {
		this.captureItem = capture;
	}

	@Override
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Set the foreign key for this column.
	 * 
	 * @param fk
	 *            the foreign key, can be null
	 */
	public void setForeightKey(IColumn fk) {
		this.foreighKey = fk;
	}
	
	@Override
	public IColumn getForeighKey() {
		return foreighKey;
	}

	@Override
	public void accept(ISchemaVisitor v) {
		v.visit(this);
	}
}
