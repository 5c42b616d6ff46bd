/*
 * Turns successive WebRTC stats reports into per-second audio bitrate, video bitrate and frame
 * rate. calculate keys a StatsState by the report's SSRC. computeBitrates diffs the cumulative
 * byte and frame counters against that state over the wall-clock time since the last call and
 * advances the stored counters. The result holds only the fields that match the report's kind, and
 * the first sample for an SSRC only sets a baseline, so it returns null.
 */
package com.qiniu.droid.rtplayer.playback;

import com.qiniu.droid.rtplayer.QNRTPlayerStats;
import com.qiniu.droid.rtplayer.util.PlayerLog;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.RTCStats;

public class StatsCalculator {
    private Map<Long, StatsState> states = new HashMap<>();

    StatsCalculator() {}

    public QNRTPlayerStats calculate(RTCStats newStat, RTCStats oldStat) {

        Map<String, Object> members = newStat.getMembers();
        // The SSRC comes from oldStat; a missing ssrc yields 0, so such reports share one state
        // entry.
        Long statsSSRC = getLong(oldStat.getMembers(), "ssrc");

        StatsState statsState;
        if (states.containsKey(statsSSRC)) {
            statsState = states.get(statsSSRC);
        } else {
            statsState = new StatsState();
            states.put(statsSSRC, statsState);
        }

        QNRTPlayerStats stats = new QNRTPlayerStats();

        // This call also advances the stored counters; when it returns null, lastTimestamp is not
        // updated.
        QNRTPlayerStats bitrates = computeBitrates(newStat, oldStat, statsState);
        if (bitrates == null) {
            return null;
        }

        // Copies only the fields matching newStat's kind; an unknown kind leaves the result at its
        // defaults.
        String kind = getString(members, "kind");
        if ("video".equals(kind)) {
            stats.frameRate = bitrates.frameRate;
            stats.videoBitrate = bitrates.videoBitrate;
        } else if ("audio".equals(kind)) {
            stats.audioBitrate = bitrates.audioBitrate;
        }

        long lastTime = statsState.lastTimestamp;
        // Updated after the rates, so the next delta is measured from this call.
        statsState.lastTimestamp = System.currentTimeMillis();

        // The first sample only records the timestamp
        return lastTime > 0 ? stats : null;
    }

    private QNRTPlayerStats computeBitrates(RTCStats statsReport, RTCStats oldStat, StatsState statsState) {
        if (statsReport == null || oldStat == null) {
            return null;
        }

        QNRTPlayerStats stats = new QNRTPlayerStats();

        Map<String, Object> oldMembers = oldStat.getMembers();

        // Bytes and media type come from oldStat, while the frame count and kind come from
        // statsReport.
        BigInteger bytesNow = getBigInteger(oldMembers, "bytesReceived");
        long bytesNowLong = bytesNow != null ? bytesNow.longValue() : 0;

        // Clamped to at least 1 ms to avoid division by zero. On the first call lastTimestamp is
        // 0, so the delta spans the whole epoch time and calculate discards the near-zero rate.
        long absoluteTimeDelta = Math.max(1, System.currentTimeMillis() - statsState.lastTimestamp);

        // Nothing received yet, no rates to compute
        if (bytesNowLong == 0) {
            return null;
        } else {
            String mediaType = getString(oldMembers, "mediaType");

            if ("video".equals(mediaType)) {
                stats.videoBitrate = calcBitrate(bytesNowLong, statsState.lastVideoBytes, absoluteTimeDelta);
                statsState.lastVideoBytes = bytesNowLong;
            } else if ("audio".equals(mediaType)) {
                stats.audioBitrate = calcBitrate(bytesNowLong, statsState.lastAudioBytes, absoluteTimeDelta);
                statsState.lastAudioBytes = bytesNowLong;
            }

            Map<String, Object> members = statsReport.getMembers();
            String kind = getString(members, "kind");
            if ("video".equals(kind)) {
                long frames = getLong(members, "framesReceived");
                stats.frameRate = calcFrameRate(frames, statsState.lastFrames, absoluteTimeDelta);
                statsState.lastFrames = frames;
            }
        }

        return stats;
    }

    private static int calcFrameRate(long framesNow, long framesPrev, long absoluteTimeDelta) {
        if (absoluteTimeDelta < 0) {
            return (int) framesNow;
        }

        long framesDelta = framesNow - framesPrev;
        // A counter that went backwards is treated as restarted, so the current count becomes the
        // delta.
        if (framesDelta < 0) {
            framesDelta = framesNow;
        }

        // For example, 60 frames over 2000 ms gives 60 * 1000 / 2000 = 30 fps.
        long val = framesDelta * 1000 / absoluteTimeDelta;
        return (int) val;
    }

    private static int calcBitrate(long bytesNow, long bytesPrev, long absoluteTimeDelta) {
        // bytes per millisecond to bits per second
        long bitRate;
        if (absoluteTimeDelta < 0) {
            bitRate = bytesNow * 8000;
        } else {
            long bytesDelta = bytesNow - bytesPrev;
            if (bytesDelta < 0) {
                bytesDelta = bytesNow;
            }

            // For example, 250000 bytes over 2000 ms gives 250000 * 8000 / 2000 = 1000000 bps; the
            // int cast truncates values beyond the int range.
            bitRate = (bytesDelta * 8000) / absoluteTimeDelta;
        }

        return (int) bitRate;
    }

    /**
     * A missing key or a non-Long value yields 0; a wrong type is also logged.
     */
    public static long getLong(Map<String, Object> members, String name) {
        if (members == null || !members.containsKey(name)) {
            return 0;
        }

        Object obj = members.get(name);
        if (obj instanceof Long) {
            return (Long) obj;
        }

        PlayerLog.warn("type error for key " + name);
        return 0;
    }

    public static String getString(Map<String, Object> members, String name) {
        if (members == null || !members.containsKey(name)) {
            return null;
        }

        Object obj = members.get(name);
        if (obj instanceof String) {
            return (String) obj;
        }

        PlayerLog.warn("type error for key " + name);

        return null;
    }

    public static BigInteger getBigInteger(Map<String, Object> members, String name) {
        if (members == null || !members.containsKey(name)) {
            return null;
        }

        Object obj = members.get(name);
        if (obj instanceof BigInteger) {
            return (BigInteger) obj;
        }

        PlayerLog.warn("type error for key " + name);

        return null;
    }

    /**
     * Cumulative counters and the time of the previous accepted sample for one SSRC, all starting
     * at 0.
     */
    private class StatsState {
        long lastTimestamp;
        long lastVideoBytes;
        long lastAudioBytes;
        long lastFrames;
    }
}
