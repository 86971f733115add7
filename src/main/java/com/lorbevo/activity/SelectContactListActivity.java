package com.lorbevo.activity;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.adapter.SelectContactListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.customview.CustomEditText;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.ContactsQuery;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ContactDetail;
import com.lorbevo.utility.DateParsing;
import com.lorbevo.utility.KeyBoardSetting;
import com.lorbevo.utility.ShowUserMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContactListActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {
    RecyclerView contactListView;
    SelectContactListAdapter selectContactListAdapter;
    ArrayList<Contact> contactArrayList;
    Sqllite sqllite;
    RecyclerView.LayoutManager layoutManager;
    CustomEditText filterMemberEditTv;
    ImageView backBtn;
    CustomTextView titleTv, doneBtn;
    SwipeRefreshLayout swipe_refresh_layout;
    HttpRequest httpRequest;
    SessionManager sessionManager;
    ShowUserMessage showUserMessage;
    Handler handler;
    CustomTextView delete_btn;
    TextView progress_textview;
    ProgressBar circularProgressbar;
    CustomTextView select_all_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_list_activity);
        delete_btn = (CustomTextView) findViewById(R.id.delete_btn);
        progress_textview = (TextView) findViewById(R.id.progress_textview);
        circularProgressbar = (ProgressBar) findViewById(R.id.circularProgressbar);
        select_all_btn = (CustomTextView) findViewById(R.id.select_all_btn);
        // inislizedView must run before the task starts, because GetContactListTask uses sqllite
        // and contactArrayList, which are created there.
        inislizedView();
        // The session and HTTP objects created below are not used by this task.
        new GetContactListTask().execute();
        sessionManager = new SessionManager(getApplicationContext());
        httpRequest = new HttpRequest(this);

        // init showUserMessage
        showUserMessage = new ShowUserMessage();
        // init Handler
        handler = new Handler(Looper.getMainLooper());


    }

    /*
        Bind views and set up listeners
      */
    public void inislizedView() {
        contactListView = (RecyclerView) findViewById(R.id.contact_list_view);
        contactArrayList = new ArrayList<Contact>();
        sqllite = new Sqllite(this);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        contactListView.setLayoutManager(layoutManager);
        filterMemberEditTv = (CustomEditText) findViewById(R.id.filter_member_edit_tv);
        filterMemberEditTv.addTextChangedListener(searchMemberEditTextListener);
        backBtn = (ImageView) findViewById(R.id.left_menu_icon_iv);

        titleTv = (CustomTextView) findViewById(R.id.header_title_tv);
        // doneBtn and delete_btn are the same view, R.id.delete_btn, so its click is handled by
        // the delete_btn branch of onClick.
        doneBtn = (CustomTextView) findViewById(R.id.delete_btn);

        titleTv.setText("Select Contact");
        doneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("Done");
        backBtn.setBackgroundResource(R.drawable.back_arrow);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);

        filterMemberEditTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    KeyBoardSetting.hideKeybord(SelectContactListActivity.this, filterMemberEditTv);
                }
                // Returning false lets the Enter key keep its default handling after the keyboard
                // is hidden.
                return false;
            }
        });


    }

    /*
    Read device contacts and store valid mobile numbers in the local database
     */
    public class FetchContactListTask extends AsyncTask<Void, String, JSONArray> {
        // Filled by the background read; it becomes the shown list in onPostExecute.
        ArrayList<Contact> readContactList = new ArrayList<Contact>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the background read. The stored users and the
            // shown list are cleared first; the list is filled again when the read ends.
            sqllite.deleteUser();
            contactArrayList.clear();
            if (selectContactListAdapter != null) selectContactListAdapter.notifyDataSetChanged();
            progress_textview.setVisibility(View.VISIBLE);
            circularProgressbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // This replaces the field's Sqllite instance, so later uses of sqllite in the activity
            // get this one.
            sqllite = new Sqllite(SelectContactListActivity.this);

            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            int length = cur.getCount();
            Log.e("length", "" + length);
            int localProgress = 0;
            if (cur != null && length > 0) {
                while (cur != null && cur.moveToNext()) {
                    ++localProgress;
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        // This query runs once for each contact that has a phone number and is
                        // closed after its rows are read.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Contact contact = new Contact();
                            contact.setUserName(name);
                            // Spaces, parentheses, '+', '-' and '.' are removed. Any other
                            // character makes parseLong below throw, so that phone row is
                            // skipped completely: it is not listed, not stored and no progress is
                            // published for it.
                            phoneNo = phoneNo.replace(" ", "").replace("(", "").replace(")", "").replace("+", "").replace("-", "").replace(".", "");
                            try {
                                // keep only the last 10 digits
                                if (phoneNo.length() > 10) {
                                    int lenght = phoneNo.length();
                                    phoneNo = phoneNo.substring(lenght - 10, lenght);
                                }

                                contact.setContactNo(phoneNo);
                                contact.setUserId(0);
                                contact.setUserImageUrl("");

                                contact.setLastmsg("");
                                contact.setLastmsgTime(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                                long checkInValidNumber = Long.parseLong(contact.getContactNo());
                                // Every parsed number is added to the on-screen list, but only
                                // numbers from 6000000000 to 9999999999 are stored in the local
                                // table. For example, 9876543210 is stored and 5551234567 is shown
                                // but not stored.
                                if (checkInValidNumber >= 6000000000L && checkInValidNumber <= 9999999999L) {
                                    sqllite.insertUser(contact);
                                }

                                readContactList.add(contact);
                                // Progress is counted per contact row, not per phone row, and is
                                // only published for parsed numbers. For example, at row 37 of 150
                                // it shows 37 * 100 / 150 = 24%. A contact with several numbers
                                // publishes the same value more than once.
                                publishProgress(((localProgress * 100) / length) + "");
                            } catch (Exception e) {
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }


                        }
                        pCur.close();
                    }


                }
            }


            if (cur != null) {
                cur.close();

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Any exception while updating the adapter or the progress views is ignored.
            try {
                selectContactListAdapter.notifyDataSetChanged();
                progress_textview.setText(Integer.parseInt(values[0]) + "%");
                circularProgressbar.setProgress(Integer.parseInt(values[0]));
            } catch (Exception e) {

            }

        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            try {
                progress_textview.setVisibility(View.GONE);
                circularProgressbar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter keeps its copy of the refreshed list, which filter and Done read.
            contactArrayList = readContactList;
            setDataOnView();

        }
    }

    /*
    Show the loaded contact list and set up the select all button
     */
    public void setDataOnView() {
        // The adapter is created only after GetContactListTask has filled contactArrayList. Until
        // then, the code paths that use selectContactListAdapter find it null.
        selectContactListAdapter = new SelectContactListAdapter(this, contactArrayList);
        contactListView.setAdapter(selectContactListAdapter);
        selectContactListAdapter.notifyDataSetChanged();
        selectContactListAdapter.applyFilter(filterMemberEditTv.getText().toString());


        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label stores the toggle state. The comparison ignores case, so
                // lower-casing first makes no difference.
                if (select_all_btn.getText().toString().toLowerCase().equalsIgnoreCase("Select All")) {
                    select_all_btn.setText("Unselect All");
                    for (int i = 0; i < contactArrayList.size(); i++) {
                        contactArrayList.get(i).setItemSeleted(true);

                    }
                    selectContactListAdapter.notifyDataSetChanged();

                } else {
                    select_all_btn.setText("Select All");
                    for (int i = 0; i < contactArrayList.size(); i++) {
                        contactArrayList.get(i).setItemSeleted(false);

                    }
                    selectContactListAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    /*
        Click Event on Views
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_menu_icon_iv) {
            KeyBoardSetting.hideKeybord(this);
            finish();
        }

        // The Done button has id R.id.delete_btn.
        if (view.getId() == R.id.delete_btn && selectContactListAdapter != null && task.getStatus() == AsyncTask.Status.PENDING) {
            task.execute();
        }
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // stop swipe_refresh_layout immediately
        swipe_refresh_layout.setRefreshing(false);

        // reload device contacts on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                new FetchContactListTask().execute();
            }
        });
    }


    /**
     * Loads the stored contacts into contactArrayList in the background, then builds the list view
     * on the main thread.
     */
    public class GetContactListTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // The list is filled off the main thread, but no adapter is attached to it yet.
            contactArrayList.addAll(sqllite.getContactList());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDataOnView();
        }
    }

    /*
    NumberVerification  and String matching on server
     */
    public class LoadContactTask extends AsyncTask<Void, String, JSONArray> {
        Cursor cursor;

        public LoadContactTask(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            JSONArray dataArray = new JSONArray();
            contactArrayList.clear();
            // This reads the loader's cursor from its current position. Column 0 is the key passed
            // to getContactNumber and column 2 is the name, so both depend on the order of
            // ContactsQuery.PROJECTION.
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setUserName(cursor.getString(2));
                ContactDetail contactDetail = new ContactDetail();
                String phoneNumber = contactDetail.getContactNumber(SelectContactListActivity.this, cursor.getString(0));
                try {
                    // This trims only when the number has more than 11 characters. An 11-digit
                    // value such as "09876543210" is kept unchanged, while 12 or more characters
                    // are cut to the last 10.
                    if (phoneNumber.length() > 11) {
                        int lenght = phoneNumber.length();
                        phoneNumber = phoneNumber.substring(lenght - 10, lenght);
                    }

                    contact.setContactNo(phoneNumber);
                } catch (Exception e) {
                    contact.setContactNo(contactDetail.getContactNumber(SelectContactListActivity.this, cursor.getString(0)));
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                Log.e("Name and No", contact.getUserName() + "  " + contact.getContactNo());
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", contact.getUserName());
                    obj.put("no", contact.getContactNo());
                } catch (Exception e) {

                }
                dataArray.put(obj);
                contactArrayList.add(contact);

            }
            return dataArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("data", jsonArray);
            } catch (Exception e) {

            }
            HashMap<String, String> map = new HashMap<>();
            // The server request sends the collected name and number pairs as
            // {"data":[{"name":...,"no":...}]} under contact_data, together with the session user
            // id.
            map.put("contact_data", jsonData.toString());
            map.put("request", "add_contact");
            map.put("contact_user", "" + (sessionManager.getUserId()));
            httpRequest.getJsonObect(WebServices.baseUrl, map, new OnServerRespondingListener(SelectContactListActivity.this) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // A true status replaces the local table and the list with the server's
                        // response. A false status leaves the list as built in doInBackground.
                        if (jsonObject.getBoolean("status")) {
                            /* handle record based on result*/
                            sqllite.deleteUser();
                            JSONArray array = jsonObject.getJSONArray("response");
                            Sqllite sqllite = new Sqllite(SelectContactListActivity.this);
                            contactArrayList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String name = object.getString("name");
                                String no = object.getString("no");
                                int user_id = 0;
                                try {
                                    // A missing or non-numeric user_id leaves the contact with id
                                    // 0.
                                    user_id = Integer.parseInt(object.getString("user_id"));
                                } catch (Exception e) {

                                }
                                String pic = object.getString("user_pic");
                                Contact contact = new Contact();
                                contact.setUserName(name);
                                contact.setContactNo(no);
                                contact.setUserId(user_id);
                                contact.setUserImageUrl(pic);
                                contact.setLastmsg("");
                                contact.setLastmsgTime(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                                contactArrayList.add(contact);
                                sqllite.insertUser(contact);
                            }
                        }
                    } catch (Exception e) {

                    }

                    selectContactListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /*
    Create cursor loader
    * */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri baseUri = ContactsQuery.CONTENT_URI;
        return new CursorLoader(this,
                baseUri,
                ContactsQuery.PROJECTION,
                ContactsQuery.SELECTION,
                null,
                ContactsQuery.SORT_ORDER);
    }

    /*
    Process the loaded contacts in the background once loading is done
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor comes from the loader and is read here in the background without being
        // closed.
        new LoadContactTask(cursor).execute();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /*
    Text watcher for Filter list and then refresh UI using Adapter
     */
    public TextWatcher searchMemberEditTextListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // filter listview with entered search text; setDataOnView applies it once the list is loaded
            if (selectContactListAdapter != null) selectContactListAdapter.applyFilter(filterMemberEditTv.getText().toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    // back press is ignored on this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * Because this AsyncTask is a single field instance, it can be executed only once. Calling
     * execute again throws IllegalStateException, and onPostExecute finishes the activity after
     * the first run.
     */
    public AsyncTask<Void, String, ArrayList<Contact>> task = new AsyncTask<Void, String, ArrayList<Contact>>() {


        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            ArrayList<Contact> selectedUserList = new ArrayList<>();
            // Selected contacts are collected from the adapter's getCopyContactList, not from
            // contactArrayList.
            for (int i = 0; i < selectContactListAdapter.getCopyContactList().size(); i++) {
                if (selectContactListAdapter.getCopyContactList().get(i).isItemSeleted()) {
                    selectedUserList.add(selectContactListAdapter.getCopyContactList().get(i));
                }
            }
            return selectedUserList;

        }


        @Override
        protected void onPostExecute(ArrayList<Contact> selectedContactList) {
            super.onPostExecute(selectedContactList);
            Intent resultIntent = new Intent();
            Bundle extras =new Bundle();
            // putParcelableArrayList requires Contact to be Parcelable. The caller reads the
            // selection under the key "contactlist".
            extras.putParcelableArrayList("contactlist", selectedContactList);
            resultIntent.putExtras(extras);
            // RESULT_OK is only set on this path. Leaving with the back icon finishes without
            // setting a result.
            setResult(RESULT_OK, resultIntent);
            KeyBoardSetting.hideKeybord(SelectContactListActivity.this);
            finish();
        }

    };

}
