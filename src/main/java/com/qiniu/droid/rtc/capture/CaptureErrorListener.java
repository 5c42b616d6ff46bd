/*
 * Callback through which capture code hands a CaptureError to whoever registered for capture
 * failures.
 */
package com.qiniu.droid.rtc.capture;

public interface CaptureErrorListener {
    /**
     * 采集出现错误时回调
     * Callback called when error occurs
     *
     * @param error 错误信息 Error information
     */
    void onError(CaptureError error);
}
