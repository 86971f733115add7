/*
 * Holds one pack's id, name, SMS count, amount, number of days and signature value, each with a
 * getter and setter.
 */
package com.lorbevo.bean;

public class Pack {

    int packId;
    String packName;
    /**
     * packSms is a long while packDays and packSignature are ints; the setters store whatever they
     * are given, with no range checks.
     */
    long packSms;
    /**
     * packAmt is a double, so an amount such as 0.1 is held as a binary approximation.
     */
    double packAmt;
    int packDays;
    int packSignature;

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public long getPackSms() {
        return packSms;
    }

    public void setPackSms(long packSms) {
        this.packSms = packSms;
    }

    public double getPackAmt() {
        return packAmt;
    }

    public void setPackAmt(double packAmt) {
        this.packAmt = packAmt;
    }

    public int getPackDays() {
        return packDays;
    }

    public void setPackDays(int packDays) {
        this.packDays = packDays;
    }

    public int getPackSignature() {
        return packSignature;
    }

    public void setPackSignature(int packSignature) {
        this.packSignature = packSignature;
    }
}
