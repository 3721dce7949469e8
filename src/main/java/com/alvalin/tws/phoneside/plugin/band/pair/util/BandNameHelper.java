/*
 * Decides from an advertised name whether a scanned device may be bound, and builds the name shown
 * for an address. Both helpers are static and keep no state.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.util;

/**
 * Names of the devices this plug-in pairs: the band and the watch advertise names that begin with
 * their own prefix.
 */
public final class BandNameHelper {
    public static final String BAND_NAME_PREFIX = "Band";
    public static final String WATCH_NAME_PREFIX = "Watch";

    private BandNameHelper() {
    }

    /**
     * A null name is never bindable, and the match is case-sensitive and prefix-only, so "band 12"
     * is rejected while "Bandit" is accepted.
     */
    public static boolean isBindableName(String name) {
        return name != null
                && (name.startsWith(BAND_NAME_PREFIX) || name.startsWith(WATCH_NAME_PREFIX));
    }

    /**
     * The name shown for an address: the band prefix and the address's last four hex digits.
     */
    public static String getDeviceName(String mac) {
        // Colons are stripped and letters upper-cased before the last four characters are taken,
        // so "aa:bb:cc:dd:ee:ff" becomes "Band EEFF". A null or short address keeps all its
        // digits, so null gives "Band " with nothing after the space.
        String digits = mac == null ? "" : mac.replace(":", "").toUpperCase();
        return BAND_NAME_PREFIX + " " + digits.substring(Math.max(0, digits.length() - 4));
    }
}
