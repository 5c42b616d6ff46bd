// Stand-in for org.webrtc.SdpObserver of the RTC SDK's WebRTC build.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
