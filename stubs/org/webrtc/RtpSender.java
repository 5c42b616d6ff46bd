// Stand-in for org.webrtc.RtpSender of the RTC SDK's WebRTC build: its id is the track id; keeps
// the stream ids, the encodings (one SSRC each, set when first offered) and the frame encryptor.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
    private final String id;
    private volatile MediaStreamTrack track;
    final List<String> streamIds;
    final String kind;
    private RtpParameters parameters = new RtpParameters(new ArrayList<>());
    private FrameEncryptorImpl frameEncryptor;

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.id = track.id();
        this.track = track;
        this.kind = track.kind();
        this.streamIds = streamIds == null ? new ArrayList<>() : new ArrayList<>(streamIds);
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    void clearTrack() {
        track = null;
    }

    public synchronized RtpParameters getParameters() {
        return parameters.copy();
    }

    public synchronized boolean setParameters(RtpParameters newParameters) {
        if (newParameters == null || newParameters.encodings.size() != parameters.encodings.size()) {
            return false;
        }
        parameters = newParameters.copy();
        return true;
    }

    /** Gives the sender its SSRCs on the first offer that carries it. */
    synchronized List<Long> ssrcs(int layers, java.util.Random random) {
        if (parameters.encodings.isEmpty()) {
            for (int i = 0; i < layers; i++) {
                parameters.encodings.add(new RtpParameters.Encoding((long) (random.nextInt(Integer.MAX_VALUE - 1) + 1)));
            }
        }
        List<Long> list = new ArrayList<>();
        for (RtpParameters.Encoding e : parameters.encodings) {
            list.add(e.ssrc);
        }
        return list;
    }

    public void setFrameEncryptor(FrameEncryptorImpl frameEncryptor) {
        this.frameEncryptor = frameEncryptor;
    }

    FrameEncryptorImpl getFrameEncryptor() {
        return frameEncryptor;
    }
}
