/*
 * Robolectric tests that build the ready screen, click through to the pairing screen it starts,
 * and check what the pairing screen shows; start() is the shared path, and the two tests differ
 * only in whether the device is changed first and which tip they expect on the second line.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.band2.pair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-in as its host does: the host opens the ready screen, and its start button opens
 * the pairing screen, which scans for the chosen device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Clicking tv_change_device before tv_start_pair switches the device kind. The pairing
     * activity is built from the intent the ready screen actually started, so it gets that
     * intent's extras. The method fails at once if the first line does not show the scanning text.
     */
    private Activity start(boolean watch) {
        PairReadyActivity ready = Robolectric.setupActivity(PairReadyActivity.class);
        if (watch) {
            ready.findViewById(R.id.tv_change_device).performClick();
        }
        ready.findViewById(R.id.tv_start_pair).performClick();
        PairActivity pair = Robolectric.buildActivity(PairActivity.class,
                shadowOf(ready).getNextStartedActivity()).setup().get();
        TextView message1 = (TextView) pair.findViewById(R.id.message1TextView);
        TextView message2 = (TextView) pair.findViewById(R.id.message2TextView);
        System.out.println("Pairing screen: " + message1.getText() + " " + message2.getText());
        assertEquals(pair.getString(R.string.pair_scaning), message1.getText().toString());
        return pair;
    }

    @Test
    public void readyScreenOpensBandPairing() {
        Activity pair = start(false);
        // With no device change, the second line must show the pair_pairing_tip string.
        assertEquals(pair.getString(R.string.pair_pairing_tip),
                ((TextView) pair.findViewById(R.id.message2TextView)).getText().toString());
    }

    @Test
    public void readyScreenOpensWatchPairing() {
        Activity pair = start(true);
        // After tv_change_device, the second line must show pair_pairing_bohai_tip instead.
        assertEquals(pair.getString(R.string.pair_pairing_bohai_tip),
                ((TextView) pair.findViewById(R.id.message2TextView)).getText().toString());
    }
}
