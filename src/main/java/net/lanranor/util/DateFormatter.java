/*
 * Time helpers for schedule text. format turns epoch milliseconds into text for a given pattern
 * and zone, and correctTime shortens the whole hours in text that such patterns produce.
 */
package net.lanranor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * Formats a time in milliseconds with the pattern in the given time zone; an empty or unknown
     * zone id falls back to the default zone.
     */
    public static String format(long millis, String pattern, String timezone) {
        // A new SimpleDateFormat is made on each call, so callers on different threads never share
        // its mutable state; month and day names follow the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        } else {
            format.setTimeZone(TimeZone.getDefault());
        }
        return format.format(new Date(millis));
    }

    /**
     * Shortens whole hours written with an "h" separator, as the Portuguese time format gives
     * them: "09h00 às 10h30" becomes "09h às 10h30". Other times are returned unchanged.
     */
    public static String correctTime(String time) {
        if (time == null) {
            return null;
        }
        // $1 puts back the digit before the h, and \b requires a non-word character or the end of
        // the text after 00, so "10h005" stays unchanged.
        return time.replaceAll("(\\d)h00\\b", "$1h");
    }
}
