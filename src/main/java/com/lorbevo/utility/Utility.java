/*
 * Small static helpers: a strict time comparison of two calendars and a test for any digit in a
 * string.
 */
package com.lorbevo.utility;

import java.util.Calendar;

public class Utility {

    /**
     * True while the pack is still valid, that is while its expiry lies after the current time.
     */
    public static boolean compareTwoDate(Calendar expiryDate, Calendar currentDate) {
        // Equal instants give false, so a pack whose expiry is this exact millisecond already
        // counts as invalid.
        return expiryDate.getTimeInMillis() > currentDate.getTimeInMillis();
    }

    public static boolean containsDigit(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, and the scan stops at the first one
            // found; null and empty text give false.
            if (Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
