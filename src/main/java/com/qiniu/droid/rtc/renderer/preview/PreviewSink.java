/*
 * Local preview of a captured track: passes each captured frame to the preview view while
 * enabled, and keeps the mirror flag so a view attached later is mirrored the same way.
 */
package com.qiniu.droid.rtc.renderer.preview;

import com.qiniu.droid.rtc.QNSurfaceView;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class PreviewSink implements VideoSink {
    private QNSurfaceView renderView;
    private boolean mirror;
    private volatile boolean enabled = true;

    public synchronized void setRenderView(QNSurfaceView renderView) {
        this.renderView = renderView;
        if (renderView != null) {
            renderView.setMirror(mirror);
        }
    }

    public synchronized void setMirror(boolean mirror) {
        this.mirror = mirror;
        if (renderView != null) {
            renderView.setMirror(mirror);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (enabled && renderView != null) {
            renderView.onFrame(frame);
        }
    }
}
