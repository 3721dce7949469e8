/*
 * Shared harness that opens PairActivity through an activity controller and takes the presenter
 * from its hosted fragment. Its helpers advance the paused main looper, inject scan results into
 * every live LE scan callback and feed pair states to the device manager. Others inspect GATT
 * connections, screen text and started intents. setUp enables the shadow adapter before each test,
 * and every open() replaces controller, activity and presenter.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.band.pair.presenter.PairPresenter;
import com.tencent.tws.phoneside.controller.PaceDeviceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

/**
 * Drives the pairing screen as its user and plays the radio, the cloud and the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PairTestBase {
    /**
     * BAND is the device every connecting() run finds and the address the owner and saved-address
     * tests use; OTHER serves as a second candidate.
     */
    protected static final String BAND = "00:11:22:33:44:55";
    protected static final String OTHER = "00:11:22:33:44:66";

    protected BluetoothAdapter adapter;
    protected ActivityController<PairActivity> controller;
    protected Activity activity;
    protected PairPresenter presenter;

    /** Animations end at once, so that only the test moves the clock, and their assets load at once. */
    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    protected void open(boolean watch) {
        controller = Robolectric.buildActivity(PairActivity.class,
                new Intent().putExtra(PairActivity.EXTRA_WATCH, watch)).setup();
        activity = controller.get();
        // The cast only works if the hosted fragment is a BasePairFragment whose presenter is a
        // PairPresenter, which holds for both flows.
        presenter = (PairPresenter) ((BasePairFragment) activity.getFragmentManager()
                .findFragmentById(com.alvalin.tws.phoneside.plugin.band2.pair.R.id.fragmentContent))
                .presenter;
    }

    protected void advance(long ms) {
        // Runs every main-looper task due within the given time, so advance(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Set<ScanCallback> scans() {
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The radio finds a device in each scan running. */
    protected BluetoothDevice found(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The callbacks are copied first because one may stop its scan during the loop, which
        // would change the live set.
        for (ScanCallback scan : new ArrayList<>(scans())) {
            // Each result carries a fixed signal of -60 and no scan record.
            scan.onScanResult(1, new ScanResult(device, null, -60, 0));
        }
        return device;
    }

    /** The band alone is found; the check and the connection follow 5 s after the scan starts. */
    protected BluetoothDevice connecting(boolean watch) {
        open(watch);
        advance(1000);
        BluetoothDevice band = found(BAND, "Band 4455");
        advance(5000);
        return band;
    }

    protected void deviceAnswers(int state) {
        // The state enters through the device manager, and advance(0) lets the screen handle it.
        PaceDeviceManager.getInstance().onPairState(state);
        advance(0);
    }

    protected int gatts(BluetoothDevice device) {
        return shadowOf(device).getBluetoothGatts().size();
    }

    protected boolean closed(BluetoothDevice device) {
        // Looks only at the first GATT connection opened to the device.
        return shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected void assertText(int id, int stringId, Object... args) {
        assertEquals(activity.getString(stringId, args),
                ((TextView) activity.findViewById(id)).getText().toString());
    }

    protected String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their class name and implicit ones their action, so one helper
        // covers both kinds.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }
}
