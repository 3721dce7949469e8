package com.tencent.tws.util;

import com.alvalin.future.Promise;
import com.alvalin.protocal.IPaceProtocal;
import com.tencent.tws.framework.global.GlobalObj;

import java.util.EnumMap;
import java.util.Map;

import TRom.paceprofile.UserProfile;

/**
 * Stand-in for the host's writes to the paired device: the device is not here, so each write is
 * kept as the device's state in memory and succeeds.
 */
public class WriteDataUtils {
    private static WriteDataUtils instance;

    private final Object app = GlobalObj.g_appContext;
    private final Map<IPaceProtocal.SwtichType, Boolean> switches =
            new EnumMap<IPaceProtocal.SwtichType, Boolean>(IPaceProtocal.SwtichType.class);
    private UserProfile userData;

    public static synchronized WriteDataUtils getInstance() {
        if (instance == null || instance.app != GlobalObj.g_appContext) {
            instance = new WriteDataUtils();
        }
        return instance;
    }

    public void writeUserData() {
        userData = UserInfoUtils.getUserProfile(GlobalObj.g_appContext);
    }

    public UserProfile getWrittenUserData() {
        return userData;
    }

    public Promise<Void> writeSwitch(IPaceProtocal.SwtichType type, boolean on) {
        switches.put(type, on);
        return new Promise<Void>(null);
    }

    public Boolean getSwitch(IPaceProtocal.SwtichType type) {
        return switches.get(type);
    }

    /** The device's lock password is not held here: closing it always succeeds. */
    public Promise<Void> closePassword(int type) {
        return new Promise<Void>(null);
    }
}
