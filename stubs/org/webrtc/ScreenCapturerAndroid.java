// Stand-in for org.webrtc.ScreenCapturerAndroid of the RTC SDK's WebRTC build: no MediaProjection
// is started and no frames are made; start/stop are reported to the observer, stop also to the
// projection callback.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private boolean disposed;
    int width;
    int height;
    int framerate;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                                        CapturerObserver capturerObserver) {
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        }
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        // Unlike the WebRTC capturer, no disposed check is made here or in changeCaptureFormat,
        // and a stop with no capture running does nothing.
        if (!capturing) {
            return;
        }
        capturing = false;
        capturerObserver.onCapturerStopped();
        if (mediaProjectionCallback != null) {
            mediaProjectionCallback.onStop();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        // Only the new format is stored, since there is no virtual display to rebuild as the
        // WebRTC capturer does.
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
