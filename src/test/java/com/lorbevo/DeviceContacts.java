/*
 * Fake contacts provider for Robolectric. install stores the rows in a static field and registers
 * this class under the contacts authority. query answers either a listing of all contacts or, for
 * any other path, the numbers of the contact whose id is the first selection argument; insert,
 * delete and update change nothing.
 */
package com.lorbevo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Stands in for the phone's contacts provider: rows of {id, name, number or null}. */
public class DeviceContacts extends ContentProvider {
    /**
     * It is static so that install and the provider instance share it; the last installed rows
     * stay until install runs again.
     */
    static String[][] rows = {};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Paths under /contacts get one row per contact, with has_phone_number 0 when the number
        // is null and 1 otherwise.
        if (uri.getPath().startsWith("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            for (String[] r : rows) c.addRow(new Object[]{r[0], r[1], r[2] == null ? 0 : 1});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
        // Expects the contact id in args[0]. Rows without a number never match, so a contact
        // listed with has_phone_number 0 yields no phone rows.
        for (String[] r : rows) if (r[2] != null && r[0].equals(args[0])) c.addRow(new Object[]{r[0], r[2]});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    public static void install(String[]... rows) {
        DeviceContacts.rows = rows;
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
    }
}
