/*
 * Handles incoming SMS broadcasts whose body puts a sender number before a colon, stores each such
 * message locally and passes it to a bound MessageListener. Each PDU is split into sender and
 * text. When the sender is ten characters that parse as a long, the text is saved both as a chat
 * and as a message row, and the row id returned by Sqllite becomes the message id. Binding a
 * listener is optional.
 */
package com.lorbevo.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.lorbevo.bean.Message;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.MessageListener;
import com.lorbevo.utility.DateParsing;

import java.util.Calendar;
import java.util.Locale;

public class MessageRecivingReceiver extends BroadcastReceiver {

    private MessageListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception, such as a missing pdus extra or a body with no colon, is swallowed here
        // and stops handling of the remaining PDUs.
        try {
            Bundle intentExtras = intent.getExtras();
            Object[] smsData = (Object[]) intentExtras.get("pdus");
            // One timestamp is taken per broadcast, so every part stored from it gets the same
            // date.
            Calendar c1 = Calendar.getInstance(Locale.ENGLISH);
            Log.e("get message", "sender " + DateParsing.getDateInddMMYYYYHHmmss(c1));
            for (int i = 0; i < smsData.length; i++) {
                SmsMessage smsWithData = SmsMessage.createFromPdu((byte[]) smsData[i]);
                String smsMessageText = smsWithData.getMessageBody();
                Message message = new Message();
                Sqllite sqllite = new Sqllite(context);
                // Incoming text is expected as "<10 digit sender number>:<message>"
                String[] messgArray = smsMessageText.split(":");
                String senderNo = messgArray[0];
                // The limit of 2 keeps later colons inside the text: "0123456789:a:b" gives sender
                // "0123456789" and text "a:b".
                String[] messageArray2 = smsMessageText.split(":", 2);
                String messageText = messageArray2[1];
                Log.e("messages", messageText);
                boolean isValidNo = false;
                // Only a ten-character sender that Long.parseLong accepts counts as valid; any
                // other message is dropped without being saved.
                if (senderNo != null && senderNo.length() == 10) {
                    try {
                        Long.parseLong(senderNo);
                        isValidNo = true;
                    } catch (Exception ex) {
                        isValidNo = false;
                    }
                }
                if (isValidNo) {
                    SessionManager sessionManager = new SessionManager(context);
                    // The receiving side is this device's user, taken from the mobile number saved
                    // in the session.
                    String mobileNo = sessionManager.getMobileNo();
                    message.setReciverId(mobileNo);
                    message.setMessage(messageText);
                    message.setSenderId(senderNo);
                    message.setUserId(0);
                    message.setDate(DateParsing.getDateInddMMYYYYHHmmss(c1));
                    message.setUser_contact_no(senderNo);
                    message.setMsg_send_status(0);
                    sqllite.insertChat(messageText, senderNo);
                    // insertMessage's return value, turned into a string, becomes the message id
                    // handed to the listener.
                    message.setMessageId(sqllite.insertMessage(message) + "");
                    // Delivery is skipped when no listener is bound; the message is still stored.
                    if (mListener != null) {
                        mListener.onReceiveMessage(message);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    public void bindListener(MessageListener listener) {
        mListener = listener;
    }
}
