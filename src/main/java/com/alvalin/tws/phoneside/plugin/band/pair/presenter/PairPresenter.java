/*
 * Drives the phone side of finding, trust-checking, connecting and binding a band, and reports
 * each step to a PairView. Step changes mostly run as messages on one Handler, through
 * handleMessage. After create() and resume(), a delayed scan collects devices whose names pass
 * BandNameHelper; maxDeviceTimeoutMs later, the number of hits decides between waiting for a later
 * hit, checking the only device, or letting the view offer a list. A PairManager trust check must
 * succeed before pair() connects, and pairing results from a PaceDeviceManager listener are turned
 * into handler messages. The int state field gates scan callbacks, the Bluetooth receiver and late
 * timeouts, and destroy() must be called last because it nulls the handler.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.presenter;

import TRom.paceprofile.UserProfile;
import TRom.pacesportstep.PaceSportStubAndroid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alvalin.SmartBle;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.model.BluetoothLeDeviceStore;
import com.alvalin.blecore.scan.IScanCallback;
import com.alvalin.blecore.scan.ScanBase;
import com.alvalin.blecore.scan.ScanRssiFilterDevice;
import com.alvalin.future.FailCallback;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.tws.phoneside.plugin.band.pair.util.BandNameHelper;
import com.alvalin.tws.phoneside.plugin.band.pair.util.PairDeviceInfo;
import com.alvalin.tws.phoneside.plugin.band.pair.view.PairView;
import com.tencent.tws.devicemanager.pair.PairManager;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.framework.mvp.MVPBasePresenter;
import com.tencent.tws.phoneside.controller.PaceDeviceManager;
import com.tencent.tws.pipe.ios.BleInfoManager;
import com.tencent.tws.util.BluetoothUtils;
import com.tencent.tws.util.TextUtils;
import com.tencent.tws.util.WriteDataUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;
import qrom.component.wup.apiv2.WupHandle;

/**
 * Implements Handler.Callback so the Handler built in create() sends every message to
 * handleMessage; create() must run before any method that posts to the handler.
 */
public class PairPresenter extends MVPBasePresenter<PairView> implements Handler.Callback {
    private static final String TAG = "PairPresenter";

    private static final String SP_MAC_ADDRESS = "mac_sp";// 配对用的物理地址

    private static final String SP_KEY_MAC_ADDRESS = "mac_addr";

    /**
     * Message codes for handleMessage. They share a few values with STATE_* constants, but
     * messages and states live in separate places (msg.what and the state field), so the overlap
     * never mixes them.
     */
    private static final int MSG_SET_SUCCESS = 11;

    private static final int MSG_VERIFY_TIMEOUT = 101;

    private static final int MSG_FINISH_PAIR = 104;

    private static final int MSG_PAIR_TIMEOUT = 105;

    private static final int MSG_VERIFY_SUCC = 102;

    private static final int MSG_SHOW_OTHER_BINDER = 103;

    /**
     * 进入到验证失败的提示页面
     */
    private static final int MSG_SHOW_CHECK_FAIL = 8;

    /**
     * 进入到验证等待的提示页面
     */
    private static final int MSG_SHOW_CHECK_WAIT = 9;

    /**
     * 超过最大的搜索时间
     */
    private static final int MSG_MAX_DEV_TIMEOUT = 106;

    private static final int MSG_MANUAL_FINISH_OK = 107;

    private static final int MSG_PAIR_STATE = 108;

    private static final int MSG_SHOW_TWSWATCH_TIMEOUT = 13;

    private static final int MSG_SCAN_TIMEOUT = 100;

    /**
     * 进入配对准备状态
     */
    private static final int STATE_PREPARE = 1;
    /**
     * Set by checkPair once its first guard passes; onDeviceFound neither collects nor checks
     * devices in this state.
     */
    private static final int STATE_PAIR = 2;

    /**
     * 配对成功
     */
    private static final int STATE_PAIR_SUCCESS = 3;

    /**
     * 配对结束
     */
    private static final int STATE_END_PAIR = 4;

    /**
     * 超时
     */
    private static final int STATE_TIMEOUT = 5;

    /**
     * 扫描超时
     */
    private static final int STATE_SCAN_TIMEOUT = 6;

    // 其他人绑定
    private static final int STATE_THIRDPART_BIND = 7;

    /**
     * 验证失败
     */
    private static final int STATE_CHECK_FAIL = 8;

