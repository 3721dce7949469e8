/*
 * End-to-end tests of the pairing screen's main journeys: one or several scan results, an empty
 * scan, Bluetooth off, a device owned by someone else, a failed check or bind, each device pair
 * state, and what opens after success. Every test moves the main-looper clock explicitly through
 * PairTestBase. The asserted timings therefore pin down the screen's delays: 1 s before scanning,
 * a 5 s collection window, a 15 s scan timeout and a 90 s limit for the device's answer.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.tws.phoneside.plugin.band.pair.util.BandNameHelper;
import com.alvalin.tws.phoneside.plugin.band.unpair.UnpairGuideActivity;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;
import com.tencent.tws.devicemanager.pair.PairManager;
import com.tencent.tws.phoneside.controller.PaceDeviceManager;
import com.tencent.tws.util.UserInfoUtils;
import com.tencent.tws.util.WriteDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import TRom.paceprofile.UserProfile;

public class PairJobsTest extends PairTestBase {

    /**
     * Registers an owner for the band's address, so the trust check reports the band as bound to
     * another user. A non-empty phone leads to the unpair-by-SMS route; an empty one leads to the
     * full-page account switch.
     */
    private UserProfile owner(String phone) {
        UserProfile owner = new UserProfile();
        owner.nick_name = "Ann";
        owner.phone_num = phone;
        PairManager.getInstance().setOwner(BAND, owner);
        return owner;
    }

    /**
     * Takes the next activity started for a result and fails unless its request code matches, so
     * each call consumes one start.
     */
    private IntentForResult startedForResult(int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void oneDeviceIsCheckedConnectedBoundAndMovesOn() {
        open(false);
        // No scan runs at creation; one appears only once 1000 ms have passed.
        assertTrue(scans().isEmpty());
        advance(1000);
        assertEquals(1, scans().size());
        BluetoothDevice band = found(BAND, "Band 4455");
        // The collection window closes 5 s after the scan starts: the scan stops and exactly one
        // GATT connection opens to the single found device, with the pairing tip shown.
        advance(5000);
        assertTrue(scans().isEmpty());
        assertEquals(1, gatts(band));
        assertText(R.id.message1TextView, R.string.watch_pair_result_tips);

        // After state 4 the screen shows the success text, and the band becomes the default and
        // paired device. The off-wrist detection switch is also written as false.
        deviceAnswers(4);
        assertText(R.id.message1TextView, R.string.pair_success);
        assertEquals(band, PairManager.getInstance().getDefaultDevice());
        assertEquals(BAND, PaceDeviceManager.getInstance().getPairMac());
        assertTrue(PaceDeviceManager.getInstance().hasPair());
        assertEquals(false, WriteDataUtils.getInstance()
                .getSwitch(IPaceProtocal.SwtichType.SWITCH_OFF_WRIST_DETECT));
        // One second after success the notification screen opens and this one finishes.
        advance(1000);
        assertEquals(NotificationActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalDevicesOpenTheListAndThePickedOneIsPaired() {
        open(false);
        advance(1000);
        found(BAND, "Band 4455");
        BluetoothDevice watch = found(OTHER, "Watch 4466");
        // With two candidates when the window closes, nothing is connected; the device list is
        // started with request code 9527 instead.
        advance(5000);
        assertTrue(scans().isEmpty());
        IntentForResult list = startedForResult(9527);
        assertEquals(DeviceListActivity.class.getName(), list.intent.getComponent().getClassName());

        // The list's reply uses the extra key DeviceListActivity writes, and the chosen device is
        // connected on the next looper turn.
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, new Intent()
                .putExtra("BAND_LIST_ACTIVITY_RESULTE_DEVICE", new BluetoothLeDevice(watch)));
        advance(0);
        assertEquals(1, gatts(watch));
    }

    @Test
    public void listTimeoutShowsNoDeviceTip() {
        open(false);
        advance(1000);
        found(BAND, "Band 4455");
        found(OTHER, "Watch 4466");
        advance(5000);
        // Code 112 is what DeviceListActivity returns when its scan times out empty; the screen
        // answers it with the no-device tip.
        shadowOf(activity).receiveResult(startedForResult(9527).intent, 112, null);
        assertText(R.id.message1TextView, R.string.pair_nothing_device);
    }

    @Test
    public void noDeviceShowsTipAndRetryScansAgain() {
        open(false);
        // 16 s in all: 1 s before the scan starts plus a 15 s scan with no results. After that the
        // scan is gone and the no-device tip shows.
        advance(1000 + 15000);
        assertTrue(scans().isEmpty());
        assertText(R.id.message1TextView, R.string.pair_nothing_device);
        // Retry shows the scanning text, and a scan is running again 1 s later.
        click(R.id.retryTextView);
        advance(1000);
        assertText(R.id.message1TextView, R.string.pair_scaning);
        assertEquals(1, scans().size());
    }

    @Test
    public void bluetoothOffShowsHintAndTurningItOnScans() {
        // The adapter starts disabled, so the open-Bluetooth hint shows instead of a scan.
        shadowOf(adapter).setEnabled(false);
        open(false);
        View hint = activity.findViewById(R.id.openBluetoothView);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(R.id.tv_open_bluetooth);
        assertTrue(adapter.isEnabled());
        // Enabling the adapter alone starts nothing. Scanning waits for the STATE_ON broadcast,
        // which hides the hint and starts the usual 1 s delay.
        advance(1000);
        assertTrue(scans().isEmpty());

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        advance(0);
        assertEquals(View.GONE, hint.getVisibility());
        advance(1000);
        assertEquals(1, scans().size());
    }

    @Test
    public void ownerWithPhoneIsUnpairedBySmsAndTheDeviceIsPaired() {
        owner("555");
        // The band is owned by another user who has a phone, so no connection is opened and the
        // owner's nickname fills the message.
        BluetoothDevice band = connecting(false);
        assertEquals(0, gatts(band));
        assertText(R.id.pair_others_message1TextView, R.string.pair_notify_binder_others_band_msg0, "Ann");
        click(R.id.pairHelpTextView);
        // The help link starts the unpair guide with request code 123 and passes the owner's
        // phone.
        IntentForResult guideRequest = startedForResult(123);
        assertEquals("555", guideRequest.intent.getStringExtra("EXTRA_USER_PHONE"));

        // The guide runs as a real activity: continue starts SMS verification for the band's
        // address, and an OK reply finishes it with a result intent.
        UnpairGuideActivity guide = Robolectric.buildActivity(UnpairGuideActivity.class,
                guideRequest.intent).setup().get();
        guide.findViewById(R.id.tv_continue).performClick();
        Intent sms = shadowOf(guide).getNextStartedActivity();
        assertEquals(BAND, sms.getStringExtra("mac"));
        PairManager.getInstance().onSmsVerified();
        shadowOf(guide).receiveResult(sms, Activity.RESULT_OK, null);
        assertTrue(guide.isFinishing());

        // Feeding the guide's result back makes the screen connect to the band.
        shadowOf(activity).receiveResult(guideRequest.intent, Activity.RESULT_OK,
                shadowOf(guide).getResultIntent());
        advance(0);
        assertEquals(1, gatts(band));
    }

    @Test
    public void ownerWithoutPhoneShowsFullPageThatSwitchesAccount() {
        owner("");
        connecting(false);
        // Without a phone, the retry button is relabelled. It sends an account-switch intent whose
        // component resolves through an alias to PairReadyActivity, and it finishes this screen.
        assertText(R.id.retryTextView, R.string.pair_notify_binder_ohers_bottom_button_text);
        click(R.id.retryTextView);
        Intent ready = shadowOf(activity).getNextStartedActivity();
        assertEquals("INTENT_TYPE_SWITCH_ACCOUNT", ready.getStringExtra("INTENT_TYPE"));
        assertEquals(PairReadyActivity.class.getName(),
                activity.getPackageManager().resolveActivity(ready, 0).activityInfo.targetActivity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCheckShowsRetryScreen() {
        // Trust result 1 fails the check before any connection. Retry rescans, and help opens the
        // shared FAQ action rather than NewFAQActivity.
        PairManager.getInstance().playTrustResult(1);
        BluetoothDevice band = connecting(false);
        assertEquals(0, gatts(band));
        assertText(R.id.message1TextView, R.string.pair_fail);
        click(R.id.retryTextView);
        advance(1000);
        assertEquals(1, scans().size());
        click(R.id.pairHelpTextView);
        assertEquals("com.alvalin.devicemanager.common.guide.faq", started());
    }

    @Test
    public void failedBindShowsRetryScreen() {
        // Watch flow with an owner registered only after connecting: state 4 still ends in the
        // failure text and a closed connection, and help opens NewFAQActivity.
        BluetoothDevice band = connecting(true);
        owner("555");
        deviceAnswers(4);
        assertText(R.id.message1TextView, R.string.pair_fail);
        assertTrue(closed(band));
        click(R.id.pairHelpTextView);
        assertEquals(NewFAQActivity.class.getName(), started());
    }

    @Test
    public void pendingCloudAnswerTakesPostPairPathAtOnce() {
        // Trust result 3 skips connecting entirely and goes straight to the notification screen.
        PairManager.getInstance().playTrustResult(3);
        BluetoothDevice band = connecting(false);
        assertEquals(0, gatts(band));
        assertEquals(NotificationActivity.class.getName(), started());
    }

    @Test
    public void waitingStateShowsBandConfirmation() {
        connecting(false);
        // In the band flow, state 2 shows the confirmation layout with its two texts.
        deviceAnswers(2);
        assertText(R.id.pair_wait_t1, R.string.pair_wait_lanjing_tip1);
        assertText(R.id.pair_wait_t2, R.string.pair_wait_lanjing_txt);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pair_wait_layout).getVisibility());
    }

    @Test
    public void waitingStateKeepsWatchPairingScreen() {
        connecting(true);
        // In the watch flow the same state keeps the pairing tip and leaves the wait layout
        // invisible rather than gone.
        deviceAnswers(2);
        assertText(R.id.message1TextView, R.string.watch_pair_result_tips);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pair_wait_layout).getVisibility());
    }

    @Test
    public void waitTimeoutShowsVerifyTimeoutWhoseRetryOpensTheList() {
        BluetoothDevice band = connecting(false);
        // State 3 closes the connection and shows the verify-timeout text. In the band flow, retry
        // then opens the device list with request 9527 instead of rescanning.
        deviceAnswers(3);
        assertText(R.id.message1TextView, R.string.pair_device_verify_timeout);
        assertTrue(closed(band));
        click(R.id.retryTextView);
        startedForResult(9527);
    }

    @Test
    public void watchWaitTimeoutRetryScansAgain() {
        connecting(true);
        // The watch flow shows its own timeout text, and its retry rescans after 1 s.
        deviceAnswers(3);
        assertText(R.id.message1TextView, R.string.pair_device_verify_timeout_bohai);
        click(R.id.retryTextView);
        advance(1000);
        assertEquals(1, scans().size());
    }

    @Test
    public void rejectionShowsDialogWhoseOkReturnsToReadyScreen() {
        connecting(false);
        // State 6 raises a dialog whose title embeds the display name built from the band's
        // address; its positive button returns to the ready screen.
        deviceAnswers(6);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.reject_device_tip, BandNameHelper.getDeviceName(BAND)),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        assertEquals(PairReadyActivity.class.getName(), started());
    }

    @Test
    public void accountMismatchAndFailureScreens() {
        connecting(false);
        // State 7 shows the account-mismatch title. After retry and a new 1 s plus 5 s scan cycle,
        // state 1 shows the network-error title.
        deviceAnswers(7);
        assertText(R.id.pair_wait_t1, R.string.pair_account_not_match_bohai_title);
        click(R.id.retryTextView);
        advance(1000);
        found(BAND, "Band 4455");
        advance(5000);
        deviceAnswers(1);
        assertText(R.id.message1TextView, R.string.pair_notify_net_error_title);
    }

    @Test
    public void noConnectedAnswerIn90SecondsFails() {
        BluetoothDevice band = connecting(false);
        // If the device gives no answer, 90 s after connecting the network-error text shows and
        // the connection is closed.
        advance(90000);
        assertText(R.id.message1TextView, R.string.pair_notify_net_error_title);
        assertTrue(closed(band));
    }

    @Test
    public void watchAsksForNotificationAccessThenProfile() {
        connecting(true);
        // Watch success without notification access: after 1 s the listener settings open for
        // request 12. Even a cancelled reply moves on to the profile screen with request 2.
        deviceAnswers(4);
        advance(1000);
        IntentForResult guide = startedForResult(12);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, guide.intent.getAction());
        shadowOf(activity).receiveResult(guide.intent, Activity.RESULT_CANCELED, null);
        IntentForResult profile = startedForResult(2);
        // User data is written only once the profile screen returns OK; then home opens and the
        // screen finishes.
        assertNull(WriteDataUtils.getInstance().getWrittenUserData());

        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertEquals(UserInfoUtils.getUserProfile(activity), WriteDataUtils.getInstance().getWrittenUserData());
        assertEquals("com.tencent.tws.gdevicemanager.action.common.HOME", started());
        assertTrue(activity.isFinishing());
    }

    /**
     * This package is already registered as a notification listener, and the stored profile's
     * height is 91. In either flow, success then writes the profile and opens home as the very
     * next screen, skipping the settings and profile screens.
     */
    private void tallProfileWithAccessWritesUserDataAndGoesHome(boolean watch) {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.Listener");
        UserInfoUtils.getUserProfile(app).height = 91;
        connecting(watch);
        deviceAnswers(4);
        advance(1000);
        assertEquals(UserInfoUtils.getUserProfile(app), WriteDataUtils.getInstance().getWrittenUserData());
        assertEquals("com.tencent.tws.gdevicemanager.action.common.HOME", started());
    }

    @Test
    public void tallBandOwnerGoesHome() {
        tallProfileWithAccessWritesUserDataAndGoesHome(false);
    }

    @Test
    public void tallWatchOwnerGoesHome() {
        tallProfileWithAccessWritesUserDataAndGoesHome(true);
    }

    @Test
    public void cancelWhileScanningStopsScanAndReturnsToReadyScreen() {
        open(false);
        advance(1000);
        // Cancel stops the running scan, opens the ready screen and finishes.
        click(R.id.cancelTextView);
        assertTrue(scans().isEmpty());
        assertEquals(PairReadyActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelWhileWaitingClosesConnection() {
        BluetoothDevice band = connecting(false);
        deviceAnswers(2);
        // Cancelling in the wait state also closes the open GATT connection.
        click(R.id.cancelTextView);
        assertTrue(closed(band));
        assertEquals(PairReadyActivity.class.getName(), started());
    }

    @Test
    public void stopConnectOpensListAndCancelsPairing() {
        BluetoothDevice band = connecting(false);
        deviceAnswers(2);
        // In the wait state the help link opens the device list and closes the connection. A later
        // state 4 is then ignored, so nothing is recorded as paired.
        click(R.id.pairHelpTextView);
        startedForResult(9527);
        assertTrue(closed(band));
        deviceAnswers(4);
        assertFalse(PaceDeviceManager.getInstance().hasPair());
    }
}
