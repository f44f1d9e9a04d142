/*
 * Performs one-time setup for the pro data sources: it points the Rome feed library at a class
 * loader, registers database, RSS and custom data source classes with the Serializer, and adds
 * five labelled driver entries to DBDriversRegistry. The synchronized init method and the static
 * flag together make repeated calls do nothing after the first.
 */
package com.miterel.core.pro;

import com.rometools.rome.feed.impl.ConfigurableClassLoader;
import com.rometools.rome.io.WireFeedOutput;
import com.miterel.core.DBDriversRegistry;
import com.miterel.core.Serializer;
import com.miterel.core.datasource.custom.CustomDataSource;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.datasource.db.DefaultColumn;
import com.miterel.core.datasource.db.DefaultSchema;
import com.miterel.core.datasource.db.DefaultTable;
import com.miterel.core.datasource.db.H2DBDataSourceDriver;
import com.miterel.core.datasource.db.JDBCDataSourceDriver;
import com.miterel.core.datasource.db.MSSQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.MSSQLDBDDataSourceDriver2;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.PostgresSQLDBDDataSourceDriver;
import com.miterel.core.datasource.rss.RSSDataSource;
import com.miterel.core.datasource.rss.RSSDataSourceField;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.engine.statements.SQLIterator;

public class CoreProPluginInitializer {
    /**
     * Read and written only inside the synchronized init, so concurrent first calls cannot both
     * run the setup.
     */
    private static boolean initialized = false;

    public static synchronized void init() {
        if (initialized)
            return;
        // Set before any setup step runs, so if a later step throws, every later call returns at
        // once and the setup is not retried.
        initialized = true;
        // Makes Rome's ConfigurableClassLoader use the loader that loaded WireFeedOutput, the same
        // loader that holds the Rome classes.
        ConfigurableClassLoader.INSTANCE.setClassLoader(WireFeedOutput.class.getClassLoader());
        Serializer.registerClass(DBDataSourceField.class);
        Serializer.registerClass(DBDataSource.class);
        Serializer.registerClass(DefaultSchema.class);
        Serializer.registerClass(DefaultTable.class);
        Serializer.registerClass(DefaultColumn.class);
        Serializer.registerClass(SQLIterator.class);
        Serializer.registerClass(MySQLDBDDataSourceDriver.class);
        Serializer.registerClass(MSSQLDBDDataSourceDriver.class);
        Serializer.registerClass(MSSQLDBDDataSourceDriver2.class);
        Serializer.registerClass(PostgresSQLDBDDataSourceDriver.class);
        Serializer.registerClass(JDBCDataSourceDriver.class);
        Serializer.registerClass(H2DBDataSourceDriver.class);
        Serializer.registerClass(RSSDataSource.class);
        Serializer.registerClass(RSSDataSourceField.class);
        Serializer.registerClass(CustomDataSource.class);
        // Each label is paired with a driver class. H2DBDataSourceDriver is registered with the
        // Serializer above but gets no entry in this registry.
        DBDriversRegistry.instance().reg(new DBDriversRegistry.Item("MySQL", MySQLDBDDataSourceDriver.class));
        DBDriversRegistry.instance().reg(new DBDriversRegistry.Item("MSSQL (JTDS)", MSSQLDBDDataSourceDriver.class));
        DBDriversRegistry.instance().reg(new DBDriversRegistry.Item("MSSQL (4.0)", MSSQLDBDDataSourceDriver2.class));
        DBDriversRegistry.instance().reg(new DBDriversRegistry.Item("PostgresSQL", PostgresSQLDBDDataSourceDriver.class));
        DBDriversRegistry.instance().reg(new DBDriversRegistry.Item("JDBC", JDBCDataSourceDriver.class));
    }
}
