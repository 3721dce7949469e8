package com.alvalin.future;

/**
 * Stand-in for the BLE library's success callback.
 */
public interface SuccessCallback<T> {
    void onSuccess(T result);
}
