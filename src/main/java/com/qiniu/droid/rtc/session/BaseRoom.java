/*
 * Room-token checks that run before the signal connection is opened, and the identity they yield.
 * checkRoomCreate reads the room token locally: three dot-separated parts whose middle part is
 * base64 JSON carrying appid, roomname and userid (and the signalingurl2 the signal client reads
 * later). checkRoomJoin asks the room server (DisposeReason.getServerUrl) to admit the token with
 * POST /v1/room/auth {"token","appid","roomname","userid"}; a reply {"code":0,"sessionid",
 * "accesstoken"?} gives the session id and, when present, the access token used for signalling,
 * otherwise the room token itself is the access token. Every failure is reported as 20103, the
 * room/token error that returns the engine to IDLE.
 */
package com.qiniu.droid.rtc.session;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.capture.DisposeReason;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.HttpConnection;
import com.qiniu.droid.rtc.helper.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public abstract class BaseRoom {
    private static final String TAG = "RTCBaseRoom";

    protected final Context context;
    protected String userId;
    protected String token;
    protected String roomName;
    protected String appId;
    protected String sessionId;
    protected String pendingToken;

    BaseRoom(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Forgets the identity of the previous join; userId is kept, so producers made before the next
     * join still carry the last known id.
     */
    protected void reset() {
        token = null;
        roomName = null;
        appId = null;
        sessionId = null;
        pendingToken = null;
    }

    CaptureError checkRoomCreate(String roomToken) {
        if (TextUtils.isEmpty(roomToken)) {
            return new CaptureError(20103, "room token is empty");
        }
        String[] parts = roomToken.split("\\.");
        if (parts.length != 3) {
            return new CaptureError(20103, "room token must have three parts");
        }
        String payload = DeviceUtils.base64Decode(parts[1]);
        if (payload == null) {
            return new CaptureError(20103, "room token payload is not base64");
        }
        try {
            JSONObject json = new JSONObject(payload);
            appId = json.optString("appid");
            roomName = json.optString("roomname");
            userId = json.optString("userid");
        } catch (JSONException e) {
            return new CaptureError(20103, "room token payload: " + e.getMessage());
        }
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(userId)) {
            return new CaptureError(20103, "room token lacks roomname or userid");
        }
        Logging.d(TAG, "room token of app " + appId + ", room " + roomName + ", user " + userId);
        return new CaptureError(0, "");
    }

    CaptureError checkRoomJoin(String roomToken) {
        JSONObject request = new JSONObject();
        JsonUtils.put(request, "token", roomToken);
        JsonUtils.put(request, "appid", appId);
        JsonUtils.put(request, "roomname", roomName);
        JsonUtils.put(request, "userid", userId);

        HttpConnection connection = new HttpConnection("POST", DisposeReason.getServerUrl(context) + "/v1/room/auth",
                request.toString());
        connection.setContentType("application/json; charset=utf-8");
        String response = connection.send(false);
        if (response == null) {
            return new CaptureError(20103, "room check failed: " + connection.getErrorMessage());
        }
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            if (code != 0) {
                return new CaptureError(20103, "room check refused, code " + code + ": " + json.optString("error"));
            }
            sessionId = json.optString("sessionid");
            String accessToken = json.optString("accesstoken");
            token = TextUtils.isEmpty(accessToken) ? roomToken : accessToken;
        } catch (JSONException e) {
            return new CaptureError(20103, "room check reply: " + e.getMessage());
        }
        return new CaptureError(0, "");
    }
}
