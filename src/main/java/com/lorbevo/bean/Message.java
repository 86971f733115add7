/*
 * Plain holder for one message's fields with no logic: every setter stores its value as given,
 * null included.
 */
package com.lorbevo.bean;

public class Message {

    /**
     * Kept as text, while messageSendId is a long; nothing here derives one from the other, so
     * each must be set separately.
     */
    String messageId;
    String senderId;
    String reciverId;
    String message;
    /**
     * Stored as a bare int with no range check; the meaning of its values is set by the code that
     * writes it.
     */
    int msg_send_status;
    String user_contact_no;
    long messageSendId;
    int userId;
    /**
     * A String, not a date type, so any parsing or ordering by time is left to the callers.
     */
    String date;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReciverId() {
        return reciverId;
    }

    public void setReciverId(String reciverId) {
        this.reciverId = reciverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMsg_send_status() {
        return msg_send_status;
    }

    public void setMsg_send_status(int msg_send_status) {
        this.msg_send_status = msg_send_status;
    }

    public String getUser_contact_no() {
        return user_contact_no;
    }

    public void setUser_contact_no(String user_contact_no) {
        this.user_contact_no = user_contact_no;
    }

    public long getMessageSendId() {
        return messageSendId;
    }

    public void setMessageSendId(long messageSendId) {
        this.messageSendId = messageSendId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
