/*
 * TextureView counterpart of QNSurfaceView: takes frames as a VideoSink once init has run, and
 * reports the first frame and frame size changes to the RendererEvents given to init.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Video sink that tracks frame geometry under its own lock and fires RendererEvents outside it.
 * init arms the view and clears the first-frame flag and the stored size. onFrame compares each
 * frame's rotated size and rotation with the previous frame's. release disarms the view, so
 * onFrame returns early until init runs again.
 */
public class QNTextureView extends TextureView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public QNTextureView(Context context) {
        super(context);
    }

    public QNTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        initialized = true;
        // Size is reset but frameRotation is not, so after a re-init the first non-empty frame
        // always counts as resized, because its width or height differs from 0.
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /**
     * Clears the listener as well, so an onFrame that is already past the lock still holds its own
     * copy of the listener and may fire once more.
     */
    public synchronized void release() {
        initialized = false;
        events = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents listener;
        boolean first;
        boolean resized;
        // The flags are read and updated under the lock, and the listener calls run after it is
        // released, so a slow callback doesn't block init or release on other threads.
        synchronized (this) {
            if (!initialized) {
                return;
            }
            listener = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            // Rotated dimensions are compared. A 640x480 frame with rotation 90 reports 480x640,
            // so turning the camera registers as a resize even when the buffer size is unchanged.
            resized = frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
        }
        // A null rendererEvents passed to init leaves the size tracking active but fires nothing.
        if (listener != null) {
            if (first) {
                listener.onFirstFrameRendered();
            }
            if (resized) {
                listener.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            }
        }
    }
}
