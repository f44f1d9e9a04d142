/*
 * Stores each captured row into a set of database tables over one JDBC connection. open gets the
 * connection from the driver, notes whether auto commit is on, sets the catalog and sorts the
 * tables so that each comes after every table it reaches through foreign keys. fill splits the row
 * by table and, in that order, inserts into a table only when its data values differ from those it
 * last stored there. Foreign key values come from the referenced table's last row or from its
 * highest key in the database. close commits when auto commit is off and closes the connection.
 */
package com.miterel.core.datasource.db;

import com.google.common.collect.Maps;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.Messages;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.DataSourceException;
import com.miterel.core.datasource.DefaultDataSourceField;
import com.miterel.core.datasource.IDBDatasource;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IStatinfoResource;
import com.miterel.core.datasource.StatinfoResource;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.capture.BinaryData;
import com.miterel.core.engine.capture.DateData;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.engine.capture.NullData;
import com.miterel.core.engine.capture.NumericData;
import com.miterel.core.engine.capture.TextData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@XStreamAlias("DBDatasource")
public class DBDataSource extends AbstractDatasource implements IDBDatasource {

	@XStreamAlias("driver")
	IDBDataSourceDriver driver;

	@XStreamAlias("catalog")
	private String catalog;

	@XStreamAlias("schema")
	private ISchema schema;

	@XStreamAlias("tables")
	private List<ITable> tables = new ArrayList<ITable>();

	private transient Connection connection;

	private transient StatinfoResource dbDatasourceStatinfo;
	/**
	 * The tables in insert order, built in open from tables.
	 */
	private transient List<ITable> orderedTables;

	private transient StatinfoResource statinfoFile;

	/**
	 * Per table, the values last stored or attempted; fill compares against them and reads foreign
	 * key values from them. Created in init.
	 */
	private transient Map<ITable, IData[]> lastExtractedRows;

	/**
	 * The auto commit state read in open; when it is false, close commits everything inserted.
	 */
	private boolean autoCommit;

	@Override
	protected void init() {
		lastExtractedRows = Maps.newHashMap();
		super.init();
	}

	@Override
	public void open() throws DataSourceException {
		super.open();
		getAgentContext().logInfo(MessageFormat.format(Messages.datasource_DB_openDatasource, getName(), driver.getDBName(), driver.getDBLocation()));

		log.info("Open DB data source: " + driver.getDBName());
		try {
			connection = driver.getConnection();
			autoCommit = connection.getAutoCommit();
			log.debug("Auto commit is " + autoCommit);
			// The catalog is applied to the connection before any insert runs.
			connection.setCatalog(catalog);

			dbDatasourceStatinfo = new StatinfoResource("datasource");

			statinfoFile = new StatinfoResource("db");
			statinfoFile.setData("database_type", driver.getDBName());
			statinfoFile.setData("database_name", catalog);
			statinfoFile.setData("database_location", driver.getDBLocation());
			statinfoFile.setData("processed_rows", new Integer(0));

			dbDatasourceStatinfo.addChild(statinfoFile);

			// Thrown as IllegalStateException, so the SQLException handler below does not wrap it.
			if (tables == null || tables.isEmpty()) {
				throw new IllegalStateException("Invalid data source, missing tables");
			}
			// Sorting a copy leaves the configured list order untouched.
			orderedTables = new ArrayList<>(tables);
			// A table that reaches another through foreign keys also reaches all that one reaches, so
			// it counts more and sorts after it. Equal counts keep their order, since
			// Collections.sort is stable.
			Collections.sort(orderedTables, new Comparator<ITable>() {
				@Override
				public int compare(ITable o1, ITable o2) {
					return Integer.compare(countRefs(o1), countRefs(o2));
				}
			});

		} catch (SQLException e) {
			throw new DataSourceException(-1, e.getLocalizedMessage());
		}

	}

	/**
	 * Returns how many other tables of this data source t reaches through foreign keys.
	 */
	private int countRefs(ITable t) {
		// For example, with B referencing A and C referencing B, A counts 0, B counts 1 and C
		// counts 2, so inserts run A, B, C.
		int count = 0;
		for (ITable other : tables) {
			if (other != t && hasRef(t, other, new HashSet<ITable>())) {
				count++;
			}
		}
		return count;
	}

