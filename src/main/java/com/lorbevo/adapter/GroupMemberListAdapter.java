/*
 * Shows a group's members in a RecyclerView, one row each with name, contact number and a delete
 * icon. The adapter works directly on the list the caller passes in, so a confirmed delete removes
 * the Contact from that same list and then redraws every row. A ShowUserMessage built from the
 * activity supplies the yes/no confirmation dialog.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Lorbevo.R;
import com.lorbevo.bean.Contact;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.interfaces.DialogBoxButtonListner;
import com.lorbevo.utility.ShowUserMessage;

import java.util.ArrayList;

public class GroupMemberListAdapter extends RecyclerView.Adapter<GroupMemberListAdapter.ViewHolder> {
    Activity activity;
    ArrayList<Contact> contactArrayList;
    ShowUserMessage showUserMessage;

    public GroupMemberListAdapter(Activity activity, ArrayList<Contact> contactArrayList) {
        this.activity = activity;
        this.contactArrayList = contactArrayList;
        // Created once here and shared by every row's delete button for its confirmation dialog.
        showUserMessage = new ShowUserMessage(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.group_member_list, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.userNameTv.setText(contactArrayList.get(position).getUserName());
        holder.userMobilenoTv.setText(contactArrayList.get(position).getContactNo());


        // Copies the bound position into a final local so the nested click and dialog callbacks
        // can use it; it holds the position as it was at bind time.
        final int pos = position;
        holder.deleteMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUserMessage.showDialogBoxWithYesNoButton("Are you sure you want to delete member?", new DialogBoxButtonListner() {
                    @Override
                    public void onYesButtonClick(DialogInterface dialogInterface) {

                        // Flags the contact before it leaves the list, so any other holder of the
                        // same Contact object sees it marked; the removal and full refresh that
                        // follow make the row disappear.
                        contactArrayList.get(pos).setItemSeleted(true);
                        contactArrayList.remove(pos);
                        notifyDataSetChanged();
                    }
                });


            }
        });


    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        CustomTextView userNameTv, userMobilenoTv;
        ImageView deleteMemberBtn;

        public ViewHolder(View v) {
            super(v);

            userNameTv = (CustomTextView) v.findViewById(R.id.user_name_tv);
            userMobilenoTv = (CustomTextView) v.findViewById(R.id.user_mobileno_tv);
            deleteMemberBtn = (ImageView) v.findViewById(R.id.delete_member_btn);
        }
    }
}
