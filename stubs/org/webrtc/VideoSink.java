// Stand-in for org.webrtc.VideoSink of the RTC SDK's WebRTC build.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
