/*
 * Declares the screen states a pairing view must render, from searching and pairing through
 * waiting, verification, failure, retry, success, other-binder notices and account mismatch, each
 * set by one callback.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.os.Bundle;

public interface PairView {
    void showPairing(String deviceName);

    void showUnpairGuide(Bundle userInfo);

    void showOtherBinder(String name);

    void showKeepBluetoothOpenHint(boolean show);

    void showPairingTip();

    void showOtherBinderBottomTip(String name);

    void showNoDeviceTip();

    void showDeviceRejected(String deviceName);

    void showVerifyTimeout();

    void showPairFailed();

    void showPairSuccess();

    void showRetry();

    void showCheckWait();

    void showWaitingState();

    void showDeviceList();

    void showAccountNotMatch();
}
