package com.dalveza.gnucashreporting.entities;

import java.time.LocalDate;
import java.util.ArrayList;

/**
 * One chart data set: a label, an RGB triple for the chart colour, the dates it covers and one
 * value per chart label.
 */
public class ExpenseDataset {
    private String label;
    private String chartColor;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * The list is stored and returned as the same reference, so a caller's later changes show
     * through.
     */
    private ArrayList<Float> expenses;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getChartColor() { return chartColor; }
    public void setChartColor(String chartColor) { this.chartColor = chartColor; }
    public LocalDate getStartDate() { return startDate; }
    public void setStartDate(LocalDate startDate) { this.startDate = startDate; }
    public LocalDate getEndDate() { return endDate; }
    public void setEndDate(LocalDate endDate) { this.endDate = endDate; }
    public ArrayList<Float> getExpenses() { return expenses; }
    public void setExpenses(ArrayList<Float> expenses) { this.expenses = expenses; }
}
