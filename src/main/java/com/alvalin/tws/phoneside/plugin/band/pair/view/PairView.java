package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.os.Bundle;

/**
 * Screen states of the pairing flow, one method per state. The device-specific pair fragments
 * override how each looks.
 */
public interface PairView {
    void setDeviceName(String name);

    void restoreState(Bundle state);

    void showOtherBinder(String name);

    void showKeepBluetoothOpenHint(boolean hasHintShis);

    void showPairingTip();

    void showOtherBinderBottomTip(String name);

    void showNoDeviceTip();

    void showDeviceMessage(String message);

    void showVerifyTimeout();

    void showPairFailed();

    void showPairSuccess();

    void showRetry();

    void showProgress();

    void showWaitingState();

    void hideProgress();

    void showConnecting();
}
