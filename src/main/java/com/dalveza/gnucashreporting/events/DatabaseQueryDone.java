/*
 * An event that carries the database accessor a query ran against, which a receiver reads back
 * through its single getter.
 */
package com.dalveza.gnucashreporting.events;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;

/**
 * Wraps one accessor, fixed at construction and handed out as given.
 */
public class DatabaseQueryDone {
    private final BasicDatabaseAccessor databaseAccessor;

    public DatabaseQueryDone(BasicDatabaseAccessor databaseAccessor) {
        this.databaseAccessor = databaseAccessor;
    }

    public BasicDatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }
}
