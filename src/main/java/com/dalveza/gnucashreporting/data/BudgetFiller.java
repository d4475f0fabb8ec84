/*
 * Holds the most recent list of budgets read from the database. It replaces that list each time a
 * RefreshBudgetFiller event arrives on the event bus, then posts DatabaseQueryDone for the same
 * accessor. The constructor registers the instance on the bus, and the list is empty until the
 * first refresh.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.events.DatabaseQueryDone;
import com.dalveza.gnucashreporting.events.RefreshBudgetFiller;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Clock;
import java.util.ArrayList;

@Singleton
public class BudgetFiller extends Queries {
    ArrayList<Budget> budgets;
    private EventBus eventBus;

    @Inject
    public BudgetFiller(Clock clock, EventBus eventBus) {
        super(clock, eventBus);

        budgets = Lists.newArrayList();
        this.eventBus = eventBus;
        this.eventBus.register(this);
    }

    /**
     * Returns the field itself, not a copy. A refresh assigns a new list instead of changing this
     * one, so an earlier caller keeps the old contents.
     */
    public ArrayList<Budget> getBudgets() {
        return budgets;
    }

    @Subscribe
    public void refreshBudgetFiller(RefreshBudgetFiller event) {
        budgets = getBudgetRecords(event.getDatabaseAccessor());

        eventBus.post(new DatabaseQueryDone(event.getDatabaseAccessor()));
    }
}
