/*
 * Reformats the server's timestamp text. Each public method passes its target pattern to convert,
 * which parses the fixed 24-hour input and formats the result in the device's default locale.
 */
package com.velvaza.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a request's "Date" ("yyyy-MM-dd HH:mm:ss"); each method gives null when it doesn't parse.
 */
public class Utilities {

    public static String convertDate(String date) {
        return convert(date, "dd-MM-yyyy");
    }

    public static String convertTime(String date) {
        // Twelve-hour time with a marker, e.g. an input hour of 14:07 becomes "02:07" followed by
        // the locale's afternoon marker.
        return convert(date, "hh:mm aa");
    }

    public static String convertDateTime(String date) {
        return convert(date, "dd-MM-yyyy hh:mm aa");
    }

    private static String convert(String date, String to) {
        try {
            // Both formatters are made anew on each call, so concurrent callers never share one.
            return new SimpleDateFormat(to, Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date));
        } catch (Exception e) {
            return null;
        }
    }
}
