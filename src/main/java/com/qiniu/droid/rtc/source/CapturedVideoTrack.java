/*
 * Base for video sources whose frames come from a VideoCapturer supplied by a subclass. The first
 * startCapture2 creates the capturer, a WebRTC video source, a capture-thread helper and a frame
 * dispatcher bound to that thread; later start and stop calls only toggle capture on the same
 * objects. createTrack only works after that first start, because the video source does not exist
 * before it. Frames passed to deliverFrame go to a preview sink, which the render view, mirror and
 * enable setters configure. release tears all of this down, so the next start builds it again.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.helper.RtcConfigHelper;
import com.qiniu.droid.rtc.renderer.preview.PreviewSink;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public abstract class CapturedVideoTrack extends VideoTrackSource {
    protected TextureImageReplacer frameDispatcher;
    private boolean alignTimestamps;
    private VideoCapturer capturer;
    /**
     * Makes repeated start and stop calls no-ops; it is set only after capture starts and cleared
     * only when stopCapture returns normally or on release.
     */
    private boolean capturing = false;
    private SurfaceTextureHelper surfaceHelper;
    private PreviewSink frameListener;
    private QNVideoFormat sourceFormat;
    private EglBase.Context eglContext;
    private VideoSource videoSource;

    CapturedVideoTrack(String name, Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super(name, context, factory);
        this.eglContext = eglContext;
        this.frameListener = new PreviewSink();
    }

    public EglBase.Context getEglContext() {
        return eglContext;
    }

    public void setRenderView(QNSurfaceView renderView) {
        frameListener.setRenderView(renderView);
    }

    public void setMirror(boolean mirror) {
        frameListener.setMirror(mirror);
    }

    public void setPreviewEnabled(boolean enabled) {
        frameListener.setEnabled(enabled);
    }

    /**
     * Only takes effect if set before the first startCapture2, since it just selects which
     * createVideoSource overload builds the source.
     */
    public void setAlignTimestamps(boolean align) {
        this.alignTimestamps = align;
    }

    public void startCapture2(QNVideoFormat format) {
        Logging.d(name, "startCapture()");

        if (capturing) {
            Logging.d(name, "capturer has already started.");
            return;
        }

        if (capturer == null) {
            capturer = createCapturer();
            if (capturer != null) {
                if (videoSource != null) {
                    Logging.d(name, "create video source again. it seems impossible, please check!!!!");
                }

                // With alignment on, the factory overload also receives the configured resolution
                // alignment.
                if (alignTimestamps) {
                    videoSource = factory.createVideoSource(capturer.isScreencast(), true, RtcConfigHelper.getInstance().getResolutionAlignment());
                } else {
                    videoSource = factory.createVideoSource(capturer.isScreencast());
                }
                // Applies a format stored earlier by setSourceFormat, because the source did not
                // exist when that format was stored.
                if (sourceFormat != null) {
                    videoSource.adaptOutputFormat(sourceFormat.width, sourceFormat.height, sourceFormat.frameRate);
                }
                // The capturer is initialized with this helper, and the dispatcher runs on the
                // same helper's handler.
                surfaceHelper = SurfaceTextureHelper.create("CaptureThread", getEglContext());
                capturer.initialize(surfaceHelper, context, videoSource.getCapturerObserver());

                frameDispatcher = new TextureImageReplacer(surfaceHelper.getHandler());
            }
        }
        // Reached when the subclass returns no capturer; capturing stays false, so a later call
        // tries to create one again.
        if (capturer == null) {
            Logging.e(name, "Failed to create capture");
            return;
        }

        Logging.d(name, "startCapture " + format.toString());
        capturer.startCapture(format.width, format.height, format.frameRate);
        frameDispatcher.setFrameRate(format.frameRate);
        capturing = true;
    }

    public void stopCapture2() {
        Logging.d(name, "stopCapture()");

        if (!capturing) {
            Logging.d(name, "video capturer hasn't started.");
            return;
        }
        if (capturer == null) {
            Logging.w(name, "video capturer null.");
            return;
        }

        try {
            capturer.stopCapture();
            // If stopCapture throws, capturing stays true, so a later stop or release tries again.
            capturing = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Stored even before the source exists and applied when the source is created; otherwise it is
     * applied at once.
     */
    public void setSourceFormat(QNVideoFormat format) {
        this.sourceFormat = format;
        if (videoSource != null) {

            Logging.i(name, "setSourceFormat " + format);
            videoSource.adaptOutputFormat(format.width, format.height, format.frameRate);
        }
    }

    @Override
    public MediaStreamTrack createTrack(String trackId) {
        // Returns null before the first successful startCapture2 and after release.
        if (videoSource != null) {
            return factory.createVideoTrack(trackId, videoSource);
        } else {
            return null;
        }
    }

    abstract VideoCapturer createCapturer();

    @Override
    public void release(ReleaseTarget what) {
        stopCapture2();

        if (surfaceHelper != null) {
            // Releases the dispatcher on the capture thread and waits for it, before the helper
            // that owns that thread is disposed below.
            ThreadUtils.invokeAtFrontUninterruptibly(surfaceHelper.getHandler(), () -> {
                CapturedVideoTrack.this.releaseFrameDispatcher();
            });
        }

        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        if (surfaceHelper != null) {
            surfaceHelper.dispose();
            surfaceHelper = null;
        }

        // Clearing the capturer makes the next startCapture2 call createCapturer again and rebuild
        // the source and helper.
        capturer = null;
        capturing = false;
    }

    private void releaseFrameDispatcher() {
        if (frameDispatcher != null) {
            frameDispatcher.release();
        }
    }

    public QNVideoFormat getSourceFormat() {
        return sourceFormat;
    }

    /**
     * Package-private hook through which subclasses pass frames to the local preview.
     */
    void deliverFrame(VideoFrame frame) {
        if (frameListener != null) {
            frameListener.onFrame(frame);
        }
    }

}
