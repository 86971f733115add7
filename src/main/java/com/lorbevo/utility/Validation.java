/*
 * Static checks for form input and message text; each handles null, which fails every check except
 * the ASCII one.
 */
package com.lorbevo.utility;

import android.util.Patterns;

public class Validation {

    public static boolean isStringNullOrBlank(String text) {
        // Whitespace-only input such as three spaces counts as blank, since trim leaves length
        // zero.
        return text == null || text.trim().length() == 0;
    }

    /**
     * The app works with 10-digit mobile numbers (no country code), e.g. "9876543210".
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // matches needs the whole string to fit, so 11 digits, spaces or a leading plus sign all
        // fail.
        return phoneNumber != null && phoneNumber.matches("[0-9]{10}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when every character is plain ASCII (English letters, digits, punctuation, spaces), so
     * the message can go as a normal SMS; any other character needs the unicode request.
     */
    public static boolean isTextContainsOnlyEnglishLetter(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // Any char above 127 ends the scan with false, e.g. 'é' (233); an emoji fails too, as
            // both of its UTF-16 halves exceed 127.
            if (text.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }
}
