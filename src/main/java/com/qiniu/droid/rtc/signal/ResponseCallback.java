/*
 * Receives a request's result: method, error, and response JSON, which is null on timeout.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.capture.CaptureError;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(SignalMethod method, CaptureError captureError, JSONObject info);
}
