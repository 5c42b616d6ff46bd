/*
 * Collects track options through chained setters, then turns them into a local Producer in
 * create(). create() looks up a video track source for the chosen source type in the
 * MediaSourceManager, starts capture and sets the encode format when the source is a captured
 * track, and asks RtcRoom to create the local track. It then applies tag, master, multi-stream,
 * bitrate and render window to that track. Options left unset fall back to the QNRTCSetting given
 * at construction. The setters only store values, so they can be called in any order before
 * create().
 */
package com.qiniu.droid.rtc.session;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.QNVideoFormat;

import org.webrtc.Logging;

public class RtcTrackInfoBuilder extends QNTrackInfoBuilder {
    private QNSourceType sourceType;
    private String tag;
    /**
     * Zero, the default, means no explicit bitrate, so create() falls back to the setting's
     * bitrate for camera or audio sources.
     */
    private int bitrate;
    private boolean master;
    private boolean multiStream;
    private com.qiniu.droid.rtc.capture.RTCEngineImpl renderer;
    private RtcRoom trackFactory;
    private com.qiniu.droid.rtc.capture.MediaSourceManager sourceProvider;
    private QNVideoFormat previewFormat, encodeFormat;
    private QNSurfaceView renderWindow;
    private QNRTCSetting setting;

    public RtcTrackInfoBuilder(com.qiniu.droid.rtc.capture.RTCEngineImpl renderer, QNRTCSetting setting,
                               com.qiniu.droid.rtc.capture.MediaSourceManager sourceProvider, RtcRoom trackFactory) {
        this.renderer = renderer;
        this.setting = setting;
        this.sourceProvider = sourceProvider;
        this.trackFactory = trackFactory;
    }

    @Override
    public QNTrackInfoBuilder setSourceType(QNSourceType sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setMaster(boolean master) {
        this.master = master;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setVideoPreviewFormat(QNVideoFormat previewSize) {
        previewFormat = previewSize;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setVideoEncodeFormat(QNVideoFormat encodeFormat) {
        this.encodeFormat = encodeFormat;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setRenderWindow(QNSurfaceView window) {
        this.renderWindow = window;
        return this;
    }

    @Override
    public QNTrackInfoBuilder enableMultiStream(boolean multiStream) {
        this.multiStream = multiStream;
        return this;
    }

    @Override
    public QNTrackInfo create() {
        // Without a source type no source can be looked up, so create() logs a warning and returns
        // null before touching capture or the room.
        if (null == sourceType) {
            Logging.w("RTCTrackInfoBuilder", "invalidate source type");
            return null;
        }

        com.qiniu.droid.rtc.source.VideoTrackSource source = sourceProvider.getSource(sourceType);
        if (null == source) {
            Logging.w("RTCTrackInfoBuilder", "can't find track source for " + sourceType.name());
            return null;
        }

        if (source instanceof com.qiniu.droid.rtc.source.CapturedVideoTrack) {
            // Capture always starts, with the explicit preview format if one was set, otherwise
            // with the setting's preview format.
            if (null != previewFormat) {
                ((com.qiniu.droid.rtc.source.CapturedVideoTrack) source).startCapture2(previewFormat);
            } else {
                ((com.qiniu.droid.rtc.source.CapturedVideoTrack) source).startCapture2(setting.getVideoPreviewFormat());
            }

            // An explicit encode format applies to any captured source, but the setting's default
            // is applied only for VIDEO_CAMERA; other captured sources keep their own format.
            if (null != encodeFormat) {
                ((com.qiniu.droid.rtc.source.CapturedVideoTrack) source).setSourceFormat(encodeFormat);
            } else {
                if (QNSourceType.VIDEO_CAMERA.equals(sourceType)) {
                    ((com.qiniu.droid.rtc.source.CapturedVideoTrack) source).setSourceFormat(setting.getVideoEncodeFormat());
                }
            }
        }

        // The result may be null if the room creates no track; the options below are then skipped
        // and null is returned.
        Producer producer = trackFactory.createLocalTrack(source);
        if (null != producer) {
            producer.setTag(tag);
            producer.setMaster(master);
            producer.setMultiStreamEnable(multiStream);

            // Explicit bitrate wins. Example: bitrate 0, VIDEO_CAMERA and a setting video bitrate
            // of 800000 gives 800000; if the setting is also 0, setBitrate is never called.
            if (bitrate > 0) {
                producer.setBitrate(bitrate);
            } else {
                if (QNSourceType.VIDEO_CAMERA.equals(sourceType) &&
                        setting.getVideoBitrate() > 0) {
                    producer.setBitrate(setting.getVideoBitrate());
                } else if (QNSourceType.AUDIO.equals(sourceType) &&
                        setting.getAudioBitrate() > 0) {
                    producer.setBitrate(setting.getAudioBitrate());
                }
            }

            // The render window is bound through the engine only when one was set.
            if (null != renderWindow) {
                renderer.setRenderWindow(producer, renderWindow);
            }
        }

        return producer;
    }
}
