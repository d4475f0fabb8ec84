/*
 * Runs read-only SQL queries through a connection from a BasicDatabaseAccessor and turns the rows
 * into Account and Budget objects. Each method opens its own connection and closes it when done.
 * If no connection is available, it posts DisplayDatabaseOpenError on the shared EventBus and
 * returns an empty list. Database errors are only logged, and the rows read before the error are
 * returned.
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

public abstract class Queries {
	private static final Logger logger = Logger.getLogger(Queries.class.getName());

	private Clock clock;
	private EventBus eventBus;

	public Queries(Clock clock, EventBus eventBus) {
		this.clock = clock;
		this.eventBus = eventBus;
	}

	/**
	 * Returns the visible, non-placeholder accounts whose type is in accountTypes, each paired
	 * with its parent's name. The list is never null.
	 */
	protected ArrayList<Account> getAccountsByType(BasicDatabaseAccessor accessor, ArrayList<String> accountTypes) {
		ArrayList<Account> accounts = Lists.newArrayList();

		Connection connection = accessor.getDatabaseConnection();

		if (connection == null) {
			eventBus.post(new DisplayDatabaseOpenError());
			return accounts;
		}

		String accountTypeCondition = new String();

		// Rewrites the caller's list in place, so afterwards it holds SQL conditions, not bare
		// types. Example: [BANK, CASH] becomes a.account_type='BANK' and a.account_type='CASH',
		// which the join below turns into a.account_type='BANK' OR a.account_type='CASH'.
		ListIterator<String> iterator = accountTypes.listIterator();
		while (iterator.hasNext()) {
			iterator.set("a.account_type='" + iterator.next() + "'");
		}
		accountTypeCondition = String.join(" OR ", accountTypes);

		try (connection) {
			Statement st = connection.createStatement();
			// The inner self-join keeps only accounts that have a parent and drops any account
			// whose parent is hidden. Rows come sorted by parent name, then account name.
			ResultSet rs = st.executeQuery("SELECT a.guid,a.name,a.parent_guid,p.name FROM accounts a JOIN accounts p ON (a.parent_guid=p.guid) WHERE ("
					+ accountTypeCondition + ") AND p.hidden=0 AND a.hidden=0 AND a.placeholder=0 ORDER BY p.name,a.name");
			while (rs.next()) {
				// Columns map in select order: guid, name, parent guid, parent name.
				Account account = new Account(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
				accounts.add(account);
			}
			rs.close();
			st.close();
		}
		catch (Exception e) {
			// Errors are only logged. The connection, and with it the statement, is closed on this
			// path too.
			logger.severe("Database error " + e.getMessage());
		}
		return accounts;
	}

	protected ArrayList<Budget> getBudgetRecords(BasicDatabaseAccessor accessor) {
		ArrayList<Budget> budgets = Lists.newArrayList();

		Connection connection = accessor.getDatabaseConnection();

		if (connection == null) {
			eventBus.post(new DisplayDatabaseOpenError());
			return budgets;
		}

		try (connection) {
			Statement st = connection.createStatement();
			// There is no ORDER BY, so budgets keep the order the database returns.
			ResultSet rs = st.executeQuery("SELECT name,guid,num_periods FROM budgets");
			while (rs.next()) {
				Budget budget = new Budget(rs.getString(1), rs.getString(2), rs.getInt(3));
				budgets.add(budget);
			}
			rs.close();
			st.close();
		}
		catch (Exception e) {
			logger.severe("Database error " + e.getMessage());
		}
		return budgets;
	}

}
