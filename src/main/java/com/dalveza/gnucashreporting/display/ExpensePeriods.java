/*
 * Supplies the ten expense period choices in display order: current and last month, two month
 * comparisons, current and last year, two year comparisons, the last twelve months, and all dates.
 * The list is built once per instance, and getPeriods returns that same list on every call.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.entities.Period;
import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Provides time period entries for Expense Fillers
 */
public class ExpensePeriods extends AbstractPeriods {
    private ArrayList<Period> periods;

    public ExpensePeriods() {
        periods = Lists.newArrayList(
                new Period(Period.PERIOD_ID.PID_CURRENTMONTH),
                new Period(Period.PERIOD_ID.PID_LASTMONTH),
                new Period(Period.PERIOD_ID.PID_COMPAREMONTHS),
                new Period(Period.PERIOD_ID.PID_COMPAREFULLMONTHS),
                new Period(Period.PERIOD_ID.PID_CURRENTYEAR),
                new Period(Period.PERIOD_ID.PID_LASTYEAR),
                new Period(Period.PERIOD_ID.PID_COMPAREYEARS),
                new Period(Period.PERIOD_ID.PID_COMPAREFULLYEARS),
                new Period(Period.PERIOD_ID.PID_LAST12MONTHS),
                new Period(Period.PERIOD_ID.PID_ALLDATES)
        );
    }

    @Override
    public ArrayList<Period> getPeriods() {
        return periods;
    }
}
