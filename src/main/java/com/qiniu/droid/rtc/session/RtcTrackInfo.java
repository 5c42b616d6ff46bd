/*
 * Represents a session track and builds its periodic statistics reports. Each instance owns a
 * gated video sink and an audio renderer; setters route targets and callbacks to them, and
 * release() detaches them all. getStatisticsReport takes two RTCStats snapshots and keeps a
 * TrackStatsState per ssrc, so bitrate, frame rate and smoothed loss come out as deltas since the
 * previous call. It then merges video or audio fields and transport counters into a
 * QNStatisticsReport. Equality and hashing use only the track id, and static helpers read typed
 * stats values, falling back to zero, false or null.
 */
package com.qiniu.droid.rtc.session;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNTrackSubConfiguration;
import com.qiniu.droid.rtc.helper.HashUtils;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.Logging;
import org.webrtc.RTCStats;
import org.webrtc.VideoSink;

public class RtcTrackInfo extends QNTrackInfo {
    private com.qiniu.droid.rtc.renderer.sink.GatedVideoSink videoSink;
    private com.qiniu.droid.rtc.renderer.audio.AudioRenderer audioRenderer;

    /* ssrc -> statistics state */
    private Map<Long, com.qiniu.droid.rtc.capture.TrackStatsState> trackBuilders = new HashMap<>();

    RtcTrackInfo() {
        videoSink = new com.qiniu.droid.rtc.renderer.sink.GatedVideoSink();
        audioRenderer = new com.qiniu.droid.rtc.renderer.audio.AudioRenderer();
    }

    public void setTrackId(String trackId) {
        mTrackId = trackId;
    }

    /**
     * Besides storing the id, this registers the info with the audio renderer; release() later
     * clears that registration.
     */
    public void setUserId(String userId) {
        mUserId = userId;
        if (null != audioRenderer) {
            this.audioRenderer.setUserId(mUserId);
            this.audioRenderer.setTrackInfo(this);
        }
    }

    com.qiniu.droid.rtc.renderer.sink.GatedVideoSink getVideoSink() {
        return videoSink;
    }

    com.qiniu.droid.rtc.renderer.audio.AudioRenderer getAudioRenderer() {
        return audioRenderer;
    }

    public void setConfigures(List<QNTrackSubConfiguration> configures) {
        mConfigures = configures;
    }

    /**
     * Marks every sub-configuration whose profile equals the given one as subscribed and all
     * others as unsubscribed. Each entry is cast to TrackSubConfig, so the list must hold only
     * that type. A null list does nothing.
     */
    public void applyProfile(QNTrackProfile profile) {
        for (int i = 0; null != mConfigures && i < mConfigures.size(); ++i) {
            boolean selected = mConfigures.get(i).getProfile().equals(profile);
            ((TrackSubConfig) mConfigures.get(i)).setProfileSubscribed(selected);
        }
    }

    public void setVideoSink(VideoSink target) {
        if (null != videoSink) {
            this.videoSink.setTarget2(target);
        }
    }

    public void setRemoteAudioCallback(QNRemoteAudioCallback callback) {
        if (null != audioRenderer) {
            this.audioRenderer.setRemoteAudioCallback(callback);
        }
    }

    public void setAudioVolumeCallback(QNAudioVolumeCallback callback) {
        if (null != audioRenderer) {
            this.audioRenderer.setAudioVolumeCallback(callback);
        }
    }

    /**
     * Detaches the video target, both audio callbacks and the renderer's track link, and drops all
     * per-ssrc stats state, so later reports rebuild it from scratch.
     */
    protected void release() {
        if (null != videoSink) {
            videoSink.setTarget2(null);
        }

        if (null != audioRenderer) {
            audioRenderer.setRemoteAudioCallback((QNRemoteAudioCallback) null);
            audioRenderer.setAudioVolumeCallback((QNAudioVolumeCallback) null);
            audioRenderer.setTrackInfo((QNTrackInfo) null);
        }

        trackBuilders.clear();
    }

