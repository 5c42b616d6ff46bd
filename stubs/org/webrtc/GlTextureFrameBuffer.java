// Stand-in for org.webrtc.GlTextureFrameBuffer of the RTC SDK's WebRTC build: ids and size, no GL.
package org.webrtc;

public class GlTextureFrameBuffer {
    private final int pixelFormat;
    private int frameBufferId;
    private int textureId;
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid size: " + width + "x" + height);
        }
        // Ids come from a counter only; the real class creates the GL texture and framebuffer
        // here.
        if (textureId == 0) {
            textureId = GlUtil.nextObjectId();
            frameBufferId = GlUtil.nextObjectId();
        }
        this.width = width;
        this.height = height;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        textureId = 0;
        frameBufferId = 0;
        width = 0;
        height = 0;
    }
}
