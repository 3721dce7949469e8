package com.alvalin.blecore.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.alvalin.blecore.model.BluetoothLeDevice;

/**
 * Stand-in for the BLE library's scan: the platform's scan callback, handing each result on as a
 * BluetoothLeDevice.
 */
public abstract class ScanBase extends ScanCallback {
    protected final IScanCallback scanCallback;

    protected ScanBase(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        onDeviceFound(new BluetoothLeDevice(result.getDevice()));
    }

    protected abstract void onDeviceFound(BluetoothLeDevice device);

    /** The scan ran for its whole time and was stopped. */
    public abstract void onScanTimeout();
}
