/*
 * Tests of the smaller screens on their own: the unpair guide, the ready screen, the device list,
 * the notification prompt and the help page. Each test points the inherited activity field at the
 * screen under test, so that click, assertText and started from PairTestBase act on it.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.tws.phoneside.plugin.band.unpair.UnpairGuideActivity;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;
import com.tencent.tws.devicemanager.pair.PairManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class ScreensTest extends PairTestBase {

    /**
     * Builds the guide with the owner name, phone and device extras it reads, and makes it the
     * target of the shared helpers.
     */
    private UnpairGuideActivity unpairGuide() {
        Intent intent = new Intent().putExtra("EXTRA_USER_NAME", "Ann")
                .putExtra("EXTRA_USER_PHONE", "555")
                .putExtra("EXTRA_USER_DEVICE", new BluetoothLeDevice(adapter.getRemoteDevice(BAND)));
        UnpairGuideActivity guide = Robolectric.buildActivity(UnpairGuideActivity.class, intent)
                .setup().get();
        activity = guide;
        return guide;
    }

    @Test
    public void unpairGuideShowsTipAndCancelCloses() {
        UnpairGuideActivity guide = unpairGuide();
        assertEquals(guide.getString(R.string.unpair_device), guide.getActionBar().getTitle());
        // The middle tip is formatted with the name first, then the phone.
        assertText(R.id.tv_middle_tip, R.string.send_sms_tip, "Ann", "555");
        Button cancel = (Button) guide.getTwsActionBar().getCloseView(false);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(guide.getString(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void unpairGuideHandsDeviceBackOnlyAfterVerification() {
        UnpairGuideActivity guide = unpairGuide();
        click(R.id.tv_continue);
        Intent sms = shadowOf(guide).getNextStartedActivity();
        assertEquals(PairManager.ACTION_SMS_VERIFY, sms.getAction());
        assertEquals("555", sms.getStringExtra("phone"));
        // A cancelled verification keeps the guide open. Only an OK reply finishes it and hands
        // the device back under EXTRA_USER_DEVICE.
        shadowOf(guide).receiveResult(sms, Activity.RESULT_CANCELED, null);
        assertFalse(guide.isFinishing());

        shadowOf(guide).receiveResult(sms, Activity.RESULT_OK, null);
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        BluetoothLeDevice device = shadowOf(guide).getResultIntent().getParcelableExtra("EXTRA_USER_DEVICE");
        assertEquals(BAND, device.getAddress());
    }

    @Test
    public void readyScreenSwitchesDeviceAndCancels() {
        activity = Robolectric.setupActivity(PairReadyActivity.class);
        ImageView icon = (ImageView) activity.findViewById(R.id.iv_device_icon);
        // The band icon shows first and the switch moves to the watch icon. The old component name
        // resolves through an alias to PairReadyActivity.
        assertEquals(R.drawable.pic_list_s9, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.tv_change_device);
        assertEquals(R.drawable.pic_list_bohai, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.cancelTextView);
        assertTrue(activity.isFinishing());
        Intent alias = new Intent().setComponent(new ComponentName(activity,
                "com.alvalin.tws.phoneside.plugin.activity.ReadyPairActivity"));
        assertEquals(PairReadyActivity.class.getName(),
                activity.getPackageManager().resolveActivity(alias, 0).activityInfo.targetActivity);
    }

    @Test
    public void deviceListShowsEachBindableDeviceOnceAndReturnsTheTappedOne() {
        activity = Robolectric.setupActivity(DeviceListActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshProgressBar).getVisibility());
        // Four results: a band, a watch reported twice and an unprefixed phone, leaving two rows
        // in the order they were found.
        found(BAND, "Band 4455");
        BluetoothDevice watch = found(OTHER, "Watch 4466");
        found(OTHER, "Watch 4466");
        found("00:11:22:33:44:77", "Phone");
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Watch 4466", list.getAdapter().getItem(1));

        // Tapping row 1 stops the scan and returns that row's device under the list's extra key.
        shadowOf(list).performItemClick(1);
        assertTrue(scans().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BluetoothLeDevice picked = shadowOf(activity).getResultIntent()
                .getParcelableExtra("BAND_LIST_ACTIVITY_RESULTE_DEVICE");
        assertEquals(watch, picked.getDevice());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceListScanThatFindsNothingReturns112() {
        activity = Robolectric.setupActivity(DeviceListActivity.class);
        // 15 s without results reaches the scan timeout, which sets code 112 and finishes the
        // list.
        advance(15000);
        assertEquals(112, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationScreenOpensListenerSettings() {
        activity = Robolectric.setupActivity(NotificationActivity.class);
        assertText(R.id.notificationTextView, R.string.open_notification_tips);
        click(R.id.notificationTextView);
        // The settings intent is implicit, so started returns its action.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started());
    }

    @Test
    public void faqShowsPairingHelp() {
        activity = Robolectric.setupActivity(NewFAQActivity.class);
        View content = activity.findViewById(android.R.id.content);
        ArrayList<View> title = new ArrayList<>();
        // The layout must contain exactly one view showing the help title.
        content.findViewsWithText(title, activity.getString(R.string.pair_watch_help_title),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }
}
