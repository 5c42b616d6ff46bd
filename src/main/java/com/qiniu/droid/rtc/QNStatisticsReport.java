/*
 * Statistics of one track: the public fields are filled from WebRTC stats (local tracks) or from
 * remote QoS messages, and extra counters are kept by name for the QoS reporter.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.helper.JsonUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class QNStatisticsReport {
    public String userId;
    public String trackId;
    public QNTrackKind trackKind;
    public int width;
    public int height;
    public int frameRate;
    public int videoBitrate;
    public int audioBitrate;
    public int videoPacketLostRate;
    public int audioPacketLostRate;
    public int rtt;
    public QNNetworkGrade networkGrade = QNNetworkGrade.INVALID;
    public QNTrackProfile mProfile;
    public long messageTookTimeMs;
    public int uplinkBandwidthBitrate;

    private final Map<String, Object> extraStats = new HashMap<>();

    public void putExtraStat(String key, Object value) {
        extraStats.put(key, value);
    }

    public Map<String, Object> getExtraStats() {
        return extraStats;
    }

    public Object getValueFromExtra(String key, Object defaultValue) {
        Object value = extraStats.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Entry of "tracks_qos" in send-qos-message: track id, kind, rtt and the loss rate of the
     * track's own kind.
     */
    public JSONObject toQosJsonObject() {
        JSONObject json = new JSONObject();
        boolean isVideo = QNTrackKind.VIDEO.equals(trackKind);
        JsonUtils.put(json, "track", trackId);
        JsonUtils.put(json, "kind", trackKind == null ? null : trackKind.name().toLowerCase(Locale.ROOT));
        JsonUtils.put(json, "rtt", rtt);
        JsonUtils.put(json, "lostRate", isVideo ? videoPacketLostRate : audioPacketLostRate);
        return json;
    }

    @Override
    public String toString() {
        return "QNStatisticsReport{userId=" + userId + ", trackId=" + trackId + ", kind=" + trackKind
                + ", " + width + "x" + height + "@" + frameRate + ", videoBitrate=" + videoBitrate
                + ", audioBitrate=" + audioBitrate + ", videoLost=" + videoPacketLostRate
                + ", audioLost=" + audioPacketLostRate + ", rtt=" + rtt + ", grade=" + networkGrade + "}";
    }
}
