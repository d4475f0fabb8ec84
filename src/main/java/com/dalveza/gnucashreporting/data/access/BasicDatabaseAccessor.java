package com.dalveza.gnucashreporting.data.access;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Each subclass supplies a driver class, a URL and properties. The driver is loaded when the
 * object is constructed.
 */
public abstract class BasicDatabaseAccessor {
    private static final Logger logger = Logger.getLogger(BasicDatabaseAccessor.class.getName());

    public enum DB_TYPE {
        SQLITE,
        MYSQL,
    }

    private String connectionURL = null;

    public BasicDatabaseAccessor() {
        // getDriver() is called from the constructor. Subclass fields are not yet assigned at that
        // point, so the driver name must not depend on them.
        loadDatabaseDriver();
    }

    public abstract DB_TYPE getType();
    protected abstract String getDriver();
    public abstract String getConnectionURL();
    protected abstract Properties getConfig();

    private void loadDatabaseDriver() {
        try {
            // Loading the class registers the driver with DriverManager. A failure is only logged,
            // and connecting will fail later.
            Class.forName(getDriver());
        } catch (ClassNotFoundException e) {
            logger.severe("Class not found");
        }
    }

    /**
     * Get a read only database connection. Close the database connection after use.
     * @return The read only database connection
     */
    @Nullable
    public Connection getDatabaseConnection() {
        return getDatabaseConnection(true);
    }

    /**
     * Get a read/write database connection. Close the database connection after use.
     * @return The read/write database connection
     */
    @Nullable
    public Connection getWritableDatabaseConnection() {
        return getDatabaseConnection(false);
    }

    /**
     * Returns null if the connection cannot be opened or cannot be set to the requested mode.
     * Callers check for null and must close what they get back.
     */
    @Nullable
    private Connection getDatabaseConnection(boolean readOnlyFlag) {
        Connection conn = null;
        connectionURL = getConnectionURL();

        try {
            conn = DriverManager.getConnection(connectionURL,
                                               getConfig());
            conn.setReadOnly(readOnlyFlag);
        }
        catch (Throwable e) {
            logger.severe(e.getClass().getName() + ": " + e.getMessage());

            try {
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            }
            catch (SQLException se) {
                // Nothing can be done at this point
            }
            conn = null;
        }

        // conn is non-null only when the connection was opened and its read-only flag set. On
        // failure it is closed and null is returned.
        return conn;
    }
}
