/*
 * Keeps a user's profile, subscription pack, ad settings and spam-word filter as key/value pairs
 * so they survive restarts, with each getter/setter pair bound to one preference key. Setters
 * write through a single editor created in the constructor, and getters read back with a per-key
 * default, so a getter called before its setter returns that default. The validity date is derived
 * from two stored values, the spam-word list is kept as one JSON string, and user_create is held
 * only in memory.
 */
package com.lorbevo.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorbevo.bean.SpamWord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Stores session and subscription values in the private SharedPreferences file "LorbeVo". Every
 * setter commits synchronously, so a value is on disk when the setter returns. Getters re-read the
 * file on each call.
 */
public class SessionManager
{
	/**
	 * These fields only cache what a getter last read: every getter that uses one reassigns it
	 * from the preferences before returning it, except getUser_create, so the fields never hold a
	 * value the file doesn't also hold.
	 */
	String city,emailAddrss, generalText,userProfilePic,mobileNo,username;
    String adUrl,ad_link;
    int  userId,packId, totalSms, totalRemaingSms,packSubscriptionDays,charLimit;
    double packAmount;
    String packName,subscriptionTime,cityId;
    boolean isNoVerify;
    String user_device_token,user_create;
    ArrayList<String> spamWordList;

    Context activity;
	public String sessionName="LorbeVo";
    SharedPreferences sharedPreferences;
    /**
     * One editor is reused by every setter; each setter puts its key and commits at once, so no
     * change waits for a later call.
     */
    SharedPreferences.Editor editor;
    /**
     * Android hands out one preferences object per file name within a process, so separate
     * SessionManager instances see each other's commits.
     */
    public SessionManager(Context activity)
    {
        sharedPreferences = activity.getSharedPreferences(sessionName,Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
    }

    public int getPackSubscriptionDays() {
        packSubscriptionDays=sharedPreferences.getInt("packSubscriptionDays",0);
        return packSubscriptionDays;
    }

    public void setPackSubscriptionDays(int packSubscriptionDays) {
        editor.putInt("packSubscriptionDays",packSubscriptionDays);
        editor.commit();
    }

    public int getTotalSms() {
        totalSms=sharedPreferences.getInt("totalSms",0);
        return totalSms;
    }

    public void setTotalSms(int totalSms) {
        editor.putInt("totalSms",totalSms);
        editor.commit();
    }

    public int getPackId() {
        packId=sharedPreferences.getInt("packId",0);
        return packId;
    }

    public void setPackId(int packId) {
        editor.putInt("packId",packId);
        editor.commit();
    }

    /**
     * The amount is stored as a float, so the double returned is the float widened back, for
     * example 0.1 comes back as about 0.10000000149. With nothing stored it is 10.
     */
    public double getPackAmount() {
        packAmount=sharedPreferences.getFloat("packAmount",10f);
        return packAmount;
    }

    public void setPackAmount(double packAmount) {
        // The cast drops double precision before storing; values beyond float range become
        // infinity.
        editor.putFloat("packAmount",(float) packAmount);
        editor.commit();
    }

    public String getPackName()
    {
        packName=sharedPreferences.getString("packName","");
        return packName;
    }

    public void setPackName(String packName)
    {
        editor.putString("packName",packName);
        editor.commit();
    }

    public int getTotalRemaingSms() {
        // Defaults to 10 while getTotalSms defaults to 0, so before the first setters run the
        // remaining count exceeds the total.
        totalRemaingSms=sharedPreferences.getInt("totalRemaingSms",10);
        return totalRemaingSms;
    }

    // Subscription start date plus the pack's subscription days, or "" if the date can't be parsed
    public String getVelidity() {

        // The same pattern parses the stored start and formats the result, so the output has the
        // same year-month-day layout as the input it accepts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String dob_var = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(getSubscriptionTime()));
            // Calendar.add rolls over month and year ends, so day 30 of a 31-day month plus 5 days
            // gives day 4 of the next month; zero days returns the start date unchanged.
            c.add(Calendar.DATE, getPackSubscriptionDays());
            dob_var = sdf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dob_var;
    }

    public void setTotalRemaingSms(int totalRemaingSms) {
        editor.putInt("totalRemaingSms",totalRemaingSms);
        editor.commit();
    }

    public String getSubscriptionTime()
    {
        subscriptionTime=sharedPreferences.getString("subscriptionTime","02-03-2024");
        return subscriptionTime;
    }

    public void setSubscriptionTime(String subscriptionTime)
    {
        editor.putString("subscriptionTime",subscriptionTime);
        editor.commit();
    }

    public String getAdUrl() {
        adUrl=sharedPreferences.getString("ad_url","");
        return adUrl;
    }

    public void setAdUrl(String adUrl)
    {
        editor.putString("ad_url",adUrl);
        editor.commit();
        // The field update has no effect on reads, because getAdUrl reloads it from the
        // preferences.
        this.adUrl=adUrl;
    }

    public String getCityId() {
        cityId=sharedPreferences.getString("cityId","");
        return ""+cityId;
    }

    public void setCityId(String cityId)
    {
        editor.putString("cityId",cityId);
        editor.commit();
    }

    public String getCity()
    {
        city=sharedPreferences.getString("city","");
        return city;
    }

    public void setCity(String city)
    {
        editor.putString("city",city);
        editor.commit();
    }

    public String getEmailAddrss()
    {
        emailAddrss=sharedPreferences.getString("emailAddrss","");
        return emailAddrss;
    }

    public void setEmailAddrss(String emailAddrss)
    {
        editor.putString("emailAddrss",emailAddrss);
        editor.commit();
    }

    /**
     * Wrapping the list in a SpamWord makes Gson write one JSON object under "spamlist", which
     * replaces the whole previous list rather than merging with it.
     */
    public void setSpamWordList(ArrayList<String> spamWordList)
    {
        Gson gson=new Gson();
        SpamWord spamWord=new SpamWord();
        spamWord.setSpamWordList(spamWordList);
        String objString = gson.toJson(spamWord);
        editor.putString("spamlist",objString);
        editor.commit();
    }

    public ArrayList<String> getSpamWordList()
    {
        Gson gson=new Gson();
        SpamWord spamWord=gson.fromJson(sharedPreferences.getString("spamlist",""),SpamWord.class);
        // Nothing stored yet parses to null: no spam words then.
        return spamWord==null ? new ArrayList<String>() : spamWord.getSpamWordList();
    }

    public int getCharLimit() {
        // The fallback is the field's current value: 0 on a fresh instance, otherwise whatever
        // this instance last read.
        charLimit=sharedPreferences.getInt("charLimit",charLimit);
        return charLimit;
    }

    public void setCharLimit(int charLimit) {
        editor.putInt("charLimit",charLimit);
        editor.commit();
    }

    public String getAd_link() {
        // When no link is stored, a fixed built-in link is returned instead.
        ad_link=sharedPreferences.getString("ad_link","http://music.example/songs/webservice/upload/songs_image/songs_1497850094.jpg");
        return ad_link;
    }

    public void setAd_link(String ad_link) {
        editor.putString("ad_link",ad_link);
        editor.commit();
    }

    public String getGeneralText()
    {
        generalText=sharedPreferences.getString("generalText","Sample music");
        return generalText;
    }

    public void setGeneralText(String generalText)
    {
        editor.putString("generalText",generalText);
        editor.commit();
    }

	 public String getMobileNo() {
			// With nothing stored this is the empty string, so callers cannot tell a cleared
			// number from one never set.
			mobileNo=sharedPreferences.getString("mobileNo","");
			return mobileNo;
	 }

	 public void setMobileNo(String mobileNo) {
		 editor.putString("mobileNo", mobileNo);
		 editor.commit();
	 }

    public boolean isNoVerify()
    {
        // Stays false until setNoVerify(true) has been committed.
        isNoVerify=sharedPreferences.getBoolean("isNoVerify",false);
        return isNoVerify;
    }

    public void setNoVerify(boolean isNoVerify)
    {
        editor.putBoolean("isNoVerify",isNoVerify);
        editor.commit();
    }
    public String getUsername()
    {
        // With no stored name, a fixed placeholder name is returned.
        username=sharedPreferences.getString("username","Alex Sample");
        return username;
    }

    public void setUsername(String username)
    {
        editor.putString("username",username);
        editor.commit();
    }

    public String getUserProfilePic() {
        userProfilePic=sharedPreferences.getString("userProfilePic","");
        return userProfilePic;
    }
    public void setUserProfilePic(String userProfilePic)
    {
        editor.putString("userProfilePic",userProfilePic);
        editor.commit();
    }

    public int getUserId()
    {
        userId=sharedPreferences.getInt("userId",0);
        return userId;
    }

    public void setUserId(int userId)
    {
        editor.putInt("userId",userId);
        editor.commit();
    }

    public String getUser_device_token()
    {
        // Falls back to a fixed placeholder token when none has been stored.
        user_device_token=sharedPreferences.getString("user_device_token","fdlghfgjhd");
        return user_device_token;
    }

    public void setUser_device_token(String user_device_token) {
        editor.putString("user_device_token",user_device_token);
        editor.commit();
    }

    /**
     * Returns only what setUser_create put on this same instance, null otherwise; nothing here
     * touches the preferences.
     */
    public String getUser_create() {
        return user_create;
    }

    public void setUser_create(String user_create) {
        // Unlike every other setter, this keeps the value in memory only, so it is gone once this
        // instance is dropped.
        this.user_create = user_create;
    }
}
