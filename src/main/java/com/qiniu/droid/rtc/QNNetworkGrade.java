/*
 * Network quality grade computed from rtt and loss; the value travels in QoS messages and is read
 * back with valueOf(int).
 */
package com.qiniu.droid.rtc;

public enum QNNetworkGrade {
    INVALID(0),
    EXCELLENT(1),
    GOOD(2),
    FAIR(3),
    POOR(4);

    private final int value;

    QNNetworkGrade(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give INVALID.
     */
    public static QNNetworkGrade valueOf(int value) {
        for (QNNetworkGrade grade : values()) {
            if (grade.value == value) {
                return grade;
            }
        }
        return INVALID;
    }
}
