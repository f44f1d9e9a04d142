package com.miterel.core.datasource.db;

import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.db.IColumn;

public class DBDataSourceUtils {

	/**
	 * Create a SQL statement that can be used to insert data on a database to the configured table
	 * 
	 * @param name
	 *            the target table
	 * @param fields
	 *            the fields
	 * @return the SQL statement
	 */
	public static String createInsertStatement(String name, DBDataSourceField[] fields) {
		// Builds "insert into T (a,c) values (?,?)". For fields a, b, c where b is skipped, b gets
		// no column and no placeholder.
		StringBuilder statementSb = new StringBuilder();

		boolean first = true;

		statementSb.append("insert into " + name);

		StringBuilder fieldSb = new StringBuilder();
		fieldSb.append(" (");

		StringBuilder question = new StringBuilder();
		question.append("(");

		for (int i = 0; i < fields.length; i++) {
			DBDataSourceField field = fields[i];
			// A skipped field is left out, foreign key or not, as DBDataSource.fill binds no value
			// for it.
			if (field.isSkipped()) {
				// skip this field
			} else {
				if (first) {
					first = false;
				} else {
					question.append(",");
					fieldSb.append(",");
				}

				question.append("?");
				fieldSb.append(field.getDbTableColumnName(true));
			}
		}

		// When every field is skipped, the result is "insert into T () values ()".
		fieldSb.append(")");
		question.append(")");

		statementSb.append(fieldSb);
		statementSb.append(" values ");
		statementSb.append(question);

		return statementSb.toString();
	}

	/**
	 * Builds "select a, b from T" with each column name from getQuotedName. The table name is used
	 * as given.
	 */
	public static String createSelectStatement(String tableName, IColumn[] columns) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		for (int i = 0; i < columns.length; i++) {
			if (i != 0) {
				sql.append(", ");
			}
			sql.append(columns[i].getQuotedName());
		}
		sql.append(" from " + tableName);
		return sql.toString();
	}

}
