// Stand-in for org.webrtc.RtpReceiver of the RTC SDK's WebRTC build: holds the remote track and the
// frame decryptor given to it.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;
    private FrameDecryptorImpl frameDecryptor;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public String id() {
        return track.id();
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void setFrameDecryptor(FrameDecryptorImpl frameDecryptor) {
        this.frameDecryptor = frameDecryptor;
    }

    FrameDecryptorImpl getFrameDecryptor() {
        return frameDecryptor;
    }
}
