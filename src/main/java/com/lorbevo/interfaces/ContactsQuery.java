/*
 * Constants for a contacts-provider query: the table, a filter, a sort order and the columns to
 * return, used together by the loader.
 */
package com.lorbevo.interfaces;

import android.net.Uri;
import android.provider.ContactsContract.Contacts;

/**
 * The contacts loader's query. The reader takes the contact id from column 0 and the display
 * name from column 2, so keep that order in PROJECTION.
 */
public interface ContactsQuery {

    Uri CONTENT_URI = Contacts.CONTENT_URI;

    // Contacts with a name and at least one phone number.
    String SELECTION = Contacts.DISPLAY_NAME_PRIMARY + "<>''" + " AND " + Contacts.HAS_PHONE_NUMBER + "=1";

    /**
     * Sorts by the provider's primary sort key rather than by the raw display name.
     */
    String SORT_ORDER = Contacts.SORT_KEY_PRIMARY;

    String[] PROJECTION = {
            Contacts._ID,
            Contacts.LOOKUP_KEY,
            Contacts.DISPLAY_NAME_PRIMARY
    };
}
