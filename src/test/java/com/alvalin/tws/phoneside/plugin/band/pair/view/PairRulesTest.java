/*
 * Edge-case tests for the pairing screen: filtering and de-duplication of scan results, a device
 * found late, a second selection while a check is pending, and a saved address that overrides the
 * found one. They also cover timeouts after success, broadcasts while stopped, and work still
 * queued after the screen is destroyed.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.tws.phoneside.plugin.band.pair.util.BandNameHelper;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;
import com.tencent.tws.devicemanager.pair.PairManager;
import com.tencent.tws.phoneside.controller.PaceDeviceManager;
import com.tencent.tws.pipe.ios.BleInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PairRulesTest extends PairTestBase {

    @Test
    public void duplicateUnnamedAndForeignDevicesAreNotCollected() {
        open(false);
        advance(1000);
        // The repeat, the nameless device and the unprefixed name are all dropped. One candidate
        // is left, and it is connected directly without opening the list.
        BluetoothDevice band = found(BAND, "Band 4455");
        found(BAND, "Band 4455");
        found(OTHER, null);
        found("00:11:22:33:44:77", "Phone");
        advance(5000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, gatts(band));
    }

    @Test
    public void deviceFoundAfterTheFirstFiveSecondsIsCheckedAtOnce() {
        open(false);
        // Once the 5 s window has passed, a new find is checked on the next looper turn. The later
        // 15 s scan timeout then leaves the pairing tip in place.
        advance(6000);
        assertEquals(1, scans().size());
        BluetoothDevice band = found(BAND, "Band 4455");
        advance(0);
        assertTrue(scans().isEmpty());
        assertEquals(1, gatts(band));
        advance(15000);
        assertText(R.id.message1TextView, R.string.watch_pair_result_tips);
    }

    @Test
    public void secondCheckWhileOneIsPendingIsIgnored() {
        open(false);
        BluetoothDevice first = adapter.getRemoteDevice(BAND);
        BluetoothDevice second = adapter.getRemoteDevice(OTHER);
        // Both selections arrive before the looper runs, and only the first is connected. Once
        // that check has run, selecting the second device again is accepted.
        presenter.onDeviceSelected(new BluetoothLeDevice(first));
        presenter.onDeviceSelected(new BluetoothLeDevice(second));
        advance(0);
        assertEquals(1, gatts(first));
        assertEquals(0, gatts(second));
        presenter.onDeviceSelected(new BluetoothLeDevice(second));
        advance(0);
        assertEquals(1, gatts(second));
    }

    @Test
    public void savedMacOverridesTheFoundDevice() {
        String saved = "aa:bb:cc:dd:ee:ff";
        // An address stored as mac_addr in mac_sp replaces the found device. The connection goes
        // to the upper-cased saved address, and the server name becomes its display name.
        RuntimeEnvironment.getApplication().getSharedPreferences("mac_sp", 0).edit().putString("mac_addr", saved).commit();
        BluetoothDevice band = connecting(false);
        assertEquals(0, gatts(band));
        assertEquals(1, gatts(adapter.getRemoteDevice(saved.toUpperCase())));
        assertEquals(BandNameHelper.getDeviceName(saved.toUpperCase()),
                BleInfoManager.getInstance().getServerName());
    }

    @Test
    public void pairingTimeoutAfterSuccessIsIgnored() {
        connecting(false);
        deviceAnswers(4);
        // A 90 s wait after state 4 leaves the success text in place.
        advance(90000);
        assertText(R.id.message1TextView, R.string.pair_success);
    }

    @Test
    public void bluetoothTurningOnWhileStoppedDoesNotScan() {
        shadowOf(adapter).setEnabled(false);
        open(false);
        // The screen is stopped before Bluetooth turns on, so the broadcast starts no scan and the
        // hint stays visible; its cancel still returns to the ready screen.
        controller.pause().stop();
        shadowOf(adapter).setEnabled(true);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        advance(2000);
        assertTrue(scans().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openBluetoothView).getVisibility());
        click(R.id.tv_cancel);
        assertEquals(PairReadyActivity.class.getName(), started());
    }

    @Test
    public void savedMacIsReadUnderCurrentTargetSdk() {
        // Raising the target SDK must not affect the saved-address lookup. With no address stored,
        // the found band is connected as usual.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 35;
        assertEquals(1, gatts(connecting(false)));
    }

    @Test
    public void closingWithinASecondOfSuccessDoesNotMoveOn() {
        connecting(false);
        deviceAnswers(4);
        // Destroying the screen within the 1 s after success cancels the move to the next screen.
        controller.pause().stop().destroy();
        advance(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void answersAfterTheScreenIsClosedAreDropped() {
        open(false);
        // First round: a selection is posted and the screen is destroyed before the looper runs.
        // Second round: one main-looper task runs after state 4, then the screen is destroyed, and
        // the band must still be the default device afterwards.
        presenter.onDeviceSelected(new BluetoothLeDevice(adapter.getRemoteDevice(BAND)));
        controller.pause().stop().destroy();
        advance(0);

        BluetoothDevice band = connecting(false);
        PaceDeviceManager.getInstance().onPairState(4);
        shadowOf(Looper.getMainLooper()).runOneTask();
        controller.pause().stop().destroy();
        advance(0);
        assertEquals(band, PairManager.getInstance().getDefaultDevice());
    }
}
