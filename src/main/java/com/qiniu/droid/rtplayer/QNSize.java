/*
 * Width and height of a decoded video frame, as reported with INFO_VIDEO_SIZE_CHANGE.
 */
package com.qiniu.droid.rtplayer;

public class QNSize {
    public int width;
    public int height;

    public QNSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
