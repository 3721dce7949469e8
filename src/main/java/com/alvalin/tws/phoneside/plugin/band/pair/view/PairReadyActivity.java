/*
 * Lets the user switch between band and watch, shown by the icon, then start pairing for that
 * choice or cancel. Both exits finish this screen.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvalin.tws.phoneside.plugin.band2.pair.R;

/**
 * The ready screen, where pairing starts: shows the chosen device family, the band by default, and
 * opens the pairing screen for it.
 */
public class PairReadyActivity extends Activity implements View.OnClickListener {
    private ImageView deviceIcon;
    /**
     * False means band. The choice is not saved, so recreating the screen resets it to band.
     */
    private boolean watch;

    private void showDevice() {
        deviceIcon.setImageResource(watch ? R.drawable.pic_list_bohai : R.drawable.pic_list_s9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_pair);
        deviceIcon = findViewById(R.id.iv_device_icon);
        findViewById(R.id.cancelTextView).setOnClickListener(this);
        findViewById(R.id.tv_start_pair).setOnClickListener(this);
        findViewById(R.id.tv_change_device).setOnClickListener(this);
        showDevice();
    }

    @Override
    public void onClick(View v) {
        // Switching returns early so the screen stays open; the start and cancel views both fall
        // through to finish.
        if (v.getId() == R.id.tv_change_device) {
            watch = !watch;
            showDevice();
            return;
        }
        if (v.getId() == R.id.tv_start_pair) {
            // The choice travels as PairActivity.EXTRA_WATCH, which picks the fragment there.
            startActivity(new Intent(this, PairActivity.class).putExtra(PairActivity.EXTRA_WATCH, watch));
        }
        finish();
    }
}
