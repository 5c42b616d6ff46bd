/*
 * Acts as a video capturer that produces no frames itself: start, stop, format change and dispose
 * do nothing. Frames enter only through dispatchFrame, which hands each one to the optional sink
 * and then to the observer received in initialize.
 */
package com.qiniu.droid.rtc.capture.external;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ExternalVideoCapturer implements VideoCapturer {
    private VideoSink sink;
    private CapturerObserver observer;

    public void dispatchFrame(VideoFrame frame) {
        if (sink != null) {
            sink.onFrame(frame);
        }
        // initialize must run before the first dispatchFrame, since observer is set only there.
        observer.onFrameCaptured(frame);
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(int i, int i1, int i2) {

    }

    @Override
    public void stopCapture() {

    }

    @Override
    public void changeCaptureFormat(int i, int i1, int i2) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
