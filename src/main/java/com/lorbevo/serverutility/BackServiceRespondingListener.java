/*
 * Listener base with a null context, so subclasses must not use the inherited context field.
 */
package com.lorbevo.serverutility;

/**
 * Listener for requests made from a background service, where there is no screen to pass.
 */
public abstract class BackServiceRespondingListener extends OnServerRespondingListener {

    public BackServiceRespondingListener() {
        super(null);
    }
}
