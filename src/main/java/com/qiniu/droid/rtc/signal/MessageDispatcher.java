/*
 * Routes incoming signal messages either to a pending request or to notification listeners, and
 * times out requests that get no reply. sendWithTimeout stamps the request with an rpcid, posts a
 * TimeoutTask on a private HandlerThread and records the task by rpcid. dispatchMessage matches a
 * reply by that rpcid, cancels the task and calls its callback; any other message goes to the
 * listeners registered for its SignalMethod. clearTimeouts drops pending tasks without notifying
 * anyone, and quit2 stops the thread.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.Logging;

class MessageDispatcher {

    private final SignalConnectionListener connectionListener;
    private Handler handler;

    /**
     * Pending requests keyed by rpcid; an entry lives until its reply arrives, it times out, or
     * clearTimeouts runs.
     */
    private Map<String, TimeoutTask> timeoutTasks = new HashMap<>();
    private Map<SignalMethod, ListenerSet> listeners = new HashMap<>();
    // for test
    private Set<SignalMethod> mockTimeoutEvents;

    MessageDispatcher(SignalConnectionListener listener, Set<SignalMethod> timeoutMock) {
        HandlerThread thread = new HandlerThread("RTCSignalClient-MP");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.connectionListener = listener;
        this.mockTimeoutEvents = timeoutMock;
    }

    /**
     * data gains an rpcid in place when it had none; a repeated rpcid replaces the earlier map
     * entry.
     */
    void sendWithTimeout(SignalMethod method, JSONObject data, ResponseCallback callback, long timeout) {
        TimeoutTask task = new TimeoutTask(method, data, callback);
        handler.postDelayed(task, timeout);
        this.timeoutTasks.put(task.getRpcId(), task);
    }

    void dispatchMessage(SignalMethod signalMethod, JSONObject signalData) {
        String rpcId = signalData.optString("rpcid");
        // Methods in the mock set are dropped before any matching, so their requests can only end
        // by timeout or clearTimeouts.
        if (this.mockTimeoutEvents.contains(signalMethod)) {
            Logging.w("RTCSignalClient-MP", "skip for timeOutMock test. only happen in unit test. " + signalMethod.getValue());
            return;
        }

        // A known rpcid takes precedence, so a reply is never also delivered as a notification.
        // Cancelling the callback and removing the entry first keeps the timeout from firing after
        // the response.
        if (!TextUtils.isEmpty(rpcId) && this.timeoutTasks.containsKey(rpcId)) {
            // 收到信令的响应
            TimeoutTask task = this.timeoutTasks.get(rpcId);
            this.handler.removeCallbacks(task);
            this.timeoutTasks.remove(rpcId);
            // 取出code/error
            int code = signalData.optInt("code");
            String errorMessage = signalData.optString("error");
            CaptureError captureError = new CaptureError(code, errorMessage);
            task.callback.onResponse(task.getMethod(), captureError, signalData);

        } else if (listeners.containsKey(signalMethod)) {
            // 通知类型信令
            for (NotifyListener listener : listeners.get(signalMethod)) {
                listener.onNotify(signalMethod, signalData);
            }
        } else {
            Logging.w("RTCSignalClient-MP", "no message handler.");
        }
    }

    void addListener(Set<SignalMethod> methods, NotifyListener listener) {
        for (SignalMethod method : methods) {
            ListenerSet listenerSet = this.listeners.get(method);
            if (listenerSet == null) {
                listenerSet = new ListenerSet();
                this.listeners.put(method, listenerSet);
            }
            // ListenerSet is a HashSet, so adding the same listener twice for one method has no
            // effect.
            listenerSet.add(listener);
        }
    }

    void removeListener(NotifyListener listener) {
        for (ListenerSet listenerSet : this.listeners.values()) {
            listenerSet.remove(listener);
        }
    }

    void clearTimeouts() {
        Logging.d("RTCSignalClient-MP", "clearTimeoutChecker()");
        for (TimeoutTask task : this.timeoutTasks.values()) {
            // Cancelled tasks never call their callbacks, so those requesters receive no response.
            this.handler.removeCallbacks(task);
        }
        this.timeoutTasks.clear();
    }

    void quit2() {
        handler.getLooper().quit();
    }

    private class TimeoutTask implements Runnable {
        private SignalMethod method;
        private JSONObject request;
        private ResponseCallback callback;
        private String rpcId;

        TimeoutTask(SignalMethod signalMethod, JSONObject request, ResponseCallback success) {
            // Reuses a caller-supplied rpcid; otherwise it generates "android-" plus a positive
            // long and writes it into the request.
            this.rpcId = request.optString("rpcid");
            this.method = signalMethod;
            this.request = request;
            this.callback = success;
            if (TextUtils.isEmpty(this.rpcId)) {
                this.rpcId = "android-" + DeviceUtils.nextPositiveLong();
                JsonUtils.put(this.request, "rpcid", this.rpcId);
            }
        }

        @Override
        public void run() {
            String msg = "signal " + method.getValue() + " timeout";
            Logging.d("RTCSignalClient-MP", msg);
            // Timeouts report code 20102, with the method name in the message and a null info
            // object.
            CaptureError captureError = new CaptureError(20102, msg);
            if (callback != null) {
                callback.onResponse(method, captureError, null);
            }
            // Once removed, a late reply no longer matches and falls through to listeners or the
            // warning.
            timeoutTasks.remove(rpcId);
        }

        SignalMethod getMethod() {
            return method;
        }

        String getRpcId() {
            return this.rpcId;
        }
    }

    private static class ListenerSet extends HashSet<NotifyListener> {
    }
}
