/*
 * Screen capture source whose capturer comes from ScreenCapturerFactory; it is created lazily once
 * and cached until release disposes it.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNScreenCaptureUtil;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.capture.screen.ScreenCapturerFactory;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;

public class ScreenVideoTrack extends CapturedVideoTrack {
    private VideoCapturer capturer3;

    public ScreenVideoTrack(Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super("VideoTrackScreen", context, factory, eglContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_SCREEN;
    }

    @Override
    VideoCapturer createCapturer() {
        if (capturer3 != null) {
            return capturer3;
        }
        // When screen capture is not supported this returns null, which makes startCapture2 log a
        // failure and leave capture off.
        if (QNScreenCaptureUtil.isScreenCaptureSupported()) {
            capturer3 = ScreenCapturerFactory.createCapturer();
        }
        return capturer3;
    }

    @Override
    public void release(ReleaseTarget what) {
        super.release(what);
        // Disposed only after the base release has stopped capture and dropped its own reference.
        if (capturer3 != null) {
            capturer3.dispose();
            capturer3 = null;
        }
    }
}
