package com.garlelio.plug.internal.util;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isNotBlank(String s) {
        // Whitespace-only counts as blank, e.g. "  " is not empty but is blank.
        return s != null && !s.trim().isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * String form of the value; null gives null when keepNull is set, "" otherwise.
     */
    public static String stringify(Object value, boolean keepNull) {
        if (value == null) {
            return keepNull ? null : "";
        }
        return String.valueOf(value);
    }
}
