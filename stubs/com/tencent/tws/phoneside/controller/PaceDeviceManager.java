package com.tencent.tws.phoneside.controller;

import com.tencent.tws.framework.global.GlobalObj;

/**
 * Stand-in for the host's link to the watch: the device is not here, so its pair states are played
 * through onPairState (1 failed, 2 waiting for the user, 3 wait timed out, 4 connected, 5 failed,
 * 6 rejected, 7 account not matched), and the pairing is kept in memory.
 */
public class PaceDeviceManager {
    private static PaceDeviceManager instance;

    private final Object app = GlobalObj.g_appContext;
    private OnPairStateListener listener;
    private String pairMac;
    private boolean hasPair;

    public interface OnPairStateListener {
        void onStateChange(int type);
    }

    public static synchronized PaceDeviceManager getInstance() {
        if (instance == null || instance.app != GlobalObj.g_appContext) {
            instance = new PaceDeviceManager();
        }
        return instance;
    }

    /** The device link's own connection listener is the host's; there is none to register here. */
    public void registerConnectListener() {
    }

    public void setOnPairStateListener(OnPairStateListener listener) {
        this.listener = listener;
    }

    /** The device reports a pair state. */
    public void onPairState(int type) {
        if (listener != null) {
            listener.onStateChange(type);
        }
    }

    public void setPairMac(String mac) {
        pairMac = mac;
    }

    public String getPairMac() {
        return pairMac;
    }

    public void setHasPair(boolean hasPair) {
        this.hasPair = hasPair;
    }

    public boolean hasPair() {
        return hasPair;
    }
}
