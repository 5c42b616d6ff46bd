/*
 * Counters kept per ssrc between two statistics reports of a track, with the smoothing filters
 * for the loss rates (decay per elapsed millisecond).
 */
package com.qiniu.droid.rtc.capture;

import com.qiniu.droid.rtc.helper.SmoothFilter;

public class TrackStatsState {
    public long lastTimestamp;
    public long lastVideoBytes;
    public long lastAudioBytes;
    public long lastFrameCount;
    public double videoFractionLost;
    public double audioFractionLost;
    public SmoothFilter videoLossFilter = new SmoothFilter(0.9995f);
    public SmoothFilter audioLossFilter = new SmoothFilter(0.9995f);
}
