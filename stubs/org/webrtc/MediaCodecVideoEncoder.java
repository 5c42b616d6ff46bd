// Stand-in for the RTC SDK's WebRTC-build MediaCodecVideoEncoder: only the fork's quality-mode
// switch, recorded.
package org.webrtc;

public class MediaCodecVideoEncoder {
    static volatile boolean qualityMode;

    public static void setEncodeQualityMode() {
        qualityMode = true;
    }
}
