/*
 * Receiver of the local audio source, registered through QNRTCEngine.setAudioSourceCallback.
 */
package com.qiniu.droid.rtc;

public interface QNAudioSourceCallback {
}