	protected boolean hasRef(ITable o1, ITable o2, Set<ITable> visited) {
		// The visited set stops the walk on foreign key cycles such as A to B to A; countRefs
		// gives each pair a new set.
		if (visited.contains(o1)) {
			return false;
		}
		visited.add(o1);
		for (IColumn c : o1.getColums()) {
			// Tables are matched by identity.
			if (c.getForeighKey() != null && c.getForeighKey().getTable() == o2) {
				return true;
			}
			if (c.getForeighKey() != null && hasRef(c.getForeighKey().getTable(), o2, visited)) {
				return true;
			}
		}
		return false;
	}

	public void close() throws DataSourceException {
		log.info("Close DB data source: " + getName());
		Integer rowsProcessed = (Integer) statinfoFile.getData("processed_rows");
		getAgentContext().logInfo(MessageFormat.format(Messages.datasource_DB_closed, getName(), rowsProcessed.toString()));
		try {
			try {
				// With auto commit on, each insert is already committed.
				if (!autoCommit) {
					log.info(getName() + ": commiting changes ...");
					this.connection.commit();
				}
			} finally {
				// The connection is closed even when the commit fails. The field is cleared before
				// close so that isOpen reports false even when close throws.
				Connection c = this.connection;
				this.connection = null;
				c.close();
			}
		} catch (SQLException e) {
			throw new DataSourceException(-1, e.getLocalizedMessage());
		}
	}

	public IDBDataSourceDriver getDriver() {
		return driver;
	}

	public void setDriver(IDBDataSourceDriver driver) {
		this.driver = driver;
	}

	public boolean isOpen() {
		return connection != null;
	}

	public IStatinfoResource getDatasourceStatinfo() {
		return dbDatasourceStatinfo;
	}

