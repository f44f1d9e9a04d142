/*
 * Keeps five connection settings that XStream saves under aliases and turns them into a JDBC URL
 * and connections. The rest of IDBDataSourceDriver that this class does not declare comes from
 * DefaultDBDataSourceDriver. clone and assign copy every setting, so a copy can be edited without
 * touching the original.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IDBDataSourceDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Driver for PostgreSQL. PostgreSQL ignores setCatalog, so every connection opens the configured
 * database and the schema name plays no part in it; getSchemas lists that database's schemas.
 * Text is sent untyped, so the server casts it to the column's type, integer keys included.
 */
@XStreamAlias("PostgresSQLDBDDataSourceDriver")
public class PostgresSQLDBDDataSourceDriver extends DefaultDBDataSourceDriver implements IDBDataSourceDriver {

	/**
	 * Returned by getDBName.
	 */
	public static final String NAME = "PostgresSQL";

	@XStreamAlias("host")
	private String host = "localhost";

	/**
	 * 5432 is PostgreSQL's default port.
	 */
	@XStreamAlias("port")
	private int port = 5432;

	/**
	 * Empty by default, which makes the URL end in '/'.
	 */
	@XStreamAlias("database")
	private String database = "";

	@XStreamAlias("userName")
	private String userName = "";

	@XStreamAlias("userPassword")
	private String userPassword = "";

	@Override
	public PostgresSQLDBDDataSourceDriver clone() {
		// Builds a new driver and fills it through assign, so the copy holds the same five
		// settings.
		PostgresSQLDBDDataSourceDriver ret = new PostgresSQLDBDDataSourceDriver();
		ret.assign(this);
		return ret;
	}

	@Override
	public void assign(IDBDataSourceDriver driver) {
		// Throws ClassCastException when given a driver of another class.
		PostgresSQLDBDDataSourceDriver nativeObj = (PostgresSQLDBDDataSourceDriver) driver;
		host = nativeObj.host;
		port = nativeObj.port;
		database = nativeObj.database;
		userName = nativeObj.userName;
		userPassword = nativeObj.userPassword;
	}

	@Override
	public Connection getConnection(String schemaName) throws SQLException {
		try {
			// Loading the class by name registers the JDBC driver with DriverManager, and a
			// missing driver jar surfaces as an SQLException.
			Class.forName("org.postgresql.Driver");
			String url = getDBLocation() + "?stringtype=unspecified";
			// The logged URL carries no credentials, because they are passed as separate
			// arguments.
			log.info("Open connection: " + url);
			return DriverManager.getConnection(url, userName, userPassword);
		} catch (ClassNotFoundException e) {
			throw new SQLException("Failed to load PostgreSQL DB driver", e);
		}
	}

	@Override
	public String getDBLocation() {
		// getConnection builds on this, so changing it changes where connections go.
		return "jdbc:postgresql://" + host + ":" + port + "/" + database;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	@Override
	public String getDBName() {
		return NAME;
	}
}
