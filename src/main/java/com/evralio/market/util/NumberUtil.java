/*
 * Number parsing that returns the given default instead of throwing.
 */
package com.evralio.market.util;

public class NumberUtil {

    public static double parseDoubleOrDefault(String value, double defValue) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return defValue;
        }
    }

    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
