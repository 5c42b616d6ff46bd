/*
 * Builds quality-of-service events for room, publish/subscribe, auth, merge/forward jobs,
 * websocket and media statistics, and hands every one to a single QosUploader. Each public report
 * method creates a QosEvent of a fixed type, fills its params map with flat values or JSON arrays,
 * and ends with uploader.onEvent. The one shared instance comes from getInstance, and init must
 * run first so the uploader has a context and deviceId is set before the init and uninit events
 * read it. Besides the uploader, the only state kept between calls is deviceId and lastRoomState,
 * which suppresses repeated room-state reports.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.helper.CpuMonitor;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import websocket.client.core.net.stats.ConnectStats;

public class QosReporter {
    /**
     * Lazily created by getInstance and never cleared, so one reporter, and one uploader, serves
     * the whole process.
     */
    private static QosReporter instance;
    /**
     * Host the QoS batches are posted to; read when the reporter is first created.
     */
    public static String qosHost = "http://127.0.0.1:61117";
    private final QosUploader uploader;
    /**
     * Last room state that was reported; starts at -1 so the first real state always differs and
     * gets reported.
     */
    private int lastRoomState;
    /**
     * Set on every init call and sent as "id" by both the init and uninit events; null until init
     * has run.
     */
    private String deviceId;

    /**
     * Synchronized so two threads racing on the first call cannot each build a reporter with its
     * own uploader.
     */
    public static synchronized QosReporter getInstance() {
        if (instance == null) {
            instance = new QosReporter();
        }
        return instance;
    }

    private QosReporter() {
        // The tag, endpoint, path, log file name and the two trailing numbers are passed to
        // QosUploader unchanged; their handling lives there.
        uploader = new QosUploader("QosManagerV2", qosHost, "/v1/rtcevent", "qn_qos_2.log", 10, 30);
        lastRoomState = -1;
    }

    public void init(Context context) {
        uploader.init(context, "2.0");
        // A new value is drawn on each init call, so calling init twice gives later events a
        // different id than earlier ones.
        deviceId = String.valueOf(DeviceUtils.nextPositiveLong());
        // Runs after deviceId is assigned, so the init event always carries the fresh id rather
        // than null.
        reportInit();
    }

    public void setUserInfo(String userId, String roomName, String appId) {
        // Forwards the user, room and app identifiers unchanged to the uploader's recordEvent.
        uploader.recordEvent(userId, roomName, appId);
    }

    public void setSessionId(String sessionId) {
        // A null or empty session id is replaced by the current time in milliseconds as a decimal
        // string, so the uploader always receives a non-empty value.
        String value = TextUtils.isEmpty(sessionId) ? Long.toString(System.currentTimeMillis()) : sessionId;
        uploader.recordStatus(value);
    }

    private String getDeviceId() {
        return deviceId;
    }

    private void reportInit() {
        QosEvent event = new QosEvent(QosEventType.EVENT_INIT);
        event.params.put("id", getDeviceId());
        event.params.put("default_happy_dns", QNRTCEnv.isUseDefaultHappyDns());
        uploader.onEvent(event);
    }

    public void reportJoinRoom(String token, String userData) {
        QosEvent event = new QosEvent(QosEventType.EVENT_JOIN_ROOM);
        event.params.put("room_token", token);
        event.params.put("user_data", userData);
        uploader.onEvent(event);
    }

    /**
     * The param "signal_take_time" is endTime minus startTime, e.g. 1500 and 1820 give 320.
     */
    public void reportPublishPc(long startTime, long endTime, List<? extends JsonConvertible> jsonConvertibleList, CaptureError error, JSONObject json) {
        QosEvent event = new QosEvent(QosEventType.EVENT_PUBLISH_PC, error);
        event.params.put("signal_take_time", endTime - startTime);
        if (json != null && json.optJSONObject("iceCandidate") != null) {
            // The IP is read from the nested iceCandidate object; optString yields an empty string
            // when that object has no "ip" entry.
            event.params.put("up_stream_ip", json.optJSONObject("iceCandidate").optString("ip"));
        }
        // Unlike the unpublish, unsubscribe, publish and mute reports, "tracks" is added here only
        // for a non-null list, so a null list leaves the key out instead of sending an empty
        // array.
        if (jsonConvertibleList != null) {
            event.params.put("tracks", toTrackJsonArray(jsonConvertibleList));
        }
        uploader.onEvent(event);
    }

    public void reportSubscribePc(long startTime, long endTime, CaptureError error, JSONObject json) {
        QosEvent event = new QosEvent(QosEventType.EVENT_SUBSCRIBE_PC, error);
        event.params.put("signal_take_time", endTime - startTime);
        if (json != null && json.optJSONObject("iceCandidate") != null) {
            event.params.put("down_stream_ip", json.optJSONObject("iceCandidate").optString("ip"));
        }
        uploader.onEvent(event);
    }

    public void reportLeaveRoom(int reasonCode) {
        QosEvent event = new QosEvent(QosEventType.EVENT_LEAVE_ROOM);
        event.params.put("leave_reason_code", reasonCode);
        uploader.onEvent(event);
    }

    public void reportUnpublishTracks(long startTime, long endTime, List<? extends JsonConvertible> jsonConvertibleList, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_UNPUBLISH_TRACKS, error);
        // toTrackJsonArray turns a null list into an empty array, so "tracks" is always present in
        // this event.
        event.params.put("tracks", toTrackJsonArray(jsonConvertibleList));
        event.params.put("signal_take_time", endTime - startTime);
        uploader.onEvent(event);
    }

    public void reportUnsubscribeTracks(long startTime, long endTime, List<? extends JsonConvertible> jsonConvertibleList, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_UNSUBSCRIBE_TRACKS, error);
        event.params.put("tracks", toTrackJsonArray(jsonConvertibleList));
        event.params.put("signal_take_time", endTime - startTime);
        uploader.onEvent(event);
    }

    /**
     * The caller supplies only the start time; the elapsed time is measured against the clock at
     * the moment of reporting.
     */
    public void reportKickout(String userId, long startTime, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_KICKOUT_USER, error);
        event.params.put("user_id", userId);
        event.params.put("signal_take_time", System.currentTimeMillis() - startTime);
        uploader.onEvent(event);
    }

    public void reportPublishTracks(long startTime, long endTime, List<? extends JsonConvertible> jsonConvertibleList, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_PUBLISH_TRACKS, error);
        event.params.put("signal_take_time", endTime - startTime);
        event.params.put("tracks", toTrackJsonArray(jsonConvertibleList));
        uploader.onEvent(event);
    }

    public void reportSubscribeTracks(long startTime, long endTime, CaptureError error, JSONObject json) {
        QosEvent event = new QosEvent(QosEventType.EVENT_SUBSCRIBE_TRACKS, error);
        event.params.put("signal_take_time", endTime - startTime);

        // Each returned track is re-keyed: "trackid" becomes "track_id", a missing "status"
        // becomes false and a missing "profile" an empty string.
        if (json != null) {
            JSONArray trackJsonArray = new JSONArray();
            JSONArray trackArray = json.optJSONArray("tracks");

            for (int i = 0; trackArray != null && i < trackArray.length(); i++) {
                JSONObject jsonObject = new JSONObject();
                JSONObject trackObj = trackArray.optJSONObject(i);
                JsonUtils.putSafely(jsonObject, "track_id", trackObj.optString("trackid"));
                JsonUtils.putSafely(jsonObject, "status", trackObj.optBoolean("status"));
                JsonUtils.putSafely(jsonObject, "profile", trackObj.optString("profile"));
                trackJsonArray.put(jsonObject);
            }
            event.params.put("tracks", trackJsonArray);
        }
        uploader.onEvent(event);
    }

    /**
     * Shared by the MCS and signal auth reports. The error is dereferenced, so it must be
     * non-null. Its message is sent only on failure and an empty string on success, while its code
     * is always sent. "auth_dns_time" is always 0 and "auth_server_ip" always an empty string
     * here. "room_token" is written only when non-null.
     */
    private void fillAuthFields(QosEvent event, long startTime, long endTime, CaptureError error, String roomToken, String accessToken) {
        event.params.put("auth_start_time", startTime);
        event.params.put("auth_dns_time", 0);
        event.params.put("auth_server_ip", "");
        event.params.put("auth_error_code", error.getErrorCode());
        event.params.put("auth_error_message", !error.isSuccess() ? error.getErrorMessage() : "");
        event.params.put("auth_take_time", endTime - startTime);
        if (roomToken != null) {
            event.params.put("room_token", roomToken);
        }
        event.params.put("access_token", accessToken);
    }

    public void reportMcsAuth(long startTime, CaptureError error, String roomToken, String accessToken) {
        QosEvent event = new QosEvent(QosEventType.EVENT_MCS_AUTH);
        // The end of the auth is taken as the reporting moment, so auth_take_time is the time from
        // startTime until this call.
        long endTime = System.currentTimeMillis();
        fillAuthFields(event, startTime, endTime, error, roomToken, accessToken);
        uploader.onEvent(event);
    }

    public void reportSignalAuth(long startTime, CaptureError error, String accessToken) {
        QosEvent event = new QosEvent(QosEventType.EVENT_SIGNAL_AUTH);
        long endTime = System.currentTimeMillis();
        // Signal auth passes no room token, so its event never contains "room_token".
        fillAuthFields(event, startTime, endTime, error, null, accessToken);
        uploader.onEvent(event);
    }

    public void reportMuteTracks(long startTime, long endTime, List<? extends JsonConvertible> jsonConvertibleList, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_MUTE_TRACKS, error);
        event.params.put("tracks", toTrackJsonArray(jsonConvertibleList));
        event.params.put("signal_take_time", endTime - startTime);
        uploader.onEvent(event);
    }

    public void reportStatisticsPeriod(int interval) {
        QosEvent event = new QosEvent(QosEventType.EVENT_STATISTICS);
        event.params.put("period_ms", interval);
        uploader.onEvent(event);
    }

    /**
     * A null report is dropped without sending anything.
     */
    public void reportMediaStatistics(QNStatisticsReport report) {
        if (report == null) {
            return;
        }

        QosEvent qosEvent = new QosEvent(QosEventType.EVENT_MEDIA_STATISTICS);
        // CPU load is sampled when the event is built, not when the statistics were collected.
        qosEvent.params.put("cpu_loading", CpuMonitor.getCpuLoading());
        JSONArray trackArray = new JSONArray();

        // The track kind decides which bitrate and loss rate are sent and which extra counters are
        // added, e.g. a video report with videoBitrate 800000 and audioBitrate 32000 sends bps
        // 800000.
        boolean isVideo = report.trackKind == QNTrackKind.VIDEO;
        JSONObject trackObj = new JSONObject();

        JsonUtils.putSafely(trackObj, "track_id", report.trackId);
        JsonUtils.putSafely(trackObj, "kind", report.trackKind);
        JsonUtils.putSafely(trackObj, "framerate", report.frameRate);
        JsonUtils.putSafely(trackObj, "bps", isVideo ? report.videoBitrate : report.audioBitrate);
        JsonUtils.putSafely(trackObj, "packet_lost_rate", isVideo ? report.videoPacketLostRate : report.audioPacketLostRate);
        JsonUtils.putSafely(trackObj, "rtt", report.rtt);
        JsonUtils.putSafely(trackObj, "rtc_message_took", report.messageTookTimeMs);
        JsonUtils.putSafely(trackObj, "uplink_bw_bps", report.uplinkBandwidthBitrate);

        JSONObject extraObj = new JSONObject();
        Map<String, Object> extraStats = report.getExtraStats();

        if (isVideo) {
            // These three counters come straight from the extra-stats map without defaults,
            // whereas the keys below go through getValueFromExtra with a fallback of 0 or an empty
            // string.
            JsonUtils.putSafely(extraObj, "nack_count", extraStats.get("nack_count"));
            JsonUtils.putSafely(extraObj, "fir_count", extraStats.get("fir_count"));
            JsonUtils.putSafely(extraObj, "pli_count", extraStats.get("pli_count"));
            JsonUtils.putSafely(extraObj, "width", report.width);
            JsonUtils.putSafely(extraObj, "height", report.height);
            JsonUtils.putSafely(extraObj, "fec_pkts_sent", report.getValueFromExtra("fec_pkts_sent", 0));
            JsonUtils.putSafely(extraObj, "fec_pkts_received", report.getValueFromExtra("fec_pkts_received", 0));
            JsonUtils.putSafely(extraObj, "frame_encoded", report.getValueFromExtra("frame_encoded", 0));
            JsonUtils.putSafely(extraObj, "frame_decoded", report.getValueFromExtra("frame_decoded", 0));
            JsonUtils.putSafely(extraObj, "encoder_name", report.getValueFromExtra("encoder_name", ""));
            // The extra key "encode_avg_time" is sent under the name "encode_avg_ms".
            JsonUtils.putSafely(extraObj, "encode_avg_ms", report.getValueFromExtra("encode_avg_time", 0));
            JsonUtils.putSafely(extraObj, "input_framerate", report.getValueFromExtra("input_framerate", 0));
            JsonUtils.putSafely(extraObj, "total_frame_duration", report.getValueFromExtra("total_frame_duration", 0));
            JsonUtils.putSafely(extraObj, "total_freezes_duration", report.getValueFromExtra("total_freezes_duration", 0));
        } else {
            JsonUtils.putSafely(extraObj, "track_audio_volume", report.getValueFromExtra("track_audio_volume", 0L));
            JsonUtils.putSafely(extraObj, "audio_red_count", report.getValueFromExtra("audio_red_count", 0));
            JsonUtils.putSafely(extraObj, "total_samples_received", report.getValueFromExtra("total_samples_received", 0));
            JsonUtils.putSafely(extraObj, "total_samples_concealed", report.getValueFromExtra("total_samples_concealed", 0));
        }

        // These jitter and byte/packet counters are added for both audio and video tracks.
        JsonUtils.putSafely(extraObj, "jitter_buffer_delay", report.getValueFromExtra("jitter_buffer_delay", 0));
        JsonUtils.putSafely(extraObj, "bytes_sent", report.getValueFromExtra("bytes_sent", 0));
        JsonUtils.putSafely(extraObj, "bytes_received", report.getValueFromExtra("bytes_received", 0));
        JsonUtils.putSafely(extraObj, "packets_sent", report.getValueFromExtra("packets_sent", 0));
        JsonUtils.putSafely(extraObj, "packets_received", report.getValueFromExtra("packets_received", 0));

        JsonUtils.putSafely(trackObj, "extra_stats", extraObj);
        // The array always holds exactly one track, since each call handles a single report.
        trackArray.put(trackObj);
        qosEvent.params.put("track_stats", trackArray);
        uploader.onEvent(qosEvent);
    }

    public void reportRoomStateChanged(int roomState, int code, String reason) {
        // Only report when the room state actually changes
        if (roomState != lastRoomState) {
            QosEvent event = new QosEvent(QosEventType.EVENT_ROOM_STATE_CHANGED);
            event.params.put("room_state", roomState);
            event.params.put("state_change_code", code);
            // A null reason is sent as an empty string so the key is always present.
            event.params.put("state_change_reason", reason == null ? "" : reason);
            uploader.onEvent(event);
            // Updated only after sending, so a repeat of the same state is ignored even when its
            // code or reason differs. For example, the states 1, 1, 2 produce two events, for 1
            // and for 2.
            lastRoomState = roomState;
        }
    }

    public void reportSdkError(int errorCode, String message) {
        QosEvent event = new QosEvent(QosEventType.EVENT_SDK_ERROR);
        event.params.put("error_code", errorCode);
        event.params.put("error_msg", message);
        uploader.onEvent(event);
    }

    public void reportUpdateMergeTracks(String id, JSONArray addTracks, JSONArray removeTracks) {
        QosEvent event = new QosEvent(QosEventType.EVENT_UPDATE_MERGE_TRACKS);
        event.params.put("id", id);
        // "add" and "remove" are each optional and left out when their array is null.
        if (addTracks != null) {
            event.params.put("add", addTracks);
        }

        if (removeTracks != null) {
            event.params.put("remove", removeTracks);
        }

        uploader.onEvent(event);
    }

    public void reportStopMerge(String id) {
        QosEvent event = new QosEvent(QosEventType.EVENT_STOP_MERGE);
        event.params.put("id", id);
        uploader.onEvent(event);
    }

    public void reportCreateMergeJob(long startTime, long endTime, String id, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_CREATE_MERGE_JOB, error);
        event.params.put("id", id);
        event.params.put("signal_take_time", endTime - startTime);
        uploader.onEvent(event);
    }

    public void reportCreateForwardJob(long startTime, long endTime, String id, CaptureError error) {
        QosEvent event = new QosEvent(QosEventType.EVENT_CREATE_FORWARD_JOB, error);
        event.params.put("id", id);
        event.params.put("signal_take_time", endTime - startTime);
        uploader.onEvent(event);
    }

    public void reportStopForwardJob(String id) {
        QosEvent event = new QosEvent(QosEventType.EVENT_STOP_FORWARD_JOB);
        event.params.put("id", id);
        uploader.onEvent(event);
    }

    public void reportDeviceChanged(boolean isUp, int state) {
        QosEvent event = new QosEvent(QosEventType.EVENT_DEVICE_CHANGED);
        // Encodes direction as 0 when isUp is true and 1 otherwise; reportIceConnectionState uses
        // the same mapping.
        event.params.put("pc_type", !isUp ? 1 : 0);
        event.params.put("state", state);
        uploader.onEvent(event);
    }

    public void reportIceConnectionState(boolean isUp, int state, String stateDesc, String pcId) {
        QosEvent event = new QosEvent(QosEventType.EVENT_ICE_CONNECTION_STATE);
        event.params.put("pc_type", !isUp ? 1 : 0);
        event.params.put("state", state);
        event.params.put("state_name", stateDesc);
        event.params.put("id", pcId);
        uploader.onEvent(event);
    }

    public void reportFirstFrameDecoded(String trackId) {
        QosEvent event = new QosEvent(QosEventType.EVENT_FIRST_FRAME_DECODED);
        event.params.put("track_id", trackId);
        uploader.onEvent(event);
    }

    public void reportUninit() {
        QosEvent event = new QosEvent(QosEventType.EVENT_UNINIT);
        // Sends the same id as the init event, so both ends of a lifecycle can be matched; it is
        // null if init never ran.
        event.params.put("id", getDeviceId());
        uploader.onEvent(event);
    }

    public void reportDefaultSetting(JSONObject json) {
        QosEvent event = new QosEvent(QosEventType.EVENT_DEFAULT_SETTING);
        event.params.put("setting", json);
        uploader.onEvent(event);
    }

    public void reportLocalAbnormalDisconnect() {
        // The local, remote and websocket abnormal-disconnect reports share one event type and are
        // told apart only by "event_reason".
        QosEvent event = new QosEvent(QosEventType.EVENT_ABNORMAL_DISCONNECT);
        event.params.put("event_reason", "on-pubpc-restart-notify");
        event.params.put("event_description", "local media stream sends no data for a long time");
        uploader.onEvent(event);
    }

    public void reportRemoteAbnormalDisconnect() {
        QosEvent event = new QosEvent(QosEventType.EVENT_ABNORMAL_DISCONNECT);
        event.params.put("event_reason", "on-subpc-restart-notify");
        event.params.put("event_description", "remote media stream sends no data for a long time");
        uploader.onEvent(event);
    }

    public void reportWebsocketError(String description) {
        QosEvent event = new QosEvent(QosEventType.EVENT_ABNORMAL_DISCONNECT);
        event.params.put("event_reason", "websocket_error");
        event.params.put("event_description", description);
        uploader.onEvent(event);
    }

    /**
     * Builds its "tracks" array with the same re-keying as reportSubscribeTracks.
     */
    public void reportSubProfile(long startTime, long endTime, CaptureError error, JSONObject json) {
        QosEvent event = new QosEvent(QosEventType.EVENT_SUB_PROFILE, error);
        event.params.put("signal_take_time", endTime - startTime);

        if (json != null) {
            JSONArray trackJsonArray = new JSONArray();
            JSONArray trackArray = json.optJSONArray("tracks");
            for (int i = 0; trackArray != null && i < trackArray.length(); i++) {
                JSONObject jsonObject = new JSONObject();
                JSONObject trackObj = trackArray.optJSONObject(i);
                JsonUtils.putSafely(jsonObject, "track_id", trackObj.optString("trackid"));
                JsonUtils.putSafely(jsonObject, "status", trackObj.optBoolean("status"));
                JsonUtils.putSafely(jsonObject, "profile", trackObj.optString("profile"));
                trackJsonArray.put(jsonObject);
            }
            event.params.put("tracks", trackJsonArray);
        }
        uploader.onEvent(event);
    }

    public void reportProfileChangeNotify(JSONObject json) {
        QosEvent event = new QosEvent(QosEventType.EVENT_PROFILE_CHANGE_NOTIFY);

        // With a null json the event is still sent, just without track_id and profile.
        if (json != null) {
            event.params.put("track_id", json.optString("trackid"));
            event.params.put("profile", json.optString("profile"));
        }

        uploader.onEvent(event);
    }

    public void reportWebsocketConnect(ConnectStats stats) {
        QosEvent qosEvent = new QosEvent(QosEventType.EVENT_WEBSOCKET_CONNECT);
        qosEvent.params.put("happy_dns_resolve_time", stats.getHappyDnsResolveTime());
        qosEvent.params.put("happy_dns_take_effect", stats.isHappyDnsTakeEffect());
        qosEvent.params.put("socket_connect_time", stats.getSocketConnectTime());
        qosEvent.params.put("socket_connect_success", stats.isSocketConnectSuccess());
        // A null node info is sent as an empty string.
        qosEvent.params.put("socket_node_info", stats.getSocketNodeInfo() == null ? "" : stats.getSocketNodeInfo());
        uploader.onEvent(qosEvent);
    }

    public void reportWebsocketHandshake(long handshakeTime, boolean success) {
        QosEvent event = new QosEvent(QosEventType.EVENT_WEBSOCKET_HANDSHAKE);
        event.params.put("socket_handshake_time", handshakeTime);
        event.params.put("socket_handshake_success", success);
        uploader.onEvent(event);
    }

    /**
     * Calls toJson on each element in list order; a null list yields an empty array rather than
     * null.
     */
    private static JSONArray toTrackJsonArray(List<? extends JsonConvertible> jsonConvertibleList) {
        JSONArray array = new JSONArray();
        if (jsonConvertibleList != null) {
            for (JsonConvertible jsonConvertible : jsonConvertibleList) {
                array.put(jsonConvertible.toJson());
            }
        }
        return array;
    }
}
