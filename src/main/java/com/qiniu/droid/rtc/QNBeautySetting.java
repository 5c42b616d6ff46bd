/*
 * Built-in beauty filter levels, each from 0 to 1; applied by the capture post-processor.
 */
package com.qiniu.droid.rtc;

/**
 * Three filter levels fixed at construction plus an enable flag that starts true. The flag is the
 * only mutable part, so turning beauty off keeps the levels for a later re-enable.
 */
public class QNBeautySetting {
    private boolean enabled = true;
    private float beautyLevel;
    private float whiten;
    private float redden;

    /**
     * Levels are stored as given; nothing here clamps them to the 0 to 1 range.
     */
    public QNBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    public float getWhiten() {
        return whiten;
    }

    public float getRedden() {
        return redden;
    }
}
