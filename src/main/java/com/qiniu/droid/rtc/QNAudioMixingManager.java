/*
 * Music mixing into the published audio, from QNRTCEngine.getAudioMusicMixingManager().
 */
package com.qiniu.droid.rtc;

public interface QNAudioMixingManager {
    void stopAudioMixing();
}
