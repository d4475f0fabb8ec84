/*
 * A checked exception with no fields or message of its own; only its type tells what failed.
 */
package com.dalveza.gnucashreporting.exceptions;

public class ChartBuildingException extends Exception {
}
