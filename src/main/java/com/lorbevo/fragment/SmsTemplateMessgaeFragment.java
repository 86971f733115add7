/*
 * Shows SMS template messages in a vertical RecyclerView and sets the dashboard header to "SMS
 * Library". The list must be handed in through inislzedView before the view is created, because
 * onCreateView gives that same reference to SmsTempleteAdapter. The host must be
 * DashBoardActivity.
 */
package com.lorbevo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.SmsTempleteAdapter;
import com.lorbevo.bean.SMSTemplateMessage;

import java.util.ArrayList;

public class SmsTemplateMessgaeFragment extends Fragment {

    View convertView;
    RecyclerView smsTemplateListView;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList;
    SmsTempleteAdapter smsTempleteAdapter;
    DashBoardActivity dashBoardActivity;

    /**
     * Stores the reference only; nothing is drawn until onCreateView builds the adapter around it.
     */
    public void inislzedView(ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList) {
        this.smsTemplateMessageArrayList = smsTemplateMessageArrayList;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.sms_templete_layout, null);
        smsTemplateListView = (RecyclerView) convertView.findViewById(R.id.sms_template_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        smsTemplateListView.setLayoutManager(layoutManager);
        // The adapter receives whatever list inislzedView set, which is null if it was never
        // called.
        smsTempleteAdapter = new SmsTempleteAdapter(getActivity(), smsTemplateMessageArrayList);
        smsTemplateListView.setAdapter(smsTempleteAdapter);
        dashBoardActivity = (DashBoardActivity) getActivity();
        dashBoardActivity.headerTitleTv.setText("SMS Library");


        return convertView;
    }


    /**
     * Both lifecycle overrides only call super and hold no state of their own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
