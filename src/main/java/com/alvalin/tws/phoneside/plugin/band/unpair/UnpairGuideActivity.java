/*
 * Guides the unpairing of a device: it reads a user name, phone and device from the launching
 * intent, shows the name and phone in a tip, and offers cancel and continue. Continue starts SMS
 * verification for the device address and phone. A RESULT_OK reply with the matching request code
 * hands the device back to the caller with RESULT_OK and closes the screen, while cancel finishes
 * with no result set.
 */
package com.alvalin.tws.phoneside.plugin.band.unpair;

import android.app.Activity;
import android.app.TwsActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.tws.phoneside.plugin.band2.pair.R;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.devicemanager.pair.PairManager;

public class UnpairGuideActivity extends TwsActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private Button cancelButton;
    private TextView continueText;
    private TextView middleTipText;

    private String userName;
    private String userPhone;
    private BluetoothLeDevice device;
    /**
     * Passed to the SMS verification launch and matched in onActivityResult; nothing here assigns
     * it, so it keeps the int default of 0.
     */
    private int requestCode;

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userName = extras.getString("EXTRA_USER_NAME");
            userPhone = extras.getString("EXTRA_USER_PHONE");
            device = extras.getParcelable("EXTRA_USER_DEVICE");
        }
    }

    private void setupActionBar() {
        actionBar = getTwsActionBar();
        actionBar.setTitle(getString(R.string.unpair_device));
        actionBar.getActionBarHome().setVisibility(View.GONE);
        actionBar.setDisplayShowHomeEnabled(false);
        cancelButton = (Button) actionBar.getCloseView(false);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
    }

    private void setupViews() {
        continueText = findViewById(R.id.tv_continue);
        middleTipText = findViewById(R.id.tv_middle_tip);
        continueText.setOnClickListener(this);

        // Needs loadExtras to have run first; with no extras, both values passed to the format are
        // null.
        middleTipText.setText(getString(R.string.send_sms_tip, userName, userPhone));
    }

    private void startSmsVerify() {
        PairManager.getInstance().startSmsVerifyActvityForResult(this, device.getAddress(),
                userPhone, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The parameter shadows the field, so this compares the returned code with the field. Only
        // a successful verification returns the device to the caller; any other result leaves this
        // screen open.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_USER_DEVICE", device);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == continueText) {
            startSmsVerify();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpair_guide);

        loadExtras();
        setupActionBar();
        setupViews();
    }
}
