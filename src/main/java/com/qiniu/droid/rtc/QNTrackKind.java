/*
 * Media kind of a track. The lower-case name is the "kind" value used in signalling.
 */
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    AUDIO,
    VIDEO
}