    void setTrackKind(QNTrackKind kind) {
        mTrackKind = kind;
    }

    /**
     * Two infos are equal only when their track ids match; an info with a null id is not equal to
     * anything, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == mTrackId) {
            return false;
        }

        if (obj instanceof RtcTrackInfo) {
            return mTrackId.equals(((RtcTrackInfo) obj).mTrackId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return HashUtils.hashValue(23, mTrackId);
    }

    /**
     * Both snapshots must be non-null, since their member maps are read before computeMediaStats
     * checks them. kind, remoteSource, frame size and audio levels are read from previousStats;
     * ssrc and most counters come from latestStats.
     */
    public QNStatisticsReport getStatisticsReport(RTCStats previousStats, RTCStats latestStats) {
        Map<String, Object> previousMap = previousStats.getMembers();
        Map<String, Object> latestMap = latestStats.getMembers();
        Long ssrc = getLongValue(latestMap, "ssrc");

        com.qiniu.droid.rtc.capture.TrackStatsState outputTrackState;
        // The state is reused per ssrc, so delta computations below continue from the last report
        // for the same stream.
        if (trackBuilders.containsKey(ssrc)) {
            outputTrackState = trackBuilders.get(ssrc);
        } else {
            outputTrackState = new com.qiniu.droid.rtc.capture.TrackStatsState();
            trackBuilders.put(ssrc, outputTrackState);
        }

        QNStatisticsReport report = new QNStatisticsReport();
        report.userId = getUserId();
        report.trackId = getTrackId();
        report.trackKind = getTrackKind();

        // remoteSource selects the receive-side counters (bytesReceived, framesReceived) over the
        // send-side ones throughout.
        boolean isRemoteSource = getBoolValue(previousMap, "remoteSource");
        QNStatisticsReport mediaStats =
                computeMediaStats(previousStats, latestStats, outputTrackState, isRemoteSource);
        // When no bytes were counted, the method returns before the stored timestamp is advanced,
        // so the next period also covers this call.
        if (null == mediaStats) {
            return null;
        }

        String kind = getStringValue(previousMap, "kind");
        if ("video".equals(kind)) {
            // For a Producer a video ssrc with no matching consumer yields no report, though
            // computeMediaStats has already updated the byte and frame counters for it.
            if (this instanceof Producer && null ==
                    ((Producer) this).getConsumer(ssrc)) {
                Logging.w("RTCTrackInfo", "unexpected video output ssrc " + ssrc);
                return null;
            }

            // Size starts from previousStats and is replaced by any positive value in latestStats.
            // Example: previous 640x360 and latest width 1280 with height 0 gives 1280x360.
            report.width = (int) getLongValue(previousMap, "frameWidth");
            report.height = (int) getLongValue(previousMap, "frameHeight");
            if (getLongValue(latestMap, "frameWidth") > 0) {
                report.width = (int) getLongValue(latestMap, "frameWidth");
            }

            if (getLongValue(latestMap, "frameHeight") > 0) {
                report.height = (int) getLongValue(latestMap, "frameHeight");
            }

            if (0 == report.width && 0 == report.height) {
                return null;
            }

            report.frameRate = mediaStats.frameRate;
            report.videoBitrate = mediaStats.videoBitrate;
            report.videoPacketLostRate = mediaStats.videoPacketLostRate;
            // getConsumer(ssrc) cannot be null here, because the check above already returned for
            // that case.
            if (this instanceof Producer) {
                report.mProfile = ((Producer) this).getConsumer(ssrc).profile;
            }

            report.putExtraStat("nack_count", (int) getLongValue(latestMap, "nackCount"));
            report.putExtraStat("fir_count", (int) getLongValue(latestMap, "firCount"));
            report.putExtraStat("pli_count", (int) getLongValue(latestMap, "pliCount"));

            if (isRemoteSource) {
                report.putExtraStat("frame_decoded", (int) getLongValue(latestMap, "framesDecoded"));
                report.putExtraStat("fec_pkts_received",
                        (int) getLongValue(latestMap, "fecPacketsReceived"));

                // Freeze and frame durations come from previousStats, are truncated to int, and
                // default to 0 when absent.
                Double totalFreezeDuration = getDoubleValue(previousMap, "totalFreezesDuration");
                Double totalFramesDuration = getDoubleValue(previousMap, "totalFramesDuration");
                report.putExtraStat("total_freezes_duration", null == totalFreezeDuration ? 0 :
                        totalFreezeDuration.intValue());
                report.putExtraStat("total_frame_duration", null == totalFramesDuration ? 0 :
                        totalFramesDuration.intValue());
            } else {
                report.putExtraStat("input_framerate",
                        (int) getLongValue(latestMap, "inputFramesPerSecond"));
                report.putExtraStat("frame_encoded", (int) getLongValue(latestMap, "framesEncoded"));
                report.putExtraStat("encoder_name", getStringValue(latestMap, "encoderName"));
                report.putExtraStat("encode_avg_time",
                        (long) getLongValue(latestMap, "encodeAvgTime"));
                report.putExtraStat("fec_pkts_sent", (int) getLongValue(latestMap, "fecPacketsSent"));

            }
        } else if ("audio".equals(kind)) {
            report.audioBitrate = mediaStats.audioBitrate;
            report.audioPacketLostRate = mediaStats.audioPacketLostRate;

            // A missing audio level is reported as 0.0.
            Double audioLevel = getDoubleValue(previousMap, "audioLevel");
            report.putExtraStat("track_audio_volume", null == audioLevel ? 0.0 : (double) audioLevel);

            if (isRemoteSource) {
                Double jitterBufferDelay = getDoubleValue(previousMap, "jitterBufferDelay");
                report.putExtraStat("jitter_buffer_delay", null == jitterBufferDelay ?
                        0 : jitterBufferDelay.intValue());

                BigInteger totalSamplesReceived = getBigIntegerValue(previousMap, "totalSamplesReceived");
                report.putExtraStat("total_samples_received",
                        null == totalSamplesReceived ? 0 : totalSamplesReceived.intValue());

                BigInteger concealedSamples = getBigIntegerValue(previousMap, "concealedSamples");
                report.putExtraStat("total_samples_concealed",
                        null == concealedSamples ? 0 : concealedSamples.intValue());
            } else {
                report.putExtraStat("audio_red_count", (int) getLongValue(previousMap, "audioRedundantCount"));
            }
        }

        // BigInteger.intValue keeps only the low 32 bits, so byte totals above Integer.MAX_VALUE
        // wrap.
        if (isRemoteSource) {
            BigInteger bytesReceived = getBigIntegerValue(latestMap, "bytesReceived");
            report.putExtraStat("bytes_received", null == bytesReceived ? 0 : bytesReceived.intValue());
            report.putExtraStat("packets_received", (int) getLongValue(latestMap, "packetsReceived"));
        } else {
            BigInteger bytesSent = getBigIntegerValue(latestMap, "bytesSent");
            report.putExtraStat("bytes_sent", null == bytesSent ? 0 : bytesSent.intValue());
            report.putExtraStat("packets_sent", (int) getLongValue(latestMap, "packetsSent"));
        }

        // Only an Integer value counts; any other type gives 0 through getIntValue.
        report.rtt = getIntValue(latestMap, "googRtt");

        // The timestamp is stored before the check, so a state whose previous timestamp was not
        // positive returns no report this time but is primed for the next call.
        long previousTime = outputTrackState.lastTimestamp;
        outputTrackState.lastTimestamp = System.currentTimeMillis();
        if (previousTime <= 0) {
            return null;
        }

        return report;
    }

