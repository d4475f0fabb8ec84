/*
 * An event that carries the database accessor to fill investment accounts from, fixed at
 * construction and returned unchanged by its getter.
 */
package com.dalveza.gnucashreporting.events;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;

public class RefreshFundFiller {
    private final BasicDatabaseAccessor databaseAccessor;

    public RefreshFundFiller(BasicDatabaseAccessor databaseAccessor) {
        this.databaseAccessor = databaseAccessor;
    }

    public BasicDatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }
}
