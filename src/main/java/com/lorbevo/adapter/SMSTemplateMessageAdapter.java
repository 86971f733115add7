/*
 * Holds a list of SMSTemplateMessage objects together with an activity and reports the list's size
 * as the RecyclerView item count; its ViewHolder wraps a row view without looking up any child
 * views.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevo.bean.SMSTemplateMessage;

import java.util.ArrayList;

public class SMSTemplateMessageAdapter extends RecyclerView.Adapter<SMSTemplateMessageAdapter.ViewHolder> {

    Activity activity;
    ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList;

    public SMSTemplateMessageAdapter(Activity activity, ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList) {
        this.smsTemplateMessageArrayList = smsTemplateMessageArrayList;
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the constructor's list, so changes to that list show up
        // once the adapter is notified.
        return smsTemplateMessageArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        public ViewHolder(View v) {
            super(v);

        }
    }
}
