/*
 * ShowUserMessage calls onYesButtonClick after dismissing its yes/no dialog, passing that dialog.
 */
package com.lorbevo.interfaces;

import android.content.DialogInterface;

public interface DialogBoxButtonListner {
    void onYesButtonClick(DialogInterface dialogInterface);
}
