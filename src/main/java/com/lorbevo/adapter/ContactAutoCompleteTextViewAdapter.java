/*
 * Backs a contact auto-complete dropdown from two lists: the full contactArrayList and a filtered
 * copy that getCount, getItem and getView all read. The Filter from getFilter builds a new list
 * with getFilterContactArrayList in performFiltering. publishResults then swaps that list in and
 * refreshes the dropdown. getFilterList returns the same filtered list the rows were drawn from,
 * so a chosen position maps to the right Contact.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.Lorbevo.R;
import com.lorbevo.bean.Contact;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.utility.Validation;

import java.util.ArrayList;

public class ContactAutoCompleteTextViewAdapter extends BaseAdapter implements Filterable {
    ArrayList<Contact> contactArrayList;
    Activity activity;
    /**
     * Starts as a copy of every contact, so the dropdown lists everything before any text is
     * typed.
     */
    ArrayList<Contact> filterContactList = new ArrayList<Contact>();

    public ContactAutoCompleteTextViewAdapter(Activity activity, ArrayList<Contact> contactArrayList) {
        this.activity = activity;
        this.contactArrayList = contactArrayList;
        filterContactList.addAll(contactArrayList);
    }

    @Override
    public int getCount() {
        return filterContactList.size();
    }

    @Override
    public Object getItem(int position) {

        return filterContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever filtering changes the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused with the holder stored in its tag; only a new row is inflated
        // and looked up.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_list_layout, null);
            holder.userNameTextView = (CustomTextView) convertView.findViewById(R.id.user_name_tv);
            holder.userMobileNoTv = (CustomTextView) convertView.findViewById(R.id.user_mobileno_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The "" + prefix turns a null name or number into the text "null" instead of throwing.
        holder.userNameTextView.setText("" + filterContactList.get(position).getUserName());
        holder.userMobileNoTv.setText("" + filterContactList.get(position).getContactNo());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                String filterString = constraint.toString();
                filterResults.values = getFilterContactArrayList(filterString);
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contstraint, FilterResults results) {
                // Swapped in on the UI thread, together with the notification.
                filterContactList = (ArrayList<Contact>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Blank text returns every contact. Otherwise only contacts with isItemSeleted() true are
     * considered, and one matches when its number contains the text exactly or its name contains
     * it ignoring case. For example, "an" matches "Dana" and "ANNA". Results keep the order of
     * contactArrayList.
     */
    public ArrayList<Contact> getFilterContactArrayList(String text) {
        ArrayList<Contact> list = new ArrayList<>();
        if (Validation.isStringNullOrBlank(text)) {
            list.addAll(contactArrayList);
        } else {
            for (int i = 0; i < contactArrayList.size(); i++) {
                Contact contact = contactArrayList.get(i);
                if (contact.isItemSeleted()) {
                    if (contact.getContactNo().contains(text) ||
                            contact.getUserName().toLowerCase().contains(text.toLowerCase())) {
                        list.add(contact);
                    }
                }
            }
        }
        return list;
    }

    public ArrayList<Contact> getFilterList() {
        return filterContactList;
    }

    public class ViewHolder {
        CustomTextView userNameTextView, userMobileNoTv;

    }
}
