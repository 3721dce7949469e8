package com.tencent.tws.framework.global;

import android.content.Context;

/**
 * Stand-in for the host's globals: the application context, set by the host's Application.
 */
public final class GlobalObj {
    public static Context g_appContext;

    private GlobalObj() {
    }
}
