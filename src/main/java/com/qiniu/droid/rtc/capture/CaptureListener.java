/*
 * Post-processes camera texture frames in place as a VideoSink: onFrame draws the beauty filter
 * and/or the watermark into an offscreen RGBA framebuffer, then points the incoming buffer at that
 * framebuffer's texture and marks it RGB so later consumers receive the processed image. Frames
 * without a texture buffer, frames with neither effect active, and frames after dispose pass
 * unchanged. init, onFrame and release all touch GL objects and need the same GL context current,
 * while setBeautySetting may come from another thread and takes effect on the next frame.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.beauty.BeautyFilter;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.SharedLibraryNameHelper;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.Logging;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;

public class CaptureListener implements VideoSink {

    private QNBeautySetting beautySetting;
    /**
     * Set only by dispose; release does not set it, and dispose frees nothing, so GL cleanup still
     * needs release.
     */
    private boolean released = false;
    /**
     * Sized lazily by setSize on the first frame or a size change; until then its texture ID is 0
     * and frames pass through.
     */
    private GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    /**
     * Last frame size applied to the framebuffer; release sets both to 0 so the next frame resizes
     * again.
     */
    private int frameWidth;
    private int frameHeight;
    private BeautyFilter beautyFilter;

    /**
     * Volatile so a flag raised on another thread is seen by the frame thread, which clears it and
     * applies beautySetting once.
     */
    private volatile boolean beautyDirty = false;
    private WaterMarkProcessor waterMarkProcessor = new WaterMarkProcessor();
    private VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    private GlRectDrawer rectDrawer = new GlRectDrawer();
    private YuvConverter yuvConverter = new YuvConverter();

    private final Context context;

    public CaptureListener(Context context) {
        this.context = context;
    }

    public void setWaterMark(QNVideoWaterMark waterMark) {
        waterMarkProcessor.setWaterMark(waterMark);
    }

    public void clearWaterMark() {
        waterMarkProcessor.setWaterMark(null);
    }

    public void setBeautySetting(QNBeautySetting beautySetting) {
        Logging.d("RTCVideoProcessor", "setBeautySetting()");
        this.beautySetting = beautySetting;
        beautyDirty = true;
    }

    public void init() {
        // The filter exists only when the beauty library is available; otherwise only the
        // watermark path can run.
        if (SharedLibraryNameHelper.checkBeautyAvailable(true)) {
            Logging.i("RTCVideoProcessor", "using the built-in fb");

            beautyFilter = new BeautyFilter();
        }
        if (beautyFilter != null) {
            beautyFilter.release();

            beautyFilter.init(context.getApplicationContext(), DeviceUtils.getGlesVersion(context), 0);

            // Orientation is read once here; nothing shown updates it when the device later
            // rotates.
            beautyFilter.setPortrait(!DeviceUtils.isLandscape(context));

            // Reading glGetError clears any error flag the filter left, so a later checkGlError in
            // the watermark draw does not pick it up.
            GLES20.glGetError();
        }

    }

    public void release() {

        if (beautyFilter != null) {
            beautyFilter.release();

            GLES20.glGetError();
        }

        frameBuffer.release();

        waterMarkProcessor.release();


        yuvConverter.release();
        rectDrawer.release();
        frameDrawer.release();

        frameWidth = 0;
        frameHeight = 0;
    }

    public void dispose() {

        Logging.d("RTCVideoProcessor", "dispose()");

        if (released) {
            return;
        }
        released = true;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (released) {
            return;
        }

        if (!(videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
            return;
        }
        processFrame(videoFrame);
    }

    private void processFrame(VideoFrame videoFrame) {
        VideoFrame.TextureBuffer buffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();

        int width = buffer.getWidth();
        int height = buffer.getHeight();

        int oldTexture = buffer.getTextureId();

        if (beautyFilter != null) {
            if (beautyDirty) {
                beautyDirty = false;
                applyBeautySetting(beautySetting);
            }

            // A change of buffer size, e.g. 1280x720 to 720x1280, resizes the framebuffer and
            // tells the filter before drawing.
            if (frameWidth != width || frameHeight != height) {
                frameWidth = width;
                frameHeight = height;

                frameBuffer.setSize(frameWidth, frameHeight);
                beautyFilter.onSizeChanged(context.getApplicationContext(), frameWidth, frameHeight);

                Logging.d("RTCVideoProcessor", "texture for beauty " + frameBuffer.getTextureId());
            }

            int newTexture = frameBuffer.getTextureId();
            // Zero means the framebuffer has no texture yet, and the frame goes out unprocessed.
            if (newTexture != 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());

                // The filter reads the original texture and writes into newTexture while the
                // offscreen framebuffer is bound.
                beautyFilter.drawFrame(oldTexture, width, height, newTexture);

                if (waterMarkProcessor.hasWaterMark()) {
                    // The watermark is blended on top in the same framebuffer, placed using the
                    // rotated size and rotation of the frame.
                    waterMarkProcessor.drawWaterMark(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(), videoFrame.getRotation(), buffer.getTransformMatrix());
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                GLES20.glGetError();

                // The incoming buffer is changed in place rather than replaced, and its transform
                // matrix is kept; the same framebuffer texture is rewritten on every frame.
                oldTexture = newTexture;
                buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                buffer.setTextureId(oldTexture);
            }
        } else {
            // Without the beauty filter, work happens only when a valid watermark is set;
            // otherwise the frame is untouched.
            if (waterMarkProcessor.hasWaterMark()) {

                if (frameWidth != width || frameHeight != height) {
                    frameWidth = width;
                    frameHeight = height;

                    frameBuffer.setSize(frameWidth, frameHeight);
                }

                int newTexture = frameBuffer.getTextureId();
                if (newTexture != 0) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());

                    // The original texture is wrapped as an OES buffer with an identity matrix and
                    // drawn with rotation 0, so it is copied into the framebuffer unrotated and
                    // the buffer's own transform still applies afterwards.
                    VideoFrame.TextureBuffer newBuffer = new TextureBufferImpl(frameWidth, frameHeight, VideoFrame.TextureBuffer.Type.OES, buffer.getTextureId(),
                            new Matrix(), new Handler(Looper.myLooper()), yuvConverter, null);

                    frameDrawer.drawFrame(new VideoFrame(newBuffer, 0, videoFrame.getTimestampNs()), rectDrawer);

                    waterMarkProcessor.drawWaterMark(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(), videoFrame.getRotation(), buffer.getTransformMatrix());

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                    GLES20.glGetError();

                    oldTexture = newTexture;
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                    buffer.setTextureId(oldTexture);
                }
            }
        }
    }

    private void applyBeautySetting(QNBeautySetting setting) {
        float beautyLevel = 0;
        float brightLevel = 0;
        float toneLevel = 0;
        // A null or disabled setting leaves all three levels at 0, which turns the effects off.
        if (setting != null && setting.isEnabled()) {
            float whitenValue = setting.getWhiten();
            // Whiten is capped at 1 and then halved, e.g. 1.6 gives 0.5 and 0.4 gives 0.2; redden
            // and beauty level pass through unchanged.
            brightLevel = (whitenValue > 1f) ? 1f : whitenValue;
            brightLevel /= 2f;

            toneLevel = setting.getRedden();
            beautyLevel = setting.getBeautyLevel();
        }
        beautyFilter.setWhiten(brightLevel);
        beautyFilter.setRedden(toneLevel);
        beautyFilter.setBeautyLevel(beautyLevel);
    }
}
