/*
 * Supplies the fixed list of reporting periods offered for investment questions, which ParamPanel
 * turns into the period picker's choices through getPeriods.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.entities.Period;
import com.google.common.collect.Lists;

import java.util.ArrayList;

public class InvestmentPeriods extends AbstractPeriods {
  /**
   * List order is the order the picker shows; getPeriods returns this same list rather than a
   * copy.
   */
  private ArrayList<Period> periods = Lists.newArrayList(
      new Period(Period.PERIOD_ID.PID_CURRENTMONTH),
      new Period(Period.PERIOD_ID.PID_CURRENTYEAR),
      new Period(Period.PERIOD_ID.PID_LASTMONTH),
      new Period(Period.PERIOD_ID.PID_LASTYEAR),
      new Period(Period.PERIOD_ID.PID_LAST12MONTHS)
  );

  @Override
  public ArrayList<Period> getPeriods() {
    return periods;
  }
}
