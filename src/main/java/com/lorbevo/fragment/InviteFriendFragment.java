/*
 * Lets the user tick contacts from the local database and send each of them an invitation message.
 * GetContactListTask loads the contacts off the main thread and then builds the adapter. The
 * filter field narrows the list through the adapter, both while typing and once loading ends. The
 * activity's header button is relabeled "Send" while this screen is open. Sending stores a message
 * for each ticked contact, schedules MessageSentService by alarm one second later, and pops back
 * to the previous screen.
 */
package com.lorbevo.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.InviteUserListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Message;
import com.lorbevo.broadcastreceiver.MessageSentService;
import com.lorbevo.customview.CustomEditText;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.utility.DateParsing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * onClick is registered only on the header Send button, so every click sends.
 */
public class InviteFriendFragment extends Fragment implements View.OnClickListener {

    View convertView;
    DashBoardActivity activity;
    RecyclerView inviteUserListView;
    ArrayList<Contact> inviteUserArrayList;
    CustomTextView inviteFriend;
    InviteUserListAdapter inviteUserListAdapter;
    CustomEditText filterMemberEditTv;
    private RecyclerView.LayoutManager layoutManager;
    Sqllite sqllite;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.invite_friend_fragment_layout, null);
        inviteUserListView = (RecyclerView) convertView.findViewById(R.id.invite_user_list_view);
        sqllite = new Sqllite(getActivity());
        inviteUserArrayList = new ArrayList<Contact>();
        activity = (DashBoardActivity) getActivity();
        layoutManager = new LinearLayoutManager(getActivity());
        inviteUserListView.setLayoutManager(layoutManager);
        // This header view is the same one GroupListDetailFragment labels "Delete"; this screen
        // sets its own label and listener.
        inviteFriend = (CustomTextView) activity.findViewById(R.id.delete_btn);
        inviteFriend.setVisibility(View.VISIBLE);
        inviteFriend.setOnClickListener(this);
        inviteFriend.setText("Send");
        filterMemberEditTv = (CustomEditText) convertView.findViewById(R.id.filter_member_edit_tv);
        filterMemberEditTv.addTextChangedListener(searchMemberEditTextListener);
        activity.headerTitleTv.setText("Invite Friends");
        // The list stays empty, with no adapter, until onPostExecute runs.
        new GetContactListTask().execute();
        return convertView;
    }


    @Override
    public void onClick(View v) {
        sendInvitationRequest();
    }

    public void sendInvitationRequest() {
        // The confirmation is shown before any rows are written, and whether or not anyone is
        // ticked.
        Toast.makeText(getActivity(), "Invitation sent successfully!", Toast.LENGTH_LONG).show();
        SessionManager sessionManager = new SessionManager(getActivity());
        Sqllite sqllite = new Sqllite(getActivity());
        // The text embeds this app's package name, read at runtime, into the store link.
        String messageData = "Hi, I am Loving free messaging with LorbeVo- India's Free Messaging APP. Download It Here :-https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        // The message text is stored once, and its returned id is set as messageSendId on every
        // per-contact message, linking them all to that one text.
        long msgSenId = sqllite.insertUnsertMessage(messageData);
        // Every listed contact, also those the filter hides now, so no tick is lost. Before the
        // contacts have loaded there is no adapter and nobody is ticked.
        ArrayList<Contact> inviteUserArrayList = inviteUserListAdapter == null ? new ArrayList<Contact>() : inviteUserListAdapter.getCopyContactList();
        for (int i = 0; i < inviteUserArrayList.size(); i++) {
            if (inviteUserArrayList.get(i).isItemSeleted()) {
                Message message = new Message();
                message.setSenderId(sessionManager.getMobileNo());
                message.setReciverId(inviteUserArrayList.get(i).getContactNo());
                message.setMessage(messageData);
                message.setUser_contact_no(inviteUserArrayList.get(i).getContactNo());
                message.setMsg_send_status(1);
                message.setDate(DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                message.setMessageSendId(msgSenId);
                message.setUserId(inviteUserArrayList.get(i).getUserId());
                // For each ticked contact, a chat entry and a message row are written, keyed by
                // the contact's number.
                sqllite.insertChat(messageData, inviteUserArrayList.get(i).getContactNo());
                sqllite.insertMessage(message);
            }
        }

        AlarmManager alarmMgr;
        alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), MessageSentService.class);
        // The service is started through a PendingIntent, with request code 1000 and no flags. The
        // alarm uses elapsed time and may wake the device, firing 1000 ms after now. It is
        // scheduled even when no contact was ticked.
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), 1000, intent, 0);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, alarmIntent);
        // Leaves this screen right after scheduling; sending is handed off to the service.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the shared header button when the view goes, so the next screen does not keep a
        // Send action bound to this fragment.
        inviteFriend.setVisibility(View.GONE);
    }

    /**
     * Built as a field initializer, so it already exists when onCreateView registers it. Filtering
     * is done only in afterTextChanged, which passes the whole current text each time.
     */
    public TextWatcher searchMemberEditTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Until the contacts have loaded there is no adapter; onPostExecute applies the text then.
            if (inviteUserListAdapter != null) inviteUserListAdapter.applyFilter(filterMemberEditTv.getText().toString());
        }
    };

    /**
     * Database read on a background thread; onPostExecute runs on the main thread, where the views
     * can be touched.
     */
    public class GetContactListTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the list reference; the adapter built in onPostExecute uses this new list
            // and keeps the full copy that sendInvitationRequest reads.
            inviteUserArrayList = sqllite.getInviteUserList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is built here, not in onCreateView, so it wraps the freshly loaded list.
            inviteUserListAdapter = new InviteUserListAdapter(getActivity(), inviteUserArrayList);
            inviteUserListView.setAdapter(inviteUserListAdapter);
            // Applies any text typed while loading, because afterTextChanged skipped it while
            // there was no adapter.
            inviteUserListAdapter.applyFilter(filterMemberEditTv.getText().toString());
        }
    }
}
