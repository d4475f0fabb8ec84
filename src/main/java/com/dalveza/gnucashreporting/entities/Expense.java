/*
 * Holds a description and an ordered list of cost strings, where list index i holds the value from
 * the i-th call to addCost.
 */
package com.dalveza.gnucashreporting.entities;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class Expense {
    private ArrayList<String> costs = Lists.newArrayList();
    private final String description;

    public Expense(String description) {
        this.description = description;
    }

    public void addCost(String cost) { this.costs.add(cost); }
    /**
     * Throws IndexOutOfBoundsException when the index is at or beyond getCostCount(), and
     * NullPointerException when given a null Integer.
     */
    public String getCost(Integer datasetIndex) { return this.costs.get(datasetIndex); }
    /**
     * Returns the live list, so changes a caller makes alter this expense.
     */
    public ArrayList<String> getCosts() { return costs; }
    public int getCostCount() { return costs.size(); }
    public String getDescription() { return description; }
}
