/*
 * Checks a list of runtime permissions against the activity. If all are granted it tells the
 * listener at once; otherwise it starts one system request covering only the permissions still
 * ungranted.
 */
package com.lorbevo.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorbevo.interfaces.MyPermissionGrrantedListner;

import java.util.ArrayList;

public class UserPermision {

    /**
     * The same code goes to the listener and to requestPermissions, so the activity's
     * permission-result callback can match the request back to this check.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * When every permission in the list is granted, tells the listener at once. Otherwise asks
     * the user for the missing ones and does not call the listener; the screens check again on
     * their next resume.
     */
    public static void updatePermission(Activity activity, ArrayList<String> permissionList, MyPermissionGrrantedListner listener) {
        // Only ungranted entries are kept, so a list where two of three are granted asks the user
        // for just the third.
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // An empty input list also lands here, so the listener hears true without any dialog.
        if (missingPermissions.isEmpty()) {
            listener.isAllPermissionGranted(true, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }
}
