package com.tencent.tws.util;

import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for the host's permission guide: opens the system's notification-listener settings for
 * a result.
 */
public final class PermisionGuideManager {
    private PermisionGuideManager() {
    }

    public static void startPermisionActivityForResult(Fragment fragment, int type, int requestCode) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                requestCode);
    }
}
