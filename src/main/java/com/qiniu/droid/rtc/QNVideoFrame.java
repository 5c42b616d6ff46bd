/*
 * One NV21 frame pushed by the app into an external video track through pushVideoBuffer.
 */
package com.qiniu.droid.rtc;

public class QNVideoFrame {
    public byte[] buffer;
    public int width;
    public int height;
    public int rotation;
    public long timestampNs;
}
