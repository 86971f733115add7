/*
 * Looks up a contact's phone number by contact id through the contacts provider and returns it
 * cleaned of spaces, brackets and '+'.
 */
package com.lorbevo.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactDetail {

    /**
     * The first phone number stored for the contact with this id, with spaces, parentheses and
     * '+' removed (the same cleaning the contact scans do), e.g. "+91 (98765) 43210" gives
     * "919876543210". Returns "" when the contact has no number.
     */
    public String getContactNumber(Context context, String contactId) {
        String number = "";
        // No sort order is passed, so when there are several numbers the "first" is whichever row
        // the provider returns first.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactId},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    // Only these four characters are removed; dashes stay, so "98765-43210" is
                    // returned unchanged.
                    number = cursor.getString(0).replace(" ", "").replace("(", "").replace(")", "").replace("+", "");
                }
            } finally {
                // Closed in finally so the cursor is released even if reading throws.
                cursor.close();
            }
        }
        return number;
    }
}
