package com.tencent.tws.pipe.ios;

import com.tencent.tws.framework.global.GlobalObj;

/**
 * Stand-in for the host's BLE link info: the name of the device being paired.
 */
public class BleInfoManager {
    private static BleInfoManager instance;

    private final Object app = GlobalObj.g_appContext;
    private String serverName;

    public static synchronized BleInfoManager getInstance() {
        if (instance == null || instance.app != GlobalObj.g_appContext) {
            instance = new BleInfoManager();
        }
        return instance;
    }

    public void setServerName(String name) {
        serverName = name;
    }

    public String getServerName() {
        return serverName;
    }
}
