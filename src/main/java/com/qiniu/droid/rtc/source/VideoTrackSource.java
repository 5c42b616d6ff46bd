/*
 * Common base for track sources: holds the name used as log tag, plus the context and factory that
 * subclasses use.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

public abstract class VideoTrackSource {
    Context context;
    PeerConnectionFactory factory;
    String name;

    VideoTrackSource(String name, Context context, PeerConnectionFactory factory) {
        this.name = name;
        this.context = context;
        this.factory = factory;
    }

    public abstract QNSourceType getSourceType();

    public abstract void release(ReleaseTarget what);

    public abstract MediaStreamTrack createTrack(String label);

    /**
     * Passed to release; the implementations shown here do not look at which value is given.
     */
    public enum ReleaseTarget {
        ENGINE, PRODUCER
    }
}
