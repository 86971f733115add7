/*
 * Hides the soft keyboard through the InputMethodManager; the one-argument form picks a view and
 * hands it to the two-argument form.
 */
package com.lorbevo.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardSetting {

    /**
     * Hides the soft keyboard of the view that has focus in the activity (or of its window when
     * nothing has focus).
     */
    public static void hideKeybord(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view belongs to the activity window, so its token still names the right
            // window.
            view = activity.getWindow().getDecorView();
        }
        hideKeybord(activity, view);
    }

    public static void hideKeybord(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
