/*
 * The event seen on the bus once a book has opened; tests wait for it and take its accessor.
 */
package com.dalveza.gnucashreporting.events;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;

public class DatabaseReady {
    private final BasicDatabaseAccessor databaseAccessor;

    public DatabaseReady(BasicDatabaseAccessor databaseAccessor) {
        this.databaseAccessor = databaseAccessor;
    }

    public BasicDatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }
}
