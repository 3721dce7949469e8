package com.alvalin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.scan.ScanBase;
import com.tencent.tws.framework.global.GlobalObj;

/**
 * Stand-in for the BLE library, on the platform's Bluetooth LE classes: scans through the default
 * adapter's BluetoothLeScanner and stops each scan after the configured time, and connects GATT to
 * the device set.
 */
public class SmartBle {
    private static final Config CONFIG = new Config();
    private static SmartBle instance;

    private final Object app = GlobalObj.g_appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeDevice device;
    private BluetoothGatt gatt;

    public static class Config {
        private int connectRetryCount;
        private int scanTimeout = 10000;

        public Config setConnectRetryCount(int count) {
            connectRetryCount = count;
            return this;
        }

        public Config setScanTimeout(int timeoutMs) {
            scanTimeout = timeoutMs;
            return this;
        }
    }

    public static Config config() {
        return CONFIG;
    }

    public static synchronized SmartBle getInstance() {
        if (instance == null || instance.app != GlobalObj.g_appContext) {
            instance = new SmartBle();
        }
        return instance;
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    public void startScan(final ScanBase scan) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return;
        }
        handler.removeCallbacksAndMessages(scan);
        scanner.startScan(scan);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                stopScan(scan);
                scan.onScanTimeout();
            }
        }, scan, SystemClock.uptimeMillis() + CONFIG.scanTimeout);
    }

    public void stopScan(ScanBase scan) {
        handler.removeCallbacksAndMessages(scan);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scan);
        }
    }

    public void setBluetoothLeDevice(BluetoothLeDevice device) {
        this.device = device;
    }

    /** Connects to the device set, trying again up to the configured count when a try fails. */
    public void connect() {
        close();
        if (device != null) {
            gatt = device.getDevice().connectGatt(GlobalObj.g_appContext, false,
                    new BluetoothGattCallback() {
                        private int retries;

                        @Override
                        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                            if (state == BluetoothProfile.STATE_DISCONNECTED
                                    && status != BluetoothGatt.GATT_SUCCESS
                                    && retries++ < CONFIG.connectRetryCount) {
                                g.connect();
                            }
                        }
                    });
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
