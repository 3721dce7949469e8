/*
 * Immutable holder for a device name and its address; neither value is checked, so either may be
 * null.
 */
package com.alvalin.tws.phoneside.plugin.band.pair.util;

/**
 * The name and address of the device being paired.
 */
public class PairDeviceInfo {
    private final String name;
    private final String address;

    public PairDeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
