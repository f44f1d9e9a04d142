package com.miterel.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connects to one kind of database, reads its schemas and builds the SQL the data sources run.
 */
public interface IDBDataSourceDriver {

	public Connection getConnection() throws SQLException;

	public Connection getConnection(String schemaName) throws SQLException;

	public ISchema[] getSchemas() throws SQLException;

	/**
	 * @return the schema with its tables, columns and foreign keys, or null when there is none
	 */
	public ISchema getSchema(String schemaName) throws SQLException;

	public String getDBName();

	public String getDBLocation();

	public String createInsertSQLStatemntString(String tableFullName, DBDataSourceField[] fields);

	public String createSelectSQLStatemntString(String tableFullName, IColumn[] columns);

	/**
	 * Copies the settings of a driver of the same class.
	 */
	public void assign(IDBDataSourceDriver driver);

	public IDBDataSourceDriver clone();
}
