package com.alvalin.future;

/**
 * Stand-in for the BLE library's result of a write. The stand-in writes always finish, so only
 * the success callbacks run.
 */
public class Promise<T> {
    private final T value;

    public Promise(T value) {
        this.value = value;
    }

    public Promise<T> success(SuccessCallback<T> callback) {
        callback.onSuccess(value);
        return this;
    }

    public Promise<T> fail(FailCallback callback) {
        return this;
    }
}
