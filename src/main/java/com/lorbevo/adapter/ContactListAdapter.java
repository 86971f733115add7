/*
 * Lists contacts, showing each one's name, its last message or, if that is blank, its phone
 * number, and a profile image that Glide loads through CircleBitmapTranslation. Binding a row
 * whose user id is neither 0 nor -1 calls getUserDetail. That method fetches the profile from the
 * server and stores its picture URL in the local Sqllite database; the visible row is not redrawn
 * from that reply. Row taps are passed to the ListItemClickLitener with the row position.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.lorbevo.bean.Contact;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.ListItemClickLitener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.CircleBitmapTranslation;
import com.lorbevo.utility.Validation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    ArrayList<Contact> contactNameList;
    Activity activity;
    ListItemClickLitener listItemClickLitener;
    HttpRequest httpRequest;

    public ContactListAdapter(Activity activity, ArrayList<Contact> contactNameList, ListItemClickLitener listItemClickLitener) {
        this.activity = activity;
        this.contactNameList = contactNameList;
        this.listItemClickLitener = listItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.contact_list_layout, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.userNameTv.setText(contactNameList.get(position).getUserName());
        // A null or blank last message falls back to the contact number.
        if (Validation.isStringNullOrBlank(contactNameList.get(position).getLastmsg())) {
            holder.userMobileNoTv.setText(contactNameList.get(position).getContactNo());

        }else{
            holder.userMobileNoTv.setText(contactNameList.get(position).getLastmsg());

        }
        holder.relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickLitener.onItemClick(position);

            }
        });
        Log.e("userId", "" + contactNameList.get(position).getUserImageUrl());
        // default_pro is shown while the image loads and when the load fails.
        Glide.with(activity).load(contactNameList.get(position).getUserImageUrl()).error(R.drawable.default_pro)
                .placeholder(R.drawable.default_pro)
                .transform(new CircleBitmapTranslation(activity))
                .into(holder.user_image_view);

        // Ids 0 and -1 are skipped. Any other id triggers a network request on every bind, so
        // scrolling back over a row repeats the request.
        if (contactNameList.get(position).getUserId() != 0 &&
                contactNameList.get(position).getUserId() != -1) {
            getUserDetail("" + contactNameList.get(position).getUserId());
        }
    }

    @Override
    public int getItemCount() {
        return contactNameList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userMobileNoTv;
        public TextView userNameTv;
        public ImageView userImageView;
        LinearLayout relative_layout;
        ImageView user_image_view;

        public ViewHolder(View itemView) {
            super(itemView);
            userMobileNoTv = (TextView) itemView.findViewById(R.id.user_mobileno_tv);
            userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
            relative_layout = (LinearLayout) itemView.findViewById(R.id.relative_layout);
            user_image_view = (ImageView) itemView.findViewById(R.id.user_image_view);

        }
    }

    /**
     * Sends request=get_profile with the given id, using a new HttpRequest that replaces the
     * field. On a true "status", it takes the first element of "data" and builds a Contact that
     * holds only user_id and user_pic, then hands it to undateUserProfilePic. A missing key, an
     * empty array or a non-numeric user_id throws into the empty catch, and nothing is stored.
     */
    public void getUserDetail(final String userId) {
        Log.e("userId", "" + userId);
        httpRequest = new HttpRequest(activity);
        HashMap<String, String> map = new HashMap<>();
        map.put("request", "get_profile");
        map.put("user_id", userId);
        httpRequest.getJsonObectWithPD(WebServices.baseUrl, map, new OnServerRespondingListener(activity) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("jsonObject", "" + jsonObject);
                try {
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject profileObject = jsonArray.getJSONObject(0);
                        Contact contact = new Contact();
                        contact.setUserId(Integer.parseInt(profileObject.getString("user_id")));
                        contact.setUserImageUrl(profileObject.getString("user_pic"));
                        Sqllite sqllite = new Sqllite(activity);
                        sqllite.undateUserProfilePic(contact);

                    }

                } catch (Exception e) {
                }
            }
        });
    }
}
