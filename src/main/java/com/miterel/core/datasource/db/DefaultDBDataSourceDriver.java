/*
 * Reads database metadata through SchemaCrawler and turns it into a tree of DefaultSchema,
 * DefaultTable and DefaultColumn objects, while subclasses supply the connection and other driver
 * details. getSchemas and getSchema both open a connection, crawl it at standard detail, close the
 * connection, and then hand each crawled schema to populateSchema. Subclasses shape that flow
 * through three protected hooks: configureSchemaCrawlerOptions, getTrueSchemaName and
 * getRealDBName. The identifier quote string read from the connection is passed down so that each
 * schema item can keep both its quoted and its unquoted name.
 */
package com.miterel.core.datasource.db;

import com.google.common.collect.Maps;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import schemacrawler.schema.Column;
import schemacrawler.schema.Database;
import schemacrawler.schema.ForeignKey;
import schemacrawler.schema.ForeignKeyColumnMap;
import schemacrawler.schema.Schema;
import schemacrawler.schema.Table;
import schemacrawler.schemacrawler.InclusionRule;
import schemacrawler.schemacrawler.SchemaCrawlerException;
import schemacrawler.schemacrawler.SchemaCrawlerOptions;
import schemacrawler.schemacrawler.SchemaInfoLevel;
import schemacrawler.utility.SchemaCrawlerUtility;

public abstract class DefaultDBDataSourceDriver implements IDBDataSourceDriver {

    /**
     * Transient, so it is not written out with the driver's settings; init creates it again, both
     * in the constructor and in readResolve.
     */
    protected transient Log log;

    /**
     * Deserialization does not run the constructor, so this hook rebuilds the log after reading;
     * without it, subclasses that log in getConnection would find the log null.
     */
    protected Object readResolve() {
        init();
        return this;
    }

    protected void init() {
        this.log = LogFactory.getLog(getClass());
    }

    public DefaultDBDataSourceDriver() {
        init();
    }

    /**
     * Connects with no schema name, which is how getSchemas reaches the whole database.
     */
    public Connection getConnection() throws SQLException {
        return getConnection(null);
    }

    public ISchema[] getSchemas() throws SQLException {

        SchemaCrawlerOptions options = new SchemaCrawlerOptions();
        options.setSchemaInfoLevel(SchemaInfoLevel.standard());
        // Passing a null name means the base hook adds no schema filter, so every schema is
        // crawled unless a subclass narrows the set.
        configureSchemaCrawlerOptions(options, null);

        Connection connection = null;
        Database db = null;
        String quotId;
        try {
            connection = getConnection();
            quotId = connection.getMetaData().getIdentifierQuoteString();
            // JDBC reports a single space when the database does not quote identifiers; turning it
            // into an empty string makes DefaultSchemaItem keep names as they are instead of
            // stripping spaces from them.
            if (quotId.equals(" ")) {
                quotId = "";
            }
            db = SchemaCrawlerUtility.getDatabase(connection, options);
        } catch (SchemaCrawlerException e) {
            throw new SQLException(e);
        } finally {
            // The crawled metadata is held in memory, so the connection is not needed after it.
            if (connection != null) {
                connection.close();
            }
        }

        List<ISchema> dbSchemas = new ArrayList<ISchema>();

        for (Schema schema : db.getSchemas()) {

            DefaultSchema currentSchema;
            currentSchema = new DefaultSchema(schema, getRealDBName(schema), quotId);

            dbSchemas.add(currentSchema);
            // The schema goes into the result list before its tables exist; populateSchema then
            // fills the same object in place.
            populateSchema(currentSchema, schema);
        }

        return ArrayHelper.toArray(dbSchemas, ISchema.class);
    }

    protected void configureSchemaCrawlerOptions(SchemaCrawlerOptions options, String schemaName) {
        // The name is used as the start of a regular expression, so "sales" also matches
        // "sales.dbo" or "salesold"; a blank name sets no rule at all.
        if (StringUtils.isNotBlank(schemaName)) {
            options.setSchemaInclusionRule(new InclusionRule(schemaName + ".*", ""));
        }
    }

