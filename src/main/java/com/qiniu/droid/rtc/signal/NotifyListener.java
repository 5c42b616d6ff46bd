/*
 * Receives signal messages routed by method to registered listeners.
 */
package com.qiniu.droid.rtc.signal;

import org.json.JSONObject;

public interface NotifyListener {
    void onNotify(SignalMethod method, JSONObject info);
}
