/*
 * Room connection states reported to QNRTCEngineEventListener.onRoomStateChanged. The ordinal is
 * sent to the QoS reporter, so the order must stay as it is.
 */
package com.qiniu.droid.rtc;

public enum QNRoomState {
    IDLE,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    RECONNECTED
}
