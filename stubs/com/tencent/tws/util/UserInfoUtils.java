package com.tencent.tws.util;

import android.content.Context;

import TRom.paceprofile.UserProfile;

/**
 * Stand-in for the host's account: the signed-in user's profile, held in memory for the running
 * application.
 */
public final class UserInfoUtils {
    private static Context owner;
    private static UserProfile profile;

    private UserInfoUtils() {
    }

    public static synchronized UserProfile getUserProfile(Context context) {
        Context app = context.getApplicationContext();
        if (owner != app) {
            owner = app;
            profile = new UserProfile();
        }
        return profile;
    }
}
