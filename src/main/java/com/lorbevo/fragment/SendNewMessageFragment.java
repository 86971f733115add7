/*
 * Screen for writing one SMS text and sending it to a list of numbers. Recipients come from the
 * fragment arguments, from typing ten digits into the number field, or from the group and contact
 * pickers, and duplicates by number are kept out. Sending checks balance, pack validity, an empty
 * list or text, and the session's spam words. When every check passes, the text is stored through
 * insertUnsertMessage, a background task writes one chat row and one message row per recipient
 * under the returned id, and then the form is cleared and an alarm starts MessageSentService. The
 * host must be DashBoardActivity, and an interstitial ad loads on creation.
 */
package com.lorbevo.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.activity.GroupListActivity;
import com.lorbevo.activity.PackListActivity;
import com.lorbevo.activity.SelectContactListActivity;
import com.lorbevo.adapter.SendNoListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Message;
import com.lorbevo.broadcastreceiver.MessageSentService;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.ListItemClickLitener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.utility.DateParsing;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.Utility;
import com.lorbevo.utility.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SendNewMessageFragment extends Fragment implements TextWatcher, View.OnClickListener {


    EditText sendNoEdittextView;
    /**
     * Request codes whose results onActivityResult merges into the recipient list; 1000 is used
     * separately for the pack list.
     */
    public static final int GroupSelectRequest = 1;
    public static final int ContactSelectRequest = 2;
    ImageView send_sms_btn;
    View convertView;
    HttpRequest httpRequest;
    EditText msgEditTv;
    ProgressDialog progressDialog;
    /**
     * message holds a template text passed in the arguments; myMessage is the text captured on the
     * UI thread before the background inserts read it.
     */
    String message = "", myMessage = "";
    GridView sendNoListView;
    ShowUserMessage showUserMessage;
    SessionManager sessionManager;
    /**
     * Recipient list; the adapter gets this same list, and its item-click callback rereads its
     * size for the count label.
     */
    ArrayList<Contact> senderNoList;
    SendNoListAdapter sendNoListAdapter;
    TextView totalSenderNoTv, selectGroupBtn, selectContactBtn;
    DashBoardActivity dashBoardActivity;
    Sqllite sqllite;
    ImageView advertisement;
    MessageSentService mainService;
    /**
     * Loaded in inislizedAdMob and shown from its load callback.
     */
    private InterstitialAd mInterstitialAd;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.send_new_message, null);
        // All setup, including the ad request and reading the arguments, happens here on every
        // view creation.
        inisslizeView();
        return convertView;
    }

    public void inisslizeView() {
        sendNoEdittextView = (EditText) convertView.findViewById(R.id.sender_edit_tv);
        send_sms_btn = (ImageView) convertView.findViewById(R.id.send_sms_btn);
        sendNoEdittextView.addTextChangedListener(this);
        totalSenderNoTv = (TextView) convertView.findViewById(R.id.total_sender_no_tv);
        // Created before the arguments are read, so an optional contact list passed in can be
        // appended to it.
        senderNoList = new ArrayList<>();

        //inislized admob
        inislizedAdMob();


        // Header title and back-arrow icon are set on the host, so the cast fails for any other
        // activity.
        dashBoardActivity = ((DashBoardActivity) getActivity());
        dashBoardActivity.headerTitleTv.setText("Sent SMS");
        dashBoardActivity.left_menu_icon_iv.setBackgroundDrawable(dashBoardActivity.getResources().getDrawable(R.drawable.back_arrow));


        // Arguments may carry no contact list; the exception from a missing list or missing
        // arguments is swallowed and the list starts empty.
        try {
            ArrayList<Contact> contactArrayList = (ArrayList<Contact>) getArguments().getSerializable("contactlist");
            senderNoList.addAll(contactArrayList);
            totalSenderNoTv.setText("Total sender count " + senderNoList.size());
        } catch (Exception e) {

        }


        sendNoListAdapter = new SendNoListAdapter(getActivity(), senderNoList, new ListItemClickLitener() {
            @Override
            public void onItemClick(int position) {
                totalSenderNoTv.setText("Total sender count " + senderNoList.size());
            }
        });
        sendNoListView = (GridView) convertView.findViewById(R.id.send_no_grid_view);
        sendNoListView.setAdapter(sendNoListAdapter);
        send_sms_btn.setOnClickListener(this);
        sessionManager = new SessionManager(getActivity());
        httpRequest = new HttpRequest(getActivity());
        msgEditTv = (EditText) convertView.findViewById(R.id.msg_edit_tv);
        sqllite = new Sqllite(getActivity());
        showUserMessage = new ShowUserMessage();
        selectGroupBtn = (TextView) convertView.findViewById(R.id.select_group_btn);
        selectContactBtn = (TextView) convertView.findViewById(R.id.select_contact_btn);
        selectGroupBtn.setOnClickListener(this);
        selectContactBtn.setOnClickListener(this);

        //advertisment image
        advertisement = (ImageView) convertView.findViewById(R.id.advertisement);
        // Both the ad image and the link it opens come from the session; a tap opens that link
        // with ACTION_VIEW.
        Glide.with(getActivity()).load(sessionManager.getAd_link()).into(advertisement);
        final Bundle bundle = getArguments();
        advertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String adUrl = sessionManager.getAdUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adUrl));
                startActivity(intent);
            }
        });


        // A template text passed as tem_message prefills the message box; a blank value leaves the
        // box empty.
        message = bundle.getString("tem_message", "");
        if (!Validation.isStringNullOrBlank(message)) {
            msgEditTv.setText(message);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        String sendNo = sendNoEdittextView.getText().toString();
        if (sendNo.length() == 10) {
            sendNoEdittextView.setText("");
            if (isNumberAlreadyExitsInSenderList(sendNo)) {
                showUserMessage.showDialogOnActivity(getActivity(), "No. allready exits in sender list");
                return;
            }


            // A number found in the local user list reuses that stored contact with its name and
            // user id; otherwise a new contact uses the number as its name.
            ArrayList<Contact> contacts = sqllite.getUserList();
            Contact contact = null;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getContactNo().equals(sendNo)) {
                    contact = contacts.get(i);
                    break;
                }
            }

            if (null == contact) {
                contact = new Contact();
                contact.setContactNo(sendNo);
                contact.setUserName(sendNo);
            }

            senderNoList.add(contact);
            totalSenderNoTv.setText("Total sender count " + senderNoList.size());
            sendNoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_sms_btn) {
            // Any exception from sending is shown in a toast, and the screen stays as it was.
            try {
                sendMessageOnServer();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Both pickers return a contactlist extra that onActivityResult merges in.
        if (v.getId() == R.id.select_group_btn) {
            Intent intent = new Intent(getActivity(), GroupListActivity.class);
            startActivityForResult(intent, GroupSelectRequest);
        }

        if (v.getId() == R.id.select_contact_btn) {
            Intent intent = new Intent(getActivity(), SelectContactListActivity.class);
            startActivityForResult(intent, ContactSelectRequest);
        }
    }

    /**
     * Checks run in order and the first failure returns: too few remaining SMS for every
     * recipient, no SMS left or pack no longer valid, empty list, empty text, then a spam word.
     * Example: 3 recipients with 2 SMS left fail the first check before validity is looked at.
     */
    public void sendMessageOnServer() {

        //pack subscription time

        Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);
        // cal2 becomes the expiry, the order date plus the pack days: a 30-day pack ordered on day
        // D gives D+30. If parsing fails, cal2 stays at the current time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date packDate = null;
        try {
            packDate = simpleDateFormat.parse(sessionManager.getSubscriptionTime());
            cal2.setTime(packDate);
            cal2.add(Calendar.DATE, sessionManager.getPackSubscriptionDays());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calender1 = Calendar.getInstance(Locale.ENGLISH);

        // A short balance shows a dialog, disables the sliding menu and opens the pack list for
        // result 1000; onActivityResult then refreshes the dashboard SMS status.
        if(sessionManager.getTotalRemaingSms()<senderNoList.size()) {
            showUserMessage.showDialogOnActivity(getActivity(), "You have not sufficient balance.");
            dashBoardActivity.slidingMenu.setSlidingEnabled(false);
            dashBoardActivity.left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
            PaymentInfoFragment paymentInfoFragment = new PaymentInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", true);
            paymentInfoFragment.setArguments(bundle);
            Intent intent = new Intent(getActivity(), PackListActivity.class);
            intent.putExtra("status", true);
            startActivityForResult(intent, 1000);
            return;
        }


        // How the expiry compares with now is left to Utility.compareTwoDate; failing this check
        // opens the pack list without showing a dialog.
        if (!(sessionManager.getTotalRemaingSms() > 0 && Utility.compareTwoDate(cal2, calender1))) {
            dashBoardActivity.slidingMenu.setSlidingEnabled(false);
            dashBoardActivity.left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
            PaymentInfoFragment paymentInfoFragment = new PaymentInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", true);
            paymentInfoFragment.setArguments(bundle);
            Intent intent = new Intent(getActivity(), PackListActivity.class);
            intent.putExtra("status", true);
            startActivityForResult(intent, 1000);
            return;
        }

        if (senderNoList.size() == 0) {
            showUserMessage.showDialogOnActivity(getActivity(), "Please add atleast a number in sender list");
            return;
        }

        if (msgEditTv.getText().toString().length() == 0) {
            showUserMessage.showDialogOnActivity(getActivity(), "Pleas enter message");
            return;
        }

        ArrayList<String> alert_word_list = sessionManager.getSpamWordList();
        // Any exception while scanning is ignored and sending goes on.
        try {
            for (int i = 0; i < alert_word_list.size(); i++) {
                // Case-insensitive substring match, so a spam word such as "free" also matches
                // "Freedom".
                if (msgEditTv.getText().toString().toLowerCase().contains(alert_word_list.get(i).toLowerCase())) {
                    showUserMessage.showDialogOnActivity(getActivity(), "Message contain spam word.");
                    return;
                }
            }
        }catch (Exception e)
        {

        }

        sqllite = new Sqllite(getActivity());
        // The returned id ties every per-recipient row written below to this one send.
        final long messageSendId = sqllite.insertUnsertMessage(msgEditTv.getText().toString());
        // The rows are stored and the alarm set even if the screen is gone by then, so the task
        // keeps the application's context rather than the activity.
        final Context context = getActivity().getApplicationContext();

        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The text is read here on the UI thread so that doInBackground never touches the
                // view.
                myMessage = msgEditTv.getText().toString();
                progressDialog = new ProgressDialog(getActivity());
                // Not cancelable, so the user cannot leave the dialog while the rows are written.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Each recipient gets a chat row and a message row with send status 1, its own
                // timestamp, the session's mobile number as sender and its contact's user id.
                for (int i = 0; i < senderNoList.size(); i++) {
                    Message message = new Message();
                    message.setSenderId(sessionManager.getMobileNo());
                    message.setReciverId(senderNoList.get(i).getContactNo());
                    message.setMessage(myMessage);
                    message.setUser_contact_no(senderNoList.get(i).getContactNo());
                    message.setMsg_send_status(1);
                    message.setDate(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                    message.setMessageSendId(messageSendId);
                    message.setUserId(senderNoList.get(i).getUserId());
                    sqllite.insertChat(myMessage, senderNoList.get(i).getContactNo());
                    sqllite.insertMessage(message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clears the form and list only after all rows are stored. A screen that is gone
                // took its dialog's window with it.
                if (getActivity() != null)
                    progressDialog.dismiss();
                msgEditTv.setText("");
                // Emptying the list after the inserts means a later send starts with no
                // recipients.
                senderNoList.clear();
                totalSenderNoTv.setText("");
                sendNoListAdapter.notifyDataSetChanged();
                Toast.makeText(context, "Meessage send successfully!", Toast.LENGTH_LONG).show();
                // Static field that hands the current activity to MessageSentService before the
                // alarm starts it.
                MessageSentService.activity = getActivity();
                // Schedule next alarm
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intentOfService = new Intent(context, MessageSentService.class);
                // Request code 1000 with the same intent yields the same PendingIntent, so a new
                // alarm replaces one still pending from an earlier send.
                PendingIntent pendingIntent = PendingIntent.getService(context, 1000, intentOfService, 0);
                long currentTimeMillis = SystemClock.elapsedRealtime();
                // Fires about one second later on elapsed time, waking the device if it is asleep.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTimeMillis + 1000, pendingIntent);
            }
        }.execute();

    }


    /**
     * Initialises the ads SDK with the app id, then requests an interstitial for the unit id from
     * resources.
     */
    public void inislizedAdMob() {
        MobileAds.initialize(getActivity(), getString(R.string.ad_app_id));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it loads, and only if showInterstitial's conditions
                // pass.
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    private void showInterstitial() {
        // Shown only when the ad has loaded and the session pack id is 1.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && sessionManager.getPackId() == 1) {
            mInterstitialAd.show();
        }
    }

    /**
     * Exact string equality on the contact number, checked against every entry in order.
     */
    public boolean isNumberAlreadyExitsInSenderList(String number) {
        for (int i = 0; i < senderNoList.size(); i++) {
            if (senderNoList.get(i).getContactNo().equals(number)) {
                return true;
            }
        }

        return false;
    }


    /**
     * On connect, keeps the bound MessageSentService from its LocalBinder and hands it the current
     * activity; on disconnect, drops the reference.
     */
    public ServiceConnection sc = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mainService = ((MessageSentService.LocalBinder) binder).getService();
            mainService.setActivity(getActivity());
            Log.v("xxx", "[MainActivity]: onServiceConnected()");
        }

        public void onServiceDisconnected(ComponentName className)
        {
            mainService = null;
            Log.v("xxx", "[MainActivity]: onServiceDisconnected()");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Merges picked contacts by number. Contacts already listed are skipped, and the list and
        // count are refreshed once at the end.
        if ((requestCode == GroupSelectRequest || requestCode == ContactSelectRequest) && (resultCode == Activity.RESULT_OK)) {
            Bundle bundle = data.getExtras();
            ArrayList<Contact> contactList = bundle.getParcelableArrayList("contactlist");
            for (int i = 0; i < contactList.size(); i++) {
                // The copy is rebuilt on each pass, so contacts added earlier in this loop are
                // compared too. Example: a returned list A, B, A adds A only once.
                ArrayList<Contact> userList = new ArrayList<>();
                userList.addAll(senderNoList);
                boolean contactExits = false;
                for (int j = 0; j < userList.size(); j++) {
                    if ((contactList.get(i).getContactNo()).equals(userList.get(j).getContactNo())) {
                        contactExits = true;
                    }
                }
                if (contactExits == false) {
                    senderNoList.add(contactList.get(i));
                }
            }

            sendNoListAdapter.notifyDataSetChanged();
            totalSenderNoTv.setText("Total sender count " + senderNoList.size());
        }

        // Runs for any result code from the pack list, so the dashboard status is refreshed even
        // after a cancel.
        if (requestCode == 1000) {
            DashBoardActivity.smsStatusTv.setText("Remaing Sms  " + sessionManager.getTotalRemaingSms() + "\nValidity " + sessionManager.getVelidity());
        }


    }

}
