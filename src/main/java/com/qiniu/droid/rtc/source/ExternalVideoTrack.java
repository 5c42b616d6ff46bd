/*
 * Video source fed by the application: each frame given to inputFrame is wrapped as an NV21 frame,
 * shown on the local preview and pushed into an ExternalVideoCapturer. That capturer only exists
 * once startCapture2 has called createCapturer, so inputFrame drops frames before then and again
 * after release.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.capture.external.ExternalVideoCapturer;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class ExternalVideoTrack extends CapturedVideoTrack {
    private ExternalVideoCapturer externalCapturer;

    public ExternalVideoTrack(Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super("VideoTrackImport", context, factory, eglContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_EXTERNAL;
    }

    @Override
    VideoCapturer createCapturer() {
        // One capturer instance is reused, so createCapturer returns the same object until release
        // clears it.
        if (externalCapturer == null) {
            externalCapturer = new ExternalVideoCapturer();
        }
        return externalCapturer;
    }

    @Override
    public void release(ReleaseTarget what) {
        // The base release runs first, so capture is stopped before the capturer is disposed.
        super.release(what);
        if (externalCapturer != null) {
            externalCapturer.dispose();
            externalCapturer = null;
        }
    }

    public void inputFrame(byte[] nv21Buffer, int width, int height, int rotation, long timestampNs) {
        if (externalCapturer == null) {
            Logging.e("VideoTrackImport", "inputVideoFrame error :externalVideoCapturer can't be null!");
            return;
        }
        if (nv21Buffer == null) {
            Logging.e("VideoTrackImport", "inputVideoFrame error : frame data can't be null!");
            return;
        }
        NV21Buffer mNv21Buffer = new NV21Buffer(nv21Buffer, width, height, null);
        VideoFrame frame = new VideoFrame(mNv21Buffer, rotation, timestampNs);
        super.deliverFrame(frame);
        externalCapturer.dispatchFrame(frame);
    }
}
