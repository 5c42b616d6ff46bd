/*
 * Callbacks that WebSocketChannel delivers on its handler thread for connection events.
 */
package com.qiniu.droid.rtc.session;

public interface WebSocketObserver {
    void onOpen();

    void onClose(int code, String reason);

    void onMessage(String message);

    void onError(String error);
}
