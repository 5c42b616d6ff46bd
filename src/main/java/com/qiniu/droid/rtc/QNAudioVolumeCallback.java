/*
 * Receiver of a track's audio volume, registered through QNRTCEngine.setAudioVolumeCallback.
 */
package com.qiniu.droid.rtc;

public interface QNAudioVolumeCallback {
}
