/*
 * Camera capture hooks: choose the capture size and rate when the camera opens, and see each
 * preview (NV21) or rendering (texture) frame.
 */
package com.qiniu.droid.rtc;

import java.util.List;

import org.webrtc.Size;
import org.webrtc.VideoFrame;

public interface QNCaptureVideoCallback {
    /**
     * Returns {sizeIndex, frameRateIndex}, or null to keep the default choice.
     */
    int[] onCaptureOpened(List<Size> sizes, List<Integer> frameRates);

    void onCaptureStarted();

    void onPreviewFrame(byte[] data, int width, int height, int rotation, int fourcc, long timestampNs);

    void onRenderingFrame(VideoFrame.TextureBuffer textureBuffer, long timestampNs);

    void onCaptureStopped();
}
