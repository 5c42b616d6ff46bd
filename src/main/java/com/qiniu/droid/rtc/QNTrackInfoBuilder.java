/*
 * Chained builder for local tracks, returned by QNRTCEngine.createTrackInfoBuilder(); create()
 * makes the track (null when the source can't be created).
 */
package com.qiniu.droid.rtc;

public abstract class QNTrackInfoBuilder {

    public abstract QNTrackInfoBuilder setSourceType(QNSourceType sourceType);

    public abstract QNTrackInfoBuilder setMaster(boolean master);

    public abstract QNTrackInfoBuilder setBitrate(int bitrate);

    public abstract QNTrackInfoBuilder setTag(String tag);

    public abstract QNTrackInfoBuilder setVideoPreviewFormat(QNVideoFormat format);

    public abstract QNTrackInfoBuilder setVideoEncodeFormat(QNVideoFormat format);

    public abstract QNTrackInfoBuilder setRenderWindow(QNSurfaceView window);

    public abstract QNTrackInfoBuilder enableMultiStream(boolean enable);

    public abstract QNTrackInfo create();
}
