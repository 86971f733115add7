/*
 * Shows one conversation, chosen by the userUniqueId argument, and lets the user send and delete
 * messages in it. Messages load from the local Sqllite store into chatMeesageList. The send path,
 * the SMS broadcast listener and the delete dialog change that list and then notify the adapter.
 * Sending is allowed only while SMS remain and the subscription is valid; an allowed message is
 * stored locally and MessageSentService is scheduled through AlarmManager, otherwise the pack list
 * screen opens. A Timer refreshes the list every five seconds on the main thread, and
 * onDestroyView tears down both it and the SMS receiver.
 */
package com.lorbevo.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.activity.PackListActivity;
import com.lorbevo.adapter.ChatListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Message;
import com.lorbevo.broadcastreceiver.MessageRecivingReceiver;
import com.lorbevo.broadcastreceiver.MessageSentService;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.ListItemClickLitener;
import com.lorbevo.interfaces.MessageListener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.utility.CircleBitmapTranslation;
import com.lorbevo.utility.DateParsing;
import com.lorbevo.utility.KeyBoardSetting;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.Utility;
import com.lorbevo.utility.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Click listener for the send button and item listener for the chat adapter, whose onItemClick
 * offers to delete a message.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, ListItemClickLitener {

    View convertView;
    private ImageView send_sms_btn;
    private EditText msgEditTv;
    RecyclerView chatMsgListView;
    Sqllite sqllite;
    SessionManager sessionManager;
    DashBoardActivity dashBoardActivity;
    /**
     * Conversation key, used as the receiver id, as the stored contact number and for the contact
     * and message lookups.
     */
    String userUniqueId;
    Bundle bundle;

    ChatListAdapter chatListAdapter;

    ArrayList<Message> chatMeesageList;

    HttpRequest httpRequest;

    RecyclerView.LayoutManager layoutManager;

    IntentFilter intentFilter;
    MessageRecivingReceiver smsReceiver;
    Handler handler;
    Timer timer;
    ImageView advertisement;
    private InterstitialAd mInterstitialAd;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        convertView = inflater.inflate(R.layout.chat_fragment_layout, null);
        bundle = getArguments();
        sqllite = new Sqllite(getActivity());
        // Arguments are required: userUniqueId is read here and userName later in setDataOnView.
        userUniqueId = bundle.getString("userUniqueId");
        // Bound to the main looper so that Timer callbacks, which run on the timer's own thread,
        // can touch views through it.
        handler = new Handler(getActivity().getMainLooper());
        dashBoardActivity = (DashBoardActivity) getActivity();
        // inisslizeView relies on convertView and dashBoardActivity being set first.
        inisslizeView();
        return convertView;
    }

    /**
     * Initialises Mobile Ads and starts loading a new interstitial on every call; the listener
     * tries to show it as soon as it loads.
     */
    public void inislizedAdMob(){
        MobileAds.initialize(getActivity(), getString(R.string.ad_app_id));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitial();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    private void showInterstitial() {

        // Shown only when it has loaded and the session pack id equals 1.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if(sessionManager.getPackId() == 1)
                mInterstitialAd.show();
        }
    }

    public void inisslizeView() {

        send_sms_btn = (ImageView) convertView.findViewById(R.id.send_sms_btn);
        send_sms_btn.setOnClickListener(this);
        // sessionManager is created here, so setDataOnView and the send path depend on
        // inisslizeView running first.
        sessionManager = new SessionManager(getActivity());
        httpRequest = new HttpRequest(getActivity());
        msgEditTv = (EditText) convertView.findViewById(R.id.msg_edit_tv);
        msgEditTv.setHint("Enter message");
        sqllite = new Sqllite(getActivity());


        chatMsgListView = (RecyclerView) convertView.findViewById(R.id.chat_msg_listview);

        layoutManager = new LinearLayoutManager(getActivity());

        dashBoardActivity.headerTitleTv.setText("Contacts");

        timer = new Timer();
        advertisement =(ImageView)convertView.findViewById(R.id.advertisement);
        // The banner image comes from the session's ad link; tapping it opens the session's ad URL
        // in another app through ACTION_VIEW.
        Glide.with(getActivity()).load(sessionManager.getAd_link()).into(advertisement);

        advertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = sessionManager.getAdUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        // this method is used to set data on view
        setDataOnView();
        // The receiver registered here is unregistered in onDestroyView, so registrations and
        // removals stay paired per view.
        registeredBroadCastReceiver();
    }

    public void setDataOnView() {

        chatMsgListView.setLayoutManager(layoutManager);

        // Messages for this conversation; once loaded, the list scrolls to its last item.
        chatMeesageList = sqllite.getMessageListByUsetNo(userUniqueId);
        Contact contact = sqllite.getUserByContactNo(userUniqueId);
        chatListAdapter = new ChatListAdapter(getActivity(), chatMeesageList, this);
        chatMsgListView.setAdapter(chatListAdapter);

        layoutManager.scrollToPosition(chatMeesageList.size() - 1);

        if (Validation.isStringNullOrBlank(contact.getUserName())) {

            dashBoardActivity.headerTitleTv.setText(contact.getContactNo());

        } else {

            dashBoardActivity.headerTitleTv.setText(contact.getUserName());
        }

        dashBoardActivity.headerTitleTv.setText(getArguments().getString("userName"));
        // First refresh after 1 second, then every 5 seconds until timer.cancel in onDestroyView.
        timer.schedule(new CountDown(), 1000, 5000);

        // Circular profile picture of the contact, with default_pro shown while loading or on
        // error; onDestroyView hides the view again.
        try {

            dashBoardActivity.user_profile_iv.setVisibility(View.VISIBLE);

            Glide.with(getActivity()).load(contact.getUserImageUrl())
                    .placeholder(R.drawable.default_pro)
                    .error(R.drawable.default_pro)
                    .transform(new CircleBitmapTranslation(dashBoardActivity))
                    .into(dashBoardActivity.user_profile_iv);
        } catch (Exception ex) {


        }
    }

    public void sendMessageOnServer() {


        // Expiry is the session's subscription date in yyyy-MM-dd plus the pack's subscription
        // days, so a 30-day pack expires 30 days after that date. If parsing fails, calendar1
        // stays at the current time and no days are added.
        Calendar calendar1 = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar1.setTime(simpleDateFormat.parse(sessionManager.getSubscriptionTime()));
            calendar1.add(Calendar.DATE, sessionManager.getPackSubscriptionDays());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar2 = Calendar.getInstance(Locale.ENGLISH);


        // Sending needs a positive remaining SMS count and Utility.compareTwoDate to pass for
        // expiry against now; otherwise control goes to the pack list.
        if (sessionManager.getTotalRemaingSms() > 0 && Utility.compareTwoDate(calendar1, calendar2)) {


            final ShowUserMessage showUserMessage = new ShowUserMessage();

            // The interstitial request starts here, before the message text is validated.
            inislizedAdMob();

            if (msgEditTv.getText().toString().length() == 0) {

                showUserMessage.showDialogOnActivity(getActivity(), "Pleas enter message");

            } else {

                // The spam check is a case-insensitive substring match: a listed word "Offer"
                // rejects "best OFFERS today", and the method returns before anything is stored.
                ArrayList<String> spamWordList = sessionManager.getSpamWordList();

                try {
                    for (int i = 0; i < spamWordList.size(); i++) {

                        if (msgEditTv.getText().toString().toLowerCase().contains(spamWordList.get(i).toLowerCase())) {
                            showUserMessage.showDialogOnActivity(getActivity(), "Message contain spam word.");
                            return;
                        }
                    }
                } catch (Exception ex) {


                }
                Sqllite sqllite = new Sqllite(getActivity());
                // Records the text in a separate store first; the returned id goes onto the bean
                // as messageSendId.
                long messageSendId = sqllite.insertUnsertMessage(msgEditTv.getText().toString());

                KeyBoardSetting.hideKeybord(getActivity(), msgEditTv);

                final Message messageBean = new Message();
                messageBean.setSenderId(sessionManager.getMobileNo());
                messageBean.setReciverId(userUniqueId);
                messageBean.setMessage(msgEditTv.getText().toString());
                messageBean.setUser_contact_no(userUniqueId);
                // Status 1 and a timestamp in the DateParsing format mark the new outgoing row.
                messageBean.setMsg_send_status(1);
                messageBean.setDate(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                messageBean.setMessageSendId(messageSendId);
                messageBean.setUserId(0);
                sqllite.insertChat(msgEditTv.getText().toString(), userUniqueId);

                // The row id returned by insertMessage becomes the message id, which the delete
                // dialog later passes to deleteMessageList.
                Long l = sqllite.insertMessage(messageBean);

                messageBean.setMessageId(l + "");
                chatMeesageList.add(messageBean);
                chatListAdapter.notifyDataSetChanged();
                // The input is cleared only after every read of its text above.
                msgEditTv.setText("");
                layoutManager.scrollToPosition(chatMeesageList.size() - 1);

                // The service's static activity field is set before the service is scheduled.
                MessageSentService.activity = getActivity();
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                Intent intent1 = new Intent(getActivity(), MessageSentService.class);
                // A fixed request code of 1000 with flags 0 yields the same PendingIntent on every
                // send, so a second send within the delay replaces the pending alarm. The alarm
                // fires about one second from now on the elapsed-time clock and can wake the
                // device.
                PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 1000, intent1, 0);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                        1000, pendingIntent);

            }

        } else {



            // Locks the sliding menu and swaps the menu icon for a back arrow before the pack list
            // opens.
            dashBoardActivity.slidingMenu.setSlidingEnabled(false);
            dashBoardActivity.left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
            PaymentInfoFragment paymentInfoFragment = new PaymentInfoFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("status", true);
            paymentInfoFragment.setArguments(bundle);


            // Request code 1000 sends the result to onActivityResult, which refreshes the SMS
            // status text.
            Intent intent = new Intent(getActivity(), PackListActivity.class);
            intent.putExtra("status", true);
            startActivityForResult(intent, 1000);

        }

    }

    @Override
    public void onClick(View view) {

        sendMessageOnServer();

    }

    public class CountDown extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so the refresh is posted to the main-thread handler with a
            // 10 ms delay.
            handler.postDelayed(new Runnable() {
                public void run() {
                    chatListAdapter.notifyDataSetChanged();

                }
            }, 10);


        }

    }

    public void registeredBroadCastReceiver() {

        smsReceiver = new MessageRecivingReceiver();
        smsReceiver.bindListener(new MessageListener() {
            @Override
            public void onReceiveMessage(Message message) {

                chatMeesageList.add(message);
                chatListAdapter.notifyDataSetChanged();
                layoutManager.scrollToPosition(chatMeesageList.size() - 1);
            }
        });


        // Listens for incoming SMS broadcasts; the bound listener appends each delivered Message
        // and scrolls to it.
        intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(smsReceiver, intentFilter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the periodic refresh and undoes the profile picture and receiver set up in
        // setDataOnView and registeredBroadCastReceiver.
        timer.cancel();
        dashBoardActivity.user_profile_iv.setVisibility(View.GONE);
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Asks for confirmation first; YES removes the row from the database by message id and then
     * removes the item at the same position from the list.
     */
    @Override
    public void onItemClick(int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Confirm Delete...");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want delete this?");


        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // The database delete must run before the list removal, because it reads
                        // the message id from that position.
                        sqllite.deleteMessageList(chatMeesageList.get(position).getMessageId());
                        chatMeesageList.remove(position);
                        chatListAdapter.notifyDataSetChanged();

                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1000) {

            // After the pack list returns, with any result code, updates the dashboard's static
            // status view with the session's remaining SMS count and validity.
            DashBoardActivity.smsStatusTv.setText("Remaing Sms  "+sessionManager.getTotalRemaingSms()+"\nValidity "+sessionManager.getVelidity());
        }
    }
}
