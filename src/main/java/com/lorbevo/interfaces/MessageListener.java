/*
 * Callback handed one received Message bean through onReceiveMessage.
 */
package com.lorbevo.interfaces;

import com.lorbevo.bean.Message;

public interface MessageListener {
    void onReceiveMessage(Message message);
}
