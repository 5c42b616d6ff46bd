/*
 * Supplies audio tracks from one audio source, which it creates lazily through the inherited peer
 * connection factory and disposes on release, logging under the inherited name.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.AudioSource;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

/**
 * 音频源
 */
public class AudioTrackSource extends VideoTrackSource {
    private AudioSource audioSource;

    public AudioTrackSource(Context context, PeerConnectionFactory factory) {
        super("RTCAudioTrackSource", context, factory);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.AUDIO;
    }

    @Override
    public MediaStreamTrack createTrack(String trackId) {
        Logging.d(name, "createMediaStreamTrack()");
        // The source is built once and shared by every track this object creates until release
        // clears it.
        if (audioSource == null) {
            MediaConstraints constraints = new MediaConstraints();
            audioSource = factory.createAudioSource(constraints);
        }
        if (audioSource == null) {
            Logging.w(name, "fail to create audio track. audio source null!!");
            return null;
        }

        return factory.createAudioTrack(trackId, audioSource);
    }

    @Override
    public void release(ReleaseTarget target) {
        // Disposes the source whatever the target is, so a later createTrack builds a fresh one.
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
    }
}
