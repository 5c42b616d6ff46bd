/*
 * Music mixing manager bound to the device audio format and the audio manager it feeds.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;

import org.webrtc.Logging;

public class AudioMixer implements QNAudioMixingManager {
    private final QNAudioFormat audioFormat;
    private final RTCAudioManager audioManager;
    private boolean mixing;

    public AudioMixer(QNAudioFormat audioFormat, RTCAudioManager audioManager) {
        this.audioFormat = audioFormat;
        this.audioManager = audioManager;
    }

    @Override
    public synchronized void stopAudioMixing() {
        Logging.d("RTCAudioMixer", "stopAudioMixing(), mixing " + mixing + ", format " + audioFormat);
        mixing = false;
    }
}
