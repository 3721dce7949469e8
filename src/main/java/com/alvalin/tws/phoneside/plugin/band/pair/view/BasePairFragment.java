/*
 * Drives the full-screen band pairing screen: a presenter reports each pairing state (scanning,
 * pairing, waiting, success, failure, timeout, device owned by another user) and the fragment
 * shows the views for it. Every show method first calls hideAllViews, which hides the shared views
 * and resets the back and retry handlers to defaults. The method then makes its own views visible
 * and sets the labels and click handlers that send user choices back to the presenter. The device
 * list, unpair guide and profile screens are started for a result, and onActivityResult tells them
 * apart by request code before calling the presenter. After success, proceedAfterPair picks the
 * next screen from the notification-listener permission and the stored user profile.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import TRom.paceprofile.UserProfile;

import android.annotation.SuppressLint;
import android.app.TwsActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.tws.phoneside.plugin.band.pair.presenter.PairPresenter;
import com.alvalin.tws.phoneside.plugin.band.unpair.UnpairGuideActivity;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.framework.mvp.MVPBasePresenter;
import com.tencent.tws.util.PermissionUtils;
import com.tencent.tws.util.UserInfoUtils;

import qrom.component.log.QRomLog;

/**
 * pair界面的fragment
 *
 */
public class BasePairFragment extends MVPBaseFragment implements PairView {
    private AlertDialog pairDialog;
    /**
     * Shared by the pairing, failure and success states. Each state loads its own Lottie asset
     * into it, and hideAllViews cancels it so a looping animation stops when the state changes.
     */
    protected LottieAnimationView pairAnimation;
    protected View space1View;

    /**
     * Top back control. Each state may replace its click handler, and hideAllViews always resets
     * it to goToPairReady, so a state that needs other back behaviour must set it after calling
     * hideAllViews.
     */
    protected TextView cancelText;
    /**
     * Inflated in onCreateView. Every findViewById in initViews goes through it, so initViews must
     * run after inflation.
     */
    protected View rootView;
    protected Space pairSpace;
    /**
     * Fragment为全屏显示，根据状态的改变，需要改变如下控件。
     * message1 和 message2文字提醒，可以提示扫描中，配对结果的显示信息
     * 底部三个按钮的显示，改变按钮的文字和点击事件，可以提示，配对成功，配对失败（重试按钮），扫描中（帮助按钮）
     */
    protected TextView message1Text;
    protected TextView message2Text;
    protected TextView message3Text;
    protected LinearLayout bottomLayout;
    /**
     * Left bottom button. hideAllViews resets its handler to the presenter's tryAgain, and states
     * that show it usually replace both its label and its handler.
     */
    protected TextView retryText;
    /**
     * Right bottom button. hideAllViews does not reset its handler, and every state that makes it
     * visible sets its own.
     */
    protected TextView pairHelpText;
    protected TextView pairOthersMessage0Text;
    protected TextView pairOthersMessage1Text;
    /**
     * Shown at creation only when the Bluetooth adapter is off, then toggled by
     * showKeepBluetoothOpenHint. hideAllViews never touches it.
     */
    protected View openBluetoothView;
    protected TextView bluetoothOffTipText;
    protected RelativeLayout midLayout;
    protected LinearLayout bindOtherLayout;
    protected LinearLayout waitLayout;
    protected ImageView waitImage;
    protected TextView waitText1;
    protected TextView waitText2;
    protected View cancelView;
    protected View openBluetoothButton;
    protected TextView bindOthersTitleText;
    /**
     * At most one reject dialog is kept. showDeviceRejected dismisses the old one before replacing
     * it, and onDestroy dismisses whatever is left.
     */
    protected AlertDialog rejectDialog;
    protected TextView pairOthersMessage2Text;
    protected TextView pairOthersMessage3Text;
    protected LottieAnimationView prepareAnimation;
    /**
     * Holds the delayed step posted by showPairSuccess so that onDestroyView can remove the same
     * instance from message1Text's queue.
     */
    private Runnable proceedRunnable;

