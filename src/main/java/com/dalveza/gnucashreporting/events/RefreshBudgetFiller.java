/*
 * An event that carries the database accessor to fill budgets from, fixed at construction and
 * returned unchanged by its getter.
 */
package com.dalveza.gnucashreporting.events;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;

public class RefreshBudgetFiller {
    private final BasicDatabaseAccessor databaseAccessor;

    public RefreshBudgetFiller(BasicDatabaseAccessor databaseAccessor) {
        this.databaseAccessor = databaseAccessor;
    }

    public BasicDatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }
}
