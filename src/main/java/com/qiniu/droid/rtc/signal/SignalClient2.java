/*
 * Runs a signalling session over a WebSocket on its own handler thread, where connection state
 * changes, sends and received frames are all handled in the order they were posted. connect()
 * reads the signalling URL from the access token and opens the channel. Outgoing frames are
 * written as "command=json"; incoming frames are split the same way, answered (PING) or acted on
 * (auth, disconnect), and then passed to the MessageDispatcher. Closing sets the shared closed
 * flag first, so a later onClose reports the close instead of reconnecting.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qiniu.droid.rtc.session.WebSocketChannel;
import com.qiniu.droid.rtc.session.WebSocketObserver;
import com.qiniu.droid.rtc.qos.QosReporter;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.JsonUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class SignalClient2 implements WebSocketObserver, SignalClient {
    private final static String TAG = "RTCSignalClient";
    /**
     * logReceivedPayload and logHeartbeat copy this value, so changing it turns all three kinds of
     * logging on or off together.
     */
    private static final Boolean logSentPayload = false;
    private static final Boolean logReceivedPayload = logSentPayload;
    private static final Boolean logHeartbeat = logReceivedPayload;
    private final SignalListener listener;
    private final Handler handler;
    private boolean mockTest = false;
    private String signalingUrl;
    private MessageDispatcher messageDispatcher;
    private String accessToken;
    private WebSocketChannel webSocketChannel;
    /**
     * Volatile because send() and sendWithTimeout() read it on the caller's thread, while the
     * handler thread sets it.
     */
    private volatile boolean closed;
    private volatile boolean notifyWhenClosed;
    /**
     * The same set instance is handed to the MessageDispatcher; sendRaw drops any method in it, so
     * such requests can only end by timing out.
     */
    private Set<SignalMethod> mockTimeoutTypes = new HashSet<>();

    /**
     * The handler thread is started here and lives until destroy() quits its looper.
     */
    SignalClient2(boolean mockTest, SignalListener listener) {
        this.mockTest = mockTest;
        this.listener = listener;
        HandlerThread handlerThread = new HandlerThread("RTCSignalClient");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.messageDispatcher = new MessageDispatcher(this.listener, mockTimeoutTypes);
        this.closed = false;
        this.notifyWhenClosed = true;
    }

    public SignalClient2(SignalListener listener) {
        this(false, listener);
    }

    @Override
    public void connect(String accessToken) {
        Logging.d(TAG, "connect()");
        // The flags are reset on the caller's thread before posting, so sends made right after
        // connect() are queued rather than skipped.
        this.accessToken = accessToken;
        this.closed = false;
        this.notifyWhenClosed = true;
        this.handler.post(()->connectInternal());
    }

    private void connectInternal() {
        // The token is parsed on the handler thread, so a bad token reaches the listener through
        // onError and never throws to the caller.
        CaptureError error = parseAccessToken();
        if (error.getErrorCode() != 0) {
            notifyConnectFailed(error);
            return;
        }
        Logging.d(TAG, "connect to vdn : " + this.signalingUrl);
        if (!this.mockTest)
            establishConnection();
        else
            Logging.d(TAG, "skip connection for mock test!");
    }

    @Override
    public boolean isConnected() {
        // Only AUTHORIZED counts, a state reached through onAuthorized() after an AUTH_RES with
        // code 0; a socket that is open but not yet authorised returns false.
        return !this.closed && this.webSocketChannel != null && this.webSocketChannel.getState() == WebSocketChannel.ConnectionState.AUTHORIZED;
    }

    /**
     * Unlike isConnected(), this checks for CONNECTED; reconnect() uses it to skip a reconnect
     * when the socket is already back up.
     */
    private boolean isWebSocketConnected() {
        return !this.closed && this.webSocketChannel != null && this.webSocketChannel.getState() == WebSocketChannel.ConnectionState.CONNECTED;
    }

    @Override
    public void close() {
        // Closing this way always lets the listener hear onClosed for the close that follows.
        setMockTimeout(true);
    }

    @Override
    public void setMockTimeout(boolean notifyWhenClosed) {
        if (this.closed)
            return;
        this.notifyWhenClosed = notifyWhenClosed;
        Logging.d(TAG, "disconnect()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Clearing the queue first drops pending sends and delayed reconnects, so nothing queued
        // before the close runs after it.
        this.handler.removeCallbacksAndMessages(null);
        if (Looper.myLooper() == this.handler.getLooper()) {
            closeOnLooper(countDownLatch);
            return;
        }
        this.handler.post(()->closeOnLooper(countDownLatch));
        try {
            // Blocks the caller until closeOnLooper has run on the handler thread.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    private void closeOnLooper(CountDownLatch countDownLatch) {
        closeConnection();
        countDownLatch.countDown();
    }

    public void destroy() {
        Logging.d(TAG, "destroy()");
        // close() must finish before the looper quits, because the close itself runs on that
        // looper.
        close();
        this.handler.getLooper().quitSafely();
        this.messageDispatcher.quit2();
    }

    @Override
    public void sendWithCallback(SignalMethod type, JSONObject value, ResponseCallback callback) {
        // The default timeout is 5 * 1000 = 5000 ms.
        sendWithTimeout(type, value, callback, 5 * 1000);
    }

    @Override
    public void sendWithTimeout(SignalMethod type, JSONObject value, ResponseCallback callback, long timeOut) {
        if (closed) {
            Logging.d(TAG, "websocket closed, skip send message " + type.getValue());
            return;
        }
        // The closed check here only filters early; doSendMessage checks again on the handler
        // thread, because a close may land in between.
        this.handler.post(()->postSendMessage(type, value, callback, timeOut));
    }

    private void postSendMessage(SignalMethod type, JSONObject value, ResponseCallback callback, long timeOut) {
        doSendMessage(type, value, callback, timeOut);
    }

    @Override
    public void send(SignalMethod type, JSONObject value) {
        if (closed) {
            Logging.d(TAG, "websocket closed, skip send message " + type.getValue());
            return;
        }
        this.handler.post(()->postSendNotify(type, value));
    }

    private void postSendNotify(SignalMethod type, JSONObject value) {
        doSendNotify(type, value);
    }

    private void dispatchToSet(Set set, NotifyListener notifyListener) {
        this.messageDispatcher.addListener(set, notifyListener);
    }

    @Override
    public void addListener(Set<SignalMethod> set, NotifyListener notifyListener) {
        // Listener changes are posted so they stay ordered with the messages being dispatched on
        // the same thread.
        this.handler.post(()->dispatchToSet(set, notifyListener));
    }

    private void dispatchMessage(NotifyListener notifyListener) {
        this.messageDispatcher.removeListener(notifyListener);
    }

    @Override
    public void removeListener(NotifyListener notifyListener) {
        this.handler.post(()->dispatchMessage(notifyListener));
    }

    private void notifyConnectFailed(CaptureError error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    private void establishConnection() {
        Logging.d(TAG, "establishConnection()");
        // The channel is created once and reused, so later calls only reconnect it.
        if (this.webSocketChannel == null)
            this.webSocketChannel = new WebSocketChannel(this.handler, this);
        this.webSocketChannel.connect(this.signalingUrl, false);
    }

    private void scheduleReconnect(int code, String reason) {
        // Code 8 is passed on to the channel's connect call as its second argument and also keeps
        // onReconnecting from firing.
        Logging.d(TAG, "scheduleAutoReConnecting(), skip verification " + (code == 8));
        // Retries one second later, and reconnect() checks the state again because a close or a
        // new connection may happen during the delay.
        handler.postDelayed(()->reconnect(code, reason), 1000);
    }

    private void reconnect(int code, String reason) {
        if (this.closed) {
            return;
        }
        if (isWebSocketConnected()) {
            return;
        }
        if (this.webSocketChannel != null) {
            this.webSocketChannel.connect(this.signalingUrl, code == 8);
        } else {
            Logging.w(TAG, "auto reconnect error. expect happened in MockTest, if not, please check!!!");
        }
        if (listener != null && code != 8) {
            listener.onReconnecting(code, reason);
        }
    }

    private void closeConnection() {
        Logging.d(TAG, "closeConnectionInternal()");
        if (this.closed) {
            return;
        }
        // closed is set before the disconnect frame goes out, so the onClose that follows is
        // reported, not treated as a drop to reconnect from.
        this.closed = true;
        if (webSocketChannel == null) {
            return;
        }
        JSONObject disconnectValue = new JSONObject();
        // The farewell frame carries code 0 and error "0", and is passed to disconnect() along
        // with false.
        JsonUtils.put(disconnectValue, "code", 0);
        JsonUtils.put(disconnectValue, "error", "0");
        String msg = buildFrame(SignalMethod.DISCONNECT.getValue(), disconnectValue);
        webSocketChannel.disconnect(msg, false);
    }

    private void handleRemoteClose() {
        Logging.d(TAG, "onRemoveCloseInternal()");
        if (closed) {
            return;
        }
        // Marking closed means the later onClose goes to the listener (if notifyWhenClosed) and
        // does not reconnect.
        closed = true;
        if (webSocketChannel == null) {
            return;
        }
        webSocketChannel.disconnectFast();
    }

    private void doSendNotify(SignalMethod type, JSONObject value) {
        if (this.closed) {
            Logging.e(TAG, "sendNotify, Error: Closed!");
            return;
        }
        // In mock tests a null channel is allowed, and sendRaw then only logs.
        if (!this.mockTest && (this.webSocketChannel == null)) {
            Logging.e(TAG, "sendNotify, Error: WebSocket is null!");
            return;
        }
        sendRaw(type, buildFrame(type.getValue(), value));
    }

    private void doSendMessage(SignalMethod type, JSONObject value, ResponseCallback callback, long timeOut) {
        if (closed) {
            Logging.e(TAG, "sendMessage, Error: Closed!");
            return;
        }
        if (!mockTest && (webSocketChannel == null)) {
            Logging.e(TAG, "sendMessage, Error: WebSocket is null!");
            return;
        }
        // The request is registered with the dispatcher before the frame is written, so its
        // timeout is tracked even when sendRaw drops the frame.
        messageDispatcher.sendWithTimeout(type, value, callback, timeOut);
        sendRaw(type, buildFrame(type.getValue(), value));
    }

    private void sendRaw(SignalMethod method, String request) {
        // Methods added to mockTimeoutTypes are never written, so their registered callbacks can
        // only time out.
        if (mockTimeoutTypes.contains(method)) {
            Logging.w(TAG, "skip for timeOutMock test. only happen in unit test. " + method.getValue());
            return;
        }
        // QoS messages are never logged; PONG is logged only when logHeartbeat is on.
        if (method != SignalMethod.SEND_QOS_MESSAGE && (logHeartbeat || method != SignalMethod.PONG)) {
            Logging.d(TAG, "C->WSS: " + method.getValue() + (logSentPayload ? (", msg: " + request) : ""));
        }
        if (webSocketChannel != null) {
            // AUTH is the only method sent through sendMessageNow; every other method goes through
            // send().
            if (method == SignalMethod.AUTH) {
                webSocketChannel.sendMessageNow(request);
            } else {
                webSocketChannel.send(request);
            }
        } else {
            Logging.e(TAG, "send msg without webSocketChannel ready. only happen in unit test.");
        }
    }

    private CaptureError parseAccessToken() {
        if (this.accessToken == null) {
            String msg = "parseAccessToken error: accessToken is null!";
            Logging.e(TAG, msg);
            return new CaptureError(20110, msg);
        }
        // A token must have exactly three dot-separated parts, e.g. "a.b.c" passes this check and
        // "a.b" fails; only the middle part is decoded.
        String[] token = this.accessToken.split("\\.");
        if (token.length != 3) {
            String msg = "parseAccessToken error: accessToken does not match the rules that have been agreed!";
            Logging.e(TAG, msg);
            return new CaptureError(20110, msg);
        }
        String base64Payload = token[1];
        String payload = DeviceUtils.base64Decode(base64Payload);
        if (payload == null) {
            String msg = "parseAccessToken error: accessToken contain illegal characters!";
            Logging.e(TAG, msg);
            return new CaptureError(20110, msg);
        }
        try {
            JSONObject tokenJson = new JSONObject(payload);
            // optString returns an empty string when the key is missing, so a token without it
            // still passes here.
            this.signalingUrl = tokenJson.optString("signalingurl2");
        } catch (JSONException e) {
            String msg = "parseAccessToken error: " + e.getMessage();
            Logging.e(TAG, msg);
            return new CaptureError(20110, msg);
        }
        return new CaptureError(0, null);
    }

    private String buildFrame(String cmd, JSONObject jsonValue) {
        // For example, a command "x" with an empty object becomes "x={}".
        return cmd + "=" + jsonValue.toString();
    }

    private void sendPong() {
        send(SignalMethod.PONG, new JSONObject());
    }

    private void processVdnMessage(String msg) {
        int index = msg.indexOf("=");
        // A result of -1 (no '=') or 0 (empty command) is rejected. Only the first '=' splits, so
        // '=' inside the JSON stays in the value, e.g. "abc={\"k\":\"a=b\"}" gives command "abc".
        if (index <= 0) {
            Logging.e(TAG, "vdn msg is error!");
            return;
        }

        String cmd = msg.substring(0, index);
        String value = msg.substring(index + 1);
        SignalMethod method = SignalMethod.fromValue(cmd);
        if (method == null) {
            Logging.i(TAG, "unknown msg type: " + cmd);
            return;
        }
        if (method != SignalMethod.SEND_QOS_MESSAGE_RES && (logHeartbeat || method != SignalMethod.PING)) {
            Logging.d(TAG, "WSS->C: msg type = " + cmd + (logReceivedPayload ? (", value = " + value) : ""));
        }
        // PING is answered here and never reaches the dispatcher; sendPong goes through send(), so
        // no pong is sent once closed.
        if (method == SignalMethod.PING) {
            sendPong();
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(value);
            // A missing "code" reads as 0, so an AUTH_RES without one still authorises the
            // channel.
            int code = responseJson.optInt("code");
            if (method == SignalMethod.AUTH_RES) {
                if (code == 0) {
                    if (webSocketChannel != null) {
                        webSocketChannel.onAuthorized();
                    }
                }
            } else if (method == SignalMethod.DISCONNECT) {
                // A DISCONNECT with code 0 only reaches the dispatcher; any other code also closes
                // the session from this side.
                if (code != 0) {
                    handleRemoteClose();
                }
            }
            // Auth and disconnect handling runs first, so the dispatcher's listeners already see
            // the updated connection state.
            messageDispatcher.dispatchMessage(method, responseJson);
        } catch (JSONException e) {
            Logging.e(TAG, "processMessage error: " + e.getMessage());
        }
    }

    private void onMessageText(String msg) {
        processVdnMessage(msg);
    }

    @Override
    public void onMessage(String msg) {
        // Channel callbacks may come from another thread; posting keeps every frame on the handler
        // thread in arrival order.
        this.handler.post(()->onMessageText(msg));
    }

    @Override
    public void onOpen() {
        Logging.d(TAG, "WebSocket open");
        this.handler.post(()->notifyOpen());
    }

    private void notifyOpen() {
        if (this.listener != null) {
            this.listener.onOpen();
        }
    }

    @Override
    public void onClose(int code, String reason) {
        Logging.w(TAG, "WebSocket closed, code: " + code + " ,reason: " + reason);
        this.handler.post(()->handleClosed(code, reason));
    }

    private void handleClosed(int code, String reason) {
        // Pending timeouts are cleared on every close, whether a reconnect follows or not.
        messageDispatcher.clearTimeouts();
        // A close that this client did not start leads to a retry; one it started is reported only
        // if notifyWhenClosed was set.
        if (!closed) {
            scheduleReconnect(code, reason);
        } else if (notifyWhenClosed) {
            if (listener != null) {
                listener.onClosed(code, reason);
            }
        }
    }

    @Override
    public void onError(String reason) {
        Logging.e(TAG, "WebSocket error\uff1a " + reason);
        this.handler.post(()->handleError(reason));
    }

    private void handleError(String reason) {
        // The error goes to the listener with code 20100 and to QosReporter, but closed is not
        // changed, so any reconnect still depends on onClose.
        notifyConnectFailed(new CaptureError(20100, "WebSocket error: " + reason));
        QosReporter.getInstance().reportWebsocketError(reason);
    }
}
