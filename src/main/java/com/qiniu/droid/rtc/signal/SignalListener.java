/*
 * Connection events of SignalClient2. The client reports an opened socket as onOpen and failures
 * as onError; the engine implements onConnected, so onOpen forwards to it.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.capture.CaptureError;

public interface SignalListener extends SignalConnectionListener {

    void onReconnecting(int code, String reason);

    default void onOpen() {
        onConnected();
    }

    @Override
    default void onFailure(int code, String reason) {
        onError(new CaptureError(code, reason));
    }
}
