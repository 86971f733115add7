/*
 * Lists contacts with a checkbox each so the user can pick whom to invite, and narrows the rows by
 * a search query. contactNameList is the caller's list and holds the rows on screen, while
 * copyContactList is a snapshot of every entry taken at construction. Both hold the same Contact
 * objects, so a tick stored on a contact survives filtering, and getCopyContactList exposes all
 * contacts, shown or hidden, with their selection.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.bean.Contact;
import com.lorbevo.utility.Validation;

import java.util.ArrayList;

public class InviteUserListAdapter extends RecyclerView.Adapter<InviteUserListAdapter.UseeViewHolder> {
    Activity activity;
    ArrayList<Contact> contactNameList;
    /**
     * Filled only in the constructor; applyFilter rebuilds the visible list from it, so contacts
     * added to the caller's list later are never searched.
     */
    ArrayList<Contact> copyContactList = new ArrayList<>();

    public InviteUserListAdapter(Activity activity, ArrayList<Contact> contactNameList) {
        this.activity = activity;
        this.contactNameList = contactNameList;
        copyContactList.addAll(contactNameList);
    }

    public ArrayList<Contact> getCopyContactList() {
        return copyContactList;
    }

    @Override
    public UseeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.select_contact_list_adapter, null);
        UseeViewHolder holder = new UseeViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(UseeViewHolder holder, int posision) {
        holder.userNameTv.setText(contactNameList.get(posision).getUserName());
        holder.userMobileNoTv.setText(contactNameList.get(posision).getContactNo());


        final int selectedPosition = posision;
        holder.userSelectCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Toggles the selection flag on the Contact itself; the checkbox widget flips its
                // own checked state on click, so the two stay in step.
                if (contactNameList.get(selectedPosition).isItemSeleted() == true) {
                    contactNameList.get(selectedPosition).setItemSeleted(false);
                } else {
                    contactNameList.get(selectedPosition).setItemSeleted(true);

                }
            }
        });

        // Re-syncs a recycled checkbox with this row's contact; setChecked does not fire the
        // OnClickListener above, so binding never toggles the flag.
        holder.userSelectCheckbox.setChecked(contactNameList.get(posision).isItemSeleted());


    }

    @Override
    public int getItemCount() {
        return contactNameList.size();
    }


    public class UseeViewHolder extends RecyclerView.ViewHolder {
        public TextView userNameTv;
        public TextView userMobileNoTv;
        public ImageView userImageView;
        LinearLayout relative_layout;
        CheckBox userSelectCheckbox;


        public UseeViewHolder(View v) {
            super(v);
            userMobileNoTv = (TextView) v.findViewById(R.id.user_mobileno_tv);
            userNameTv = (TextView) v.findViewById(R.id.user_name_tv);
            relative_layout = (LinearLayout) v.findViewById(R.id.relative_layout);
            userSelectCheckbox = (CheckBox) v.findViewById(R.id.user_select_checkbox);
        }
    }

    public void applyFilter(String query) {

        // Clears the caller's list in place, so anything else holding that list sees the filtered
        // result too.
        contactNameList.clear();

        if (Validation.isStringNullOrBlank(query)) {
            contactNameList.addAll(copyContactList);
        } else {

            for (int i = 0; i < copyContactList.size(); i++) {
                String username = copyContactList.get(i).getUserName().toLowerCase();
                String usernumber = copyContactList.get(i).getContactNo().toLowerCase();

                // Case-insensitive substring match on name or number: query "Ra" keeps "Rahul" and
                // "Kiran", and "876" keeps a contact whose number contains 876.
                if (username.contains(query.toLowerCase())
                        || usernumber.contains(query.toLowerCase())
                        ) {
                    contactNameList.add(copyContactList.get(i));
                }
            }
        }
        notifyDataSetChanged();


    }
}
