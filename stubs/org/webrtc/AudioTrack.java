// Stand-in for org.webrtc.AudioTrack of the RTC SDK's WebRTC build: keeps its volume and sinks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioTrack extends MediaStreamTrack {
    private final List<AudioSink> sinks = new CopyOnWriteArrayList<>();
    private volatile double volume = 1.0;

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    /**
     * WebRTC's track throws IllegalStateException here once disposed, but this stub just stores
     * the value.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    double getVolume() {
        return volume;
    }

    public void addSink(AudioSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    List<AudioSink> getSinks() {
        return sinks;
    }

    @Override
    public void dispose() {
        sinks.clear();
        super.dispose();
    }
}
