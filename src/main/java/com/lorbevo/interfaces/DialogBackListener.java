/*
 * Callback with one method, onBack, that takes no arguments and returns nothing.
 */
package com.lorbevo.interfaces;

public interface DialogBackListener {
    void onBack();
}
