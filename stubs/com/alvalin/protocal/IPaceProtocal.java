package com.alvalin.protocal;

/**
 * Stand-in for the device protocol's switch names.
 */
public interface IPaceProtocal {
    enum SwtichType {
        SWITCH_OFF_WRIST_DETECT
    }
}
