/*
 * Static help screen that only inflates its layout; it keeps no state and returns no result.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.app.Activity;
import android.os.Bundle;

import com.alvalin.tws.phoneside.plugin.band2.pair.R;

/**
 * The pairing help.
 */
public class NewFAQActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_faq_bohai);
    }
}
