package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.entities.Period;

import java.util.ArrayList;

/**
 * Provides time period lists for filling the data model
 */
public abstract class AbstractPeriods {
    /**
     * The list order is the display order used when filling the data model.
     */
    public abstract ArrayList<Period> getPeriods();
}
