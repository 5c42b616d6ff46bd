/*
 * Produces replacement video frames from a still image on a handler thread. onFrame records the
 * rotated size and the timestamp of the latest real frame. setImage posts the image, uploads it
 * into a GL texture sized to that frame and starts a repeating ReplaceTask. On each tick the task
 * wraps the texture in a texture buffer, advances the timestamp by the frame interval and hands
 * the frame to the observer. The image and observer writes, the upload and the task all run on the
 * handler's thread, which needs a current GL context for the upload.
 */
package com.qiniu.droid.rtc.source;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.model.QNImage;

import java.nio.ByteBuffer;

import org.webrtc.GlUtil;
import org.webrtc.Logging;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

/**
 * 图片帧替换器
 */
public class TextureImageReplacer {
    private Handler handler;
    private FrameObserver observer;
    /**
     * Default of 100 ms between replaced frames, which is 10 frames per second, held in
     * nanoseconds.
     */
    private long frameIntervalNs = 100 * 1000000;
    private QNImage image;
    private ReplaceTask replaceTask = new ReplaceTask();
    private VideoFrame.TextureBuffer textureBuffer;
    private YuvConverter yuvConverter;
    private int textureId;
    private FrameState frameState = new FrameState();

    /**
     * @param handler 运行 handler
     */
    public TextureImageReplacer(Handler handler) {
        this.yuvConverter = new YuvConverter();
        this.handler = handler;
    }

    /**
     * 帧回调
     *
     * @param frame 原始帧
     */
    public void onFrame(VideoFrame frame) {
        // Replaced frames continue from the last real timestamp, so their timestamps run on from
        // the camera's.
        frameState.timestampNs = frame.getTimestampNs();
        // Rotated dimensions are stored so that replaced frames can be emitted with rotation 0.
        if (frameState.width != frame.getRotatedWidth() || frameState.height != frame.getRotatedHeight()) {
            frameState.sizeChanged = true;
        }
        frameState.width = frame.getRotatedWidth();
        frameState.height = frame.getRotatedHeight();
    }

    /**
     * 设置帧率
     *
     * @param frameRate 帧率
     */
    public void setFrameRate(int frameRate) {
        if (frameRate > 0) {
            // Integer arithmetic: 30 fps gives 1000 / 30 = 33, so 33,000,000 ns, and the new
            // interval applies from the next scheduled tick.
            frameIntervalNs = 1000 / frameRate * 1000000;
        }
    }

    /**
     * 设置观察者
     *
     * @param observer 观察者
     */
    public void setObserver(FrameObserver observer) {
        handler.post(() -> applyObserver(observer));
    }

    /**
     * 设置观察者（在 handler 线程中设置）
     *
     * @param observer 观察者
     */
    private void applyObserver(FrameObserver observer) {
        Logging.i("VideoTrackImageReplacer", "setReplaceImageObserver");
        this.observer = observer;
    }

    /**
     * 设置待替换的图片
     *
     * @param image 替换的图片
     */
    public void setImage(QNImage image) {
        // applyImage is posted before uploadImage, so the upload reads the new image.
        handler.post(() -> applyImage(image));
        if (image == null) {
            // Clearing the image cancels the queued tick, and the texture stays allocated until
            // release.
            handler.removeCallbacks(replaceTask);
        } else {
            handler.post(() -> uploadImage());
            // 只保留一个替换任务循环
            handler.removeCallbacks(replaceTask);
            // Removing the queued tick before rescheduling keeps a single loop, so repeated
            // setImage calls do not raise the frame rate.
            handler.postDelayed(replaceTask, frameIntervalNs / 1000000);
        }
    }

    /**
     * 设置待替换的图片（在 handler 线程中设置）
     *
     * @param image 替换的图片
     */
    private void applyImage(QNImage image) {
        Logging.i("VideoTrackImageReplacer", "setReplaceImage " + image);
        this.image = image;
    }

    /**
     * 释放图片帧
     */
    public void release() {
        setImage(null);
        // The texture and the converter are freed on the calling thread right away, while clearing
        // the image is only posted to the handler.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        yuvConverter.release();
        Logging.i("VideoTrackImageReplacer", "release");
    }

    private Matrix createFlipMatrix() {
        Matrix matrix = new Matrix();
        // Flip Y (材质坐标与图片坐标方向不一致)
        matrix.preTranslate(0.5f, 0.5f);
        // Maps texture y to 1 - y around the centre: pre-operations apply last to first, so y = 0
        // becomes -0.5, then 0.5, then 1.
        matrix.preScale(1f, -1f);
        matrix.preTranslate(-0.5f, -0.5f);
        return matrix;
    }

    /**
     * 图片转材质并上传至纹理
     */
    private void uploadImage() {
        if (textureId <= 0) {
            textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
        }
        // The bitmap is requested at the last real frame's rotated size, so the replaced frame
        // matches the camera output.
        Bitmap bitmap = image.getImageBitmap(frameState.width, frameState.height);
        ByteBuffer bitmapBuffer = DeviceUtils.toBuffer(bitmap);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, bitmapBuffer);
        GlUtil.checkNoGLES2Error("upload image");
        // glTexImage2D has already copied the pixels, so the bitmap can be recycled once it is
        // uploaded.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Logging.i("VideoTrackImageReplacer", "texture " + textureId + " with resolution " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * 帧变化状态
     */
    private class FrameState {
        long timestampNs;
        int width;
        int height;
        boolean sizeChanged;
    }

    /**
     * 帧替换任务
     */
    private class ReplaceTask implements Runnable {

        @Override
        public void run() {
            if (null != observer && null != image) {
                // The buffer is rebuilt when it is missing or the real frame size has changed,
                // releasing the old buffer first.
                if (null == textureBuffer || frameState.sizeChanged) {
                    Logging.i("VideoTrackImageReplacer", "texture buffer resolution " + frameState.width + "x" + frameState.height);
                    if (null != textureBuffer) {
                        textureBuffer.release();
                        frameState.sizeChanged = false;
                    }
                    // The buffer's conversion handler is this thread's looper, so YUV conversion
                    // runs on the thread that owns the texture and the converter.
                    textureBuffer = new TextureBufferImpl(frameState.width, frameState.height, VideoFrame.TextureBuffer.Type.RGB,
                            textureId, createFlipMatrix(), new Handler(Looper.myLooper()), yuvConverter, null);
                }
                // Example: a last real timestamp T and a 100 ms interval give T + 100,000,000 ns,
                // then T + 200,000,000 ns on the next tick.
                frameState.timestampNs += frameIntervalNs;
                observer.onReplacedFrame(new VideoFrame(textureBuffer, /* rotation= */ 0, frameState.timestampNs));
            }
            // The task reschedules itself even without an observer or an image, so frames begin as
            // soon as both are set; in this code only removeCallbacks stops it.
            handler.postDelayed(this, frameIntervalNs / 1000000);
        }
    }

    /**
     * 帧观察者接口定义
     */
    public interface FrameObserver {

        /**
         * 传递替换后的帧
         *
         * @param frame 替换后的帧
         */
        void onReplacedFrame(VideoFrame frame);
    }
}
