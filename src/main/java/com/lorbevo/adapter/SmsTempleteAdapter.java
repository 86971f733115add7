/*
 * Shows SMS template texts in a RecyclerView, one text per row. A long press on a row opens
 * SendNewMessageFragment with that text passed in as the "tem_message" argument. The
 * FragmentActivity given to the constructor is used both to inflate the rows and to reach its
 * support fragment manager.
 */
package com.lorbevo.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.bean.SMSTemplateMessage;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.fragment.SendNewMessageFragment;

import java.util.ArrayList;

public class SmsTempleteAdapter extends RecyclerView.Adapter<SmsTempleteAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied, and row count and binding read it live, so
     * whoever changes it must notify the adapter.
     */
    ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList;
    FragmentActivity activity;

    public SmsTempleteAdapter(FragmentActivity activity, ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList) {
        this.smsTemplateMessageArrayList = smsTemplateMessageArrayList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the parent is null, the layout params declared on the row's root view are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.sms_template_msg_adapter_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The row shows getSmdMsg of the item at this position; the same position is captured for
        // the long press listener below.
        holder.messageTv.setText(smsTemplateMessageArrayList.get(position).getSmdMsg());
        holder.messageTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SendNewMessageFragment sendNewMessageFragment = new SendNewMessageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tem_message", smsTemplateMessageArrayList.get(position).getSmdMsg());
                sendNewMessageFragment.setArguments(bundle);
                // The fragment is added over whatever is already in contant_frame rather than
                // replacing it, and the back stack entry lets Back remove it again.
                activity.getSupportFragmentManager().beginTransaction().add(R.id.contant_frame, sendNewMessageFragment, "").addToBackStack("").commit();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return smsTemplateMessageArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView messageTv;

        public ViewHolder(View itemView) {
            super(itemView);

            messageTv = (CustomTextView) itemView.findViewById(R.id.message_tv);
        }
    }
}
