/*
 * Describes a reporting period by id and turns it into date bounds relative to a supplied Clock,
 * so the same id yields different dates as the clock moves. getPeriodType sorts ids into month,
 * year, compare and budget kinds. getComparablePeriods expands a compare id into an earlier and a
 * later period, and getBudgetPeriods expands a budget id into twelve month periods. Each derived
 * period is then resolved with getPeriodStart and getPeriodEnd. In the date and expansion methods,
 * ids without a matching case raise InvalidPeriodException instead of falling back to a default.
 */
package com.dalveza.gnucashreporting.entities;

import com.dalveza.gnucashreporting.exceptions.InvalidPeriodException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.time.Clock;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.logging.Logger;

public class Period {
    private static final Logger logger = Logger.getLogger(Period.class.getName());

    /**
     * The month-name ids and the two-back ids have no label in idMap. getBudgetPeriods produces
     * the month ids and getComparablePeriods produces the two-back ids.
     */
    public enum PERIOD_ID { PID_CURRENTMONTH, PID_CURRENTYEAR, PID_TWOMONTHSAGO, PID_LASTMONTH, PID_TWOYEARSAGO, PID_LASTYEAR,
        PID_LAST12MONTHS, PID_COMPAREMONTHS, PID_COMPAREFULLMONTHS, PID_COMPAREYEARS, PID_COMPAREFULLYEARS, PID_ALLDATES,
        PID_MONTHLY, PID_LASTYEARMONTHLY, PID_CUMULATIVE, PID_LASTYEARCUMULATIVE,
        PID_JANUARY, PID_FEBRUARY, PID_MARCH, PID_APRIL, PID_MAY, PID_JUNE, PID_JULY, PID_AUGUST, PID_SEPTEMBER, PID_OCTOBER, PID_NOVEMBER, PID_DECEMBER
    };

    public enum PERIOD_TYPE { MONTH, YEAR, COMPARE, BUDGET };

    private static final String PLABEL_CURRENTMONTH = "Current Month";
    private static final String PLABEL_CURRENTYEAR = "Current Year";
    private static final String PLABEL_LASTMONTH = "Last Month";
    private static final String PLABEL_LASTYEAR = "Last Year";
    private static final String PLABEL_LAST12MONTHS = "Last 12 Months";
    private static final String PLABEL_COMPAREMONTHS = "Compare Last Month To This Month";
    private static final String PLABEL_COMPAREFULLMONTHS = "Compare Last Two Full Months";
    private static final String PLABEL_COMPAREYEARS = "Compare Last Year To This Year";
    private static final String PLABEL_COMPAREFULLYEARS = "Compare Last Two Full Years";
    private static final String PLABEL_ALLDATES = "Include all dates";
    private static final String PLABEL_MONTHLY = "Monthly";
    private static final String PLABEL_LASTYEARMONTHLY = "Last Year - Monthly";
    private static final String PLABEL_CUMULATIVE = "Cumulative";
    private static final String PLABEL_LASTYEARCUMULATIVE = "Last Year - Cumulative";

