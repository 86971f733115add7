/*
 * A broadcast receiver whose onReceive is empty, so any broadcast it gets is ignored.
 */
package com.lorbevo.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlaramBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
