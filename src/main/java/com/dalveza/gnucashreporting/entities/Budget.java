/*
 * Immutable record of a budget's name, identifier and period count; toString returns the name
 * alone.
 */
package com.dalveza.gnucashreporting.entities;

public class Budget {
    private final String name;
    private final String guid;
    private final Integer numberPeriods;

    public Budget(String name, String guid, Integer numberPeriods) {
        this.name = name;
        this.guid = guid;
        this.numberPeriods = numberPeriods;
    }

    public String getName() { return name; }
    public String getGuid() {
        return guid;
    }
    /**
     * Boxed Integer, returned as given, so it may be null; unboxing a null here throws.
     */
    public Integer getNumberPeriods() {
        return this.numberPeriods;
    }

    public String toString(){return name; }
}
