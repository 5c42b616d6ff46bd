// Stand-in for org.webrtc.CapturerObserver of the RTC SDK's WebRTC build (with the fork's extra callback).
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);

    default void onCapturerStoppedInCapturerThread() {
    }
}