    // 正在请求是否为配对设备
    private static final int STATE_REQ_IS_AUTH_FROM_CLOUD = 9;

    /**
     * 进入到等待用户在手表上确认的状态
     */
    private static final int STATE_WAIT_DEVICE_CHECK = 10;

    /**
     * 自动搜索未找到设备，等待后续扫描到的设备
     */
    private static final int STATE_MANUAL_SCAN_END = 12;

    // 配对过程的结果
    private static final int PAIR_RESULT_CONNECTED = 1;
    /**
     * PaceDeviceManager types 1 and 5 both map to this result in pairStateListener.
     */
    private static final int PAIR_RESULT_FAILED = 2;
    private static final int PAIR_RESULT_WAITING = 3;
    private static final int PAIR_RESULT_WAIT_TIMEOUT = 4;
    private static final int PAIR_RESULT_REJECTED = 5;
    private static final int PAIR_RESULT_NOT_MATCH = 6;

    /**
     * Delays in milliseconds for handler messages. Example: a scan requested at t=0 starts at 1 s
     * (scanStartDelayMs), the found list is judged at 6 s (maxDeviceTimeoutMs) and the scan times
     * out at 16 s (scanTimeoutMs); a connect started by pair() fails after 90 s (pairTimeoutMs).
     */
    int pairTimeoutMs = 90 * 1000;
    int scanTimeoutMs = 15 * 1000;
    int stateTimeoutMs = 5 * 1000;
    int connectTimeoutMs = 5000;
    int maxDeviceTimeoutMs = 5000;
    int scanStartDelayMs = 1000;

    /**
     * Created in create() and set to null in destroy(); most methods use it without a null check,
     * so they need create() to have run and destroy() not yet.
     */
    private Handler handler = null;
    /**
     * One STATE_* value, 0 before create(); setState and getState only assign and return it, with
     * no locking.
     */
    private int state = 0;
    /**
     * Bindable devices seen while in STATE_PREPARE, with no duplicates as judged by equals;
     * cleared when each delayed scan actually begins and read by onSearchedMaxDevice.
     */
    private List<BluetoothLeDevice> foundDevices = new ArrayList<>();

    /**
     * Latest PairManager.checkToPair request; checkPair cancels it before starting a new one and
     * destroy() cancels it too, so at most one check stays pending.
     */
    private WupHandle checkRequest = null;

    /**
     * Device that pair(), bindDevice and sendUserInfoToView act on; a non-empty saved MAC replaces
     * it in checkPair and pair(), and MSG_VERIFY_SUCC sets it to the device the check was started
     * for.
     */
    private BluetoothLeDevice selectedDevice;

    private int rssiCount = 0;

    /**
     * True between resume() and stop(); bluetoothReceiver ignores broadcasts while it is false.
     */
    private boolean resumed = false;

    private String shownDeviceName;
    /**
     * Set only by a trust result of 2; MSG_SHOW_OTHER_BINDER and sendUserInfoToView read it and so
     * need that result to have arrived first.
     */
    private UserProfile userProfile;

    private String userName;

    /**
     * Registered by pair() before connect(). Every type except 2 (waiting) unregisters the
     * listener before reporting, so only a waiting result can be followed by another callback;
     * types outside 1 to 7 are ignored.
     */
    private PaceDeviceManager.OnPairStateListener pairStateListener = new PaceDeviceManager.OnPairStateListener() {
        @Override
        public void onStateChange(final int type) {
            QRomLog.d(TAG, " onPairStateListener : " + type);

            // 把 PaceDeviceManager 的配对状态转换为配对结果
            if (type == 1) {
                PaceDeviceManager.getInstance().setOnPairStateListener(null);

                notifyPairState(PAIR_RESULT_FAILED);
            } else if (type == 2) {
                notifyPairState(PAIR_RESULT_WAITING);
            } else if (type == 3) {
                PaceDeviceManager.getInstance().setOnPairStateListener(null);

                notifyPairState(PAIR_RESULT_WAIT_TIMEOUT);
            } else if (type == 4) {
                PaceDeviceManager.getInstance().setOnPairStateListener(null);

                notifyPairState(PAIR_RESULT_CONNECTED);
            } else if (type == 5) {
                PaceDeviceManager.getInstance().setOnPairStateListener(null);
                notifyPairState(PAIR_RESULT_FAILED);
            } else if (type == 6) {
                PaceDeviceManager.getInstance().setOnPairStateListener(null);

                notifyPairState(PAIR_RESULT_REJECTED);
            } else if (type == 7) {
                PaceDeviceManager.getInstance().setOnPairStateListener(null);

                notifyPairState(PAIR_RESULT_NOT_MATCH);
            }
        }
    };

