/*
 * Collects QoS events into one JSON payload made of "base" device, app and SDK info, an optional
 * "user_base", a "session_id" and an "items" array. addEvent flattens each QosEvent into a JSON
 * object and appends it to items. buildPayload stamps the session id and items and returns null
 * while nothing is queued. reset starts a fresh payload that keeps base and user info. All
 * mutating methods synchronize on the instance.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;

import com.qiniu.droid.rtc.helper.DeviceUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class QosSessionComposer {
    private Context appContext;
    private String deviceId;
    private String qosVersion;
    private String sessionId;
    private JSONObject baseInfo;
    private JSONObject userInfo;
    private JSONObject payload;
    private JSONArray items;

    public QosSessionComposer(Context context, String deviceId, String qosVersion) {
        appContext = context.getApplicationContext();
        this.deviceId = deviceId;
        this.qosVersion = qosVersion;
        reset();
    }

    /**
     * Returns the live payload rather than a copy; its items array is the same object addEvent
     * appends to, so events added before the next reset also show up in a payload already
     * returned.
     */
    public synchronized JSONObject buildPayload() {
        if (items == null || items.length() == 0) {
            return null;
        }
        putSafely(payload, "session_id", this.sessionId);
        putSafely(payload, "items", items);
        return payload;
    }

    public synchronized void reset() {
        Logging.v("EventRecorder", "reset data");
        payload = new JSONObject();

        // Base info is built only once and reused by every later payload.
        if (baseInfo == null) {
            buildBaseInfo();
        }
        putSafely(payload, "base", baseInfo);
        // User info set earlier survives reset, so each new payload carries it again.
        if (userInfo != null) {
            putSafely(payload, "user_base", userInfo);
        }
        // With items null, getItemCount reports 0 and buildPayload returns null until addEvent
        // queues something.
        items = null;
    }

    public synchronized boolean addEvent(QosEvent qosEvent) {
        if (qosEvent == null) {
            Logging.e("EventRecorder", "event item is null!");
            return false;
        }

        JSONObject event = new JSONObject();
        putSafely(event, "timestamp", qosEvent.timestamp);
        // An event id of 0 or less is left out of the item.
        if (qosEvent.eventId > 0) {
            putSafely(event, "event_id", qosEvent.eventId);
        }

        if (qosEvent.params != null && !qosEvent.params.isEmpty()) {
            // Params are written after the timestamp, so a param named "timestamp" or "event_id"
            // replaces those values.
            for (Map.Entry<String, Object> entry : qosEvent.params.entrySet()) {
                putSafely(event, entry.getKey(), entry.getValue());
            }
        }

        if (items == null) {
            items = new JSONArray();
        }

        items.put(event);
        // Items may carry room and access tokens, so only the event id is logged
        Logging.v("EventRecorder", "new item, event_id: " + qosEvent.eventId);
        return true;
    }

    public synchronized int getItemCount() {
        return items != null ? items.length() : 0;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        Logging.i("EventRecorder", "setSessionId: " + this.sessionId);
    }

    /**
     * Updates the existing user object in place and also writes it into the current payload, so it
     * takes effect without waiting for a reset.
     */
    public synchronized void setUserInfo(String userId, String roomName, String appId) {
        if (userInfo == null) {
            userInfo = new JSONObject();
        }
        putSafely(userInfo, "user_id", userId);
        putSafely(userInfo, "room_name", roomName);
        putSafely(userInfo, "app_id", appId);
        putSafely(payload, "user_base", this.userInfo);
    }

    private void buildBaseInfo() {
        baseInfo = new JSONObject();
        putSafely(baseInfo, "qos_version", qosVersion);
        putSafely(baseInfo, "device_id", deviceId);
        putSafely(baseInfo, "bundle_id", DeviceUtils.getPackageName(appContext));
        putSafely(baseInfo, "app_version", DeviceUtils.getVersionName(appContext));
        putSafely(baseInfo, "sdk_version", "3.0.2");
        putSafely(baseInfo, "device_model", DeviceUtils.getDeviceModel());
        putSafely(baseInfo, "os_platform", "Android");
        putSafely(baseInfo, "os_version", DeviceUtils.getOsInfo());
    }

    /**
     * A JSONException is logged and swallowed, so that key is simply missing and the caller
     * carries on.
     */
    private void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logging.e("EventRecorder", "jsonPut error: " + e.getMessage());
        }
    }
}