    /**
     * Returns bitrate, smoothed loss percentage and frame rate relative to the stored state,
     * updating that state as it goes. It returns null when either snapshot is missing or the byte
     * count is zero.
     */
    private QNStatisticsReport computeMediaStats(RTCStats previousStats, RTCStats latestStats,
                                               com.qiniu.droid.rtc.capture.TrackStatsState outputTrackState, boolean isRemoteSource) {
        if (null == previousStats || null == latestStats) {
            return null;
        }

        QNStatisticsReport stats = new QNStatisticsReport();
        Map<String, Object> map = latestStats.getMembers();
        BigInteger bytesTransferred = isRemoteSource ? getBigIntegerValue(map, "bytesReceived") :
                getBigIntegerValue(map, "bytesSent");
        Double fractionLostValue = getDoubleValue(map, "fractionLost");
        double fractionLost = null == fractionLostValue ? 0 : fractionLostValue;
        long currentByte = null == bytesTransferred ? 0 : bytesTransferred.longValue();
        long currentTimestamp = System.currentTimeMillis();
        // Clamped to at least 1 ms so the rate divisions never divide by zero; this also means the
        // negative-period branches of the rate helpers are never reached from here.
        long period = Math.max(1, currentTimestamp - outputTrackState.lastTimestamp);
        if (0 == currentByte) {
            return null;
        }

        String mediaType = getStringValue(map, "mediaType");
        // mediaType comes from latestStats. Example: 250000 bytes now, 125000 stored, period 1000
        // ms gives 125000 * 8000 / 1000 = 1000000 bps.
        if ("video".equals(mediaType)) {
            stats.videoBitrate = computeBitrate(currentByte,
                    outputTrackState.lastVideoBytes, period);
            outputTrackState.lastVideoBytes = currentByte;
        } else if ("audio".equals(mediaType)) {
            stats.audioBitrate = computeBitrate(currentByte,
                    outputTrackState.lastAudioBytes, period);
            outputTrackState.lastAudioBytes = currentByte;
        }

        // The smoothed loss rate takes a new sample only after 2 s (video) or 5 s (audio)
        if ("video".equals(mediaType)) {
            // The raw fraction is stored every call, but the filter is fed the elapsed ms and the
            // new sample only once the gap is reached; its current value is read every time.
            // Example: 0.05 reports 5, and negatives report 0.
            outputTrackState.videoFractionLost = fractionLost;
            if (currentTimestamp - outputTrackState.videoLossFilter.getLastUpdateMillis() >= 2000) {
                outputTrackState.videoLossFilter.update(currentTimestamp - outputTrackState.videoLossFilter.getLastUpdateMillis(), (float) fractionLost);
            }

            fractionLost = outputTrackState.videoLossFilter.getSmoothed();
            stats.videoPacketLostRate = fractionLost < 0 ? 0 : (int) (fractionLost * 100);
        } else {
            outputTrackState.audioFractionLost = fractionLost;
            if (currentTimestamp - outputTrackState.audioLossFilter.getLastUpdateMillis() >= 5000) {
                outputTrackState.audioLossFilter.update(currentTimestamp - outputTrackState.audioLossFilter.getLastUpdateMillis(), (float) fractionLost);
            }

            fractionLost = outputTrackState.audioLossFilter.getSmoothed();
            stats.audioPacketLostRate = fractionLost < 0 ? 0 : (int) (fractionLost * 100);
        }


        // Frame counts switch to the previous snapshot's kind; a sender prefers a positive
        // framesSent from latestStats over the previous one.
        map = previousStats.getMembers();
        mediaType = getStringValue(map, "kind");
        if ("video".equals(mediaType)) {
            long frameCount = isRemoteSource ? getLongValue(map, "framesReceived") :
                    getLongValue(map, "framesSent");
            if (!isRemoteSource && getLongValue(latestStats.getMembers(), "framesSent") > 0) {
                frameCount = getLongValue(latestStats.getMembers(), "framesSent");
            }

            stats.frameRate = computeFrameRate(frameCount, outputTrackState.lastFrameCount, period);
            outputTrackState.lastFrameCount = frameCount;
        }

        return stats;
    }

