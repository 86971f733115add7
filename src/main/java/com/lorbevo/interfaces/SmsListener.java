/*
 * Callback given a received message's text as a plain String.
 */
package com.lorbevo.interfaces;

public interface SmsListener {
    void messageReceived(String messageText);
}
