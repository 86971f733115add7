/*
 * Builds the navigation drawer's menu for DashBoardActivity and shows it in a RecyclerView. The
 * constructor fills a fixed list of 13 entries, each a title and a drawable, and every row click
 * hands its position to the activity's switchFragment with true as the second argument. The
 * position is the only link between a row and what it opens, so the order of entries built here is
 * the order switchFragment receives.
 */
package com.lorbevo.adapter;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.bean.SideMenuListItem;
import com.lorbevo.customview.CustomTextView;

import java.util.ArrayList;

public class SideMenuListAdapter extends RecyclerView.Adapter<SideMenuListAdapter.ViewHolder> {
    /**
     * Typed as DashBoardActivity rather than a plain Activity because the click handler calls its
     * switchFragment method.
     */
    DashBoardActivity activity;
    ArrayList<SideMenuListItem> sideMenuListItemArrayList;

    public SideMenuListAdapter(DashBoardActivity activity) {
        this.activity = activity;
        sideMenuListItemArrayList = new ArrayList<>();
        // Runs exactly 13 times and each index from 0 to 12 matches one if block, so every item
        // gets a title and icon; adding an entry means raising the bound and adding a block, or
        // the new index yields an item with no title or icon set.
        for (int i = 0; i < 13; i++) {
            SideMenuListItem sideMenuListItem = new SideMenuListItem();
            if (i == 0) {
                sideMenuListItem.setMenuTitleName("DashBoard");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.home));
            }

            if (i == 1) {
                sideMenuListItem.setMenuTitleName("Send SMS");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.newmasseges));
            }
            if (i == 2) {
                sideMenuListItem.setMenuTitleName("SMS Library");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.sms_temp));
            }
            if (i == 3) {
                sideMenuListItem.setMenuTitleName("Recharge Now");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.invite_friend));
            }
            if (i == 4) {
                sideMenuListItem.setMenuTitleName("Manage Group");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.group_icon));
            }
            if (i == 5) {
                sideMenuListItem.setMenuTitleName("Manage Profile");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.setting));
            }

            // Payment Status reuses the settings icon of Manage Profile.
            if (i == 6) {
                sideMenuListItem.setMenuTitleName("Payment Status");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.setting));
            }


            // Indexes 7 to 12 all use the same contact drawable.
            if (i == 7) {
                sideMenuListItem.setMenuTitleName("Contact Us");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.contact));

            }
            if (i == 8) {
                sideMenuListItem.setMenuTitleName("About Us");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.contact));

            }
            if (i == 9) {
                sideMenuListItem.setMenuTitleName("Terms & Condition");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.contact));

            }
            if (i == 10) {
                sideMenuListItem.setMenuTitleName("Policy");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.contact));

            }
            if (i == 11) {
                sideMenuListItem.setMenuTitleName("DISCLAIMER");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.contact));

            }
            if (i == 12) {
                sideMenuListItem.setMenuTitleName("Cancellation & Refund Policy");
                sideMenuListItem.setImageResourse(activity.getResources().getDrawable(R.drawable.contact));

            }

            sideMenuListItemArrayList.add(sideMenuListItem);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.side_menu_list_layout, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.menuNameTv.setText(sideMenuListItemArrayList.get(position).getMenuTitleName());
        holder.menuImageView.setImageDrawable(sideMenuListItemArrayList.get(position).getImageResourse());


        // Final copy of the position for the click callback; row 3, Recharge Now, calls
        // switchFragment(3, true).
        final int selpositton = position;
        holder.linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.switchFragment(selpositton,true);
            }
        });

        // SRC_IN keeps each icon's shape but paints it fully orange, so all menu icons share one
        // color whatever their own colors are.
        holder.menuImageView.setColorFilter(ContextCompat.getColor(activity,R.color.orange), PorterDuff.Mode.SRC_IN);



    }

    @Override
    public int getItemCount() {
        // Always 13, since only the constructor adds items.
        return sideMenuListItemArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView menuImageView;
        public CustomTextView menuNameTv;

        /**
         * The row container that receives the click, so tapping anywhere on the row selects it,
         * not just the text or icon.
         */
        LinearLayout linear_layout;

        public ViewHolder(View v) {
            super(v);
            menuImageView = (ImageView) v.findViewById(R.id.menu_image_view);
            menuNameTv = (CustomTextView) v.findViewById(R.id.menu_name_text_view);
            linear_layout = (LinearLayout) v.findViewById(R.id.linear_layout);
        }
    }
}
