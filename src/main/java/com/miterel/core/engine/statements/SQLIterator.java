package com.miterel.core.engine.statements;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IScope;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statemachine.StateContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.lang.NotImplementedException;

/**
 * Yields one row per result row, with the column names as variable names. The query runs on init
 * and again on restart.
 */
@XStreamAlias("SQLIterator")
public class SQLIterator implements IIterator {

	@XStreamAlias("sql")
	private String sqlQuery;

	@XStreamAlias("driver")
	private IDBDataSourceDriver driver;

	/**
	 * The connection of the last query, closed by done and before the query runs again.
	 */
	private transient Connection connection;
	private transient ResultSet resultSet;
	private transient boolean empty = false;
	private transient StateContext context;

	/**
	 * Set when the result set gets its next row.
	 */
	private boolean hasNext;

	/**
	 * @param driver
	 * @param sqlQuery
	 */
	public SQLIterator(IDBDataSourceDriver driver, String sqlQuery) {
		super();
		this.driver = driver;
		this.sqlQuery = sqlQuery;
	}

	public SQLIterator() {
	}

	@Override
	public Var[] next(IScope scope) {
		try {

			// The cursor is already on the current row. That row is read first, then the cursor
			// advances.
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int vars = rsmd.getColumnCount();

			Var[] result = new Var[vars];

			for (int i = 1; i < vars + 1; i++) {
				String column = rsmd.getColumnName(i);
				// JDBC columns are 1-based and result slots are 0-based.
				result[i - 1] = new Var(scope, column, resultSet.getObject(i));
			}

			// Now advance again
			hasNext = resultSet.next();

			return result;
		} catch (SQLException ex) {
			context.getAgentContext().logError(
					"SQL Iterator error: " + ex.getLocalizedMessage());
			// On an SQL error the row yields no variables, and the loop ends.
			hasNext = false;
			return new Var[0];
		}
	}

	@Override
	public boolean hasNext() {
		// If there was no next row, the iterator has stopped
		return hasNext;
	}

	@Override
	public boolean restart() {
		try {
			executeQuery();
		} catch (SQLException ex) {
			context.getAgentContext().logError(
					"SQL Iterator error: " + ex.getLocalizedMessage());
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		return empty;
	}

	@Override
	public void initWithContext(StateContext context) {
		this.context = context;
		try {
			// The query runs here, so driver and sqlQuery must be set before init. Errors are only
			// logged.
			executeQuery();
		} catch (SQLException ex) {
			context.getAgentContext().logError(
					"Failed to init SQL Iterator: " + ex.getLocalizedMessage());
		}
	}

	protected void executeQuery() throws SQLException {
		done();
		connection = driver.getConnection();
		Statement statement = connection.createStatement();
		resultSet = statement.executeQuery(sqlQuery);

		// Position on the first row; no row means the result is empty
		empty = !resultSet.next();
		hasNext = !empty;
	}

	public IDBDataSourceDriver getDriver() {
		return driver;
	}

	/**
	 * @return the sqlQuery
	 */
	public String getSqlQuery() {
		return sqlQuery;
	}

	/**
	 * @param sqlQuery
	 *            the sqlQuery to set
	 */
	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	/**
	 * @param driver
	 *            the driver to set
	 */
	public void setDriver(IDBDataSourceDriver driver) {
		this.driver = driver;
	}

	@Override
	public String[] getVarNames() {
		// Var names come from the result's column names in next(), not from this method.
		throw new NotImplementedException();
	}

	/**
	 * Closes the connection of the last query, and with it its statement and result set; no rows
	 * follow until the query runs again.
	 */
	@Override
	public void done() {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException ex) {
			context.getAgentContext().logError(
					"SQL Iterator error: " + ex.getLocalizedMessage());
		}
		connection = null;
		hasNext = false;
	}
}
