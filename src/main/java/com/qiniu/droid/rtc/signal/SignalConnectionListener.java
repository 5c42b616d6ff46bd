/*
 * Callbacks for a signalling connection opening, closing or failing, with code and reason.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.common.BaseListener;

public interface SignalConnectionListener extends BaseListener {

    void onConnected();

    void onClosed(int code, String reason);

    void onFailure(int code, String reason);
}
