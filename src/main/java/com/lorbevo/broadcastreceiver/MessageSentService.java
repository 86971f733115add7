/*
 * Sends queued outgoing texts through the web service one at a time and keeps going until the
 * local queue is empty. onStartCommand reads the queue from Sqllite and calls sendMessage. MyTask
 * then takes the first queued text and collects its recipient numbers off the main thread; when it
 * finishes, it calls sendRequestForServer. That call's success callback marks the text as sent,
 * then either calls sendMessage again or stops the service. The fields message, messageSendId and
 * senderNos carry the current text between these steps, so only one round may run at a time.
 */
package com.lorbevo.broadcastreceiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.bean.Message;
import com.lorbevo.bean.UnSentMessage;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.serverutility.BackServiceRespondingListener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.Validation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSentService extends Service {

    SessionManager sessionManager;
    Sqllite sqllite;
    Thread thread;
    HttpRequest httpRequest;
    ProgressDialog progressDialog;
    ArrayList<UnSentMessage> unsentMessageList;
    String message = "";
    int messageSendId = -1;
    String senderNos = "";
    /**
     * This field is static, so an activity set through setActivity is shared by every instance and
     * stays referenced until it is replaced; while it is null, no progress dialog is shown.
     */
    static public Activity activity;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sqllite = new Sqllite(getApplicationContext());
        httpRequest = new HttpRequest(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        unsentMessageList = sqllite.getUnsentMessageList();
        sendMessage(unsentMessageList);
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // never read, so a restart with a null intent simply reloads the queue.
        return START_STICKY;
    }

    public class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // This is cleared first so numbers from an earlier round never carry over. With an
            // empty queue nothing is picked: senderNos stays empty, message and messageSendId keep
            // their previous values, and onPostExecute still sends a request.
            senderNos = "";
            ArrayList<Message> messageArrayList = new ArrayList<>();
            for (int i = 0; i < unsentMessageList.size(); i++) {
                UnSentMessage unSentMessage = unsentMessageList.get(i);
                Log.e("data", "messageid : " + unSentMessage.getMessagesendid() + " , msg: " + unSentMessage.getMessage());
                messageSendId = unSentMessage.getMessagesendid();
                message = unSentMessage.getMessage();
                messageArrayList.addAll(sqllite.getUnsentMessageNoList(unSentMessage.getMessagesendid()));
                // One request carries one text: only the first queued message goes now, and
                // onSuccess sends the next one.
                break;
            }

            // Build a comma separated list of recipient numbers
            for (int j = 0; j < messageArrayList.size(); j++) {
                // For recipients with ids A, B and C this yields "A,B,C"; the first id is written
                // without a leading comma.
                if (j == 0) {
                    senderNos = messageArrayList.get(j).getReciverId();
                } else {
                    senderNos = senderNos + "," + messageArrayList.get(j).getReciverId();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null)
                progressDialog.dismiss();
            // Runs on the main thread after doInBackground has set message, messageSendId and
            // senderNos, which the request reads.
            sendRequestForServer();
        }
    }

    public void sendMessage(ArrayList<UnSentMessage> unSentMessageArrayList) {
        // This replaces the list MyTask reads; an exception while starting the task is shown as a
        // toast instead of being thrown.
        this.unsentMessageList = unSentMessageArrayList;
        try {
            MyTask myTask = new MyTask();
            myTask.execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void sendRequestForServer() {

        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("user_id", sessionManager.getUserId() + "");
        stringStringHashMap.put("user_phone_number", senderNos);
        // Validation picks the request type: English-only text goes as send_message, anything else
        // as send_message_unicode.
        if (Validation.isTextContainsOnlyEnglishLetter(message)) {
            stringStringHashMap.put("request", "send_message");
        } else {
            stringStringHashMap.put("request", "send_message_unicode");
        }
        // For pack id 1, the user's own mobile number and ": " are put before the text; any other
        // pack sends the text after a single space.
        if (sessionManager.getPackId() == 1) {
            stringStringHashMap.put("text", sessionManager.getMobileNo() + ": " + message);
        } else {
            stringStringHashMap.put("text", " " + message);
        }
        httpRequest.getJsonObectWithPD(WebServices.baseUrl, stringStringHashMap, new BackServiceRespondingListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("jsonObject", jsonObject + "");
                try {
                    // The queued row is deleted before status is checked, so a false status also
                    // drops it, shows the server's msg and ends the chain without calling
                    // stopSelf.
                    sqllite.deleteUnsentMessage(messageSendId);
                    if (jsonObject.getBoolean("status")) {
                        JSONArray newsmsList = jsonObject.getJSONArray("alldata");
                        int rs = jsonObject.getInt("remain");
                        sessionManager.setTotalRemaingSms(jsonObject.getInt("remain"));
                        // This writes straight to DashBoardActivity's static text view; if that
                        // view is unavailable, the exception lands in the empty catch below and
                        // the next round is never started.
                        DashBoardActivity.smsStatusTv.setText("Remaing Sms  " + sessionManager.getTotalRemaingSms() + "\nValidity " + sessionManager.getVelidity());
                        sqllite.updateMessageSendId(messageSendId + "");
                        // The queue is read again from the database rather than reusing the old
                        // list, so rows added in the meantime are picked up; an empty result stops
                        // the service.
                        ArrayList<UnSentMessage> unSentMessageArrayList = sqllite.getUnsentMessageList();
                        if (unSentMessageArrayList.size() != 0) {
                            sendMessage(unSentMessageArrayList);
                        } else {
                            stopSelf();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    public void setActivity(Activity newActivity) {
        activity = newActivity;
    }

    public class LocalBinder extends Binder{
        public MessageSentService getService(){
            return MessageSentService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
