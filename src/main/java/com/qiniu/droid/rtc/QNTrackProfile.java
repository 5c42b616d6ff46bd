/*
 * Simulcast layers of a video track, lowest first: PubTransport maps the first three constants
 * onto the sender encodings 0..2, and server profile names ("high", ...) are looked up with
 * valueOf after upper-casing.
 */
package com.qiniu.droid.rtc;

public enum QNTrackProfile {
    LOW,
    MEDIUM,
    HIGH
}
