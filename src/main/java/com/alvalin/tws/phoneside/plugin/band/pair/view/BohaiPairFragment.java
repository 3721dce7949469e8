/*
 * Customizes the shared pairing screen for the bohai device: overrides replace texts and
 * visibility after the base class runs, and the waiting state is left unchanged. After pairing,
 * proceedAfterPair checks listener access; if it is off, the permission guide opens, and its
 * result under code 12 leads back to checkProfile. checkProfile then either opens the profile
 * screen, whose result under code 13 runs the check again, or writes user data through the
 * presenter and goes to the home screen.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import TRom.paceprofile.UserProfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvalin.tws.phoneside.plugin.band.pair.presenter.PairPresenter;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.util.PermisionGuideManager;
import com.tencent.tws.util.PermissionUtils;
import com.tencent.tws.util.UserInfoUtils;

import qrom.component.log.QRomLog;

public class BohaiPairFragment extends BasePairFragment {

    @Override
    public void showOtherBinder(String name) {
        super.showOtherBinder(name);
        bindOthersTitleText
                .setText(String.format(getString(R.string.pair_notify_binder_others_bohai_msg0),
                        name));
        pairHelpText.setText(R.string.pair_others_bottom_watch_txt);
        pairOthersMessage0Text.setText(getString(R.string.pair_notify_binder_others_bohai_msg1));
        pairSpace.setVisibility(View.VISIBLE);
        pairOthersMessage0Text.setGravity(Gravity.CENTER_HORIZONTAL);
        pairOthersMessage0Text.setVisibility(View.GONE);
        pairOthersMessage1Text.setVisibility(View.VISIBLE);
        // This second visibility call wins, so the space ends hidden; message0 likewise gets text
        // and gravity but stays hidden while message1 shows.
        pairSpace.setVisibility(View.GONE);
        pairOthersMessage2Text.setText(R.string.pair_notify_binder_others_bohai_msg2);
        pairOthersMessage3Text.setText(R.string.pair_notify_binder_others_bohai_msg3);
    }

    @Override
    public void showKeepBluetoothOpenHint(boolean show) {
        super.showKeepBluetoothOpenHint(show);
        // Sets the watch wording every time the hint is toggled, after the base call has run.
        bluetoothOffTipText.setText(R.string.pair_keep_bluetooth_open_watch);
    }

    @Override
    public void showPairingTip() {
        super.showPairingTip();
        message2Text.setText(R.string.pair_pairing_bohai_tip);
    }

    @Override
    public void showOtherBinderBottomTip(String name) {
        super.showOtherBinderBottomTip(name);
        bindOthersTitleText
                .setText(String.format(getString(R.string.pair_notify_binder_others_bohai_msg0),
                        name));
        pairOthersMessage0Text.setText(getString(R.string.pair_notify_binder_others_bohai_msg1));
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
        message1Text.setText(R.string.pair_nothing_device_bohai);
    }

    @Override
    public void showWaitingState() {
        // Skips the base class waiting state setup.
    }

    @Override
    public void showVerifyTimeout() {
        super.showVerifyTimeout();
        message1Text.setText(R.string.pair_device_verify_timeout_bohai);
        message2Text.setText(R.string.pair_device_verify_timeout_tip_bohai);
        retryText.setText(R.string.retry);
        // Retry hands control back to the presenter, which must be a PairPresenter or the click
        // throws ClassCastException.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PairPresenter) presenter).tryAgain();
            }
        });
        pairHelpText.setVisibility(View.VISIBLE);
        pairHelpText.setText(R.string.pair_common_problem);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openFaq is not overridden in this class, so the base class version runs.
                openFaq();
            }
        });

    }

    @Override
    protected void proceedAfterPair() {
        boolean isEnable = PermissionUtils.isEnabledListenerPackage(GlobalObj.g_appContext);
        QRomLog.w("BasePairFragment", "isEnable = " + isEnable);
        if (!isEnable) {
            // Any result under code 12 calls checkProfile, whatever resultCode is.
            PermisionGuideManager.startPermisionActivityForResult(this, 10, 12);
        } else {
            checkProfile();
        }
    }

    private void checkProfile() {
        UserProfile profile = UserInfoUtils.getUserProfile(GlobalObj.g_appContext);
        QRomLog.w("BasePairFragment", "" + profile);
        // A stored height of 90 or below counts as an incomplete profile: a height of 0 opens the
        // profile screen, while 170 writes the user data and moves on.
        if (profile.getHeight() <= 90) {
            openProfileActivity();
            QRomLog.w("BasePairFragment", "1");
        } else {
            QRomLog.w("BasePairFragment", "2");
            ((PairPresenter) presenter).writeUserData();
            onProfileReady();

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
            // Finishing only after a successful start keeps the pairing screen open when no
            // activity handles the home action; that failure is only logged.
            finishActivity();
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes lead to the same check, so whichever screen returns, and whatever its
        // resultCode, the height is tested again and a height that is still low reopens the
        // profile screen.
        if (requestCode == 12) {
            checkProfile();
        } else if (requestCode == 13) {
            checkProfile();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Set after the base has built the layout, so the watch wording shows from the start,
        // before any hint toggle.
        bluetoothOffTipText.setText(R.string.pair_keep_bluetooth_open_watch);
        return rootView;
    }
}
