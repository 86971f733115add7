/*
 * Reads the device address book into a local database and then sends the user to the next screen
 * based on session data. Each resume asks for contact read and write permissions, and the first
 * grant starts FetchContactListTask. The task walks every contact on a background thread. It cuts
 * each phone number to its last ten digits and stores numbers from 6000000000 to 9999999999
 * through Sqllite.insertUser, while the progress bar and text show a percentage. When it finishes,
 * onPostExecute picks the profile, dashboard or pack list screen from SessionManager values;
 * sendDataOnServer routes the same way after storing contacts returned by the server.
 */
package com.lorbevo.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.Lorbevo.R;
import com.lorbevo.bean.Contact;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.MyPermissionGrrantedListner;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.DateParsing;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.UserPermision;
import com.lorbevo.utility.Utility;
import com.lorbevo.utility.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptimizeScreenActivity extends AppCompatActivity {

    /**
     * Supplies the user id, city id, subscription start, pack days and remaining SMS count that
     * decide which screen follows this one.
     */
    SessionManager sessionManager;
    /**
     * Assigned a new Sqllite both in getContactList and in doInBackground, so whichever ran last
     * owns the current instance.
     */
    Sqllite sqLiteDatabase;
    ShowUserMessage showUserMessage;
    ArrayList<Contact> contactList;

    ArrayList<String> permissionArrayList;
    HttpRequest httpRequest;
    Handler handler;
    ProgressBar circularProgressbar;
    CustomTextView textview;
    /**
     * Stays null until permissions are first granted; onResume checks it so a second resume does
     * not start another fetch.
     */
    FetchContactListTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimize_layout);

        httpRequest = new HttpRequest(this);
        sessionManager = new SessionManager(this);
        sessionManager.setNoVerify(true);

        showUserMessage = new ShowUserMessage();
        contactList = new ArrayList<>();
        // The progress bar and text view are only written by onProgressUpdate, on the UI thread.
        circularProgressbar = (ProgressBar) findViewById(R.id.circularProgressbar);
        textview = (CustomTextView) findViewById(R.id.textview);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume. The first resume where both permissions are granted starts the
        // fetch task; later resumes leave it running.
        permissionArrayList = new ArrayList<>();
        permissionArrayList.add(Manifest.permission.READ_CONTACTS);
        permissionArrayList.add(Manifest.permission.WRITE_CONTACTS);

        UserPermision.updatePermission(this, permissionArrayList, new MyPermissionGrrantedListner() {
            @Override
            public void isAllPermissionGranted(boolean isGranted, int requestCode_) {
                if (isGranted && task == null) {
                    task = new FetchContactListTask();
                    task.execute();
                }
            }
        });
    }

    /**
     * Reads the device contacts and stores valid 10-digit numbers in the local database.
     */
    private JSONArray getContactList() {
        // Nothing is added to this array before it is returned, so callers get an empty JSONArray;
        // the contacts go to the database instead.
        JSONArray contactJson = new JSONArray();
        sqLiteDatabase = new Sqllite(this);
        ContentResolver cr = getContentResolver();
        Cursor csCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int length = csCur != null ? csCur.getCount() : 0;
        Log.e("length", length + "");
        // With zero rows the loop is skipped and only the cursor close below runs.
        if ((csCur == null ? 0 : length) > 0) {
            while (csCur != null && csCur.moveToNext()) {
                String id = csCur.getString(csCur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = csCur.getString(csCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                if (csCur.getInt(csCur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    // Runs one phone query per contact that has a number, so a contact with two
                    // numbers yields two Contact rows with the same display name.
                    Cursor csPhoneNumber = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (csPhoneNumber.moveToNext()) {
                        String phoneNo = csPhoneNumber.getString(csPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Contact contact = new Contact();
                        contact.setUserName(name);
                        phoneNo = phoneNo.replace(" ", "");
                        phoneNo = phoneNo.replace("(", "");
                        phoneNo = phoneNo.replace(")", "");
                        phoneNo = phoneNo.replace("+", "");
                        phoneNo = phoneNo.replace("-", "").replace(".", "");
                        try {
                            // Same last-ten-digits cut as in FetchContactListTask below.
                            if (phoneNo.length() > 10) {
                                int len = phoneNo.length();
                                phoneNo = phoneNo.substring(phoneNo.length() - 10, len);
                            }
                            contact.setContactNo(phoneNo);
                            contact.setUserId(0);
                            contact.setUserImageUrl("");
                            contact.setLastmsg("");
                            contact.setLastmsgTime(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                            long phnNOInLng = Long.parseLong(contact.getContactNo());
                            // The l suffix makes these long literals, since both bounds exceed the
                            // int range. Numbers with fewer than ten digits are too small to pass;
                            // for example "0123456789" parses to 123456789 and is not stored.
                            if (phnNOInLng >= 6000000000l && phnNOInLng <= 9999999999l) {
                                sqLiteDatabase.insertUser(contact);
                            }
                        } catch (Exception e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }
                    }
                    // Closed once per contact, after all of that contact's numbers are read.
                    csPhoneNumber.close();
                }
            }
        }
        if (csCur != null) {
            csCur.close();
        }
        return contactJson;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen starts its own fetch; this one must not route as well.
        if (task != null) task.cancel(false);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the user cannot leave before the fetch finishes and routes away.
        return;
    }

    /**
     * Runs the same contact scan as getContactList, but on a background thread and with progress
     * reporting. Cancelling it in onDestroy makes AsyncTask skip onPostExecute, so only a task
     * that is still live routes.
     */
    public class FetchContactListTask extends AsyncTask<Void, String, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            sqLiteDatabase = new Sqllite(OptimizeScreenActivity.this);
            ContentResolver cr = getContentResolver();
            Cursor csCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            int length = csCur != null ? csCur.getCount() : 0;
            Log.e("length", length + "");
            int contact_fetch_count=0;
            // This guard keeps length above zero before it is used as a divisor below.
            if ((csCur != null ? csCur.getCount() : 0) > 0) {
                while (csCur != null && csCur.moveToNext()) {
                    contact_fetch_count++;
                    // Integer percentage of contact rows visited. With 250 contacts, the third row
                    // gives 300 / 250 = 1 and the last row gives 100.
                    int percentage = (contact_fetch_count * 100) / length;

                    String id = csCur.getString(csCur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = csCur.getString(csCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (csCur.getInt(csCur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        // Phone rows are looked up by CONTACT_ID, using the id of the current
                        // contact row.
                        Cursor csPhoneNumber = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (csPhoneNumber.moveToNext()) {
                            String phoneNo = csPhoneNumber.getString(csPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Contact contact = new Contact();
                            contact.setUserName(name);
                            phoneNo = phoneNo.replace(" ", "");
                            phoneNo = phoneNo.replace("(", "");
                            phoneNo = phoneNo.replace(")", "");
                            phoneNo = phoneNo.replace("+", "");
                            phoneNo = phoneNo.replace("-", "").replace(".", "");
                            try {
                                // Keeps the last ten digits. For example, "+91 98765 43210"
                                // becomes "919876543210" after stripping, then "9876543210". Any
                                // other character, such as '/', survives and makes parseLong throw
                                // below.
                                if (phoneNo.length() > 10) {
                                    int len = phoneNo.length();
                                    phoneNo = phoneNo.substring(phoneNo.length() - 10, len);
                                }
                                contact.setContactNo(phoneNo);
                                contact.setUserId(0);
                                contact.setUserImageUrl("");
                                contact.setLastmsg("");
                                contact.setLastmsgTime(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                                long phnNOInLng = Long.parseLong(contact.getContactNo());
                                if (phnNOInLng >= 6000000000l && phnNOInLng <= 9999999999l) {
                                    sqLiteDatabase.insertUser(contact);
                                }

                                // Progress is only published for a number that parses. Contacts
                                // with no number, or whose numbers all fail, publish nothing, so
                                // the bar can jump several points at once.
                                publishProgress(percentage + "");

                            } catch (Exception e) {
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }

                        }
                        csPhoneNumber.close();
                    }
                }
            }
            if (csCur != null) {
                csCur.close();
            }

            // The result is not used; onPostExecute routes from session data alone.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                // values[0] is the percentage string from publishProgress. A parse failure is
                // swallowed and the display keeps its last value.
                textview.setText(Integer.parseInt(values[0]) + "%");
                circularProgressbar.setProgress(Integer.parseInt(values[0]));
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            try {
                // A null or blank city id later sends the user to the profile screen.
                String cityId = sessionManager.getCityId();

                Calendar calendar = Calendar.getInstance(
                        Locale.ENGLISH);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Expiry is the subscription date, parsed as yyyy-MM-dd, plus the pack's day
                    // count; for example, a start day plus 30 days. If parsing fails, calendar
                    // keeps the current time.
                    calendar.setTime(formatter.parse(sessionManager.getSubscriptionTime()));
                    calendar.add(Calendar.DAY_OF_MONTH, sessionManager.getPackSubscriptionDays());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar1 = Calendar.getInstance(
                        Locale.ENGLISH);
                // Both conditions must hold: SMS left above zero, and Utility.compareTwoDate
                // returning true for the expiry and the current time. Otherwise the pack list
                // opens.
                if (sessionManager.getTotalRemaingSms() > 0 && Utility.compareTwoDate(calendar, calendar1)) {
                    if (Validation.isStringNullOrBlank(cityId)) {
                        Intent intent1 = new Intent(OptimizeScreenActivity.this, UserProfileActivityLayout.class);
                        startActivity(intent1);
                        // finish removes this screen, so back from the next screen does not return
                        // here.
                        finish();
                    } else {
                            Intent intent = new Intent(OptimizeScreenActivity.this, DashBoardActivity.class);
                            startActivity(intent);
                            finish();
                    }
                } else {
                    Intent intent_ = new Intent(OptimizeScreenActivity.this, PackListActivity.class);
                    startActivity(intent_);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Wraps the array as {"data": [...]} in the contact_data parameter, tags the request as
     * add_contact with the session user id, and posts it to WebServices.baseUrl. The reply
     * listener stores the returned contacts and then routes.
     */
    public void sendDataOnServer(JSONArray jsonArray) throws Exception {
        JSONObject parentJson = new JSONObject();
        parentJson.put("data", jsonArray);
        HashMap<String, String> params = new HashMap<>();
        params.put("contact_data", parentJson.toString());
        params.put("request", "add_contact");
        params.put("contact_user", sessionManager.getUserId() + "");
        httpRequest.getJsonObectWithPD(WebServices.baseUrl, params, new OnServerRespondingListener(this) {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("jjj", response + "");
                try {
                    // Contacts are stored only when status is true. A missing key or a non-JSON
                    // value jumps to the empty catch below, so routing still happens.
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray response_data = response.getJSONArray("response");
                        Sqllite sqLiteDatabase = new Sqllite(OptimizeScreenActivity.this);
                        // Each element must carry name, no, user_id and user_pic. A missing key
                        // throws, and the whole loop stops at that element.
                        for (int i = 0; i < response_data.length(); i++) {
                            JSONObject hh = response_data.getJSONObject(i);
                            String name = hh.getString("name");
                            String no = hh.getString("no");
                            int contactForUserId = 0;
                            try {
                                // A user_id that is not an integer, such as an empty string,
                                // leaves contactForUserId at 0.
                                contactForUserId = Integer.parseInt(hh.getString("user_id"));
                            } catch (Exception e) {

                            }
                            String userPic = hh.getString("user_pic");
                            Contact contact = new Contact();
                            contact.setUserName(name);
                            contact.setContactNo(no);
                            contact.setUserId(contactForUserId);
                            contact.setUserImageUrl(userPic);
                            contact.setLastmsg("");
                            contact.setLastmsgTime(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));

                            // Unlike the device scan, server rows are stored without the ten-digit
                            // range check.
                            sqLiteDatabase.insertUser(contact);

                        }
                    }
                } catch (Exception e) {

                }
                // Same routing as onPostExecute: profile when the city id is blank, dashboard when
                // a city is set, and pack list when no SMS is left or the date check fails.
                String cityId = sessionManager.getCityId();


                Calendar calendar = Calendar.getInstance(
                        Locale.ENGLISH);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // On a ParseException, calendar keeps the current time, so the expiry check
                    // compares the current time with itself.
                    calendar.setTime(formatter.parse(sessionManager.getSubscriptionTime()));
                    calendar.add(Calendar.DAY_OF_MONTH, sessionManager.getPackSubscriptionDays());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar1 = Calendar.getInstance(
                        Locale.ENGLISH);
                if (sessionManager.getTotalRemaingSms() > 0 && Utility.compareTwoDate(calendar, calendar1)) {
                    if (Validation.isStringNullOrBlank(cityId)) {
                        Intent intent1 = new Intent(OptimizeScreenActivity.this, UserProfileActivityLayout.class);
                        startActivity(intent1);
                        finish();
                    } else {
                            Intent intent = new Intent(OptimizeScreenActivity.this, DashBoardActivity.class);
                            startActivity(intent);
                            finish();
                    }
                } else {
                    // Reached when the SMS count is zero or below, or when compareTwoDate returns
                    // false.
                    Intent intent_ = new Intent(OptimizeScreenActivity.this, PackListActivity.class);
                    startActivity(intent_);
                    finish();
                }
            }
        });
    }
}