    /**
     * 隐藏View，不会释放布局空间
     *
     * @param view
     */
    private void hideView(View view) {
        // Tolerates views the layout does not contain, since findViewById returns null for missing
        // ids.
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 停掉对话框
     *
     * @param dialog
     */
    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Must run after initViews, because cancelView and openBluetoothButton are only looked up
     * there. Both go to fixed handlers that no state replaces, unlike cancelText.
     */
    private void bindButtonListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick(view);
            }
        });
        openBluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenBluetoothClick(view);
            }
        });
    }

    /**
     * The host activity must be a TwsActivity, or the cast throws. Its action bar is hidden
     * because the fragment draws its own back control.
     */
    private void initViews() {

        ((TwsActivity) getActivity()).getTwsActionBar().hide();
        cancelText = rootView.findViewById(R.id.cancelTextView);
        bindOthersTitleText = rootView.findViewById(R.id.pair_others_message1TextView);
        pairSpace = rootView.findViewById(R.id.space);
        pairOthersMessage0Text = rootView.findViewById(R.id.pair_others_message0);
        pairOthersMessage1Text = rootView.findViewById(R.id.pair_others_message1);
        pairOthersMessage2Text = rootView.findViewById(R.id.pair_others_message2);
        pairOthersMessage3Text = rootView.findViewById(R.id.pair_others_message3);
        pairAnimation = rootView.findViewById(R.id.pairImageView);
        prepareAnimation = rootView.findViewById(R.id.pair_prepare);
        message1Text = rootView.findViewById(R.id.message1TextView);
        message2Text = rootView.findViewById(R.id.message2TextView);
        message3Text = rootView.findViewById(R.id.message3TextView);
        bottomLayout = rootView.findViewById(R.id.bottomLayout);
        midLayout = rootView.findViewById(R.id.mid_layout);
        retryText = rootView.findViewById(R.id.retryTextView);
        pairHelpText = rootView.findViewById(R.id.pairHelpTextView);
        openBluetoothView = rootView.findViewById(R.id.openBluetoothView);
        bluetoothOffTipText = rootView.findViewById(R.id.tv_bluetooth_off_tip);
        bindOtherLayout = rootView.findViewById(R.id.pair_bind_other);
        waitLayout = rootView.findViewById(R.id.pair_wait_layout);
        waitImage = rootView.findViewById(R.id.pair_wait_iv);
        waitText1 = rootView.findViewById(R.id.pair_wait_t1);
        waitText2 = rootView.findViewById(R.id.pair_wait_t2);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        openBluetoothButton = rootView.findViewById(R.id.tv_open_bluetooth);
        // Read once here. Later changes to the adapter state only reach this view through
        // showKeepBluetoothOpenHint.
        openBluetoothView.setVisibility(BluetoothAdapter.getDefaultAdapter().isEnabled() ? View.GONE
                : View.VISIBLE);
        // Default back handler until the first state method installs its own.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPairReady();
            }
        });
        space1View = rootView.findViewById(R.id.space1);

    }

    /**
     * Only asks the presenter for the user info. showUnpairGuide is the view method that takes
     * such a Bundle and opens the unpair guide.
     */
    private void startUnpair() {
        ((PairPresenter) presenter).sendUserInfoToView();
    }

    /**
     * Restarts the ready-pair flow in account-switch mode. The target activity is named by string
     * rather than by class, and the INTENT_TYPE extra tells it which mode to use.
     */
    private void switchAccount() {
        Intent it = new Intent();
        it.putExtra("INTENT_TYPE", "INTENT_TYPE_SWITCH_ACCOUNT");
        it.setClassName(getActivity(), "com.alvalin.tws.phoneside.plugin.activity.ReadyPairActivity");
        try {
            startActivity(it);
            // Finishing comes after a successful start. If the activity is not found, the
            // exception is only printed and this screen stays open.
            finishActivity();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启等待配对界面
     */
    private void goToPairReady() {
        startPairReadyActivity();
    }

    @Override
    public MVPBasePresenter createPresenter() {
        return createPairPresenter();
    }

    @Override
    public void showUnpairGuide(Bundle userInfo) {
        Intent intent = new Intent(getActivity(), UnpairGuideActivity.class);
        intent.putExtras(userInfo);
        startActivityForResult(intent, 123);
    }

    @Override
    public void showPairing(String deviceName) {
        QRomLog.w("BasePairFragment", "pairView");
        hideAllViews(true);
        QRomLog.w("pairdev", "pairView:" + deviceName);

        // 隐藏返回键
        cancelText.setVisibility(View.GONE);
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).closeConnection();
                goToPairReady();
            }
        });

        midLayout.setVisibility(View.VISIBLE);
        pairAnimation.setVisibility(View.VISIBLE);
        QRomLog.w("BasePairFragment", "pairView setImageDrawable");
        // The animation is loaded by asset name, with looping set before play. The same load, loop
        // and play sequence is repeated in each state that uses pairAnimation.
        pairAnimation.setAnimation("pair_loading.json");
        pairAnimation.loop(true);
        pairAnimation.playAnimation();
        message1Text.setVisibility(View.VISIBLE);
        message1Text.setText(R.string.watch_pair_result_tips);

        bottomLayout.setVisibility(View.VISIBLE);
        pairHelpText.setVisibility(View.GONE);
        pairHelpText.setText(R.string.pair_ing_no);
        pairHelpText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).closeConnection();
                openDeviceList();
            }
        });
    }

    /**
     * 隐藏所有的View
     * 并重置所有的监听器
     *
     * @param hideBack 是否同时隐藏返回键
     */
    @SuppressLint("NewApi")
    public void hideAllViews(boolean hideBack) {
        QRomLog.w("BasePairFragment", "hideAllView");

        // 隐藏返回键
        if (hideBack) {
            hideView(cancelText);
        }
        // 隐藏其他控件,并取消动画
        pairAnimation.cancelAnimation();
        hideView(pairAnimation);
        hideView(prepareAnimation);
        hideView(message1Text);
        hideView(message2Text);
        hideView(bottomLayout);
        hideView(retryText);
        hideView(pairHelpText);
        hideView(bindOtherLayout);
        hideView(midLayout);
        hideView(message3Text);
        hideView(waitLayout);
        hideView(pairSpace);
        // These defaults are installed last, so a caller must set its own retry or back handler
        // after this call or it will be overwritten.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).tryAgain();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPairReady();
            }
        });
    }

    /**
     * Override point used by createPresenter. A subclass can return a PairPresenter subclass here
     * without changing the MVP wiring.
     */
    public PairPresenter createPairPresenter() {
        return new PairPresenter();
    }

    @Override
    public void showOtherBinder(String userName) {

        hideAllViews(false);
        QRomLog.w("BasePairFragment", "notifyBindOthers");

        cancelText.setVisibility(View.VISIBLE);

        bottomLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        pairHelpText.setVisibility(View.VISIBLE);
        pairHelpText.setText(R.string.pair_others_bottom_txt);
        bindOtherLayout.setVisibility(View.VISIBLE);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRomLog.w("BasePairFragment", "stopConnect");
                // openDeviceList stops the scan first, then the presenter is told the connection
                // was cancelled.
                openDeviceList();
                ((PairPresenter) presenter).onConnectCancelled();
            }
        });

        retryText.setText(getResources().getString(R.string.pair_notify_binder_ohers_bottom_button_text));
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRomLog.w("BasePairFragment", "stopConnect");
                switchAccount();
            }
        });
        // Each format string takes the owner's name as its single argument.
        bindOthersTitleText.setText(String.format(getString(R.string.pair_notify_binder_others_band_msg0), userName));
        pairOthersMessage0Text.setText(String.format(getString(R.string.pair_notify_binder_others_msg0), userName));
        pairOthersMessage1Text.setText(String.format(getString(R.string.pair_notify_binder_others_msg1), userName));
    }

    @Override
    public void showKeepBluetoothOpenHint(boolean show) {
        if (show) {
            openBluetoothView.setVisibility(View.VISIBLE);
        } else {
            openBluetoothView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPairingTip() {
        QRomLog.w("BasePairFragment", "ScanView");

        hideAllViews(true);

        midLayout.setVisibility(View.VISIBLE);
        prepareAnimation.setVisibility(View.VISIBLE);
        prepareAnimation.setAnimation("pair_prepare.json");
        prepareAnimation.loop(true);
        prepareAnimation.playAnimation();
        message1Text.setVisibility(View.VISIBLE);
        message1Text.setText(R.string.pair_scaning);

        message2Text.setVisibility(View.VISIBLE);
        message2Text.setText(R.string.pair_pairing_bohai_tip);

        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).stopScan();
                startPairReadyActivity();
            }
        });

    }

    @Override
    public void showOtherBinderBottomTip(String userName) {
        hideAllViews(false);
        QRomLog.w("BasePairFragment", "notifyBindOthers");

        cancelText.setVisibility(View.VISIBLE);

        bottomLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        pairHelpText.setVisibility(View.VISIBLE);
        pairHelpText.setText(R.string.unpair_device);
        bindOtherLayout.setVisibility(View.VISIBLE);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRomLog.w("BasePairFragment", "stopConnect");
                startUnpair();
            }
        });
        retryText.setText(getResources().getString(R.string.research));
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRomLog.w("BasePairFragment", "stopConnect");
                openDeviceList();
                ((PairPresenter) presenter).onConnectCancelled();
            }
        });

        pairOthersMessage0Text.setText(String.format(getString(R.string.pair_notify_binder_others_msg0), userName));
        pairOthersMessage1Text.setText(String.format(getString(R.string.pair_notify_binder_others_msg1), userName));
    }

    @Override
    public void showNoDeviceTip() {
        hideAllViews(true);
        QRomLog.w("BasePairFragment", "nothingScanDevice");

        cancelText.setVisibility(View.VISIBLE);

        midLayout.setVisibility(View.VISIBLE);
        pairAnimation.setVisibility(View.VISIBLE);
        pairAnimation.setAnimation("pair_fail.json");
        pairAnimation.loop(false);
        pairAnimation.playAnimation();
        message1Text.setVisibility(View.VISIBLE);
        message1Text.setText(R.string.pair_nothing_device);

        bottomLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        retryText.setText(R.string.pair_device_retry);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).tryAgain();
            }
        });
        pairHelpText.setVisibility(View.VISIBLE);
        pairHelpText.setText(R.string.pair_common_problem);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaq();
            }
        });
    }

    @Override
    public void showDeviceRejected(String deviceName) {
        dismissDialog(rejectDialog);
        rejectDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.reject_device_tip, deviceName))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PairPresenter) presenter).stopScan();
                        ((PairPresenter) presenter).onConnectCancelled();
                        startPairReadyActivity();
                    }
                }).create();
        rejectDialog.show();
    }

    @Override
    public void showVerifyTimeout() {

        hideAllViews(true);
        QRomLog.w("BasePairFragment", "verifyBandTimeout");

        midLayout.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        pairAnimation.setVisibility(View.VISIBLE);
        pairAnimation.setAnimation("pair_fail.json");
        pairAnimation.loop(false);
        pairAnimation.playAnimation();
        message1Text.setVisibility(View.VISIBLE);
        message1Text.setText(R.string.pair_device_verify_timeout);

        message2Text.setVisibility(View.VISIBLE);
        message2Text.setText(R.string.pair_device_verify_timeout_tip);
        bottomLayout.setVisibility(View.VISIBLE);

        retryText.setVisibility(View.VISIBLE);
        retryText.setText(R.string.pair_device_verify_timeout_try);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceList();
            }
        });
        pairHelpText.setVisibility(View.VISIBLE);
        pairHelpText.setText(R.string.pair_device_verify_timeout_but_text);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).tryAgain();
            }
        });

    }

    @Override
    public void showPairFailed() {

        hideAllViews(true);
        QRomLog.w("BasePairFragment", "pairView");

        cancelText.setVisibility(View.VISIBLE);
        midLayout.setVisibility(View.VISIBLE);
        pairAnimation.setVisibility(View.VISIBLE);
        pairAnimation.setAnimation("pair_fail.json");
        pairAnimation.loop(false);
        pairAnimation.playAnimation();
        message1Text.setVisibility(View.VISIBLE);
        message1Text.setText(R.string.pair_notify_net_error_title);

        message2Text.setVisibility(View.VISIBLE);
        message2Text.setText(R.string.pair_notify_net_error_tip);

    }

    /**
     * Checks for null because a click or a delayed post can arrive after the fragment has left its
     * activity.
     */
    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showRetry() {

        // The retry screen: the fail animation, the pair_fail texts, retry and the FAQ.
        hideAllViews(true);
        QRomLog.w("BasePairFragment", "pairFail");
        cancelText.setVisibility(View.VISIBLE);

        midLayout.setVisibility(View.VISIBLE);
        pairAnimation.setVisibility(View.VISIBLE);
        pairAnimation.setAnimation("pair_fail.json");
        pairAnimation.loop(false);
        pairAnimation.playAnimation();
        message1Text.setVisibility(View.VISIBLE);

        message1Text.setText(R.string.pair_fail);

        message2Text.setVisibility(View.VISIBLE);

        message2Text.setText(R.string.pair_fail_restart_bt);
        retryText.setVisibility(View.VISIBLE);
        retryText.setText(R.string.retry);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).tryAgain();
            }
        });
        bottomLayout.setVisibility(View.VISIBLE);
        pairHelpText.setVisibility(View.VISIBLE);
        pairHelpText.setText(R.string.pair_common_problem);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaq();
            }
        });

    }

    @Override
    public void showPairSuccess() {

        hideAllViews(true);
        // The success screen, which moves on after a delay.
        QRomLog.w("BasePairFragment", "pairSuccess");

        midLayout.setVisibility(View.VISIBLE);
        pairAnimation.setVisibility(View.VISIBLE);
        pairAnimation.setAnimation("pair_end.json");
        pairAnimation.loop(false);
        pairAnimation.playAnimation();

        message1Text.setVisibility(View.VISIBLE);
        message1Text.setText(R.string.pair_success);

        // Kept in a field rather than posted inline so that onDestroyView can remove this exact
        // instance.
        proceedRunnable = new Runnable() {

            @Override
            public void run() {
                proceedAfterPair();
            }
        };

        // The 1000 ms delay lets the non-looping end animation play before proceedAfterPair leaves
        // the screen. Posting through the view runs it on the UI thread; onDestroyView removes it.
        message1Text.postDelayed(proceedRunnable, 1000);
    }

    /**
     * 开启等待配对界面
     */
    public void startPairReadyActivity() {
        Intent intent = new Intent(getActivity(), PairReadyActivity.class);
        try {
            startActivity(intent);
            finishActivity();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops scanning even when detached. The list is only started, with request code 9527, while
     * an activity is present.
     */
    protected void openDeviceList() {
        ((PairPresenter) presenter).stopScan();
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), DeviceListActivity.class);
            startActivityForResult(intent, 9527);
        }
    }

    /**
     * Started without a result, so the pairing screen stays underneath.
     */
    protected void openFaq() {
        startActivity(new Intent(getActivity(), NewFAQActivity.class));
    }


    /**
     * 配对成功后，对是否开启通知权限进行判断
     */
    protected void proceedAfterPair() {
        boolean isEnable = PermissionUtils.isEnabledListenerPackage(GlobalObj.g_appContext);
        QRomLog.w("BasePairFragment", "isEnable = " + isEnable);

        if (!isEnable) {
            startActivity(new Intent(getActivity(), NotificationActivity.class));
            finishActivity();
        } else {
            UserProfile userProfile = UserInfoUtils.getUserProfile(GlobalObj.g_appContext);
            QRomLog.w("BasePairFragment", "" + userProfile);
            // For example, a stored height of 90 leads to openProfileActivity, while a height of
            // 170 goes straight to writeUserData.
            if (userProfile.getHeight() <= 90) {
                openProfileActivity();
                QRomLog.w("BasePairFragment", "1");
            } else {
                QRomLog.w("BasePairFragment", "2");
                ((PairPresenter) presenter).writeUserData();
                // Both paths end with writeUserData followed by onProfileReady. The other path
                // does this through request code 2 in onActivityResult.
                onProfileReady();
            }
        }
    }

    /**
     * Implicit intent by action name. The result comes back with request code 2, which writes the
     * user data whatever the result code is.
     */
    protected void openProfileActivity() {
        startActivityForResult(new Intent("com.tencent.tws.gdevicemanager.action.ProfileActivity"), 2);
    }

    /**
     * Empty hook for subclasses. It runs after writeUserData on both profile paths.
     */
    protected void onProfileReady() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // A null result, such as after pressing back, leaves the presenter untouched.
                if (data != null) {
                    BluetoothLeDevice device = data.getParcelableExtra("EXTRA_USER_DEVICE");
                    ((PairPresenter) presenter).onDeviceConfirmed(device);
                }
                break;
            case 9527:
                // 112: the device list timed out while scanning
                if (resultCode == 112) {
                    ((PairPresenter) presenter).onScanTimeoutReached();
                } else {
                    QRomLog.w("BasePairFragment", "select ble device from list");
                    // Any result code other than 112 is treated as a possible selection, so a
                    // missing extra or device is skipped quietly.
                    if (data != null) {
                        BluetoothLeDevice device = data.getParcelableExtra("BAND_LIST_ACTIVITY_RESULTE_DEVICE");
                        if (device != null) {
                            ((PairPresenter) presenter).onDeviceSelected(device);
                        }
                    }
                }
                break;
            case 2:
                ((PairPresenter) presenter).writeUserData();
                onProfileReady();
                break;
            default:
                break;
        }
    }

    /**
     * Click target for cancelView, wired in bindButtonListeners. Unlike cancelText, its behaviour
     * never changes between states.
     */
    public void onCancelClick(View view) {
        Intent it = new Intent(getActivity(), PairReadyActivity.class);
        try {
            startActivity(it);
            finishActivity();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QRomLog.w("BasePairFragment", "activity onCreate" + this);
        ((PairPresenter) presenter).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pair, container, false);
        initViews();
        bindButtonListeners();
        return rootView;
    }

    /** The pending step after the success screen is removed while the view is still attached. */
    @Override
    public void onDestroyView() {
        message1Text.removeCallbacks(proceedRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QRomLog.w("BasePairFragment", "activity onDestroy");
        ((PairPresenter) presenter).destroy();
        dismissDialog(rejectDialog);
        dismissDialog(pairDialog);
    }

    /**
     * Only requests enabling when the adapter is off. The hint view is not hidden here, and its
     * visibility changes only through showKeepBluetoothOpenHint.
     */
    public void onOpenBluetoothClick(View view) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        QRomLog.w("BasePairFragment", "activity resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        QRomLog.w("BasePairFragment", "activity onStop");
    }

    @Override
    public void showCheckWait() {
        // This takes the post-pair path at once, without the 1000 ms delay used by showPairSuccess.
        proceedAfterPair();
    }

    @Override
    public void showWaitingState() {
        hideAllViews(false);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).closeConnection();
                goToPairReady();
            }
        });
        midLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.VISIBLE);

        // space1View is not reset by hideAllViews. This state turns it on, and showAccountNotMatch
        // turns it off.
        space1View.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        pairHelpText.setVisibility(View.VISIBLE);
        waitImage.setImageResource(R.drawable.ic_band_pair);
        waitText2.setVisibility(View.VISIBLE);
        waitText2.setText(R.string.pair_wait_lanjing_txt);
        pairHelpText.setText(R.string.pair_ing_no);
        pairHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRomLog.w("BasePairFragment", "stopConnect");
                openDeviceList();
                ((PairPresenter) presenter).onConnectCancelled();
            }
        });

    }

    @Override
    public void showDeviceList() {
        openDeviceList();
    }

    @Override
    public void showAccountNotMatch() {
        hideAllViews(false);
        space1View.setVisibility(View.GONE);

        cancelText.setVisibility(View.VISIBLE);

        midLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.VISIBLE);
        waitImage.setImageResource(R.drawable.pic_reset_bohai);
        bottomLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);

        waitText1.setVisibility(View.VISIBLE);
        waitText1.setText(R.string.pair_account_not_match_bohai_title);
        waitText2.setVisibility(View.VISIBLE);
        waitText2.setText(R.string.pair_account_not_match_bohai_tip);
        retryText.setText(R.string.retry);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PairPresenter) presenter).tryAgain();
            }
        });
    }
}
