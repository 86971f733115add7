/*
 * Reads the default display's width in pixels from the activity's window manager.
 */
package com.lorbevo.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /**
     * Width of the display in pixels.
     */
    public static int getDeviceWidth(Activity activity) {
        // Filled afresh on each call, so the value follows rotation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