	@Override
	public synchronized void fill(IDataRow dataRow) throws DataSourceException {
		super.fill(dataRow);

		// group the data of each field by the table it is stored in
		Map<ITable, Map<DBDataSourceField, IData>> dataPerField = new HashMap<>();

		IDataSourceField[] fields = getFields();
		for (int k = 0; k < fields.length; k++) {
			DBDataSourceField field = (DBDataSourceField) fields[k];
			ITable t = field.getColumn().getTable();
			Map<DBDataSourceField, IData> dataPerTable = dataPerField.get(t);
			if (dataPerTable == null) {
				dataPerTable = new LinkedHashMap<>();
				dataPerField.put(t, dataPerTable);
			}
			// Row data is positional: the k-th item belongs to the k-th field. Within a table the
			// LinkedHashMap keeps field order, which the insert statement and its placeholders
			// follow.
			dataPerTable.put(field, dataRow.getAt(k));
		}

		for (ITable t : orderedTables) {
			Map<DBDataSourceField, IData> m = dataPerField.get(t);
			// The key and value views of one LinkedHashMap iterate in the same order, so
			// dbFields[i] and datas[i] belong together.
			DBDataSourceField[] dbFields = ArrayHelper.toArray(m.keySet(), DBDataSourceField.class);
			IData[] datas = ArrayHelper.toArray(m.values(), IData.class);
			if (dbFields.length != datas.length) {
				throw new IllegalStateException("Invalid data row");
			}

			IData[] lastInsertedDatas = lastExtractedRows.get(t);

			boolean mustReExtract = false;
			if (lastInsertedDatas == null) {
				// no data has been inserted yet
				mustReExtract = true;
			} else {
				if (datas.length != lastInsertedDatas.length) {
					mustReExtract = true;
				} else {
					// check eventual changes in the items
					for (int z = 0; z < datas.length; z++) {
						if (dbFields[z].getColumn().getMode() != 0) {
							// only data columns (mode 0) are compared
							continue;
						}
						// Values are compared by reference. A row reusing the same data objects
						// counts as unchanged, and its table gets no new insert, so later tables
						// take their foreign keys from the earlier stored row. Distinct objects
						// with equal values count as changed.
						if (lastInsertedDatas[z] != datas[z]) {
							mustReExtract = true;
							break;
						}
					}
				}
			}

			if (mustReExtract) {
				try {

					String statement = driver.createInsertSQLStatemntString(t.getName(), dbFields);
					PreparedStatement pst = connection.prepareStatement(statement);
					try {
						// The placeholder index advances only for bound values; for example, modes
						// 0, 1, 0 bind to placeholders 1 and 2.
						int index = 1;
						for (int i = 0; i < dbFields.length; i++) {
							IData data = datas[i];
							DBDataSourceField f = dbFields[i];
							// mode 1: unused column, not part of the insert
							if (f.getColumn().getMode() == 1) {
								continue;
							}
							// mode 3: foreign key column
							if (f.getColumn().getMode() == 3) {
								// Taken from the referenced table's latest row, which the sort puts
								// earlier in this pass.
								Object id = getForeignKeyValue(f);
								pst.setObject(index, id);
							} else if (data instanceof TextData) {
								pst.setString(index, ((TextData) data).getText());
							} else if (data instanceof DateData) {
								pst.setDate(index, new Date(((DateData) data).getDate()));
							} else if (data instanceof BinaryData) {
								pst.setBytes(index, ((BinaryData) data).getData());
							} else if (data instanceof NullData) {
								pst.setNull(index, Types.NULL);
							} else if (data instanceof NumericData) {
								pst.setLong(index, (long) ((NumericData) data).getValue());
							} else {
								log.error("Invalid data: " + data + "  from field: " + f);
								pst.setString(index, null);
							}
							index++;
						}
						pst.execute();
					} finally {
						pst.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					context.getAgentContext().logError("Failed to store data: " + e.getLocalizedMessage());
				}

				// remember the values so unchanged rows are not inserted again
				lastExtractedRows.put(t, datas);
			}
		}

		// Counts calls to fill, one per row, however many tables were inserted into.
		Integer rowsProcessed = (Integer) statinfoFile.getData("processed_rows");
		statinfoFile.setData("processed_rows", new Integer(rowsProcessed + 1));
	}

	/**
	 * Return the foreign key value to apply for the current field
	 * 
	 * @param field
	 *            the field
	 * @return the value
	 * @throws SQLException
	 */
	private Object getForeignKeyValue(DBDataSourceField field) throws SQLException {
		// The table that the foreign key column references; its last stored row is searched first.
		ITable colTb = field.getColumn().getForeighKey().getTable();
		IData[] datas = lastExtractedRows.get(colTb);
		if (datas != null) {
			for (IData iData : datas) {
				// The value is the preview of the referenced row's data that comes from this
				// field's own capture item.
				if (iData != null && iData.getCapture() == field.getCapture()) {
					return iData.getDataPreview();
				}
			}
		}
		/*
		 * if not found perform a database seek
		 */
		IColumn key = field.getColumn().getForeighKey();
		String select = driver.createSelectSQLStatemntString(colTb.getName(), new IColumn[] { key }) + " order by " + key.getQuotedName() + " desc";
		// Falls back to reading the referenced table's highest key, the latest row's, and an
		// empty table yields null. Closing the statement closes its result set.
		PreparedStatement pst = connection.prepareStatement(select);
		try {
			// Only the first row of the descending order is needed.
			pst.setMaxRows(1);
			ResultSet res = pst.executeQuery();
			if (res.next()) {
				return res.getObject(1);
			}
			return null;
		} finally {
			pst.close();
		}
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public ISchema getSchema() {
		return schema;
	}

	public void setSchema(ISchema schema) {
		this.schema = schema;
	}

	public void setTables(List<ITable> tables) {
		// Replaces the contents of the existing list, so references obtained from getTablesLive
		// see the new tables.
		this.tables.clear();
		this.tables.addAll(tables);
	}

	public void setTables(ITable[] tables) {
		setTables(Arrays.asList(tables));
	}

	protected DefaultDataSourceField createDefaultDatasourceField() {
		// fill casts every field to DBDataSourceField, which this factory supplies.
		return new DBDataSourceField();
	}

	/**
	 * Returns the internal list itself; changes to it change the data source's tables.
	 */
	public List<ITable> getTablesLive() {
		return tables;
	}

}