    /**
     * Labels for fourteen of the ids; the month-name ids and PID_TWOMONTHSAGO and PID_TWOYEARSAGO
     * are not put here.
     */
    private static final ImmutableMap<PERIOD_ID, String> idMap = ImmutableMap.<PERIOD_ID, String>builder()
            .put(PERIOD_ID.PID_CURRENTMONTH, PLABEL_CURRENTMONTH)
            .put(PERIOD_ID.PID_CURRENTYEAR, PLABEL_CURRENTYEAR)
            .put(PERIOD_ID.PID_LASTMONTH, PLABEL_LASTMONTH)
            .put(PERIOD_ID.PID_LASTYEAR, PLABEL_LASTYEAR)
            .put(PERIOD_ID.PID_LAST12MONTHS, PLABEL_LAST12MONTHS)
            .put(PERIOD_ID.PID_COMPAREMONTHS, PLABEL_COMPAREMONTHS)
            .put(PERIOD_ID.PID_COMPAREYEARS, PLABEL_COMPAREYEARS)
            .put(PERIOD_ID.PID_COMPAREFULLMONTHS, PLABEL_COMPAREFULLMONTHS)
            .put(PERIOD_ID.PID_COMPAREFULLYEARS, PLABEL_COMPAREFULLYEARS)
            .put(PERIOD_ID.PID_ALLDATES, PLABEL_ALLDATES)
            .put(PERIOD_ID.PID_MONTHLY, PLABEL_MONTHLY)
            .put(PERIOD_ID.PID_CUMULATIVE, PLABEL_CUMULATIVE)
            .put(PERIOD_ID.PID_LASTYEARMONTHLY, PLABEL_LASTYEARMONTHLY)
            .put(PERIOD_ID.PID_LASTYEARCUMULATIVE, PLABEL_LASTYEARCUMULATIVE)
            .build();

    private final PERIOD_ID id;

    public Period(PERIOD_ID id) {
        this.id = id;
    }

    public PERIOD_ID getId() {
        return id;
    }

    /**
     * Ids without a case fall through to YEAR: current year, last year, two years ago, last 12
     * months and all dates. A new constant without a case here becomes YEAR as well.
     */
    public PERIOD_TYPE getPeriodType() {
        switch (this.id) {
            case PID_CURRENTMONTH:
            case PID_LASTMONTH:
            case PID_TWOMONTHSAGO:
            case PID_JANUARY:
            case PID_FEBRUARY:
            case PID_MARCH:
            case PID_APRIL:
            case PID_MAY:
            case PID_JUNE:
            case PID_JULY:
            case PID_AUGUST:
            case PID_SEPTEMBER:
            case PID_OCTOBER:
            case PID_NOVEMBER:
            case PID_DECEMBER:
                return PERIOD_TYPE.MONTH;
            case PID_COMPAREMONTHS:
            case PID_COMPAREYEARS:
            case PID_COMPAREFULLMONTHS:
            case PID_COMPAREFULLYEARS:
                return PERIOD_TYPE.COMPARE;
            case PID_MONTHLY:
            case PID_CUMULATIVE:
            case PID_LASTYEARMONTHLY:
            case PID_LASTYEARCUMULATIVE:
                return PERIOD_TYPE.BUDGET;
        }
        return PERIOD_TYPE.YEAR;
    }

    /**
     * ImmutableMap.get returns null for ids absent from idMap, for example PID_MARCH or
     * PID_TWOYEARSAGO.
     */
    public String toString() { return idMap.get(this.id); }

