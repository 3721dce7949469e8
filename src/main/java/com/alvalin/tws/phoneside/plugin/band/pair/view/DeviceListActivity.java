/*
 * Runs one filtered BLE scan for as long as the screen lives and collects found devices whose
 * names pass the bindable check. Their names are mirrored into the list adapter at the same
 * positions, so a tap can be mapped back to a device. A tap stops the scan and returns the chosen
 * device as a result extra. A timeout with nothing listed returns code 112, and destroying the
 * screen stops the scan in every case.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvalin.SmartBle;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.model.BluetoothLeDeviceStore;
import com.alvalin.blecore.scan.IScanCallback;
import com.alvalin.blecore.scan.ScanBase;
import com.alvalin.blecore.scan.ScanRssiFilterDevice;
import com.alvalin.tws.phoneside.plugin.band.pair.util.BandNameHelper;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bindable devices a scan finds, each once, and returns the one tapped. A scan that
 * times out with nothing listed returns result code 112.
 */
public class DeviceListActivity extends Activity implements IScanCallback,
        AdapterView.OnItemClickListener {
    /**
     * Kept parallel to the adapter, so index i here is row i on screen; onItemClick relies on this
     * to turn a position into a device.
     */
    private final List<BluetoothLeDevice> devices = new ArrayList<>();
    /**
     * The same instance is passed to startScan and to both stopScan calls, so the scan that is
     * stopped is the one that was started.
     */
    private final ScanBase scanner = new ScanRssiFilterDevice(this);
    private ArrayAdapter<String> adapter;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_list);
        progressBar = findViewById(R.id.refreshProgressBar);
        adapter = new ArrayAdapter<>(this, R.layout.layout_watch_item, R.id.textView);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Started last because onDeviceFound writes into the adapter, which must exist by then.
        SmartBle.getInstance().startScan(scanner);
    }

    @Override
    public void onDeviceFound(BluetoothLeDevice device) {
        // Repeat reports are dropped through BluetoothLeDevice equality, so a device seen in
        // several results shows once, and a nameless device fails the name check.
        if (BandNameHelper.isBindableName(device.getName()) && !devices.contains(device)) {
            devices.add(device);
            adapter.add(device.getName());
        }
    }

    @Override
    public void onScanFinish(BluetoothLeDeviceStore deviceStore) {
    }

    @Override
    public void onScanTimeout() {
        progressBar.setVisibility(View.GONE);
        // If anything was found, the screen stays open after the timeout with only the spinner
        // hidden, waiting for a tap.
        if (devices.isEmpty()) {
            setResult(112);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The scan is stopped before returning so that no further results reach a finishing
        // screen.
        SmartBle.getInstance().stopScan(scanner);
        setResult(RESULT_OK, new Intent().putExtra("BAND_LIST_ACTIVITY_RESULTE_DEVICE",
                devices.get(position)));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers exits without a tap; after a tap it stops the same scanner a second time.
        SmartBle.getInstance().stopScan(scanner);
    }
}
