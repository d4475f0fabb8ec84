/*
 * Sums split values of expense accounts over a period, one column per sub-period, and returns them
 * as Expense objects. Each public method builds an SQL string, then hands it to
 * getExpensesFromQuery, which runs it and turns each row into an Expense. Every query has the same
 * shape: a label column, the sums from getSumExpression, and a literal 1. The row reader relies on
 * that shape when it skips the first and last columns. Both builders limit transactions to the
 * period's start date up to the day after its end.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Expense;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.events.DisplayDatabaseOpenError;
import com.dalveza.gnucashreporting.exceptions.ChartBuildingException;
import com.dalveza.gnucashreporting.exceptions.InvalidPeriodException;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.time.Clock;
import java.util.ArrayList;
import java.util.logging.Logger;

public class ExpenseQueries extends Queries {
    private static final Logger logger = Logger.getLogger(ExpenseQueries.class.getName());

    private Clock clock;
    private EventBus eventBus;

    @Inject
    public ExpenseQueries(Clock clock, EventBus eventBus) {
        super(clock, eventBus);

        this.clock = clock;
        this.eventBus = eventBus;
    }

    /**
     * Groups one account's transactions by description. The account must not be null, because its
     * guid is read while the SQL is built.
     */
    public ArrayList<Expense> getExpenseByPeriod(BasicDatabaseAccessor databaseAccessor, Account account, Period period) throws InvalidPeriodException, ChartBuildingException {
        return getExpensesFromQuery(databaseAccessor, buildExpenseByPeriodSQL(databaseAccessor, account, period));
    }

    /**
     * Passing a null account makes the SQL select every account of type EXPENSE instead of a
     * single account.
     */
    public ArrayList<Expense> getSpentWhereByPeriod(BasicDatabaseAccessor databaseAccessor, Period period) throws InvalidPeriodException, ChartBuildingException {
        return getExpensesFromQuery(databaseAccessor, buildSpentWhereByPeriodSQL(databaseAccessor, null, period));
    }

    public ArrayList<Expense> getSpentWhereByPeriod(BasicDatabaseAccessor databaseAccessor, Account account, Period period) throws InvalidPeriodException, ChartBuildingException {
        return getExpensesFromQuery(databaseAccessor, buildSpentWhereByPeriodSQL(databaseAccessor, account, period));
    }

    /**
     * Returns one Expense per row, first column as its name; on a missing connection an empty list
     * is returned after posting DisplayDatabaseOpenError, and a failed query throws.
     */
    private ArrayList<Expense> getExpensesFromQuery(BasicDatabaseAccessor databaseAccessor, String sql) throws ChartBuildingException {
        ArrayList<Expense> expenses = Lists.newArrayList();
        Connection connection = databaseAccessor.getDatabaseConnection();
        if (connection == null) {
            eventBus.post(new DisplayDatabaseOpenError());
            return expenses;
        }
        try (connection) {
            Statement st = connection.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                ResultSetMetaData metaData = rs.getMetaData();
                Expense expense = new Expense(rs.getString(1));
                // With twelve month columns, the column count is 14 and ii runs from 2 to 13. This
                // skips the label and the closing literal 1.
                for (int ii = 2; ii <= metaData.getColumnCount() - 1; ii++) {
                    if (rs.getString(ii) == null) {
                        expense.addCost("0.00");
                    } else {
                        expense.addCost(rs.getString(ii));
                    }
                }
                expenses.add(expense);
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            logger.severe("Database error "+e.getMessage());
            throw new ChartBuildingException();
        }
        return expenses;
    }

    private String buildSpentWhereByPeriodSQL(BasicDatabaseAccessor databaseAccessor, Account account, Period period) throws InvalidPeriodException {
        String concat;

        // SQLite joins strings with the || operator; every other database type gets CONCAT. Either
        // way the label is the parent account name, a colon, then the account name.
        if (BasicDatabaseAccessor.DB_TYPE.SQLITE.equals(databaseAccessor.getType())) {
            concat = "p.name || ':' || a.name";
        } else {
            concat = "CONCAT(p.name,':',a.name)";
        }

        String sumExpression = getSumExpression(period, databaseAccessor.getType());

        // The upper bound is the day after the period end, so values stamped anywhere in the last
        // day still fall inside. BETWEEN includes both bounds, so a row stamped exactly at the
        // start of that next day also counts. Grouping by parent and account name gives one row
        // per pair.
        return "SELECT " + concat + " AS description, " + sumExpression + "1 " +
                "FROM transactions t " +
                "JOIN splits s ON (t.guid=s.tx_guid) " +
                "JOIN accounts a ON (s.account_guid=a.guid) " +
                "JOIN accounts p ON (a.parent_guid=p.guid) " +
                "WHERE " + (account!=null?"a.guid='" + account.getGuid() + "' ":"a.account_type='EXPENSE' ") +
                "AND p.hidden=0 AND a.hidden=0 " +
                "AND t.post_date BETWEEN '" + period.getPeriodStart(clock) + "'" +
                " AND '" + period.getPeriodEnd(clock).plusDays(1) + "' " +
                "GROUP BY p.name,a.name;";
    }

    private String buildExpenseByPeriodSQL(BasicDatabaseAccessor databaseAccessor, Account account, Period period) throws InvalidPeriodException {
        String sumExpression = getSumExpression(period, databaseAccessor.getType());

        // The account is not checked for null here, so callers must pass one.
        return "SELECT t.description, " + sumExpression + "1 " +
                "FROM splits s " +
                "JOIN transactions t ON (s.tx_guid=t.guid) " +
                "WHERE s.account_guid='" + account.getGuid() + "' " +
                "AND t.post_date BETWEEN '" + period.getPeriodStart(clock) + "'" +
                " AND '" + period.getPeriodEnd(clock).plusDays(1) + "' " +
                "GROUP BY t.description";
    }

    /**
     * All-dates and last-12-months periods get a single plain SUM; others get one CASE SUM per
     * sub-period. Every expression ends in a comma, which the callers close with 1.
     */
    private String getSumExpression(Period period, BasicDatabaseAccessor.DB_TYPE dbType) throws InvalidPeriodException {
        // For these two periods each row gets one sum column, so each Expense holds exactly one
        // cost.
        if (Period.PERIOD_ID.PID_ALLDATES.equals(period.getId()) || Period.PERIOD_ID.PID_LAST12MONTHS.equals(period.getId())) {
            return "SUM(s.value_num*1.0/s.value_denom),";
        }
        StringBuilder expression = new StringBuilder();
        // The first %s takes the opening of a date function and the second takes the value to
        // match. A SQLite month 3 becomes strftime('%m',t.post_date)='03'; elsewhere it becomes
        // MONTH(t.post_date)='03'. The %m inside the argument is not read as a format code.
        String dbExpression = "SUM(CASE WHEN %st.post_date)='%s' THEN s.value_num*1.0/s.value_denom END),";

        ArrayList<Period> periods;

        // A COMPARE period contributes its comparable periods and a BUDGET period its budget
        // periods. A MONTH or YEAR period contributes itself, which gives a single sum column.
        if (Period.PERIOD_TYPE.COMPARE.equals(period.getPeriodType())) {
            periods = period.getComparablePeriods();
        } else if (Period.PERIOD_TYPE.MONTH.equals(period.getPeriodType())) {
            periods = Lists.newArrayList(period);
        } else if (Period.PERIOD_TYPE.YEAR.equals(period.getPeriodType())) {
            periods = Lists.newArrayList(period);
        } else if (Period.PERIOD_TYPE.BUDGET.equals(period.getPeriodType())) {
            periods = period.getBudgetPeriods();
        } else {
            // Error condition
            throw new InvalidPeriodException();
        }

        for (Period subPeriod : periods) {

            String value;
            String function;
            if (Period.PERIOD_TYPE.MONTH.equals(subPeriod.getPeriodType())) {
                // Pads the month to two digits to match the zero-padded output of strftime('%m'),
                // so month 3 becomes "03".
                value = String.format("%02d", subPeriod.getPeriodStart(clock).getMonthValue());
                if (BasicDatabaseAccessor.DB_TYPE.SQLITE.equals(dbType)) {
                    function = "strftime('%m',";
                } else {
                    function = "MONTH(";
                }
            } else if (Period.PERIOD_TYPE.YEAR.equals(subPeriod.getPeriodType())) {
                // Two-digit padding does not change a four-digit year, which keeps all four
                // digits.
                value = String.format("%02d", subPeriod.getPeriodStart(clock).getYear());
                if (BasicDatabaseAccessor.DB_TYPE.SQLITE.equals(dbType)) {
                    function = "strftime('%Y',";
                } else {
                    function = "YEAR(";
                }
            } else {
                // Error condition
                throw new InvalidPeriodException();
            }
            expression.append(String.format(dbExpression, function, value));
        }

        return expression.toString();
    }
}
