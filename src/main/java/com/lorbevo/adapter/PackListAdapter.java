/*
 * Renders purchasable SMS packs as one tappable text row each and reports the tapped position to
 * the OnItemClickLitener passed in. Each row's sentence is assembled from the pack's name, amount,
 * SMS count and days, and its shape background is tinted by position.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.bean.Pack;
import com.lorbevo.customview.CustomTextViewBOLD;
import com.lorbevo.interfaces.OnItemClickLitener;

import java.util.ArrayList;

public class PackListAdapter extends RecyclerView.Adapter<PackListAdapter.PackAdapterViewHolder> {
    Activity activity;
    ArrayList<Pack> packArrayList;
    OnItemClickLitener onItemClickLitener;


    public PackListAdapter(Activity activity, ArrayList<Pack> packArrayList, OnItemClickLitener onItemClickLitener) {
        this.activity = activity;
        this.packArrayList = packArrayList;
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public PackAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.pack_list_item, null);
        PackAdapterViewHolder viewHolder = new PackAdapterViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PackAdapterViewHolder holder, int position) {

        // Both branches set the color so a recycled view never keeps the tint of the row it showed
        // before; the background must be a GradientDrawable or the cast throws a
        // ClassCastException.
        if (position == 0) {
            // first pack is highlighted in green
            GradientDrawable drawable=(GradientDrawable)holder.packNameItem.getBackground();
            drawable.setColor(activity.getResources().getColor(R.color.green));
        } else {
            GradientDrawable drawable=(GradientDrawable)holder.packNameItem.getBackground();
            drawable.setColor(activity.getResources().getColor(R.color.slogan_text));
        }
        String rupees = activity.getResources().getString(R.string.Rs);

        // For a pack named Gold costing 100 with 500 SMS for 30 days the row reads "Purchsed :
        // Gold package in  ", then the Rs string, then " 100 and get 500 sms for 30 days".
        holder.packNameItem.setText("Purchsed :  " + packArrayList.get(position).getPackName() + " package in  " + rupees + " " + packArrayList.get(position).getPackAmt() + " and get " + packArrayList.get(position).getPackSms() + " sms for " + packArrayList.get(position).getPackDays() + " days");

        holder.packNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position this row was bound with, which indexes the same
                // packArrayList the caller supplied.
                onItemClickLitener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packArrayList.size();
    }

    public class PackAdapterViewHolder extends RecyclerView.ViewHolder {


        CustomTextViewBOLD packNameItem;


        public PackAdapterViewHolder(View v) {
            super(v);

            packNameItem = (CustomTextViewBOLD) v.findViewById(R.id.pack_name_item);


        }
    }
}