    public PairPresenter() {
        // SmartBle is set not to retry connects and to end scans after scanTimeoutMs, the same 15
        // s used for MSG_SCAN_TIMEOUT.
        SmartBle.config().setConnectRetryCount(0).setScanTimeout(scanTimeoutMs);
    }

    /**
     * Receives the trust result for one device and turns it into a handler message, so the
     * reaction runs in handleMessage: 0 goes on to pair(), 1 shows retry, 2 shows that another
     * user has bound the device, and 3 shows the check-wait page. Other values post nothing.
     */
    class CheckPair implements PairManager.OnTrustListener {

        /**
         * The argument passed to checkPair, not the saved-MAC replacement; MSG_VERIFY_SUCC hands
         * this one back to pair().
         */
        private BluetoothLeDevice device;

        public CheckPair(BluetoothLeDevice device) {
            super();
            this.device = device;
        }

        @Override
        public void onTrustResult(int result, Object data) {
            switch (result) {
                case 0:
                    Message.obtain(handler, MSG_VERIFY_SUCC, device).sendToTarget();
                    break;

                case 1:
                    Message.obtain(handler, MSG_SHOW_CHECK_FAIL).sendToTarget();
                    break;

                case 2:
                    // Profile and nick name are stored before the message is sent, because the
                    // handler case and sendUserInfoToView read them.
                    userProfile = (UserProfile) data;
                    userName = userProfile.getNick_name();
                    Message.obtain(handler, MSG_SHOW_OTHER_BINDER, device).sendToTarget();
                    break;

                case 3:
                    Message.obtain(handler, MSG_SHOW_CHECK_WAIT).sendToTarget();
                    break;

                default:
                    break;
            }
            // Re-enabled after every result, unknown ones included; without it, the guard in
            // checkPair would block every later check.
            synchronized (checkLock) {
                mIsCanCheck = true;
                QRomLog.d(TAG, "toCheckPair set mIsCanCheckLock true");
            }
        }
    }

    private boolean mIsCanCheck = true;
    private Object checkLock = new Object();

    IScanCallback scanCallback = new IScanCallback() {


        @Override
        public void onScanFinish(BluetoothLeDeviceStore deviceStore) {

        }
        // Needs an attached view and accepts only non-null devices with a non-empty name that
        // BandNameHelper marks bindable. In STATE_PREPARE the device is only collected; in
        // STATE_MANUAL_SCAN_END (the first window found nothing) the first accepted device is
        // checked at once, and the scan and its timeout are stopped. In any other state hits are
        // dropped.
        @Override
        public void onDeviceFound(BluetoothLeDevice device) {
            if (!isViewAttached()) {
                QRomLog.e(TAG, "onGetDevices isViewAttached = false");
                return;
            }

            if (device == null) {
                QRomLog.e(TAG, "device is null ");
                return;
            }
            if (device.getName() == null || "".equals(device.getName())) {
                QRomLog.e(TAG, "device.getName() is null ");
                return;
            }

            boolean isbindable = BandNameHelper.isBindableName(device.getName());
            if (!isbindable) {
                QRomLog.d(TAG, "not tos target ");
                return;
            }
            QRomLog.d(TAG, "onGetDevices state:" + getState() + " thread id " + Thread.currentThread().getId());
            if (getState() == STATE_PREPARE) {
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                }
            } else if (getState() == STATE_MANUAL_SCAN_END) {
                checkPair(device);
                stopScan();
                handler.removeMessages(MSG_SCAN_TIMEOUT);
            }
        }

