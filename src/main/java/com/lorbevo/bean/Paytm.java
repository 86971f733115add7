/*
 * Builds one payment request's fields: the constructor stores the six given values and derives the
 * order and customer ids from a single clock reading.
 */
package com.lorbevo.bean;

import java.util.Locale;
import java.util.Random;

/**
 * One payment request. The order id and customer id are made here, once per object, so every
 * getter call returns the same values.
 */
public class Paytm {

    String mid;
    String orderId;
    String custId;
    String channelId;
    String txnAmount;
    String website;
    String callBackUrl;
    String industryTypeId;

    public Paytm(String mid, String channelId, String txnAmount, String website, String callBackUrl, String industryTypeId) {
        this.mid = mid;
        this.channelId = channelId;
        // Stored exactly as given; no amount formatting or check happens here.
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.industryTypeId = industryTypeId;
        // Read once so both ids share it. For example, now 1523001234567 gives CUST1523001234567
        // and an order id beginning ORDER1523001234567, and two requests in the same millisecond
        // share a customer id.
        long now = System.currentTimeMillis();
        // Time in milliseconds plus four random digits, e.g. ORDER15230012345671234.
        this.orderId = "ORDER" + now + String.format(Locale.ENGLISH, "%04d", new Random().nextInt(10000));
        this.custId = "CUST" + now;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustId() {
        return custId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getWebsite() {
        return website;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }
}
