/*
 * Receiver of a remote track's decoded audio, registered through
 * QNRTCEngine.setRemoteAudioCallback.
 */
package com.qiniu.droid.rtc;

public interface QNRemoteAudioCallback {
}
