// Stand-in for org.webrtc.RTCStatsReport of the RTC SDK's WebRTC build.
package org.webrtc;

import java.util.Map;

/**
 * There is no toString override here; the WebRTC class prints every stats entry.
 */
public class RTCStatsReport {
    private final long timestampUs;
    private final Map<String, RTCStats> stats;

    RTCStatsReport(long timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = stats;
    }

    public long getTimestampUs() {
        return timestampUs;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
