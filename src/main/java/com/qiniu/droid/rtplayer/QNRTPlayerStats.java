/*
 * A plain mutable bundle of playback bitrates and frame rate; toString gives a one-line bracketed
 * summary.
 */
package com.qiniu.droid.rtplayer;

public class QNRTPlayerStats {
    public int videoBitrate;
    public int frameRate;
    public int audioBitrate;

    @Override
    public String toString() {
        return "[videoBitrate:" + videoBitrate
                + ", frameRate: " + frameRate
                + ", audioBitrate: " + audioBitrate + "]";
    }
}
