/*
 * For one investment account, picks sample dates across a period and reads, for each date, the
 * quantity held and the most recent price before that date. getDateSearchPoints chooses the dates
 * and buildPriceQuantitySQL joins one SELECT per date into a single UNION query.
 * getInvestmentPerformance runs that query and maps each row to an Investment. Here failures are
 * only logged, not rethrown, so the caller gets whatever rows were read. An unsupported period
 * throws inside the try block, so it also ends as an empty list.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Investment;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.events.DisplayDatabaseOpenError;
import com.dalveza.gnucashreporting.exceptions.InvalidPeriodException;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.logging.Logger;

public class InvestmentQueries extends Queries {
    private static final Logger logger = Logger.getLogger(InvestmentQueries.class.getName());

    private Clock clock;
    private EventBus eventBus;

    @Inject
    public InvestmentQueries(Clock clock, EventBus eventBus) {
        super(clock, eventBus);

        this.clock = clock;
        this.eventBus = eventBus;
    }

    public ArrayList<Investment> getInvestmentPerformance(BasicDatabaseAccessor databaseAccessor, Account account, Period period) {
        ArrayList<Investment> investments = Lists.newArrayList();
        Connection connection = databaseAccessor.getDatabaseConnection();
        if (connection == null) {
            eventBus.post(new DisplayDatabaseOpenError());
            return investments;
        }
        try (connection) {
            Statement st = connection.createStatement();

            ArrayList<LocalDate> dates = getDateSearchPoints(period);

            String sql = buildPriceQuantitySQL(account, dates);
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // The columns are read in the order date, quantity, price and passed as strings.
                // The price is null when no earlier price exists.
                Investment investment = new Investment(rs.getString(1), rs.getString(2), rs.getString(3));
                investments.add(investment);
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            logger.severe("Database error "+e.getMessage());
        }

        return investments;
    }

    private String buildPriceQuantitySQL(Account account, ArrayList<LocalDate> dates) {
        ArrayList<String> sqlParts = Lists.newArrayList();
        for (LocalDate date : dates) {
            // Quantity is the rounded sum of the account's split quantities posted strictly before
            // the date. Price comes from the latest price row for the account's commodity dated
            // strictly before it. Both comparisons use the same date, so each row describes the
            // holding as of that point.
            sqlParts.add("SELECT '" + date + "' as date," +
                    " ROUND(SUM((s.quantity_num*1.0)/s.quantity_denom),3) AS quantity," +
                    " (SELECT ROUND(((p.value_num*1.0)/p.value_denom),2) AS price " +
                    "     FROM prices p JOIN accounts a ON (p.commodity_guid = a.commodity_guid) " +
                    "     WHERE a.guid ='" + account.getGuid() + "' " +
                    "     AND p.date < '" + date + "' ORDER BY p.date DESC LIMIT 1) AS price" +
                    " FROM splits s JOIN transactions t ON (s.tx_guid=t.guid) " +
                    "   WHERE s.account_guid='" + account.getGuid() + "' " +
                    "   AND t.post_date < '" + date + "'");
        }

        // UNION, unlike UNION ALL, drops duplicate rows. With no ORDER BY, the database decides
        // the row order.
        return String.join(" UNION ", sqlParts);
    }

    private ArrayList<LocalDate> getDateSearchPoints(Period period) throws InvalidPeriodException {
        ArrayList<LocalDate> dates = Lists.newArrayList();

        // Takes every day from the period start through its end inclusive, so a 30-day month
        // yields 30 dates.
        if (period.getPeriodType().equals(Period.PERIOD_TYPE.MONTH)) {
            LocalDateTime start = period.getPeriodStart(clock).atStartOfDay();
            LocalDateTime end = period.getPeriodEnd(clock).plusDays(1).atStartOfDay();
            for (LocalDateTime day = start; day.isBefore(end); day = day.plusDays(1)) {
                dates.add(day.toLocalDate());
            }
        } else if (Period.PERIOD_TYPE.YEAR.equals(period.getPeriodType())) {
            LocalDateTime start = period.getPeriodStart(clock).atStartOfDay();
            LocalDateTime end = period.getPeriodEnd(clock).plusDays(1).atStartOfDay();
            // Steps by one month and also keeps a point equal to end, which is the day after the
            // period end. A period from a year's first day to its last yields 13 points: the first
            // day of each month and the first day of the next year.
            for (LocalDateTime day = start; day.isBefore(end) || day.isEqual(end); day = day.plusMonths(1)) {
                dates.add(day.toLocalDate());
            }
        } else {
            // Any type other than MONTH or YEAR is rejected. getInvestmentPerformance catches the
            // exception, so it is only logged.
            logger.severe("Invalid period type "+period.getId());
            throw new InvalidPeriodException();
        }

        return dates;
    }

}
