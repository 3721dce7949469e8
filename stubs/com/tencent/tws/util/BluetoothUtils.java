package com.tencent.tws.util;

import android.bluetooth.BluetoothAdapter;

/**
 * Stand-in for the host's Bluetooth helpers, on the platform's default adapter.
 */
public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    public static boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
