// Stand-in for org.webrtc.VideoFrame of the RTC SDK's WebRTC build (with the fork's texture setters
// and isForCallback flag): a buffer, a rotation and a timestamp.
package org.webrtc;

import android.graphics.Matrix;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        void release();
    }

    public interface TextureBuffer extends Buffer {
        enum Type { OES, RGB }

        Type getType();

        int getTextureId();

        Matrix getTransformMatrix();

        void setTextureId(int textureId);

        void setType(Type type);
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;
    private final boolean forCallback;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this(buffer, rotation, timestampNs, false);
    }

    VideoFrame(Buffer buffer, int rotation, long timestampNs, boolean forCallback) {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer not allowed to be null");
        }
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90");
        }
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.forCallback = forCallback;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    /** True for the NV21 preview-callback copies a camera hands out besides the frames it sends. */
    public boolean isForCallback() {
        return forCallback;
    }

    public void release() {
        buffer.release();
    }
}
