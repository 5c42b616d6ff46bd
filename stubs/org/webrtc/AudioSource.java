// Stand-in for org.webrtc.AudioSource of the RTC SDK's WebRTC build (no audio capture).
package org.webrtc;

public class AudioSource extends MediaSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
