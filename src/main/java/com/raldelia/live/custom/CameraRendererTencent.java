package com.raldelia.live.custom;

import android.app.Activity;
import android.widget.ImageView;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.tencent.rtmp.TXLivePusher;

/**
 * Camera + beauty preview of the Tencent anchor screen. Once live, frames go to the Tencent pusher
 * (custom video mode); during a PK or link-mic (setQNStates(true)) they go to the Qiniu engine's
 * external video track instead.
 */
public class CameraRendererTencent extends bsetCameraRenderer {
    // NV21, i.e. YUV 4:2:0 semi-planar.
    private static final int YUV_420SP = 1;
    private volatile TXLivePusher livePusher;
    private volatile QNTrackInfo trackInfo;
    private volatile QNRTCEngine engine;
    private volatile boolean qnStates = false;
    private volatile boolean liveStarted = false;

    public CameraRendererTencent(Activity activity, ImageView preview) {
        super(activity, preview);
    }

    public void setTXLivePusher(TXLivePusher pusher) {
        livePusher = pusher;
    }

    public void setQNTrackInfo(QNTrackInfo trackInfo, QNRTCEngine engine) {
        this.trackInfo = trackInfo;
        this.engine = engine;
    }

    public void setQNStates(boolean qnStates) {
        this.qnStates = qnStates;
    }

    public void changeLiveStarts(boolean started) {
        liveStarted = started;
    }

    @Override
    protected void onFrame(byte[] nv21, int width, int height) {
        if (qnStates) {
            QNTrackInfo track = trackInfo;
            QNRTCEngine qnEngine = engine;
            if (track != null && qnEngine != null) {
                qnEngine.pushVideoBuffer(track.getTrackId(), CameraRenderer.newFrame(nv21, width, height));
            }
            return;
        }
        TXLivePusher pusher = livePusher;
        if (liveStarted && pusher != null) {
            pusher.sendCustomVideoData(nv21, YUV_420SP, width, height);
        }
    }
}
