/*
 * Passes WebRTC video frames to a swappable target sink only while enabled, and fires a one-time
 * first-frame callback. onFrame and setTarget2 share the object lock, so a target swap never
 * happens in the middle of a frame. setEnabled and setListener write their fields without taking
 * that lock.
 */
package com.qiniu.droid.rtc.renderer.sink;

import org.webrtc.Logging;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class GatedVideoSink implements VideoSink {

    public interface FirstFrameListener {
        void onFirstFrame();
    }
    private VideoSink target;
    private FirstFrameListener listener;
    private volatile boolean enabled = true;  // enable 开关，默认可见
    /**
     * This flag is never reset, so onFirstFrame runs at most once per sink, even after setTarget2.
     */
    private boolean firstFrameSeen = false;
    private boolean frameDelivered = false;

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        // With no target, the frame is dropped before any flag is set, so the first-frame callback
        // waits for a frame that has a target.
        if (target == null) return;

        // 只有当 enabled 和 target 都存在时，才将帧传递给底层的渲染视图
        if (enabled) {
            target.onFrame(frame);
        }

        // 即使被隐藏了，也标记收到了帧
        if (!frameDelivered) frameDelivered = true;

        if (!firstFrameSeen) {
            firstFrameSeen = true;
            if (listener != null) listener.onFirstFrame();
        }
    }

    public synchronized void setTarget2(VideoSink newTarget) {
        Logging.d("RTCVideoSink", "setTarget()");
        this.target = newTarget;
        if (newTarget != null) {
            frameDelivered = false; // 重置帧到达标记
        }
    }

    /**
     * 设置视频帧的显示和隐藏。
     * @param enabled true 为显示，false 为隐藏。
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(FirstFrameListener l) { this.listener = l; }

}
