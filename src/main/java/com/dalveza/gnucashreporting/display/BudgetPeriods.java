/*
 * Supplies the four budget period choices (monthly, cumulative, and the two last-year forms) in
 * that display order. The list is built once per instance, and getPeriods returns that same list
 * on every call.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.entities.Period;
import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Provides time period entries for Budget Fillers
 */
public class BudgetPeriods extends AbstractPeriods {
    private ArrayList<Period> periods;

    public BudgetPeriods() {
        periods = Lists.newArrayList(
                new Period(Period.PERIOD_ID.PID_MONTHLY),
                new Period(Period.PERIOD_ID.PID_CUMULATIVE),
                new Period(Period.PERIOD_ID.PID_LASTYEARMONTHLY),
                new Period(Period.PERIOD_ID.PID_LASTYEARCUMULATIVE)
        );
    }

    @Override
    public ArrayList<Period> getPeriods() {
        return periods;
    }
}
