/*
 * View for local preview and remote video: a WebRTC SurfaceViewRenderer, usable in layouts and
 * as the VideoSink of a track.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

public class QNSurfaceView extends SurfaceViewRenderer {

    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
