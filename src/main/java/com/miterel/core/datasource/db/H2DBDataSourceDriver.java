/*
 * Connects to an H2 database from a stored location that has no "jdbc:h2:" prefix; the prefix is
 * added whenever a URL is needed.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IDBDataSourceDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

@XStreamAlias("H2DBDataSourceDriver")
public class H2DBDataSourceDriver extends DefaultDBDataSourceDriver {

    @XStreamAlias("location")
    private String url;
    @XStreamAlias("userName")
    private String userName = "";
    @XStreamAlias("userPassword")
    private String userPassword = "";

    /**
     * The schema name is ignored, so getSchema and getSchemas reach the same database; a location
     * of "~/test" opens "jdbc:h2:~/test". Loading the class makes the H2 driver available to
     * DriverManager.
     */
    @Override
    public Connection getConnection(String schemaName) throws SQLException {
        try {
            Class.forName("org.h2.Driver");
            String fullUrl = "jdbc:h2:" + url;
            log.info("Open connection: " + fullUrl);
            return DriverManager.getConnection(fullUrl, userName, userPassword);
        } catch (ClassNotFoundException e) {
            throw new SQLException("Failed to load H2 DB driver", e);
        }
    }

    @Override
    public String getDBName() {
        return null;
    }

    @Override
    public void assign(IDBDataSourceDriver driver) {
        // Throws ClassCastException when given a driver of another type.
        H2DBDataSourceDriver nativeObj = (H2DBDataSourceDriver) driver;
        url = nativeObj.url;
        userName = nativeObj.userName;
        userPassword = nativeObj.userPassword;
    }

    @Override
    public String getDBLocation() {
        return "jdbc:h2:" + url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
    }
}
