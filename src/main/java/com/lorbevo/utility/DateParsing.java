/*
 * Formats a Calendar's time as day-month-year text with a 24-hour clock.
 */
package com.lorbevo.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateParsing {

    /**
     * Formats as "dd-MM-yyyy HH:mm:ss", e.g. "05-03-2018 14:07:09".
     */
    public static String getDateInddMMYYYYHHmmss(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        // Using the calendar's zone shows its own wall-clock time, not the time in the device's
        // default zone.
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        return simpleDateFormat.format(calendar.getTime());
    }
}
