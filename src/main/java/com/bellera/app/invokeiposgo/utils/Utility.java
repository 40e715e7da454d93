package com.bellera.app.invokeiposgo.utils;

/**
 * Helpers of the intent library.
 */
public class Utility {

    /**
     * True for a string that holds something other than blanks or "null".
     */
    public static boolean checkStringValue(String value) {
        return value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase("null");
    }
}
