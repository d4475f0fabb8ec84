/*
 * Holds the most recent list of accounts whose type is MUTUAL or STOCK, read through
 * getAccountsByType. It replaces that list on each RefreshFundFiller event, then posts
 * DatabaseQueryDone with the same accessor. The constructor registers the instance on the event
 * bus, so the list is empty until the first refresh.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.events.DatabaseQueryDone;
import com.dalveza.gnucashreporting.events.RefreshFundFiller;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Clock;
import java.util.ArrayList;
import java.util.logging.Logger;

@Singleton
public class InvestmentFiller extends Queries {
    private static final Logger logger = Logger.getLogger(InvestmentFiller.class.getName());

    private ArrayList<Account> fundAccounts;
    private EventBus eventBus;

    @Inject
    public InvestmentFiller(Clock clock, EventBus eventBus) {
        super(clock, eventBus);

        fundAccounts = Lists.newArrayList();
        this.eventBus = eventBus;
        this.eventBus.register(this);
    }

    /**
     * Returns the field itself, not a copy. A refresh assigns a new list, leaving any list handed
     * out earlier unchanged.
     */
    public ArrayList<Account> getAccounts() {
        return fundAccounts;
    }

    @Subscribe
    public void refreshFundFiller(RefreshFundFiller event) {
        fundAccounts = getAccountsByType(event.getDatabaseAccessor(), Lists.newArrayList("MUTUAL","STOCK"));

        eventBus.post(new DatabaseQueryDone(event.getDatabaseAccessor()));
    }
}
