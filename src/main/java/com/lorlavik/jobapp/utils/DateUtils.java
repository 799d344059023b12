/*
 * Converts date text between patterns, and between UTC and the device zone, by parsing into a Date
 * and formatting again. A fresh SimpleDateFormat is made on every call, since that class keeps
 * mutable state. A null input gives "" and text that fails to parse comes back unchanged, so
 * callers always get a String to show. normalizeDate reduces ISO text to the server pattern and
 * then hands it to toLocalTime.
 */
package com.lorlavik.jobapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text helpers. The server writes times as "yyyy-MM-dd HH:mm:ss" in UTC; the screens show
 * them in the device's zone.
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Re-formats a date text from one pattern to another; an unreadable text is returned as it is. */
    public static String formatDate(String value, String inFormat, String outFormat) {
        if (value == null) {
            return "";
        }
        try {
            // Both formatters use the device zone, so only the layout changes, never the clock
            // time.
            Date date = new SimpleDateFormat(inFormat, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(outFormat, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    /** Today in the device's zone, "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /** Now in the server's form: UTC, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentDateTime() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        // Without the UTC zone the text would hold device-local time instead of UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** A server time (UTC, "yyyy-MM-dd HH:mm:ss") in the device's zone, same pattern. */
    public static String toLocalTime(String value) {
        if (value == null) {
            return "";
        }
        try {
            SimpleDateFormat utc = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utc.parse(value);
            // This formatter keeps the device's default zone, so the shift happens here: 10:20:30
            // UTC at UTC+05:30 becomes 15:50:30 the same day.
            return new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * A server time that may come in ISO form ("2021-05-01T10:20:30.000Z") or as
     * "yyyy-MM-dd HH:mm:ss", as local "yyyy-MM-dd HH:mm:ss".
     */
    public static String normalizeDate(String value) {
        if (value == null) {
            return "";
        }
        // Replacing 'T' and keeping the first 19 characters turns "yyyy-MM-ddT10:20:30.000Z" into
        // "yyyy-MM-dd 10:20:30", dropping the fraction and the Z; shorter text is passed on as it
        // is.
        String text = value.replace('T', ' ');
        if (text.length() > 19) {
            text = text.substring(0, 19);
        }
        return toLocalTime(text);
    }
}
