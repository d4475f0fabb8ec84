/*
 * An empty event type, seen on the bus when a chosen book cannot be opened.
 */
package com.dalveza.gnucashreporting.events;

public class DisplayDatabaseOpenError {
}
