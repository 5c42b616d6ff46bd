// Stand-in for org.webrtc.SurfaceViewRenderer of the RTC SDK's WebRTC build: a SurfaceView that
// takes frames as a VideoSink and reports the first frame and size changes; draws nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        initialized = true;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
    }

    public synchronized void release() {
        initialized = false;
        events = null;
    }

    /**
     * The value is only stored and no layout is requested, whereas the WebRTC view applies it to
     * its measuring and relayouts.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /**
     * The value is only stored; the WebRTC view passes it to its renderer to flip drawn frames.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents listener;
        boolean first;
        boolean resized;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            listener = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = frame.getBuffer().getWidth() != frameWidth || frame.getBuffer().getHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getBuffer().getWidth();
            frameHeight = frame.getBuffer().getHeight();
            frameRotation = frame.getRotation();
        }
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
