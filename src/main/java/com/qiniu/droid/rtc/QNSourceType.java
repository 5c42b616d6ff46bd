/*
 * Where a local track takes its media from: the microphone, the camera, the screen, or frames
 * pushed by the app through pushVideoBuffer.
 */
package com.qiniu.droid.rtc;

public enum QNSourceType {
    AUDIO,
    VIDEO_CAMERA,
    VIDEO_SCREEN,
    VIDEO_EXTERNAL
}
