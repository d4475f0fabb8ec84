package com.dalveza.gnucashreporting.data.access;

import java.util.Properties;

public class MySQLDatabaseAccessor extends BasicDatabaseAccessor {

    private final String host;
    private final String dbname;
    private final String username;
    private final char[] password;

    public MySQLDatabaseAccessor(String host, String dbname, String username, char[] password) {
        this.host = host;
        this.dbname = dbname;
        this.username = username;
        this.password = password;
    }

    @Override
    public DB_TYPE getType() {
        return DB_TYPE.MYSQL;
    }

    @Override
    protected String getDriver() {
        return "com.mysql.jdbc.Driver";
    }

    @Override
    public String getConnectionURL() {
        return "jdbc:mysql://" + host + "/" + dbname;
    }

    @Override
    protected Properties getConfig() {
        // User name and password go as properties, not URL parameters, so characters such as & or
        // # in them reach the server as typed.
        Properties config = new Properties();
        config.setProperty("user", username);
        config.setProperty("password", new String(password));
        return config;
    }
}
