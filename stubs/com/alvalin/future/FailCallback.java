package com.alvalin.future;

/**
 * Stand-in for the BLE library's failure callback.
 */
public interface FailCallback {
    void onFail(Throwable cause);
}
