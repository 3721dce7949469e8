/*
 * Hosts one pairing fragment chosen from the EXTRA_WATCH flag: the watch flow when it is true, the
 * band flow when it is false or absent.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.app.TwsActivity;
import android.os.Bundle;

import com.alvalin.tws.phoneside.plugin.band2.pair.R;

/**
 * The pairing screen: holds the band's pairing fragment, or the watch's when the intent asks for
 * it.
 */
public class PairActivity extends TwsActivity {
    /** Boolean extra: pair the watch instead of the band. */
    public static final String EXTRA_WATCH = "EXTRA_WATCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair);
        // After recreation the fragment manager restores the existing fragment, so adding one here
        // as well would stack a second fragment.
        if (savedInstanceState == null) {
            BasePairFragment fragment = getIntent().getBooleanExtra(EXTRA_WATCH, false)
                    ? new BohaiPairFragment() : new BandPairFragment();
            getFragmentManager().beginTransaction().add(R.id.fragmentContent, fragment).commit();
        }
    }
}
