/*
 * Callback base that the request task calls with a parsed answer; the stored context may be null,
 * since BackServiceRespondingListener passes null.
 */
package com.lorbevo.serverutility;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the server's JSON answer on the main thread. Only called when the request succeeded
 * and the answer parsed as a JSON object.
 */
public abstract class OnServerRespondingListener {

    protected Context context;

    public OnServerRespondingListener(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(JSONObject jsonObject);
}
