/*
 * Holds one queued outgoing text and its send id, which MessageSentService uses to load the
 * recipients and then delete the queue entry.
 */
package com.lorbevo.bean;

public class UnSentMessage {

    String message;
    int messagesendid;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessagesendid() {
        return messagesendid;
    }

    public void setMessagesendid(int messagesendid) {
        this.messagesendid = messagesendid;
    }
}
