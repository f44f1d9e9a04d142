/*
 * Connects through any JDBC driver named by its class, using a full URL. Since no user or password
 * is passed, that URL must carry any credentials.
 */
package com.miterel.core.datasource.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.db.IDBDataSourceDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

@XStreamAlias("JDBCBDDataSourceDriver")
public class JDBCDataSourceDriver extends DefaultDBDataSourceDriver implements IDBDataSourceDriver {
    
    public static final String NAME = "JDBC";

    @XStreamAlias("driverClass")
    private String clazz;

    @XStreamAlias("url")
    private String url;

    @XStreamAlias("jars")
    private String[] extraJars;

    public JDBCDataSourceDriver() {
        super();
    }

    public JDBCDataSourceDriver clone() {
        JDBCDataSourceDriver obj = new JDBCDataSourceDriver();
        // assign copies the reference to the jar array, so the clone and this driver share one
        // array.
        obj.assign(this);
        return obj;
    }

    @Override
    public void assign(IDBDataSourceDriver obj) {
        JDBCDataSourceDriver nativeObj = (JDBCDataSourceDriver) obj;
        clazz = nativeObj.clazz;
        url = nativeObj.url;
        extraJars = nativeObj.extraJars;
    }

    /**
     * Instantiating the class runs its static initializer, which is where JDBC drivers register
     * with DriverManager. Any failure, including a missing class, comes back as SQLException. The
     * schema name is not used.
     */
    public Connection getConnection(String schemaName) throws SQLException {
        try {
            Class.forName(clazz).newInstance();
            log.info("Open connection: " + getDBLocation());
            return DriverManager.getConnection(url);
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * The URL with the value of each password setting masked, so it can be logged.
     */
    public String getDBLocation() {
        return url == null ? null : url.replaceAll("(?i)(password=)[^;&]*", "$1***");
    }

    public String getDBName() {
        return NAME;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getExtraJars() {
        return extraJars;
    }

    public void setExtraJars(String[] extraJars) {
        this.extraJars = extraJars;
    }
}
