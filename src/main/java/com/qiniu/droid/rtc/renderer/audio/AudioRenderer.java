/*
 * Per-track holder of the audio callbacks the app registers for a track, together with the track
 * and user they belong to.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNTrackInfo;

public class AudioRenderer {
    private String userId;
    private QNTrackInfo trackInfo;
    private QNRemoteAudioCallback remoteAudioCallback;
    private QNAudioVolumeCallback audioVolumeCallback;

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setTrackInfo(QNTrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public synchronized void setRemoteAudioCallback(QNRemoteAudioCallback callback) {
        this.remoteAudioCallback = callback;
    }

    public synchronized void setAudioVolumeCallback(QNAudioVolumeCallback callback) {
        this.audioVolumeCallback = callback;
    }
}
