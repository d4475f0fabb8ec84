/*
 * Holds the most recent list of accounts of type EXPENSE, read through getAccountsByType. It
 * replaces that list on each RefreshExpenseFiller event, then posts DatabaseQueryDone carrying the
 * same accessor. The constructor registers the instance on the event bus, so the list is empty
 * until the first refresh arrives.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.events.DatabaseQueryDone;
import com.dalveza.gnucashreporting.events.RefreshExpenseFiller;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Clock;
import java.util.ArrayList;
import java.util.logging.Logger;

@Singleton
public class ExpenseFiller extends Queries {
    private static final Logger logger = Logger.getLogger(ExpenseFiller.class.getName());

    private ArrayList<Account> expenseAccounts;
    private EventBus eventBus;

    @Inject
    public ExpenseFiller(Clock clock, EventBus eventBus) {
        super(clock, eventBus);

        expenseAccounts = Lists.newArrayList();
        this.eventBus = eventBus;
        this.eventBus.register(this);
    }

    /**
     * Returns the field itself, not a copy. A refresh assigns a new list, so a list obtained
     * earlier keeps its old contents.
     */
    public ArrayList<Account> getAccounts() {
        return expenseAccounts;
    }

    @Subscribe
    public void refreshExpenseFiller(RefreshExpenseFiller event) {
        expenseAccounts = getAccountsByType(event.getDatabaseAccessor(), Lists.newArrayList("EXPENSE"));

        eventBus.post(new DatabaseQueryDone(event.getDatabaseAccessor()));
    }
}
