/*
 * Shows SMS templates from the server as tabs, with one tab per category. onCreateView must call
 * inislizedView first, because it creates the HTTP helper, the message helper and the two shared
 * lists that getAllCategory later fills. It then starts an interstitial ad load and sends the
 * template request. On success, the code builds one SmsTemplateCategory and one
 * SmsTemplateMessgaeFragment per category, so both lists grow in step, then sets a new tab
 * adapter. When the view is destroyed, the fragment reopens DashBoardActivity and finishes the
 * host activity.
 */
package com.lorbevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Lorbevo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.SmsTemplateTabListAdapter;
import com.lorbevo.bean.SMSTemplateMessage;
import com.lorbevo.bean.SmsTemplateCategory;
import com.lorbevo.database.SessionManager;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ShowUserMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsTempleteFragment extends Fragment {

    TabLayout smsTamplateTabLayout;
    View convrtView;
    ArrayList<SmsTemplateMessgaeFragment> smsTemplateMessgaeFragmentArrayList;
    ArrayList<SMSTemplateMessage> smsTemplateMessageArrayList;
    ArrayList<SmsTemplateCategory> smsTemplateCategoryArrayList;

    HttpRequest httpRequest;
    ViewPager viewpager;
    DashBoardActivity dashBoardActivity;
    ShowUserMessage showUserMessage;
    SessionManager sessionManager;

    private InterstitialAd mInterstitialAd;

    /**
     * The ad is shown from onAdLoaded as soon as it arrives, not at a chosen moment.
     * sessionManager is created here, so showInterstitial depends on this method having run.
     */
    public void inislizedAdMob() {
        MobileAds.initialize(getActivity(), getString(R.string.ad_app_id));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        sessionManager = new SessionManager(getActivity());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready and the user is on pack 1.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // A loaded ad is still held back unless the stored pack id equals 1.
            if (sessionManager.getPackId() == 1)
                mInterstitialAd.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so the fields below are looked up inside
        // convrtView.
        convrtView = inflater.inflate(R.layout.sms_tamplate_tab_layout, null);
        inislizedView();
        inislizedAdMob();
        getAllCategory();
        return convrtView;
    }

    public void inislizedView() {
        httpRequest = new HttpRequest(getActivity());
        showUserMessage = new ShowUserMessage(getActivity());
        smsTamplateTabLayout = (TabLayout) convrtView.findViewById(R.id.sms_tamplate_tab_layout);
        smsTemplateMessgaeFragmentArrayList = new ArrayList<>();
        smsTemplateCategoryArrayList = new ArrayList<>();
        viewpager = (ViewPager) convrtView.findViewById(R.id.viewpager);
        dashBoardActivity = (DashBoardActivity) getActivity();
        // At first the adapter wraps the two empty lists, so the pager is valid before the server
        // answers.
        SmsTemplateTabListAdapter smsTemplateTabListAdapter = new SmsTemplateTabListAdapter(getChildFragmentManager(), smsTemplateMessgaeFragmentArrayList, smsTemplateCategoryArrayList);
        viewpager.setAdapter(smsTemplateTabListAdapter);
    }

    /**
     * Runs after the server answers, including when status is false; in that case the tabs bind to
     * the adapter that holds no categories.
     */
    public void setDataOnView() {
        // Switches off the dashboard's sliding menu while this screen is shown.
        dashBoardActivity.slidingMenu.setEnabled(false);
        smsTamplateTabLayout.setupWithViewPager(viewpager);
        viewpager.setCurrentItem(0);
        viewpager.getAdapter().notifyDataSetChanged();
    }

    public void getAllCategory() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("request", "get_template");
        httpRequest.getJsonObect(WebServices.baseUrl, param, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject data) {
                // The user may have left the library before the answer came; there is no screen to fill.
                if (getActivity() == null) return;
                try {
                    boolean status = data.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = data.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each category gets a new list, so each child fragment keeps its own
                            // templates; the field only ever holds the list of the category being
                            // parsed.
                            smsTemplateMessageArrayList = new ArrayList<>();
                            JSONObject categoryJson = jsonArray.getJSONObject(i);
                            SmsTemplateCategory smsTemplateCategory = new SmsTemplateCategory();
                            // tc_id arrives as a string. A non-numeric value throws, and the outer
                            // catch turns it into a toast. Categories added before that stay in
                            // the lists, but the adapter is not replaced and setDataOnView is
                            // skipped.
                            smsTemplateCategory.setTempCategoryId(Integer.parseInt(categoryJson.getString("tc_id")));
                            smsTemplateCategory.setTempCategoryTitle(categoryJson.getString("tc_name"));
                            smsTemplateCategoryArrayList.add(smsTemplateCategory);
                            // A failure inside one category's templates shows a dialog but still
                            // creates its tab. For example, if the second of three categories has
                            // no "templates", there are still three tabs, and the second one is
                            // empty or holds only the templates read before the failure.
                            try {
                                JSONArray templatesJsonArray = categoryJson.getJSONArray("templates");
                                Log.e("templatesJsonArray " + categoryJson.getString("tc_name"), templatesJsonArray + " ");


                                for (int j = 0; j < templatesJsonArray.length(); j++) {
                                    JSONObject templateJson = templatesJsonArray.getJSONObject(j);
                                    SMSTemplateMessage smsTemplateMessage = new SMSTemplateMessage();
                                    smsTemplateMessage.setSmdMsg(templateJson.getString("temp_text"));
                                    smsTemplateMessageArrayList.add(smsTemplateMessage);
                                }
                            } catch (Exception ex) {
                                showUserMessage.showDialg(ex.getMessage(), getActivity());
                            }

                            SmsTemplateMessgaeFragment smsTemplateMessgaeFragment = new SmsTemplateMessgaeFragment();
                            smsTemplateMessgaeFragment.inislzedView(smsTemplateMessageArrayList);
                            smsTemplateMessgaeFragmentArrayList.add(smsTemplateMessgaeFragment);
                        }
                        // The new adapter replaces the one from inislizedView and gets the
                        // category and fragment lists, whose entry at index i belong together.
                        SmsTemplateTabListAdapter smsTemplateTabListAdapter = new SmsTemplateTabListAdapter(getChildFragmentManager(), smsTemplateMessgaeFragmentArrayList, smsTemplateCategoryArrayList);
                        viewpager.setAdapter(smsTemplateTabListAdapter);
                    } else {
                        // When status is false, the server's "msg" text is shown to the user in a
                        // dialog.
                        showUserMessage.showDialg(data.getString("msg"), getActivity());
                    }
                    setDataOnView();
                } catch (Exception ex) {
                    // JSON or parsing errors outside the per-category try are reported only as a
                    // short toast of the exception message.
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this view starts a new DashBoardActivity and finishes the current activity, so
        // this screen doesn't simply return to the one before it.
        startActivity(new Intent(getActivity(), DashBoardActivity.class));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
