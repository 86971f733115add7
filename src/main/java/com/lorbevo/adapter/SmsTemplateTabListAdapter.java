/*
 * Feeds prebuilt SmsTemplateMessgaeFragment pages to a ViewPager, one per template category, with
 * each tab titled from the category at the same index. The two lists are parallel: the page count
 * comes from the fragment list, so the category list must have at least that many entries or
 * getPageTitle throws.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorbevo.bean.SmsTemplateCategory;
import com.lorbevo.fragment.SmsTemplateMessgaeFragment;

import java.util.ArrayList;

public class SmsTemplateTabListAdapter extends FragmentPagerAdapter {
    Activity activity;
    ArrayList<SmsTemplateCategory> smsTemplateCategoryArrayList;
    ArrayList<SmsTemplateMessgaeFragment> smsTemplateFragmentArrayList;


    public SmsTemplateTabListAdapter(FragmentManager fm, ArrayList<SmsTemplateMessgaeFragment> smsTemplateFragmentArrayList, ArrayList<SmsTemplateCategory> smsTemplateCategoryArrayList) {
        super(fm);
        this.smsTemplateFragmentArrayList = smsTemplateFragmentArrayList;
        this.smsTemplateCategoryArrayList = smsTemplateCategoryArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        return smsTemplateFragmentArrayList.get(position);
    }

    @Override
    public int getCount() {
        return smsTemplateFragmentArrayList.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return smsTemplateCategoryArrayList.get(position).getTempCategoryTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegating to the default keeps every page reported as unchanged, so
        // notifyDataSetChanged will not replace fragments already created.
        return super.getItemPosition(object);
    }
}
