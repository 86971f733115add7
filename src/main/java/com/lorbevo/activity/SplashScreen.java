/*
 * Decides which screen the app opens on. On create it asks the server for the version record and
 * stores the pack, SMS and ad settings it returns in SessionManager. It then fetches the spam word
 * list, and only after that starts a background thread that waits half a second and routes from
 * the stored session. A server version other than 3 sends the user to the store listing instead.
 * The routing reads values the two callbacks have just written, so the code relies on the order:
 * version request, then spam request, then runnable.
 */
package com.lorbevo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.database.SessionManager;
import com.lorbevo.serverutility.HttpDefaultRequest;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.Utility;
import com.lorbevo.utility.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    HttpRequest httpRequest;
    /**
     * Starts as an unstarted placeholder from onCreate; getAllSpamWord replaces it with the thread
     * that runs runnable.
     */
    Thread thread;
    /**
     * Built at the end of onCreate and started only from the spam list callback, so routing waits
     * for that response.
     */
    Runnable runnable;
    SessionManager sessionManager;
    HttpDefaultRequest httpDefaultRequest;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("SplashScreen Tag", "Onstart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("SplashScreen Tag", "onrestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("SplashScreen Tag", "Onresume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("SplashScreen Tag", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("SplashScreen Tag", "Onpause");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        thread = new Thread();
        Log.e("SplashScreen Tag", "Oncreate");
        sessionManager = new SessionManager(SplashScreen.this);
        httpRequest = new HttpRequest(SplashScreen.this);
        // Navigation happens only through this call's success callbacks; onCreate itself never
        // leaves the screen.
        getVersionDetail();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // sleep is static, so it pauses the thread running this runnable for 500 ms,
                    // not the object held in the field.
                    thread.sleep(500);
                    // With no stored mobile number the user goes to UserInfoActivity, whose button
                    // leads on to mobile number entry.
                    if (Validation.isStringNullOrBlank(sessionManager.getMobileNo())) {
                        Intent intent = new Intent(SplashScreen.this, UserInfoActivity.class);
                        startActivity(intent);
                        SplashScreen.this.finish();
                    } else if (!Validation.isStringNullOrBlank(sessionManager.getMobileNo())) {
                        if (sessionManager.isNoVerify()) {
                            String cityId = sessionManager.getCityId();
                            Calendar packSubscriptionCal = Calendar.getInstance(Locale.ENGLISH);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // Expiry is the stored subscription day plus the pack days, rolled
                                // over months by Calendar.add: day 20 plus 15 days gives day 5 of
                                // the next month after a 30-day month, or day 4 after a 31-day
                                // month. If parsing fails, the exception skips add and the
                                // calendar keeps the current moment.
                                packSubscriptionCal.setTime(sdf.parse(sessionManager.getSubscriptionTime()));
                                packSubscriptionCal.add(Calendar.DATE, sessionManager.getPackSubscriptionDays());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar todayCal = Calendar.getInstance(Locale.ENGLISH);
                            // Both checks must pass to avoid the pack list: a positive remaining
                            // SMS count and Utility.compareTwoDate on the expiry and today. A
                            // count of zero, including the 0 stored when remain_sms fails to
                            // parse, always leads to PackListActivity.
                            if (sessionManager.getTotalRemaingSms() > 0 && Utility.compareTwoDate(packSubscriptionCal, todayCal)) {
                                // A blank city id sends the user to UserProfileActivityLayout
                                // instead of the dashboard.
                                if (Validation.isStringNullOrBlank(cityId)) {
                                    Intent intent = new Intent(SplashScreen.this, UserProfileActivityLayout.class);
                                    startActivity(intent);
                                    SplashScreen.this.finish();
                                } else {
                                    Intent intent = new Intent(SplashScreen.this, DashBoardActivity.class);
                                    startActivity(intent);
                                    SplashScreen.this.finish();
                                }
                            } else {
                                Intent intent = new Intent(SplashScreen.this, PackListActivity.class);
                                startActivity(intent);
                                SplashScreen.this.finish();
                            }

                        } else {
                            Intent intent = new Intent(SplashScreen.this, EnterMobileNoActivity.class);
                            startActivity(intent);
                            SplashScreen.this.finish();
                        }
                    } else {
                        Intent intent = new Intent(SplashScreen.this, EnterMobileNoActivity.class);
                        startActivity(intent);
                        SplashScreen.this.finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void getVersionDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("request", "get_version");
        map.put("user_id", "" + sessionManager.getUserId());
        httpRequest.getJsonObectWithPD(WebServices.baseUrl, map, new OnServerRespondingListener(SplashScreen.this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("jsonObject", "" + jsonObject);
                try {
                    // data must parse as a long. A missing key or non-numeric text drops into the
                    // outer catch, which only shows a toast, so neither the store redirect nor the
                    // spam request runs and no screen follows.
                    long version = Long.parseLong(jsonObject.getString("data"));
                    // any other version sends the user to the store
                    if (version == 3) {
                        // charlimit, ad_link and ad_url are required, so a failure here also ends
                        // in the outer catch before getAllSpamWord is reached.
                        int charLimit = Integer.parseInt(jsonObject.getString("charlimit"));
                        sessionManager.setAd_link(jsonObject.getString("ad_link"));
                        sessionManager.setAdUrl(jsonObject.getString("ad_url"));
                        sessionManager.setCharLimit(charLimit);
                        sessionManager.setGeneralText(jsonObject.optString("general_text"));
                        try {
                            // Each optional field has its own try, so one bad value does not stop
                            // the rest. pack_sms, pack_id and remain_sms fall back to 0.
                            int packSms = Integer.parseInt(jsonObject.getString("pack_sms"));
                            sessionManager.setTotalSms(packSms);
                        } catch (Exception ex) {
                            sessionManager.setTotalSms(0);
                        }
                        try {
                            int packId = Integer.parseInt(jsonObject.getString("pack_id"));
                            sessionManager.setPackId(packId);
                        } catch (Exception ex) {
                            sessionManager.setPackId(0);
                        }
                        try {
                            int totalRemaingSms = Integer.parseInt(jsonObject.getString("remain_sms"));
                            sessionManager.setTotalRemaingSms(totalRemaingSms);
                        } catch (Exception ex) {
                            sessionManager.setTotalRemaingSms(0);
                        }
                        try {
                            // When totalSms parses, it overwrites the total just stored from
                            // pack_sms. When it fails, the pack_sms value or its 0 fallback stays.
                            int totalSms = Integer.parseInt(jsonObject.getString("totalSms"));
                            sessionManager.setTotalSms(totalSms);
                        } catch (Exception ignored) {
                        }

                        try {
                            // pack_amt and pack_days have no fallback, so a failed parse leaves
                            // whatever SessionManager already held.
                            double packAmt = Double.parseDouble(jsonObject.getString("pack_amt"));
                            sessionManager.setPackAmount(packAmt);
                        } catch (Exception ignored) {
                        }

                        try {
                            int packDays = Integer.parseInt(jsonObject.getString("pack_days"));
                            sessionManager.setPackSubscriptionDays(packDays);
                        } catch (Exception ignored) {
                        }

                        try {
                            String packName = jsonObject.getString("pack_name");
                            sessionManager.setPackName(packName);
                            // order_date falls back to a fixed default day, but it is stored only
                            // if pack_name was read, because both share one try block.
                            String pack_date_of_purchase = jsonObject.optString("order_date", "2018-01-01");
                            sessionManager.setSubscriptionTime(pack_date_of_purchase);
                        } catch (Exception ignored) {
                        }

                        // Called only after every field above is stored, so the routing runnable
                        // later sees this response's values.
                        getAllSpamWord();

                    } else {
                        String appPackageName = getPackageName();
                        String strAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
                        // Tries the store app through the market scheme first. The flags open it
                        // as a separate task that is not kept in history.
                        Uri appUri = Uri.parse("market://details?id=" + getPackageName());
                        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, appUri);
                        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(rateAppIntent);

                        } catch (ActivityNotFoundException e) {
                            // If no app handles the market scheme, the same listing opens as a web
                            // link.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + getPackageName())));
                        }
                        // getAllSpamWord is never called on this branch, so the splash closes
                        // without routing anywhere.
                        SplashScreen.this.finish();
                    }
                } catch (Exception ex) {
                    Toast.makeText(SplashScreen.this.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    public void getAllSpamWord() {
        Map<String, String> map = new HashMap<>();
        map.put("request", "spam_list");
        httpRequest.getJsonObectWithPD(WebServices.baseUrl, map, new OnServerRespondingListener(SplashScreen.this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("jsonObject", "" + jsonObject);
                try {
                    ArrayList<String> spamList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Only the spam_word string of each array element is kept, in the order
                        // the server sent them.
                        spamList.add(jsonArray.getJSONObject(i).getString("spam_word"));
                    }
                    sessionManager.setSpamWordList(spamList);
                } catch (Exception ex) {

                }

                // Routing starts whether or not the list parsed; on failure setSpamWordList is
                // skipped, so the stored list is not updated.
                thread = new Thread(runnable);
                thread.start();
            }
        });
    }

}