    /**
     * Every current constant has a case, so the default is reached only by a new constant that
     * lacks one. Months are stepped back with minusMonths and then pinned to day 1, so a clamped
     * day does no harm: 31 March minus one month lands on 28 or 29 February, but only the year and
     * month are kept.
     */
    public LocalDate getPeriodStart(Clock clock) throws InvalidPeriodException {
        LocalDate now = LocalDate.now(clock);
        LocalDate start;
        switch (this.id) {
            case PID_CURRENTMONTH:
                start = LocalDate.of(now.getYear(), now.getMonth(), 1);
                break;
            case PID_LASTMONTH:
            // COMPAREMONTHS starts with last month so that its range covers both of its compared
            // months; on 15 March it starts on 1 February.
            case PID_COMPAREMONTHS:
                now = now.minusMonths(1);
                start = LocalDate.of(now.getYear(), now.getMonth(), 1);
                break;
            case PID_TWOMONTHSAGO:
            // Two months back: on 15 March the start is 1 January, and the year rolls back when
            // needed.
            case PID_COMPAREFULLMONTHS:
                now = now.minusMonths(2);
                start = LocalDate.of(now.getYear(), now.getMonth(), 1);
                break;
            // Month ids always use the clock's current year, even when they come from
            // getBudgetPeriods for a last-year budget id.
            case PID_JANUARY:
                start = LocalDate.of(now.getYear(), Month.JANUARY, 1);
                break;
            case PID_FEBRUARY:
                start = LocalDate.of(now.getYear(), Month.FEBRUARY, 1);
                break;
            case PID_MARCH:
                start = LocalDate.of(now.getYear(), Month.MARCH, 1);
                break;
            case PID_APRIL:
                start = LocalDate.of(now.getYear(), Month.APRIL, 1);
                break;
            case PID_MAY:
                start = LocalDate.of(now.getYear(), Month.MAY, 1);
                break;
            case PID_JUNE:
                start = LocalDate.of(now.getYear(), Month.JUNE, 1);
                break;
            case PID_JULY:
                start = LocalDate.of(now.getYear(), Month.JULY, 1);
                break;
            case PID_AUGUST:
                start = LocalDate.of(now.getYear(), Month.AUGUST, 1);
                break;
            case PID_SEPTEMBER:
                start = LocalDate.of(now.getYear(), Month.SEPTEMBER, 1);
                break;
            case PID_OCTOBER:
                start = LocalDate.of(now.getYear(), Month.OCTOBER, 1);
                break;
            case PID_NOVEMBER:
                start = LocalDate.of(now.getYear(), Month.NOVEMBER, 1);
                break;
            case PID_DECEMBER:
                start = LocalDate.of(now.getYear(), Month.DECEMBER, 1);
                break;
            case PID_COMPAREYEARS:
            // Start of the previous calendar year. COMPAREYEARS begins here so that its range
            // covers last year and this year.
            case PID_LASTYEARMONTHLY:
            case PID_LASTYEARCUMULATIVE:
            case PID_LASTYEAR:
                now = now.minusYears(1);
                start = LocalDate.of(now.getYear(), Month.JANUARY, 1);
                break;
            case PID_COMPAREFULLYEARS:
            // In any year Y the start is 1 January of Y-2.
            case PID_TWOYEARSAGO:
                now = now.minusYears(2);
                start = LocalDate.of(now.getYear(), Month.JANUARY, 1);
                break;
            case PID_MONTHLY:
            case PID_CUMULATIVE:
            case PID_CURRENTYEAR:
                start = LocalDate.of(now.getYear(), Month.JANUARY, 1);
                break;
            case PID_LAST12MONTHS:
                // Goes back twelve months and keeps the day, so the range runs from that day to
                // today. Rebuilding the date from its own parts leaves it unchanged. From 29
                // February, minusMonths clamps to 28 February of the year before.
                now = now.minusMonths(12);
                start = LocalDate.of(now.getYear(), now.getMonth(), now.getDayOfMonth());
                break;
            case PID_ALLDATES:
                // A fixed early start so the range takes in any record dated after it.
                start = LocalDate.of(1900, Month.JANUARY, 1);
                break;
            default:
                throw new InvalidPeriodException();
        }
        return start;
    }

