/*
 * An empty event type; the tests see one on the bus when a posted query cannot be drawn as a
 * chart.
 */
package com.dalveza.gnucashreporting.events;

public class ChartBuildingError {
}
