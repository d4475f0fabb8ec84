/*
 * Turns a budget's stored amounts into Expense objects whose costs are per-period sums. Each
 * amount is converted from its numerator and denominator columns into a decimal. Both public
 * methods take a connection from the accessor; if there is none, they post
 * DisplayDatabaseOpenError and return null. Otherwise they run one query over budget_amounts
 * joined to accounts, close the connection through try-with-resources, and rethrow any exception
 * as ChartBuildingException after logging it. getAllExpensesByMonth builds its columns through
 * getSumExpression, which accepts only a budget period made entirely of month sub-periods.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.entities.Expense;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.events.DisplayDatabaseOpenError;
import com.dalveza.gnucashreporting.exceptions.ChartBuildingException;
import com.dalveza.gnucashreporting.exceptions.InvalidPeriodException;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.time.Clock;
import java.util.ArrayList;
import java.util.logging.Logger;

public class BudgetQueries extends Queries {
    private static final Logger logger = Logger.getLogger(BudgetQueries.class.getName());

    private Clock clock;
    private EventBus eventBus;

    @Inject
    public BudgetQueries(Clock clock, EventBus eventBus) {
        super(clock, eventBus);
        this.clock = clock;
        this.eventBus = eventBus;
    }

    /**
     * With a null account, all EXPENSE accounts of the budget are read and summed per period;
     * otherwise only that account. Returns null when the connection is missing or no row matches.
     */
    public Expense getExpensesByMonth(BasicDatabaseAccessor databaseAccessor, Budget budget, Account account) throws ChartBuildingException {
        Expense expense = null;
        Connection connection = databaseAccessor.getDatabaseConnection();
        if (connection == null) {
            eventBus.post(new DisplayDatabaseOpenError());
            return expense;
        }
        try (connection) {
            Statement st = connection.createStatement();
            // The 1.0 factor forces decimal division, so amount_num 1250 over amount_denom 100
            // gives 12.5 rather than the integer 12.
            ResultSet rs = st.executeQuery(
                    "SELECT MIN(b.account_guid), SUM((b.amount_num*1.0)/b.amount_denom), b.period_num " +
                            "FROM budget_amounts b " +
                            "JOIN accounts a ON (b.account_guid=a.guid) " +
                            "WHERE b.budget_guid='" + budget.getGuid() + "' " +
                            (account!=null?"AND b.account_guid='" + account.getGuid() + "' ":"AND a.account_type='EXPENSE' ") +
                            "GROUP BY b.period_num ORDER BY b.period_num");
            // One row per period, in period order, all going to one Expense named by the first
            // row's smallest account guid. A period with no amount has no row, so "0.00" fills
            // its slot, up to the budget's last period.
            while (rs.next()) {
                if (expense == null) {
                    expense = new Expense(rs.getString(1));
                }
                // Each cost's index in the list equals its period_num. With a four-period budget
                // and rows only for periods 1 and 3, this adds "0.00" at 0, the amount at 1,
                // "0.00" at 2 and the amount at 3.
                while (expense.getCostCount() < rs.getInt(3)) {
                    expense.addCost("0.00");
                }
                expense.addCost(rs.getString(2));
            }
            // With twelve budget periods and a last row for period 9, ten costs exist after the
            // loop, so two more zeros are added. The null check skips this when no row was read.
            while (expense != null && expense.getCostCount() < budget.getNumberPeriods()) {
                expense.addCost("0.00");
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            // The connection is closed on either path; a failure is not shown as an empty budget.
            logger.severe("Database error "+e.getMessage());
            throw new ChartBuildingException();
        }

        return expense;
    }

    // This method builds its SQL by string concatenation, inserting one sum column per budget period.
    public Expense getAllExpensesByMonth(BasicDatabaseAccessor databaseAccessor, Budget budget, Period period) throws ChartBuildingException {
        Expense expense = null;
        Connection connection = databaseAccessor.getDatabaseConnection();
        if (connection == null) {
            eventBus.post(new DisplayDatabaseOpenError());
            return expense;
        }
        try (connection) {
            // An InvalidPeriodException from here is thrown inside the try block, so the caller
            // receives it as ChartBuildingException.
            String sumExpression = getSumExpression(period, databaseAccessor.getType());

            Statement st = connection.createStatement();
            // The query has no GROUP BY. With three month sub-periods, the columns are
            // account_guid, three sums and the literal 1 that closes the trailing comma of the sum
            // expression.
            ResultSet rs = st.executeQuery(
                    "SELECT b.account_guid, " + sumExpression + "1 " +
                            "FROM budget_amounts b " +
                            "JOIN accounts a ON (b.account_guid=a.guid) " +
                            "WHERE b.budget_guid='" + budget.getGuid() + "' " +
                            "AND a.account_type='EXPENSE' " +
                            "ORDER BY b.period_num");
            // Each row replaces expense rather than adding to a list, so the values of the last
            // row read are returned.
            while (rs.next()) {
                ResultSetMetaData metaData = rs.getMetaData();
                expense = new Expense(rs.getString(1));
                // The loop skips column 1, the guid, and the last column, the literal 1. With five
                // columns it reads columns 2, 3 and 4.
                for (int ii = 2; ii <= metaData.getColumnCount() - 1; ii++) {
                    // A CASE SUM over rows of which none match its period gives NULL, which is
                    // stored as "0.00".
                    if (rs.getString(ii) == null) {
                        expense.addCost("0.00");
                    } else {
                        expense.addCost(rs.getString(ii));
                    }
                }
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            logger.severe("Database error "+e.getMessage());
            throw new ChartBuildingException();
        }

        return expense;
    }

    /**
     * Numbers the month sub-periods from 0 in list order and writes one CASE SUM per sub-period,
     * each ending in a comma. For three months this gives period_num=0, =1 and =2. The number is
     * the position in the list, not the calendar month. A non-budget period, or any sub-period
     * that is not a month, throws InvalidPeriodException.
     */
    private String getSumExpression(Period period, BasicDatabaseAccessor.DB_TYPE dbType) throws InvalidPeriodException {
        StringBuilder expression = new StringBuilder();
        String dbExpression = "SUM(CASE WHEN b.period_num=%s THEN b.amount_num*1.0/b.amount_denom END),";
        if (Period.PERIOD_TYPE.BUDGET.equals(period.getPeriodType())) {
            ArrayList<Period> periods = period.getBudgetPeriods();
            int index = 0;
            for (Period subPeriod : periods) {
                if (Period.PERIOD_TYPE.MONTH.equals(subPeriod.getPeriodType())) {
                    String value = String.valueOf(index++);
                    expression.append(String.format(dbExpression, value));
                } else {
                    throw new InvalidPeriodException();
                }
            }
        } else {
            throw new InvalidPeriodException();
        }

        return expression.toString();
    }

}
