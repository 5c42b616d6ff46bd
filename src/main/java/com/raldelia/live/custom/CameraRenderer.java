/*
 * Pushes upright, beautified camera frames into the RTC engine's external video track, but only
 * once the live flag and a track are both set. The base class calls onFrame on the camera thread,
 * while the setters run elsewhere, so the fields are volatile.
 */
package com.raldelia.live.custom;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ImageView;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNVideoFrame;

/**
 * Camera + beauty preview of the Qiniu anchor screen. Once live, every frame is pushed into the
 * engine's external video track.
 */
public class CameraRenderer extends bsetCameraRenderer {
    private final QNRTCEngine engine;
    private volatile QNTrackInfo trackInfo;
    private volatile boolean liveStarted = false;

    public CameraRenderer(Activity activity, QNRTCEngine engine, ImageView preview) {
        super(activity, preview);
        this.engine = engine;
    }

    public void setQNTrackInfo(QNTrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void changeLiveStarts(boolean started) {
        liveStarted = started;
    }

    @Override
    protected void onFrame(byte[] nv21, int width, int height) {
        // Read once into a local, so the null check and the push see the same track even if
        // setQNTrackInfo runs in between.
        QNTrackInfo track = trackInfo;
        if (!liveStarted || track == null || engine == null) return;
        engine.pushVideoBuffer(track.getTrackId(), newFrame(nv21, width, height));
    }

    static QNVideoFrame newFrame(byte[] nv21, int width, int height) {
        QNVideoFrame frame = new QNVideoFrame();
        frame.buffer = nv21;
        frame.width = width;
        frame.height = height;
        // Rotation stays 0 because handleFrame has already turned the frame upright.
        frame.rotation = 0;
        frame.timestampNs = SystemClock.elapsedRealtimeNanos();
        return frame;
    }
}
