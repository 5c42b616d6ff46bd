/*
 * Told by RTCAudioManager when the audio output route changes.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.model.QNAudioDevice;

public interface AudioRouteListener {
    void onAudioRouteChanged(QNAudioDevice device);
}
