/*
 * Holds one SMS template text with its own id and the id of its category; SmsTempleteAdapter shows
 * getSmdMsg in each row and hands it on when a row is long pressed.
 */
package com.lorbevo.bean;

public class SMSTemplateMessage {

    int smsMsgId;
    int smsTemplateCategotyId;
    String smdMsg;

    public int getSmsTemplateCategotyId() {
        return smsTemplateCategotyId;
    }

    public void setSmsTemplateCategotyId(int smsTemplateCategotyId) {
        this.smsTemplateCategotyId = smsTemplateCategotyId;
    }

    public int getSmsMsgId() {
        return smsMsgId;
    }

    public void setSmsMsgId(int smsMsgId) {
        this.smsMsgId = smsMsgId;
    }

    public String getSmdMsg() {
        return smdMsg;
    }

    public void setSmdMsg(String smdMsg) {
        this.smdMsg = smdMsg;
    }
}
