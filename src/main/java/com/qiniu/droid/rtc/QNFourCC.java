/*
 * FourCC codes of the pixel formats handed to QNCaptureVideoCallback.onPreviewFrame.
 */
package com.qiniu.droid.rtc;

public final class QNFourCC {
    // 'N' 'V' '2' '1' in little-endian byte order
    public static final int FOURCC_NV21 = 0x3132564E;

    private QNFourCC() {
    }
}
