/*
 * Audio output route reported by onAudioRouteChanged.
 */
package com.qiniu.droid.rtc.model;

public enum QNAudioDevice {
    /**
     * value() returns these fixed numbers 0 to 4, which follow declaration order but do not depend
     * on ordinal().
     */
    SPEAKER_PHONE(0),
    EARPIECE(1),
    WIRED_HEADSET(2),
    BLUETOOTH(3),
    NONE(4);

    private final int value;

    QNAudioDevice(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
