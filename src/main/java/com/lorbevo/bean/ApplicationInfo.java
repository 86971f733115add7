/*
 * Holds app-wide values: a version string, a list of spam words and a chat limit, each with a
 * plain getter and setter.
 */
package com.lorbevo.bean;

import java.util.ArrayList;

public class ApplicationInfo {

    String appVersion;
    /**
     * The getter returns this same list, so changes a caller makes to it show up here too.
     */
    ArrayList<String> spamWordList;
    long chatLimit;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public ArrayList<String> getSpamWordList() {
        return spamWordList;
    }

    public void setSpamWordList(ArrayList<String> spamWordList) {
        this.spamWordList = spamWordList;
    }

    public long getChatLimit() {
        return chatLimit;
    }

    public void setChatLimit(long chatLimit) {
        this.chatLimit = chatLimit;
    }
}
