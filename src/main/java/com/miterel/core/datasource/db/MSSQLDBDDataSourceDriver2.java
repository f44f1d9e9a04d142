/*
 * Connects to SQL Server and limits the crawl to schemas whose crawled names end in ".dbo", one
 * per database. Schema names therefore travel in two forms. Callers pass and see the bare database
 * name, while getTrueSchemaName adds ".dbo" for the crawl filter and lookup, and getRealDBName
 * strips it again for display. The connection URL is built from host, port, the optional database
 * name, the authentication mode and any extra properties.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IDBDataSourceDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

import schemacrawler.schema.Schema;
import schemacrawler.schemacrawler.InclusionRule;
import schemacrawler.schemacrawler.SchemaCrawlerOptions;

@XStreamAlias("MSSQLDBDDataSourceDriver2")
public class MSSQLDBDDataSourceDriver2 extends DefaultDBDataSourceDriver implements IDBDataSourceDriver {
    
    public static final String NAME = "MSSQL (4.0)";
    
    /**
     * getConnection treats any authMode other than SERVER_AUTH as Windows authentication.
     */
    public static final int WINODOWS_AUTH = 1;
    public static final int SERVER_AUTH = 2;

    @XStreamAlias("host")
    private String host = "localhost";
    @XStreamAlias("port")
    private int port = 1433;
    
    @XStreamAlias("authMode")
    private int authMode = WINODOWS_AUTH;
    
    @XStreamAlias("userName")
    private String userName = "";
    
    @XStreamAlias("userPassword")
    private String userPassword = "";
    
    @XStreamAlias("properties")
    private String properties;

    @Override
    public MSSQLDBDDataSourceDriver2 clone() {
        MSSQLDBDDataSourceDriver2 obj = new MSSQLDBDDataSourceDriver2();
        obj.assign(this);
        return obj;
    }
    
    @Override
    public void assign(IDBDataSourceDriver driver) {
        MSSQLDBDDataSourceDriver2 nativeObj = (MSSQLDBDDataSourceDriver2) driver;
        host = nativeObj.host;
        port = nativeObj.port;
        userName = nativeObj.userName;
        userPassword = nativeObj.userPassword;
        authMode = nativeObj.authMode;
        properties = nativeObj.properties;
    }
    
    @Override
    protected void configureSchemaCrawlerOptions(SchemaCrawlerOptions options, String fullSchemaName) {
        // When a name is given, the base rule already matches it; when none is given, only schemas
        // whose names end in ".dbo" are kept, such as "Sales.dbo" but not "Sales.audit".
        super.configureSchemaCrawlerOptions(options, fullSchemaName);
        if (StringUtils.isBlank(fullSchemaName)) {
            options.setSchemaInclusionRule(new InclusionRule(".*\\.dbo$", ""));
        }
    }

    @Override
    protected String getRealDBName(Schema schema) {
        // A null name becomes empty and surrounding blanks are dropped; the 4 removed characters
        // are ".dbo", matched in any case, so "Sales.DBO" gives "Sales".
        String s = StringUtils.defaultString(schema.getName()).trim();
        if (StringUtils.endsWithIgnoreCase(s, ".dbo")) {
            return s.substring(0, s.length() - 4);
        } else {
            return s;
        }
    }
    
    @Override
    public Connection getConnection(String schemaName) throws SQLException {
        try {

            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

            String url;

            if( authMode == SERVER_AUTH ) {
                url =
                        "jdbc:sqlserver://" + host + ":" + port
                                + (StringUtils.isBlank(schemaName) ?  "" : ";databaseName=" + schemaName);
            } else {
                url =
                        "jdbc:sqlserver://" + host + ":" + port
                                + (StringUtils.isBlank(schemaName) ?  "" : ";databaseName=" + schemaName) +";integratedSecurity=true";
            }

            // Extra properties are appended exactly as written after a single ';', so they must
            // follow the same "key=value;key=value" form.
            if ( StringUtils.isNotBlank( properties )  ) {
                url += ";" + properties;
            }

            log.info("Open connection: " + url);

            // Only server authentication passes the stored user name and password.
            if( authMode == SERVER_AUTH ) {
                return DriverManager.getConnection(url, userName, userPassword);
            } else {
                return DriverManager.getConnection(url);
            }


        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Returns only host and port, without the database name or extra properties.
     */
    @Override
    public String getDBLocation() {

        String url;

        if( authMode == SERVER_AUTH ) {
            url = "jdbc:sqlserver://" + host + ":" + port;
        } else{
            url = "jdbc:sqlserver://" + host + ":" + port;
        }

        return url;

    }
    
    @Override
    protected String getTrueSchemaName(String fullSchemaName) {
        // getSchema passes in "Sales" and looks up "Sales.dbo", the form that getRealDBName turns
        // back into "Sales".
        return fullSchemaName + ".dbo";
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

    public int getAuthMode() {
        return authMode;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
