/*
 * Customizes the shared pairing screen for a band: each override first lets the base class lay out
 * the state, then swaps in band-specific strings, image and visibility. Once the profile is ready
 * it launches the device manager home screen in a new task and closes the pairing activity, and
 * FAQ taps open a guide screen by intent action.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.alvalin.tws.phoneside.plugin.band2.pair.R;

public class BandPairFragment extends BasePairFragment {

    @Override
    public void showOtherBinder(String name) {
        super.showOtherBinder(name);
        // Runs after the base setup, so the space ends up hidden in this state.
        pairSpace.setVisibility(View.GONE);
    }

    @Override
    public void showPairingTip() {
        super.showPairingTip();
        message2Text.setText(R.string.pair_pairing_tip);
    }

    @Override
    public void showOtherBinderBottomTip(String name) {
        super.showOtherBinderBottomTip(name);
        bindOthersTitleText
                .setText(String.format(getString(R.string.pair_notify_binder_others_band_msg0),
                        name));
        pairOthersMessage0Text.setText(getString(R.string.pair_notify_binder_others_band_msg1));
        // The bottom tip shows only the title and the first message, centered; the other messages
        // and the second wait line are hidden.
        pairSpace.setVisibility(View.VISIBLE);
        pairOthersMessage0Text.setGravity(Gravity.CENTER_HORIZONTAL);
        pairOthersMessage1Text.setVisibility(View.GONE);
        pairOthersMessage2Text.setVisibility(View.GONE);
        waitText2.setVisibility(View.GONE);
        pairOthersMessage3Text.setVisibility(View.GONE);
    }

    @Override
    public void showNoDeviceTip() {
        super.showNoDeviceTip();
        message1Text.setText(R.string.pair_nothing_device);
    }

    @Override
    protected void openFaq() {
        try {
            String action = "com.alvalin.devicemanager.common.guide.faq";
            Intent intent = new Intent(action);
            // If no activity handles the action, the exception is caught and logged, so the tap
            // simply does nothing visible.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onProfileReady() {
        super.onProfileReady();
        Intent intent = new Intent();
        intent.setAction("com.tencent.tws.gdevicemanager.action.common.HOME");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showanimation", true);
        try {
            startActivity(intent);
            // Finishing comes only after a successful start, so if no home activity resolves, the
            // pairing screen stays open and the failure is just logged.
            finishActivity();
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showWaitingState() {
        super.showWaitingState();
        waitImage.setImageResource(R.drawable.ic_band_pair);
        waitText1.setText(R.string.pair_wait_lanjing_tip1);
        waitText2.setText(R.string.pair_wait_lanjing_txt);
        pairHelpText.setText(R.string.pair_ing_no);
    }
}
