package com.tencent.tws.devicemanager.pair;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.util.UserInfoUtils;

import java.util.HashMap;
import java.util.Map;

import TRom.paceprofile.UserProfile;
import TRom.pacesportstep.PaceSportStubAndroid;
import qrom.component.wup.apiv2.WupHandle;

/**
 * Stand-in for the host app's pairing service and its cloud: each device's owner is kept in memory.
 * Answers come later on the main thread, as the cloud's do. A free device or one of the signed-in
 * user is trusted (0); one bound to another account answers 2 with that owner's profile. Binding
 * records the signed-in user as owner. The SMS screen is the host's: it is opened by action, and
 * onSmsVerified plays its verified code.
 */
public class PairManager {
    public static final String ACTION_SMS_VERIFY = "com.tencent.tws.devicemanager.action.SMS_VERIFY";

    private static PairManager instance;

    private final Object app = GlobalObj.g_appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, UserProfile> owners = new HashMap<String, UserProfile>();
    private BluetoothDevice defaultDevice;
    private String smsDevice;
    private Integer playedTrustResult;

    public interface OnTrustListener {
        void onTrustResult(int result, Object data);
    }

    public static synchronized PairManager getInstance() {
        if (instance == null || instance.app != GlobalObj.g_appContext) {
            instance = new PairManager();
        }
        return instance;
    }

    private UserProfile otherOwner(String address) {
        UserProfile owner = owners.get(address);
        return owner == UserInfoUtils.getUserProfile(GlobalObj.g_appContext) ? null : owner;
    }

    public WupHandle checkToPair(BluetoothDevice device, final OnTrustListener listener) {
        final UserProfile owner = otherOwner(device.getAddress());
        final int result = playedTrustResult != null ? playedTrustResult : owner == null ? 0 : 2;
        playedTrustResult = null;
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                listener.onTrustResult(result, owner);
            }
        };
        handler.post(answer);
        return new WupHandle(handler, answer);
    }

    public void bindDevice(BluetoothDevice device,
                           final PaceSportStubAndroid.IBindDeviceCallback callback) {
        final PaceSportStubAndroid.BindDeviceResult result;
        if (otherOwner(device.getAddress()) != null) {
            result = new PaceSportStubAndroid.BindDeviceResult(0, 1, "bound to another account");
        } else {
            owners.put(device.getAddress(), UserInfoUtils.getUserProfile(GlobalObj.g_appContext));
            result = new PaceSportStubAndroid.BindDeviceResult(0, 0, "");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBindDeviceCallback(result);
            }
        });
    }

    public void setDefaultDevice(BluetoothDevice device) {
        defaultDevice = device;
    }

    public BluetoothDevice getDefaultDevice() {
        return defaultDevice;
    }

    public void startSmsVerifyActvityForResult(Activity activity, String mac, String phone,
                                               int requestCode) {
        smsDevice = mac;
        activity.startActivityForResult(new Intent(ACTION_SMS_VERIFY)
                .putExtra("mac", mac).putExtra("phone", phone), requestCode);
    }

    /** The owner's code was verified on the SMS screen: the owner's binding is released. */
    public void onSmsVerified() {
        owners.remove(smsDevice);
    }

    /** A device bound in the cloud to another account. */
    public void setOwner(String mac, UserProfile owner) {
        owners.put(mac, owner);
    }

    /** Plays the cloud's answer to the next check that is not computed here: 1 failed, 3 pending. */
    public void playTrustResult(int result) {
        playedTrustResult = result;
    }
}
