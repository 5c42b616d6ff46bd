/*
 * How a track is fitted into its merge box; getMode is the value sent in signalling.
 */
package com.qiniu.droid.rtc.model;

public enum QNStretchMode {
    ASPECT_FILL("aspectFill"),
    ASPECT_FIT("aspectFit"),
    SCALE_TO_FIT("scaleToFit");

    private final String mode;

    QNStretchMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
