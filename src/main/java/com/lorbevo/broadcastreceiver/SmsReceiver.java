/*
 * Passes the body of every PDU in an SMS broadcast to the bound SmsListener, one call per part,
 * without parsing or storing anything.
 */
package com.lorbevo.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorbevo.interfaces.SmsListener;

public class SmsReceiver extends BroadcastReceiver {

    private SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle intentExtras = intent.getExtras();
        Object[] smsData = (Object[]) intentExtras.get("pdus");
        for (int i = 0; i < smsData.length; i++) {
            SmsMessage smsWithData = SmsMessage.createFromPdu((byte[]) smsData[i]);
            String smsMessageText = smsWithData.getMessageBody();
            // bindListener must have run before a broadcast arrives; there is no null check or
            // catch here, so without a listener onReceive throws.
            mListener.messageReceived(smsMessageText);
        }
    }

    public void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
