// Stand-in for org.webrtc.RTCStatsCollectorCallback of the RTC SDK's WebRTC build.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