    /**
     * Frames per second from a counter delta over period ms. A drop in the counter (for example
     * after a reset) uses the current count as the delta. Example: 300 now, 270 before, 1000 ms
     * gives 30.
     */
    private static int computeFrameRate(long currentFrames, long lastFrames, long period) {
        if (period < 0) {
            return (int) currentFrames;
        }

        long diff = currentFrames - lastFrames;
        diff = diff < 0 ? currentFrames : diff;
        return (int) (diff * 1000 / period);
    }

    /**
     * Bits per second: the byte delta times 8 times 1000 over period ms, truncated to int. A
     * shrinking counter uses the current count as the delta.
     */
    private static int computeBitrate(long currentByte, long lastByte, long period) {
        long byteDiff;
        if (period < 0) {
            byteDiff = currentByte * 8000;
        } else {
            byteDiff = currentByte - lastByte;
            byteDiff = byteDiff < 0 ? currentByte : byteDiff;
            byteDiff = byteDiff * 8000 / period;
        }

        return (int) byteDiff;
    }

    /**
     * Linear search by track id that skips null entries and returns the first match; a null track
     * or empty id returns null.
     */
    static RtcTrackInfo findTrackInfo(Collection<RtcTrackInfo> trackInfos, Producer track) {
        if (null == track || TextUtils.isEmpty(track.getTrackId())) {
            return null;
        }

        for (RtcTrackInfo info : trackInfos) {
            if (null == info) {
                continue;
            }

            if (track.getTrackId().equals(info.getTrackId())) {
                return info;
            }
        }

        return null;
    }

