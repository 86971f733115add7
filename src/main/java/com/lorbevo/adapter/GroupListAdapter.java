/*
 * Lists Group names and passes taps on a name to OnItemClickLitener.OnItemClick with the row
 * position. The status given to the constructor sets the text color for every row: 1 gives
 * black_color, and any other value gives white_color.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.bean.Group;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.interfaces.OnItemClickLitener;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {
    Activity activity;
    ArrayList<Group> groupArrayList;
    OnItemClickLitener onItemClickLitener;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View convertView;
    int status;

    public GroupListAdapter(Activity activity, ArrayList<Group> groupArrayList, OnItemClickLitener onItemClickLitener, int status) {
        this.activity = activity;
        this.groupArrayList = groupArrayList;
        this.status = status;
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        convertView =LayoutInflater.from(activity).inflate(R.layout.group_list_item,null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.groupNameTv.setText(groupArrayList.get(position).getGroupName());
        // The color is set in both branches, so a recycled holder never keeps a color from an
        // earlier binding.
        if (status == 1) {
            holder.groupNameTv.setTextColor(activity.getResources().getColor(R.color.black_color));
        }
        else {
            holder.groupNameTv.setTextColor(activity.getResources().getColor(R.color.white_color));

        }
        holder.groupNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickLitener.OnItemClick(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return groupArrayList.size();
    }

    /**
     * The holder keeps the single group_name_tv lookup, which is also the view that receives
     * clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView groupNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            groupNameTv = (CustomTextView)itemView.findViewById(R.id.group_name_tv);
        }
    }
}
