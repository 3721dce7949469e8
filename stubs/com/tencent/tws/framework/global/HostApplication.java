package com.tencent.tws.framework.global;

import android.app.Application;

/**
 * Stand-in for the host app's Application, which sets GlobalObj.g_appContext at start.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalObj.g_appContext = this;
    }
}
