// Stand-in for org.webrtc.VideoFrameDrawer of the RTC SDK's WebRTC build: counts frames, no GL.
package org.webrtc;

public class VideoFrameDrawer {
    private long framesDrawn;

    public VideoFrameDrawer() {
    }

    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer) {
        framesDrawn++;
    }

    public void release() {
    }
}
