/*
 * Static, stateless helpers that check text, pull numbers out of it and shorten amounts and counts
 * for display; formatAmount and formatCount share shortNumber for their one-decimal truncation.
 */
package com.lorlavik.jobapp.utils;

import android.util.Patterns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe text checks, number text and display formats used across the screens.
 */
public class StringUtils {

    /**
     * The three emptiness tests differ: " " is empty only to isBlank and isNullOrEmpty, and the
     * text "null" in any case is empty only to isNullOrEmpty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null");
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** Returns the value, or "" when it is null. */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Returns the value, or "-" when there is nothing to show. */
    public static String orDefault(String value) {
        return isBlank(value) ? "-" : value;
    }

    /** Letters and spaces only (names and titles). */
    public static boolean isAlphabetic(String value) {
        // Only ASCII letters and spaces pass, and at least one character is needed: "Anna Lee"
        // passes, while "José" and "" do not.
        return value != null && value.matches("[a-zA-Z ]+");
    }

    public static boolean isValidEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static boolean isValidUrl(String value) {
        return value != null && Patterns.WEB_URL.matcher(value).matches();
    }

    public static boolean isInvalidUrl(String value) {
        return !isValidUrl(value);
    }

    public static String join(Collection<String> values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // Testing the builder instead of the position means leading empty values add no
            // separator: with "," the list "", "a" joins to "a", while "a", "", "b" gives "a,,b".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /** The whole number in a text such as "3 Years", "10,000" or "25000.00" ("0" when there is none). */
    public static String extractNumber(String value) {
        if (value == null) {
            return "0";
        }
        int dot = value.indexOf('.');
        // Text after the first dot is dropped before non-digits are removed, so "25000.00" gives
        // "25000", "10,000" gives "10000" and "Rs. 500" gives "0"; a minus sign is lost too.
        String digits = (dot >= 0 ? value.substring(0, dot) : value).replaceAll("[^0-9]", "");
        return digits.length() == 0 ? "0" : digits;
    }

    /** Short money text: 5000 -> "5 K", 500000 -> "5 L", 15000000 -> "1.5 Cr". */
    public static String formatAmount(long amount) {
        // The thresholds are one crore, one lakh and one thousand; 1599999 gives "15.9 L" because
        // shortNumber truncates, and negative amounts come back as plain numbers.
        if (amount >= 10000000L) {
            return shortNumber(amount / 10000000.0) + " Cr";
        } else if (amount >= 100000L) {
            return shortNumber(amount / 100000.0) + " L";
        } else if (amount >= 1000L) {
            return shortNumber(amount / 1000.0) + " K";
        }
        return String.valueOf(amount);
    }

    /** Short count text: 950 -> "950", 1500 -> "1.5K", 2000000 -> "2M". */
    public static String formatCount(String count) {
        if (isBlank(count)) {
            return "";
        }
        long value;
        try {
            // Text that is not a whole number, such as "1,500", is returned as given.
            value = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        // 999999 is under one million, so it gives "999.9K", not "1M".
        if (value >= 1000000L) {
            return shortNumber(value / 1000000.0) + "M";
        } else if (value >= 1000L) {
            return shortNumber(value / 1000.0) + "K";
        }
        return String.valueOf(value);
    }

    private static String shortNumber(double value) {
        // BigDecimal.valueOf works from the double's decimal text, and DOWN truncates to one
        // place. stripTrailingZeros turns 5.0 into 5, and toPlainString keeps 10 from printing as
        // 1E+1.
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    /** Upper-cases the first letter. */
    public static String capitalize(String value) {
        if (isEmpty(value)) {
            return nullToEmpty(value);
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /** Upper-cases the first letter of every word. */
    public static String formatName(String name) {
        if (isEmpty(name)) {
            return nullToEmpty(name);
        }
        StringBuilder builder = new StringBuilder();
        // Runs of whitespace collapse to one space, and each word is lower-cased before
        // capitalizing: " aNNA  marie" gives "Anna Marie".
        for (String word : name.trim().split("\\s+")) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(capitalize(word.toLowerCase()));
        }
        return builder.toString();
    }

    public static double round(double value, int places) {
        // Rounding the decimal text of the double makes round(2.345, 2) give 2.35.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** The amounts from start to end, step apart, as text ("10000", "15000" ...). */
    public static ArrayList<String> getNumberRange(int start, int end, int step) {
        ArrayList<String> values = new ArrayList<>();
        // Both ends are included: (10000, 20000, 5000) gives 10000, 15000, 20000; step must be
        // above zero or the loop never ends.
        for (int value = start; value <= end; value += step) {
            values.add(String.valueOf(value));
        }
        return values;
    }

    /** Bands "a - b" from start to end, step wide. */
    public static ArrayList<String> buildRange(int start, int end, int step) {
        ArrayList<String> values = new ArrayList<>();
        // A band is added only if it ends at or before end, so (0, 10, 3) gives 0 - 3, 3 - 6 and 6
        // - 9, and the partial last band is dropped.
        for (int value = start; value + step <= end; value += step) {
            values.add(value + " - " + (value + step));
        }
        return values;
    }

    /** A list holding the one path, for adding to a selection. */
    public static List<String> getPathList(String path) {
        // A new mutable list on each call, so callers may add to it.
        List<String> paths = new ArrayList<>();
        paths.add(path);
        return paths;
    }
}
