package com.alvalin.blecore.scan;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.model.BluetoothLeDeviceStore;

/**
 * Stand-in for the BLE library's scan listener.
 */
public interface IScanCallback {
    void onDeviceFound(BluetoothLeDevice device);

    void onScanFinish(BluetoothLeDeviceStore deviceStore);

    void onScanTimeout();
}
