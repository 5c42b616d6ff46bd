/*
 * Video size and frame rate used for capture (preview) and encoding.
 */
package com.qiniu.droid.rtc;

public class QNVideoFormat {
    public int width;
    public int height;
    public int frameRate;

    public QNVideoFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return "QNVideoFormat{" + width + "x" + height + "@" + frameRate + "}";
    }
}
