/*
 * Wraps a list of spam words; the getter returns the stored list itself, not a copy.
 */
package com.lorbevo.bean;

import java.util.ArrayList;

public class SpamWord {

    ArrayList<String> spamWordList;

    public ArrayList<String> getSpamWordList() {
        return spamWordList;
    }

    public void setSpamWordList(ArrayList<String> spamWordList) {
        this.spamWordList = spamWordList;
    }
}
