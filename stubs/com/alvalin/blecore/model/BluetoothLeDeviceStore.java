package com.alvalin.blecore.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the BLE library's store of the devices a scan found, one entry an address.
 */
public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<String, BluetoothLeDevice>();

    public void addDevice(BluetoothLeDevice device) {
        devices.put(device.getAddress(), device);
    }
}
