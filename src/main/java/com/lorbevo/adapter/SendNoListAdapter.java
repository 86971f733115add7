/*
 * Shows the sender numbers in a ListView through BaseAdapter, each row with the contact's user
 * name and a remove icon. Rows reuse views through a ViewHolder stored in the view's tag. A remove
 * is confirmed with a yes/no dialog; on yes the entry is deleted from the caller's list, the
 * ListItemClickLitener is told the removed position, and the list redraws.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.bean.Contact;
import com.lorbevo.interfaces.DialogBoxButtonListner;
import com.lorbevo.interfaces.ListItemClickLitener;
import com.lorbevo.utility.ShowUserMessage;

import java.util.ArrayList;

public class SendNoListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<Contact> senderNoList;
    ListItemClickLitener listItemClickLitener;
    ShowUserMessage showUserMessage;


    public SendNoListAdapter(Activity activity, ArrayList<Contact> senderNoList, ListItemClickLitener listItemClickLitener) {
        this.activity = activity;
        this.senderNoList = senderNoList;
        this.listItemClickLitener = listItemClickLitener;
        showUserMessage = new ShowUserMessage(activity);

    }


    @Override
    public int getCount() {
        return senderNoList.size();
    }

    @Override
    public Object getItem(int position) {
        return senderNoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an entry's id changes when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag; otherwise the stored holder is reused, skipping findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.sender_no_layout, null);

            viewHolder.send_no_textview = (TextView) convertView.findViewById(R.id.send_no_textview);
            viewHolder.delete_no_btn = (ImageView) convertView.findViewById(R.id.delete_no_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.send_no_textview.setText(senderNoList.get(position).getUserName());

        viewHolder.delete_no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUserMessage.showDialogBoxWithYesNoButton("Are you sure you want to remove this no from sender list?", new DialogBoxButtonListner() {
                    @Override
                    public void onYesButtonClick(DialogInterface dialogInterface) {
                        // Removes before calling the listener, so the listener sees a list that
                        // already lacks the entry and gets the index it used to occupy: removing
                        // index 2 of five numbers leaves four and reports 2.
                        senderNoList.remove(position);
                        listItemClickLitener.onItemClick(position);

                        notifyDataSetChanged();
                    }
                });

            }
        });
        return convertView;
    }

    public class ViewHolder {

        TextView send_no_textview;
        ImageView delete_no_btn;
    }
}
