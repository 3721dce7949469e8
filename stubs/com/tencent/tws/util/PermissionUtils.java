package com.tencent.tws.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the host's permission helpers: notification-listener access is read from the
 * system's secure settings.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean isEnabledListenerPackage(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (TextUtils.isEmpty(listeners)) {
            return false;
        }
        for (String listener : listeners.split(":")) {
            if (listener.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }
}
