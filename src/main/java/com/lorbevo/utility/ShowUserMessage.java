/*
 * Builds AlertDialogs in the light Holo theme, titled with the app name. Three public methods
 * share showOkDialog and differ only in name and argument order. The fragment-with-back variant
 * builds a non-cancelable dialog that pops the back stack. The yes/no variant uses the activity
 * from the constructor and reports Yes to a DialogBoxButtonListner.
 */
package com.lorbevo.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.Lorbevo.R;
import com.lorbevo.interfaces.DialogBoxButtonListner;

/**
 * Message dialogs titled with the app name.
 */
public class ShowUserMessage {

    /**
     * Read only by showDialogBoxWithYesNoButton. The no-argument constructor leaves it null, so
     * that method needs the one-argument constructor.
     */
    Activity activity;

    public ShowUserMessage() {
    }

    public ShowUserMessage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the message with an OK button that only closes the dialog.
     */
    public void showDialg(String message, Activity activity) {
        // The activity passed here is used; the constructor's activity is ignored.
        showOkDialog(activity, message);
    }

    /**
     * Shows the message on an activity screen; OK only closes the dialog.
     */
    public void showDialogOnActivity(Activity activity, String message) {
        showOkDialog(activity, message);
    }

    /**
     * Shows the message over a fragment; OK only closes the dialog and the fragment stays.
     */
    public void showDialogOnFragment(Activity activity, String message) {
        showOkDialog(activity, message);
    }

    /**
     * Shows the message over a fragment. OK closes the dialog and goes back one fragment (pops
     * the activity's back stack once). Back cannot dismiss it, so OK is the only way out.
     */
    public void showDialogOnFragmentWithBack(final FragmentActivity activity, String message) {
        // Built on the given FragmentActivity, whose support fragment manager is the one OK pops.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss runs first. popBackStack is queued to the fragment manager and does
                // nothing when the back stack is empty.
                dialog.dismiss();
                activity.getSupportFragmentManager().popBackStack();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks a yes/no question on the activity given to the constructor. Yes closes the dialog and
     * calls the listener; No only closes it.
     */
    public void showDialogBoxWithYesNoButton(String message, final DialogBoxButtonListner dialogBoxButtonListner) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);
        // Dismissed before the listener runs, so the listener receives an already closed dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogBoxButtonListner.onYesButtonClick(dialog);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Left cancelable, so Back closes it like No, without calling the listener.
        alertDialog.show();
    }

    /**
     * Cancelable by default, unlike showDialogOnFragmentWithBack; OK and Back both just close it.
     */
    private void showOkDialog(Activity activity, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
