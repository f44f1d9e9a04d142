/*
 * Connects to SQL Server through the jTDS driver and converts between plain database names and the
 * "<database>.dbo" schema names that the crawl reports. The base class runs getSchemas and
 * getSchema, and this class supplies the connection, the crawl filter and the two name hooks.
 * Host, port, authentication mode, user name and password are the only state; assign copies all
 * five, and clone fills a fresh instance through it.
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

/**
 * SQL Server through jTDS. SchemaCrawler reports schemas as "<database>.dbo", and the name hooks
 * convert between that form and the plain database name.
 */
@XStreamAlias("MSSQLDBDDataSourceDriver")
public class MSSQLDBDDataSourceDriver extends DefaultDBDataSourceDriver implements IDBDataSourceDriver {
    
    public static final String NAME = "MSSQL (JTDS)";
    
    /**
     * getConnection treats any value other than SERVER_AUTH as Windows authentication.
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

    @Override
    public MSSQLDBDDataSourceDriver clone() {
        // The constructor sets up the logger before assign copies the settings across.
        MSSQLDBDDataSourceDriver obj = new MSSQLDBDDataSourceDriver();
        obj.assign(this);
        return obj;
    }
    
    @Override
    public void assign(IDBDataSourceDriver driver) {
        // Assigning any other driver type throws ClassCastException.
        MSSQLDBDDataSourceDriver nativeObj = (MSSQLDBDDataSourceDriver) driver;
        host = nativeObj.host;
        port = nativeObj.port;
        userName = nativeObj.userName;
        userPassword = nativeObj.userPassword;
        authMode = nativeObj.authMode;
    }
    
    @Override
    protected void configureSchemaCrawlerOptions(SchemaCrawlerOptions options, String fullSchemaName) {
        // A non-blank name keeps the base prefix rule, so "Sales.dbo" becomes the regex
        // "Sales.dbo.*".
        super.configureSchemaCrawlerOptions(options, fullSchemaName);
        // With no name, only schemas ending in ".dbo" are crawled, so each database appears once.
        if (StringUtils.isBlank(fullSchemaName)) {
            options.setSchemaInclusionRule(new InclusionRule(".*\\.dbo$", ""));
        }
    }

    @Override
    protected String getRealDBName(Schema schema) {
        // "Sales.dbo" gives "Sales"; the suffix check ignores case, and a null name gives "".
        String s = StringUtils.defaultString(schema.getName()).trim();
        if (StringUtils.endsWithIgnoreCase(s, ".dbo")) {
            // Four is the length of ".dbo", so "Sales.dbo" (nine characters) keeps its first five,
            // "Sales", in its original case.
            return s.substring(0, s.length() - 4);
        } else {
            return s;
        }
    }
    
    @Override
    public Connection getConnection(String schemaName) throws SQLException {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");


            String url;

            if( authMode == SERVER_AUTH ) {

             url =
                "jdbc:jtds:sqlserver://" + host + ":" + port
                        + (StringUtils.isBlank(schemaName) ?  "" : "/" + schemaName) +";user="+userName+";password="+userPassword;
             }
            else{
                url =
                        "jdbc:jtds:sqlserver://" + host + ":" + port
                                + (StringUtils.isBlank(schemaName) ?  "" : "/" + schemaName);
            }

            // the password must not end up in the log
            log.info("Open connection: " + StringUtils.substringBefore(url, ";password="));
            // The only credentials are those already in the URL, so no user or password arguments
            // are passed.
            return DriverManager.getConnection(url);
        } catch (Exception e) {
            // Any failure, including a missing jTDS class, reaches callers as an SQLException.
            throw new SQLException(e);
        }
    }

    public String getDBLocation() {

        String url;

        // The result holds only host and port, with no database name or credentials, whatever the
        // authentication mode.
        if( authMode == SERVER_AUTH ) {
            url = "jdbc:jtds:sqlserver://" + host + ":" + port;
        } else{
            url = "jdbc:jtds:sqlserver://" + host + ":" + port;
        }

        return  url;
    
    }
    
    @Override
    protected String getTrueSchemaName(String fullSchemaName) {
        // Inverse of getRealDBName: "Sales" becomes "Sales.dbo", the form used to find the schema;
        // a null name gives "null.dbo".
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

    /**
     * No range check is made, so any value other than SERVER_AUTH leads to a connection without
     * credentials.
     */
    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }
}
