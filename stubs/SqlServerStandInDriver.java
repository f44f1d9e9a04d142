package stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for a SQL Server, which cannot run here; it is no SQL Server. A JDBC driver, registered
 * whenever stubs/ is on the classpath, that takes the URLs of the two SQL Server drivers,
 * jdbc:jtds:sqlserver://host:port[/db][;user=..;password=..] and
 * jdbc:sqlserver://host:port[;databaseName=db]..., and hands on to an H2 in-memory database in SQL
 * Server mode named after the URL's database ("master" when there is none), with "dbo" as its
 * default schema. Host and port are not used. setCatalog switches to the database of that name.
 */
public class SqlServerStandInDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new SqlServerStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:jtds:sqlserver://") || url.startsWith("jdbc:sqlserver://");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] parts = StringUtils.substringAfter(url, "//").split(";");
		Map<String, String> settings = new HashMap<>();
		for (String key : info.stringPropertyNames()) {
			settings.put(key.toLowerCase(), info.getProperty(key));
		}
		for (int i = 1; i < parts.length; i++) {
			settings.put(StringUtils.substringBefore(parts[i], "=").toLowerCase(), StringUtils.substringAfter(parts[i], "="));
		}
		String database = StringUtils.defaultIfEmpty(StringUtils.substringAfter(parts[0], "/"),
				StringUtils.defaultIfEmpty(settings.get("databasename"), "master"));
		String user = StringUtils.defaultString(settings.get("user"), "sa");
		String password = StringUtils.defaultString(settings.get("password"));
		Connection[] target = { open(database, user, password) };
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			if (method.getName().equals("setCatalog") && args[0] != null) {
				target[0].close();
				target[0] = open((String) args[0], user, password);
				return null;
			}
			try {
				return method.invoke(target[0], args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static Connection open(String database, String user, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:h2:mem:" + database
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo", user, password);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