        @Override
        public void onScanTimeout() {

        }

    };

    /**
     * The same scanner instance is passed to start and to stop, so stopScan ends the scan
     * startScan began.
     */
    ScanBase scanner = new ScanRssiFilterDevice(scanCallback);

    private void setState(int newState) {
        state = newState;
    }

    private void logDevice(BluetoothLeDevice device) {
        QRomLog.d("devtrace", "device != null");
    }

    private void prepare() {
        // Do Nothing
    }

    private void release() {
        // Do Nothing;
    }

    /**
     * Must run before resume(): it builds the handler, enters STATE_PREPARE so the first resume()
     * starts a scan, and registers the receiver that destroy() unregisters.
     */
    public void create() {
        prepare();

        handler = new Handler(this);

        setState(STATE_PREPARE);
        registerBluetoothReceiver();

        resetRssi();
    }

    public void requestClose() {
        // Closing goes through MSG_FINISH_PAIR, so a checkPair or stopPairing that runs before it
        // is handled removes the request.
        handler.sendEmptyMessage(MSG_FINISH_PAIR);
    }

    /**
     * The handler is nulled last, after its queue is cleared and a pending trust check is
     * cancelled. notifyPairState and the bind result check for null, so late pairing callbacks are
     * then dropped.
     */
    public void destroy() {
        GlobalObj.g_appContext.unregisterReceiver(bluetoothReceiver);
        PaceDeviceManager.getInstance().setOnPairStateListener(null);
        release();
        if (checkRequest != null) {
            checkRequest.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Forgets the chosen device so a new scan round starts without one.
     */
    private void resetRssi() {
        QRomLog.d(TAG, "resetRssi:" + getState());
        rssiCount = 0;
        selectedDevice = null;
    }

    /**
     * Runs maxDeviceTimeoutMs after a scan starts. With no hit, the scan keeps going in
     * STATE_MANUAL_SCAN_END until a device appears or MSG_SCAN_TIMEOUT fires. One hit is checked
     * directly. With two or more the scan stops and the view lists them for onDeviceSelected; for
     * example, three bands found in the first 5 s give the list.
     */
    private void onSearchedMaxDevice() {
        QRomLog.d(TAG, "onSearchedMaxDevice:" + foundDevices.size());

        if (foundDevices.size() == 0) {
            setState(STATE_MANUAL_SCAN_END);
        } else if (foundDevices.size() == 1) {//只有一个手环
            stopScan();
            handler.removeMessages(MSG_SCAN_TIMEOUT);
            selectedDevice = foundDevices.get(0);
            QRomLog.d(TAG, "onSearchedMaxDevice:" + selectedDevice);
            checkPair(selectedDevice);
        } else {
            stopScan();
            handler.removeMessages(MSG_SCAN_TIMEOUT);
            mViewRef.get().showDeviceList();
        }

    }

    private int getState() {
        return state;
    }
    /**
     * Reads the MAC stored under mac_addr in the private mac_sp preferences, or an empty string; a
     * non-empty value takes the place of the scanned device.
     */
    public static String getSavedMac(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences(SP_MAC_ADDRESS, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_MAC_ADDRESS, "");
    }

    /**
     * Starts a trust check, one at a time. The first read of mIsCanCheck skips the lock, but the
     * second read under checkLock decides, so two callers cannot both start a check. Pending
     * verify-timeout and close messages are dropped, and a saved MAC (upper-cased) replaces the
     * scanned device.
     */
    private void checkPair(BluetoothLeDevice device) {
        QRomLog.d(TAG, "toCheckPair");
        if (!mIsCanCheck) {
            QRomLog.d(TAG, "toCheckPair mIsCanCheck false");
            return;
        }
        setState(STATE_PAIR);
        synchronized (checkLock) {
            if (!mIsCanCheck) {
                QRomLog.d(TAG, "toCheckPair mIsCanCheck synchronized false");
                return;
            }
            mIsCanCheck = false;
        }
        handler.removeMessages(MSG_VERIFY_TIMEOUT);
        handler.removeMessages(MSG_FINISH_PAIR);
        String mac = getSavedMac(GlobalObj.g_appContext).toUpperCase();
        QRomLog.d(TAG, "pair mac= " + mac);
        if (!TextUtils.isEmpty(mac)) {
            selectedDevice = new BluetoothLeDevice(BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(mac));
            BandNameHelper.getDeviceName(mac);
        } else {
            device.getAddress();
            device.getName();
            selectedDevice = device;
        }
        // 如果重复进来，直接取消掉
        if (checkRequest != null) {
            QRomLog.d(TAG, "mWupHandle =" + checkRequest);
            checkRequest.cancel();
        }
        // The check targets selectedDevice, while the callback keeps the argument device; the two
        // differ when a MAC is saved.
        checkRequest = PairManager.getInstance().checkToPair(
                selectedDevice.getDevice(), new CheckPair(device));
    }

    /*
     * 连接选中的设备并开始配对，超时后结束配对
     */
    private void pair() {
        // Reached on a trust result of 0 and does nothing without a selected device. The address
        // and name come from the saved MAC when present, otherwise from the device. The BLE device
        // and pairStateListener are set before connect() is called.
        QRomLog.d(TAG, "pair");
        if (selectedDevice != null) {
            String mac = getSavedMac(GlobalObj.g_appContext).toUpperCase();
            QRomLog.d(TAG, "pair mac= " + mac);
            String address;
            String deviceName;
            if (!TextUtils.isEmpty(mac)) {
                address = mac;
                selectedDevice = new BluetoothLeDevice(BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(mac));
                deviceName = BandNameHelper.getDeviceName(mac);
            } else {
                address = selectedDevice.getAddress();
                deviceName = selectedDevice.getName();
            }
            QRomLog.w(TAG, "pair address= " + address + ",name:" + deviceName);
            PairDeviceInfo pairDeviceInfo = new PairDeviceInfo(deviceName, address);
            // Continues only with a non-null address; BleInfoManager gets the name resolved above
            // as its server name.
            if (pairDeviceInfo != null && pairDeviceInfo.getAddress() != null) {
                BleInfoManager.getInstance().setServerName(pairDeviceInfo.getName());
                QRomLog.w(TAG, "start pair device name = " + deviceName + " address = " + address);
                getSmartBle().setBluetoothLeDevice(selectedDevice);
                PaceDeviceManager.getInstance().registerConnectListener();
                PaceDeviceManager.getInstance().setOnPairStateListener(pairStateListener);
                getSmartBle().connect();
                handler.removeMessages(MSG_PAIR_TIMEOUT);
                QRomLog.w(TAG, "before pair close!");
                QRomLog.w(TAG, "pair pairView.............mViewRef = " + mViewRef);
                if (mViewRef != null) {
                    shownDeviceName = BandNameHelper.getDeviceName(selectedDevice.getAddress());
                    mViewRef.get().showPairing(shownDeviceName);
                }
                // MSG_PAIR_TIMEOUT is the overall pairing timeout. After pairTimeoutMs (90 s)
                // without a connected result, pairing is stopped and shown as failed. It is
                // removed first so only one is pending.
                handler.sendEmptyMessageDelayed(MSG_PAIR_TIMEOUT, pairTimeoutMs);
            } else {
                QRomLog.d(TAG, "scan dev is null!");
            }
        }
    }

    /**
     * 结束配对：移除配对回调和相关消息，关闭连接
     */
    private void stopPairing() {
        PaceDeviceManager.getInstance().setOnPairStateListener(null);

        handler.removeMessages(MSG_SHOW_TWSWATCH_TIMEOUT);
        handler.removeMessages(MSG_VERIFY_TIMEOUT);
        handler.removeMessages(MSG_PAIR_TIMEOUT);
        handler.removeMessages(MSG_FINISH_PAIR);
        // Leaves STATE_END_PAIR, which onDeviceFound drops and restoreState does not restart.
        closeConnection();
        setState(STATE_END_PAIR);
    }

    /**
     * The user stopped the connection in progress: pairing stops as in stopPairing.
     */
    public void onConnectCancelled() {
        stopPairing();
    }


    /**
     * Runs on the handler for MSG_PAIR_STATE and MSG_SHOW_TWSWATCH_TIMEOUT. CONNECTED clears every
     * pending timeout and binds. WAITING only shows the waiting page and keeps MSG_PAIR_TIMEOUT,
     * so a band that never answers still fails after 90 s. WAIT_TIMEOUT closes the connection.
     * FAILED, REJECTED and NOT_MATCH go through stopPairing before the view is told.
     */
    private void handlePairState(int type) {
        if (type == PAIR_RESULT_CONNECTED) {
            QRomLog.w(TAG, "connect success...............");
            handler.removeMessages(MSG_VERIFY_TIMEOUT);
            handler.removeMessages(MSG_PAIR_TIMEOUT);
            handler.removeMessages(MSG_FINISH_PAIR);
            handler.removeMessages(MSG_MANUAL_FINISH_OK);
            handler.removeMessages(MSG_SHOW_TWSWATCH_TIMEOUT);
            bindDevice(selectedDevice.getDevice());
        } else if (type == PAIR_RESULT_WAITING) {
            QRomLog.w(TAG, "wait for pair..............");
            handler.removeMessages(MSG_VERIFY_TIMEOUT);
            setState(STATE_WAIT_DEVICE_CHECK);
            if (mViewRef != null) {
                mViewRef.get().showWaitingState();
            }
        } else if (type == PAIR_RESULT_WAIT_TIMEOUT) {
            handler.removeMessages(MSG_PAIR_TIMEOUT);
            handler.removeMessages(MSG_VERIFY_TIMEOUT);
            setState(STATE_WAIT_DEVICE_CHECK);
            closeConnection();
            if (mViewRef != null) {
                mViewRef.get().showVerifyTimeout();
            }
            QRomLog.w(TAG, "wait pair timeout............");
        } else if (type == PAIR_RESULT_FAILED) {
            stopPairing();
            if (mViewRef != null) {
                mViewRef.get().showPairFailed();
            }
            QRomLog.w(TAG, "pair failed.............");
        } else if (type == PAIR_RESULT_REJECTED) {
            stopPairing();
            if (mViewRef != null) {
                // With no selected device, the name lookup is done with an empty address.
                String address = "";
                if (selectedDevice != null) {
                    address = selectedDevice.getAddress();
                }
                mViewRef.get().showDeviceRejected(BandNameHelper.getDeviceName(address));
            }
            QRomLog.w(TAG, "pair reject.............");
        } else if (type == PAIR_RESULT_NOT_MATCH) {
            stopPairing();
            if (mViewRef != null) {
                mViewRef.get().showAccountNotMatch();
            }
            QRomLog.w(TAG, "pair account not match.............");
        }
    }

    /**
     * Takes the device the view's list returned; null is ignored. The pairing page is shown before
     * checkPair, which returns at once if another check is still pending.
     */
    public void onDeviceSelected(BluetoothLeDevice device) {
        if (device != null) {
            QRomLog.w(TAG, "device != null");
            if (isViewAttached()) {
                shownDeviceName = BandNameHelper.getDeviceName(device.getAddress());
                mViewRef.get().showPairing(shownDeviceName);
            }
            logDevice(device);
            checkPair(device);
        }

    }

    /**
     * Same steps as onDeviceSelected; while one check is pending, calling both for a device starts
     * only one check.
     */
    public void onDeviceConfirmed(BluetoothLeDevice device) {
        if (device != null) {
            QRomLog.w(TAG, "device != null");
            if (isViewAttached()) {
                shownDeviceName = BandNameHelper.getDeviceName(device.getAddress());
                mViewRef.get().showPairing(shownDeviceName);
            }
            logDevice(device);
            checkPair(device);
        }
    }

    /**
     * The work runs scanStartDelayMs later, and only then is the list cleared. Both timers are
     * removed before being sent again, so repeated calls leave one of each pending.
     */
    private void startScan() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                foundDevices.clear();
                getSmartBle().startScan(scanner);
                handler.removeMessages(MSG_SCAN_TIMEOUT);
                handler.removeMessages(MSG_MAX_DEV_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, scanTimeoutMs);
                handler.sendEmptyMessageDelayed(MSG_MAX_DEV_TIMEOUT, maxDeviceTimeoutMs);
            }
        }, scanStartDelayMs);

    }

    public void stopScan() {
        getSmartBle().stopScan(scanner);
    }

    /**
     * Acts only while resumed. Adapter on restarts discovery through tryAgain unless pairing has
     * already succeeded; adapter off shows the keep-Bluetooth-on hint. Other adapter states do
     * nothing.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!resumed) {
                QRomLog.d(TAG, "mBluetoothBroadcastReceiver mIsResume false");
                return;
            }
            String action = intent.getAction();
            QRomLog.d(TAG, "action=" + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE falls back to 0, which matches neither case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                QRomLog.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED state=" + state);
                switch (state) {
                    case BluetoothAdapter.STATE_ON: {
                        QRomLog.d(TAG, "mBluetoothBroadcastReceiver BluetoothAdapter.STATE_ON: " + getState());
                        if (getState() != STATE_PAIR_SUCCESS) {
                            mViewRef.get().showKeepBluetoothOpenHint(false);
                            tryAgain();
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_OFF: {
                        mViewRef.get().showKeepBluetoothOpenHint(true);
                        break;
                    }
                }
            }
        }
    };

    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        GlobalObj.g_appContext.registerReceiver(this.bluetoothReceiver, filter);
    }

    private SmartBle getSmartBle() {
        return SmartBle.getInstance();
    }

    /**
     * Handles MSG_SCAN_TIMEOUT; STATE_SCAN_TIMEOUT makes onDeviceFound drop any device reported
     * afterwards.
     */
    public void onScanTimeoutReached() {

        stopScan();
        setState(STATE_SCAN_TIMEOUT);
        QRomLog.w(TAG, "scan timeout..........mViewRef = " + mViewRef);
        if (isViewAttached()) {
            mViewRef.get().showNoDeviceTip();
        }

    }

    /**
     * Starts each discovery round (from restoreState, the Bluetooth-on broadcast or any public
     * caller). With Bluetooth off it only shows the hint and leaves the state as it was; otherwise
     * it clears the selection, returns to STATE_PREPARE and schedules startScan.
     */
    public void tryAgain() {
        QRomLog.d(TAG, "tryAgain");
        if (!BluetoothUtils.isBluetoothOpened()) {
            QRomLog.d(TAG, "tryAgain bt closed");
            mViewRef.get().showKeepBluetoothOpenHint(true);
            return;
        }
        resetRssi();
        setState(STATE_PREPARE);
        if (mViewRef != null) {
            mViewRef.get().showPairingTip();
        }
        startScan();
    }

    /**
     * Clears SmartBle's device before closing, so a later connect needs setBluetoothLeDevice
     * again, as pair() does.
     */
    public void closeConnection() {
        getSmartBle().setBluetoothLeDevice(null);
        getSmartBle().close();
    }

    public void writeUserData() {
        WriteDataUtils.getInstance().writeUserData();
    }

    /**
     * Binds the connected device through PairManager; ret and errorCode must both be 0 to save it.
     * Anything else posts MSG_SHOW_CHECK_FAIL, which closes the connection and shows retry.
     */
    private void bindDevice(final BluetoothDevice device) {

        PairManager.getInstance().bindDevice(device,
                new PaceSportStubAndroid.IBindDeviceCallback() {
                    @Override
                    public void onBindDeviceCallback(PaceSportStubAndroid.BindDeviceResult result) {
                        int ret = result.getRet();
                        int errorCode = result.getErrorCode();
                        QRomLog.d(TAG, "bindDevice errorCode:" + errorCode + " ret:" + ret + "," + result.getErrorMsg());
                        if (ret == 0 && errorCode == 0) {
                            saveBoundDevice(device);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_CHECK_FAIL;
                            msg.obj = device;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Stores the default device, the MAC and the paired flag before MSG_SET_SUCCESS is posted, so
     * the success page follows the stored records.
     */
    private void saveBoundDevice(BluetoothDevice device) {
        PairManager.getInstance().setDefaultDevice(device);
        PaceDeviceManager.getInstance().setPairMac(device.getAddress());
        PaceDeviceManager.getInstance().setHasPair(true);
        Message msg = new Message();
        msg.what = MSG_SET_SUCCESS;
        msg.obj = device;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the extras for the unpair guide from the profile stored by a trust result of 2 and
     * from the selected device; that result must have come first.
     */
    public void sendUserInfoToView() {
        Bundle data = new Bundle();
        data.putString("EXTRA_USER_NAME", userName);
        data.putString("EXTRA_USER_PHONE", userProfile.phone_num);
        data.putParcelable("EXTRA_USER_DEVICE", selectedDevice);
        mViewRef.get().showUnpairGuide(data);
    }

    /**
     * Dispatches every step on the handler's looper. It returns false, except for a verify timeout
     * ignored after success, which returns true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        QRomLog.w(TAG, "handleMessage what:" + what);

        switch (what) {
            case MSG_SCAN_TIMEOUT:
                onScanTimeoutReached();
                break;
            case MSG_VERIFY_TIMEOUT:
                QRomLog.w(TAG, "pair timeout..........");
                // Once pairing has succeeded (STATE_PAIR_SUCCESS), a late verify timeout is
                // ignored.
                if (getState() == STATE_PAIR_SUCCESS) {
                    QRomLog.w(TAG, "pair timeout but now state is success return");
                    return true;
                }
                PaceDeviceManager.getInstance().setOnPairStateListener(null);
                closeConnection();
                setState(STATE_TIMEOUT);
                if(isViewAttached())
                {
                    mViewRef.get().showVerifyTimeout();
                }

                break;
            case MSG_PAIR_TIMEOUT:
               // Acts only while a view reference exists; it then stops pairing and shows failure.
               if(mViewRef != null) {
                   stopPairing();
                   mViewRef.get().showPairFailed();
               }
                break;
            case MSG_MANUAL_FINISH_OK:
                if (mViewRef != null) {
                    closeConnection();
                    setState(STATE_END_PAIR);
                    mViewRef.get().showPairFailed();
                }
                break;
            // STATE_PAIR_SUCCESS also stops the Bluetooth-on receiver from restarting the scan.
            case MSG_SET_SUCCESS:
                setState(STATE_PAIR_SUCCESS);
                closeDevicePassword();
                if (isViewAttached()) {
                    mViewRef.get().showPairSuccess();
                }

                break;
            // Only closes the connection; the state is left unchanged.
            case MSG_FINISH_PAIR:
                closeConnection();
                break;
            case MSG_SHOW_OTHER_BINDER: {
                setState(STATE_THIRDPART_BIND);
                if (isViewAttached()) {
                    // An empty phone number selects the full other-binder page, otherwise the
                    // bottom tip; both show the stored nick name.
                    if (TextUtils.isEmpty(userProfile.getPhone_num())) {
                        mViewRef.get().showOtherBinder(userName);
                    } else {
                        mViewRef.get().showOtherBinderBottomTip(userName);
                    }
                }
                break;
            }
            case MSG_VERIFY_SUCC:
                // The device from CheckPair becomes the selection, and pair() may still replace it
                // with the saved MAC.
                selectedDevice = (BluetoothLeDevice) msg.obj;
                pair();

                break;
            case MSG_SHOW_CHECK_FAIL:
                setState(STATE_CHECK_FAIL);
                closeConnection();

                if (isViewAttached()) {
                    mViewRef.get().showRetry();
                }
                break;
            case MSG_SHOW_CHECK_WAIT:
                setState(STATE_REQ_IS_AUTH_FROM_CLOUD);
                if (isViewAttached()) {
                    mViewRef.get().showCheckWait();
                }
                break;
            case MSG_MAX_DEV_TIMEOUT:
                onSearchedMaxDevice();
                break;
            case MSG_PAIR_STATE:
                // Unboxes the Integer that notifyPairState stored in obj.
                int stateType = (int) msg.obj;
                handlePairState(stateType);
                break;
            case MSG_SHOW_TWSWATCH_TIMEOUT:
                handlePairState(PAIR_RESULT_WAIT_TIMEOUT);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Runs after a successful bind: turns off the off-wrist detection switch and closes the
     * password on the device. The two writes are independent and their results are only logged, so
     * a failure leaves the success page as it is.
     */
    private void closeDevicePassword() {
        QRomLog.d(TAG, "closeDevicePassword");
        WriteDataUtils.getInstance().writeSwitch(IPaceProtocal.SwtichType.SWITCH_OFF_WRIST_DETECT, false).success(new SuccessCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                QRomLog.d(TAG, " 设置脱腕检测 false 成功 ");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Throwable cause) {
                QRomLog.d(TAG, " 设置脱腕检测 false 失败 ", cause);
            }
        });
        WriteDataUtils.getInstance().closePassword(0).success(new SuccessCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                QRomLog.d(TAG, "关闭密码成功");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Throwable cause) {
                QRomLog.d(TAG, "关闭密码失败 ", cause);
            }
        });
    }

    /**
     * Marks the presenter resumed so the receiver acts, then restores the page for the current
     * state. The RuntimeException is only handed to the log to record the call stack.
     */
    @Override
    public void resume() {
        super.resume();
        QRomLog.e(TAG, "resume state = " + getState(), new RuntimeException());
        resumed = true;
        restoreState(getState());
    }

    /**
     * Does nothing without a view reference; only STATE_PREPARE shows the tip and restarts a scan,
     * and other states keep whatever the view shows.
     */
    public void restoreState(int state) {
        if (mViewRef == null) {
            QRomLog.d(TAG, "mViewRef == null ");
            return;
        }
        switch (state) {
            case STATE_PREPARE:
                mViewRef.get().showPairingTip();
                tryAgain();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing resumed makes bluetoothReceiver ignore adapter changes until the next resume().
     */
    @Override
    public void stop() {
        super.stop();
        resumed = false;
    }

    private static Object sLock = new Object();

    /**
     * The state is boxed into msg.obj and unboxed in MSG_PAIR_STATE. After destroy() the
     * handler is null and the result is dropped.
     */
    private void notifyPairState(int stateType) {
        // Posting means handlePairState runs later in handleMessage, not inside the listener
        // callback.
        Message msg = Message.obtain();
        msg.what = MSG_PAIR_STATE;
        msg.obj = stateType;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
