/*
 * Screen capture needs MediaProjection, available from Android 5.0.
 */
package com.qiniu.droid.rtc;

import android.os.Build;

public final class QNScreenCaptureUtil {
    private QNScreenCaptureUtil() {
    }

    public static boolean isScreenCaptureSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
