package com.alvalin.blecore.scan;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.model.BluetoothLeDeviceStore;

/**
 * Stand-in for the BLE library's scan that keeps the devices found: each is handed to the callback
 * as it comes, and the whole store when the scan times out.
 */
public class ScanRssiFilterDevice extends ScanBase {
    private final BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();

    public ScanRssiFilterDevice(IScanCallback scanCallback) {
        super(scanCallback);
    }

    @Override
    protected void onDeviceFound(BluetoothLeDevice device) {
        store.addDevice(device);
        scanCallback.onDeviceFound(device);
    }

    @Override
    public void onScanTimeout() {
        scanCallback.onScanFinish(store);
        scanCallback.onScanTimeout();
    }
}
