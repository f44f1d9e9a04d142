/*
 * Describes a MySQL connection target (host, port, user name and password) that XStream can
 * serialize and that can be copied with clone or assign. getConnection builds a jdbc:mysql URL
 * from the host, the port and an optional database name, then opens it through DriverManager.
 * getDBLocation gives the same URL without the database part.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IDBDataSourceDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

@XStreamAlias("MySQLDBDDataSourceDriver")
public class MySQLDBDDataSourceDriver extends DefaultDBDataSourceDriver implements IDBDataSourceDriver {

	public static final String NAME = "MySQL";

	@XStreamAlias("host")
	private String host = "localhost";

	@XStreamAlias("port")
	private int port = 3306;

	@XStreamAlias("userName")
	private String userName = "";

	@XStreamAlias("userPassword")
	private String userPassword = "";

	/**
	 * Returns a new instance carrying the same four connection fields as this one.
	 */
	@Override
	public MySQLDBDDataSourceDriver clone() {
		MySQLDBDDataSourceDriver ret = new MySQLDBDDataSourceDriver();
		ret.userName = userName;
		ret.userPassword = userPassword;
		ret.host = host;
		ret.port = port;
		return ret;
	}

	/**
	 * Copies the four connection fields from the given driver, which must be a
	 * MySQLDBDDataSourceDriver because the cast throws ClassCastException for any other driver
	 * type.
	 */
	@Override
	public void assign(IDBDataSourceDriver driver) {
		MySQLDBDDataSourceDriver mySQLDBDDataSourceDriver = (MySQLDBDDataSourceDriver) driver;
		host = mySQLDBDDataSourceDriver.host;
		port = mySQLDBDDataSourceDriver.port;
		userName = mySQLDBDDataSourceDriver.userName;
		userPassword = mySQLDBDDataSourceDriver.userPassword;
	}

	@Override
	public Connection getConnection(String databaseName) throws SQLException {
		// Loads the JDBC driver class by name first so DriverManager can find it; any failure in
		// loading, building the URL or connecting comes back wrapped in SQLException.
		try {
			Class.forName("com.mysql.jdbc.Driver")
					.newInstance();
			String url = "jdbc:mysql://" + host + ":" + port + (StringUtils.isBlank(databaseName) ? "" : "/" + databaseName);
			log.info("Open connection: " + url);
			return DriverManager.getConnection(url, userName, userPassword);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	@Override
	public String getDBLocation() {
		return "jdbc:mysql://" + host + ":" + port;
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