    public ISchema getSchema(String schemaName) throws SQLException {

        // The hook's result drives the filter and the lookup below, but the connection still gets
        // the caller's name; the MSSQL driver turns "Sales" into "Sales.dbo" here yet connects to
        // database "Sales".
        String trueSchemaname = getTrueSchemaName(schemaName);

        SchemaCrawlerOptions options = new SchemaCrawlerOptions();
        options.setSchemaInfoLevel(SchemaInfoLevel.standard());
        configureSchemaCrawlerOptions(options, trueSchemaname);

        Connection connection = null;
        Database db = null;
        String quotId;
        try {
            connection = getConnection(schemaName);
            quotId = connection.getMetaData().getIdentifierQuoteString();
            if (quotId.equals(" ")) {
                quotId = "";
            }
            db = SchemaCrawlerUtility.getDatabase(connection, options);
        } catch (SchemaCrawlerException e) {
            throw new SQLException(e);
        } finally {
            // The crawled metadata is held in memory, so the connection is not needed after it.
            if (connection != null) {
                connection.close();
            }
        }

        // Null when the crawl found no schema with exactly this name, and the method then returns
        // null too.
        Schema schema = db.getSchema(trueSchemaname);

        if (schema != null) {
            DefaultSchema currentSchema;
            currentSchema = new DefaultSchema(schema, getRealDBName(schema), quotId);

            populateSchema(currentSchema, schema);

            return currentSchema;

        } else
            return null;
    }

    /**
     * to handle driver specific name exchanges (dbo.table):
     */
    protected String getRealDBName(Schema schema) {
        return schema.getName();
    }

    protected String getTrueSchemaName(String schemaName) {
        return schemaName;
    }

    /**
     * Works in two passes over the tables. The first creates every table and column and indexes
     * each by its lower-cased full name; the second links foreign keys. Linking only after all
     * columns exist lets a key point to a table that comes later in crawl order. Lower-casing
     * makes the lookup ignore differences in case between the names a key reports and the names of
     * the crawled columns.
     */
    public void populateSchema(DefaultSchema currentSchema, Schema schema) {

        Map<String, DefaultSchemaItem> fullTableNamesToImplMap = Maps.newHashMap();

        for (Table table : schema.getTables()) {

            DefaultTable tabImpl = new DefaultTable(currentSchema, table);
            fullTableNamesToImplMap.put(StringUtils.lowerCase(table.getFullName()), tabImpl);
            currentSchema.addTable(tabImpl);

            for (Column col : table.getColumns()) {
                DefaultColumn colImpl = new DefaultColumn(tabImpl, col);
                tabImpl.addColumn(colImpl);
                fullTableNamesToImplMap.put(StringUtils.lowerCase(col.getFullName()), colImpl);
            }
        }

        // keys
        for (Table table : schema.getTables()) {
            for (ForeignKey fk : table.getForeignKeys()) {
                for (ForeignKeyColumnMap pairs : fk.getColumnPairs()) {
                    // The map holds only this schema's columns, so a key into or from another
                    // schema gives null here and is left out.
                    DefaultColumn pkCol = (DefaultColumn) fullTableNamesToImplMap.get(StringUtils.lowerCase(pairs
                            .getPrimaryKeyColumn().getFullName()));
                    DefaultColumn fkColum = (DefaultColumn) fullTableNamesToImplMap.get(StringUtils.lowerCase(pairs.getForeignKeyColumn()
                            .getFullName()));
                    if (pkCol == null || fkColum == null) {
                        continue;
                    }
                    fkColum.setForeightKey(pkCol);
                    // foreign key column mode
                    fkColum.setMode(3);
                }
            }
        }
    }

    @Override
    public String createInsertSQLStatemntString(String tableFullName, DBDataSourceField[] fields) {
        return DBDataSourceUtils.createInsertStatement(tableFullName, fields);
    }

    @Override
    public String createSelectSQLStatemntString(String tableFullName, IColumn[] columns) {
        return DBDataSourceUtils.createSelectStatement(tableFullName, columns);
    }

    /**
     * Builds the copy through the public no-argument constructor and then assign; if instantiation
     * or copying throws, the error is printed and null is returned. H2DBDataSourceDriver uses this
     * version, while the JDBC and MSSQL drivers override it.
     */
    public IDBDataSourceDriver clone() {
        try {
            DefaultDBDataSourceDriver obj = (DefaultDBDataSourceDriver) getClass().newInstance();
            obj.assign(this);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
