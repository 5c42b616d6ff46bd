// Stand-in for org.webrtc.audio.AudioDeviceModule of the RTC SDK's WebRTC build.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);
}
