/*
 * Shows one text whose tap opens the system notification-listener settings, while this screen
 * stays open underneath.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.alvalin.tws.phoneside.plugin.band2.pair.R;

/**
 * Asks the user to allow notification access; a tap opens the system's notification-listener
 * settings.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.notificationTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so this screen never learns whether access was
                // granted.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
    }
}
