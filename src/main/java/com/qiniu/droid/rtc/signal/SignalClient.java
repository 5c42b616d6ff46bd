/*
 * Contract for a signalling connection: connect with a room token, sends of a SignalMethod with
 * JSON data that are plain or carry a callback or timeout, notification listeners, a connection
 * check and close.
 */
package com.qiniu.droid.rtc.signal;

import java.util.Set;

import org.json.JSONObject;

public interface SignalClient {

    void connect(String roomToken);

    void send(SignalMethod method, JSONObject data);

    void sendWithCallback(SignalMethod method, JSONObject data, ResponseCallback callback);

    void sendWithTimeout(SignalMethod method, JSONObject data, ResponseCallback callback, long timeout);

    void addListener(Set<SignalMethod> methods, NotifyListener listener);

    void removeListener(NotifyListener listener);

    boolean isConnected();

    // for test
    void setMockTimeout(boolean timeoutMock);

    void close();
}
