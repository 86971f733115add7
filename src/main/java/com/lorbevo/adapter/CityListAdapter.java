/*
 * Shows each City's name in a row and reports taps on the name through
 * OnItemClickLitener.OnItemClick with that row's position.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.bean.City;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.interfaces.OnItemClickLitener;

import java.util.ArrayList;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder>{
    Activity activity;
    ArrayList<City> cityArrayList;
    public OnItemClickLitener onItemClickLitener;

    public CityListAdapter(Activity activity, ArrayList<City> cityArrayList, OnItemClickLitener onItemClickLitener) {
        this.activity = activity;
        this.cityArrayList = cityArrayList;
        this.onItemClickLitener=onItemClickLitener;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView= LayoutInflater.from(activity).inflate(R.layout.city_list_layout,null);
        CityViewHolder cityViewHolder=new CityViewHolder(convertView);
        return cityViewHolder;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, final int position) {
        holder.cityNameTv.setText(cityArrayList.get(position).getCityName());
        // Only the name view takes clicks, not the whole row. The position passed is the one
        // captured when the row was bound, so it can be stale if the list changes without a
        // rebind.
        holder.cityNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickLitener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityArrayList.size();
    }

    /**
     * The holder keeps the single city_name_tv lookup so that binding does not search the view
     * tree again.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder{
        CustomTextView cityNameTv;
        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameTv=(CustomTextView)itemView.findViewById(R.id.city_name_tv);
        }
    }
}