    /**
     * Like the other getters below, a missing key silently yields the default, while a present
     * value of the wrong type logs a warning and yields the default.
     */
    public static boolean getBoolValue(Map<String, Object> map, String key) {
        boolean result = false;
        if (null != map && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof Boolean) {
                result = (boolean) value;
            } else {
                Logging.w("RTCTrackInfo", "getBoolValueFromStatsMap() type error for " +
                        "key " + key);
            }
        }

        return result;
    }

    /**
     * Requires exactly a Long, so an Integer value for the key returns 0.
     */
    public static long getLongValue(Map<String, Object> map, String key) {
        long result = 0;
        if (null != map && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof Long) {
                result = (long) value;
            } else {
                Logging.w("RTCTrackInfo", "getLongValueFromStatsMap() type error for " +
                        "key " + key);
            }
        }

        return result;
    }

    /**
     * Requires exactly an Integer, so a Long value for the key returns 0.
     */
    public static int getIntValue(Map<String, Object> map, String key) {
        int result = 0;
        if (null != map && map.containsKey(key)) {
            Object value = map.get(key);
            if (!(value instanceof Integer)) {
                Logging.w("RTCTrackInfo", "getIntValueFromStatsMap() type error for " +
                        "key " + key);
            } else {
                result = (int) value;
            }
        }

        return result;
    }

    public static String getStringValue(Map<String, Object> map, String key) {
        String result = null;
        if (null != map && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof String) {
                result = (String) value;
            } else {
                Logging.w("RTCTrackInfo", "getStringValueFromStatsMap() type error for " +
                        "key " + key);
            }
        }

        return result;
    }

    public static BigInteger getBigIntegerValue(Map<String, Object> map, String key) {
        BigInteger result = null;
        if (null != map && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof BigInteger) {
                result = (BigInteger) value;
            } else {
                Logging.w("RTCTrackInfo", "BigInteger() type error for key " + key);
            }
        }

        return result;
    }

    /**
     * Returns the boxed Double or null, so callers must check for null before unboxing.
     */
    public static Double getDoubleValue(Map<String, Object> map, String key) {
        Double result = null;
        if (null != map && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof Double) {
                result = (Double) value;
            } else {
                Logging.w("RTCTrackInfo", "getDoubleValueFromStatsMap() type error for key " + key);
            }
        }

        return result;
    }
}
