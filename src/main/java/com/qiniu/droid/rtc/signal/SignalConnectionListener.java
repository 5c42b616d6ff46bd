/*
 * Callbacks for a signalling connection opening, closing or failing, with code and reason.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.capture.CaptureErrorListener;

public interface SignalConnectionListener extends CaptureErrorListener {

    void onConnected();

    void onClosed(int code, String reason);

    void onFailure(int code, String reason);
}
