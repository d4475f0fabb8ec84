/*
 * Opens a GnuCash SQLite file through the SQLite JDBC driver. It returns a jdbc:sqlite: URL for
 * the given path, and the connection properties come from an SQLiteConfig that is set to read-only
 * when the object is built. The base accessor uses these values to open each connection.
 */
package com.dalveza.gnucashreporting.data.access;

import java.util.Properties;

import org.sqlite.SQLiteConfig;

public class SqliteDatabaseAccessor extends BasicDatabaseAccessor {

    private String filename;
    private SQLiteConfig config;

    public SqliteDatabaseAccessor(String filename) {
        this.filename = filename;
        config = new SQLiteConfig();
        // The read-only setting is part of the properties passed to every connection this accessor
        // opens.
        config.setReadOnly(true);
    }

    @Override
    public DB_TYPE getType() {
        return DB_TYPE.SQLITE;
    }

    @Override
    protected String getDriver() {
        return "org.sqlite.JDBC";
    }

    @Override
    public String getConnectionURL() {
        return "jdbc:sqlite:" + filename;
    }

    @Override
    protected Properties getConfig() {
        return config.toProperties();
    }
}
