/*
 * Base class for query classes that read GnuCash account and budget rows through a
 * BasicDatabaseAccessor. Each method opens its own connection, runs one SELECT, maps each row to
 * an entity and returns the list. The connection is closed by try-with-resources when the query
 * ends. When no connection can be opened, a DisplayDatabaseOpenError event is posted on the shared
 * event bus and an empty list is returned, so callers never get null.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.events.DisplayDatabaseOpenError;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Clock;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Logger;

/**
 * Base class for database query organization
 */
public abstract class Queries {
    private static final Logger logger = Logger.getLogger(Queries.class.getName());

    private Clock clock;
    private EventBus eventBus;

    public Queries(Clock clock, EventBus eventBus) {
        this.clock = clock;
        this.eventBus = eventBus;
    }

    /**
     * Builds an OR clause from the type names: ["EXPENSE","BANK"] becomes
     * (a.account_type='EXPENSE' OR a.account_type='BANK'). An empty list gives an empty condition,
     * the query fails, the error is logged and an empty list comes back.
     */
    protected ArrayList<Account> getAccountsByType(BasicDatabaseAccessor dbAccessor, ArrayList<String> accountTypes) {
        ArrayList<Account> accounts = Lists.newArrayList();

        Connection conn = dbAccessor.getDatabaseConnection();
        if(null == conn) {
            eventBus.post(new DisplayDatabaseOpenError());
            return accounts;
        }

        String accountTypeCondition = new String();
        // Each element is replaced in place through the iterator, so after the call the caller's
        // list holds the wrapped conditions instead of the bare type names.
        ListIterator<String> it = accountTypes.listIterator();
        while(it.hasNext()) {
            it.set("a.account_type='" + it.next() + "'");
        }
        accountTypeCondition = String.join(" OR ", accountTypes);

        try (conn) {
            Statement st = conn.createStatement();
            // The self-join fetches each account's parent name. Because it is an inner join,
            // accounts with no parent row are left out, as are hidden accounts, accounts under a
            // hidden parent and placeholders. Rows are sorted by parent name, then account name,
            // and the four columns feed the Account constructor in this order.
            ResultSet rs = st.executeQuery(
                    "SELECT a.guid,a.name,a.parent_guid,p.name FROM accounts a JOIN accounts p ON (a.parent_guid=p.guid) " +
                    "WHERE (" + accountTypeCondition + ") " +
                    "AND p.hidden=0 AND a.hidden=0 AND a.placeholder=0 ORDER BY p.name,a.name"
            );

            while (rs.next()) {
                Account account = new Account(
                        rs.getString(1),
                        rs.getString(2),
                        rs.getString(3),
                        rs.getString(4)
                );
                accounts.add(account);
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            // On any failure the rows read so far are still returned. The connection, and with it
            // the statement, is closed on this path too.
            logger.severe("Database error " + e.getMessage());
        }

        return accounts;
    }

    /**
     * Returns every budget row with its name, guid and period count. The period count is read as
     * an int.
     */
    protected ArrayList<Budget> getBudgetRecords(BasicDatabaseAccessor dbAccessor) {
        ArrayList<Budget> budgets = Lists.newArrayList();

        Connection conn = dbAccessor.getDatabaseConnection();
        if(null == conn) {
            eventBus.post(new DisplayDatabaseOpenError());
            return budgets;
        }

        try (conn) {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT name,guid,num_periods FROM budgets");
            while (rs.next()) {
                Budget budget = new Budget(rs.getString(1), rs.getString(2), rs.getInt(3));
                budgets.add(budget);
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            logger.severe("Database error " + e.getMessage());
        }

        return budgets;
    }
}