    /**
     * Only range ids have a case here. The twelve month ids hit the default and throw
     * InvalidPeriodException, so for them only a start can be resolved.
     */
    public LocalDate getPeriodEnd(Clock clock) throws InvalidPeriodException {
        LocalDate now = LocalDate.now(clock);
        LocalDate end;
        switch (this.id) {
            case PID_CURRENTMONTH:
            // These ids end today, so the current month or year is partial. For example,
            // COMPAREMONTHS on 15 March runs from 1 February to 15 March.
            case PID_COMPAREMONTHS:
            case PID_COMPAREYEARS:
            case PID_MONTHLY:
            case PID_CUMULATIVE:
            case PID_CURRENTYEAR:
            case PID_LAST12MONTHS:
            case PID_ALLDATES:
                end = now;
                break;
            case PID_LASTMONTH:
            case PID_COMPAREFULLMONTHS:
                now = now.minusMonths(1);
                // lengthOfMonth gives the last day: 29 for February in a leap year, 28 otherwise,
                // and 30 for April.
                end = LocalDate.of(now.getYear(), now.getMonth(), now.lengthOfMonth());
                break;
            case PID_TWOMONTHSAGO:
                now = now.minusMonths(2);
                end = LocalDate.of(now.getYear(), now.getMonth(), now.lengthOfMonth());
                break;
            case PID_COMPAREFULLYEARS:
            // COMPAREFULLYEARS ends with last year, the same end as the later period that
            // getComparablePeriods returns for it.
            case PID_LASTYEARMONTHLY:
            case PID_LASTYEARCUMULATIVE:
            case PID_LASTYEAR:
                now = now.minusYears(1);
                end = LocalDate.of(now.getYear(), Month.DECEMBER, 31);
                break;
            case PID_TWOYEARSAGO:
                now = now.minusYears(2);
                end = LocalDate.of(now.getYear(), Month.DECEMBER, 31);
                break;
            default:
                throw new InvalidPeriodException();
        }
        return end;
    }

    /**
     * Returns two periods, earlier first, whose bounds together match this compare id's own range.
     * For example, PID_LASTMONTH plus PID_CURRENTMONTH together span the first of last month to
     * today. Ids that are not compare ids throw InvalidPeriodException.
     */
    public ArrayList<Period> getComparablePeriods() throws InvalidPeriodException {
        ArrayList<Period> periods = Lists.newArrayList();
        switch (this.id) {
            case PID_COMPAREMONTHS:
                periods.add(new Period(PERIOD_ID.PID_LASTMONTH));
                periods.add(new Period(PERIOD_ID.PID_CURRENTMONTH));
                break;
            case PID_COMPAREYEARS:
                periods.add(new Period(PERIOD_ID.PID_LASTYEAR));
                periods.add(new Period(PERIOD_ID.PID_CURRENTYEAR));
                break;
            case PID_COMPAREFULLMONTHS:
                periods.add(new Period(PERIOD_ID.PID_TWOMONTHSAGO));
                periods.add(new Period(PERIOD_ID.PID_LASTMONTH));
                break;
            case PID_COMPAREFULLYEARS:
                periods.add(new Period(PERIOD_ID.PID_TWOYEARSAGO));
                periods.add(new Period(PERIOD_ID.PID_LASTYEAR));
                break;
            default:
                throw new InvalidPeriodException();
        }
        return periods;
    }

    /**
     * For any of the four budget ids, returns the twelve month periods in calendar order, January
     * at index 0. Each resolves only a start date, in the clock's current year. Other ids throw
     * InvalidPeriodException.
     */
    public ArrayList<Period> getBudgetPeriods() throws InvalidPeriodException {
        ArrayList<Period> periods = Lists.newArrayList();
        switch (this.id) {
            case PID_MONTHLY:
            case PID_CUMULATIVE:
            case PID_LASTYEARMONTHLY:
            case PID_LASTYEARCUMULATIVE:
                periods.add(new Period(PERIOD_ID.PID_JANUARY));
                periods.add(new Period(PERIOD_ID.PID_FEBRUARY));
                periods.add(new Period(PERIOD_ID.PID_MARCH));
                periods.add(new Period(PERIOD_ID.PID_APRIL));
                periods.add(new Period(PERIOD_ID.PID_MAY));
                periods.add(new Period(PERIOD_ID.PID_JUNE));
                periods.add(new Period(PERIOD_ID.PID_JULY));
                periods.add(new Period(PERIOD_ID.PID_AUGUST));
                periods.add(new Period(PERIOD_ID.PID_SEPTEMBER));
                periods.add(new Period(PERIOD_ID.PID_OCTOBER));
                periods.add(new Period(PERIOD_ID.PID_NOVEMBER));
                periods.add(new Period(PERIOD_ID.PID_DECEMBER));
                break;
            default:
                throw new InvalidPeriodException();
        }
        return periods;
    }
}
