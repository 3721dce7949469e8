package com.tencent.tws.util;

/**
 * Stand-in for the host's text helpers.
 */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
