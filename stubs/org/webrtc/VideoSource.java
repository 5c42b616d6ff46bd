// Stand-in for org.webrtc.VideoSource of the RTC SDK's WebRTC build: frames given to its capturer
// observer go to the enabled tracks made from it; the adapted format is only recorded.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames reaching the capturer observer go to each track unchanged; adaptOutputFormat only stores
 * its numbers, whereas the WebRTC source scales, crops and drops frames to match them.
 */
public class VideoSource extends MediaSource {
    final boolean isScreencast;
    final int alignment;
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    volatile int outputWidth;
    volatile int outputHeight;
    volatile int outputFps;
    volatile boolean capturing;

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (!isDisposed()) {
                for (VideoTrack track : tracks) {
                    track.deliver(frame);
                }
            }
        }
    };

    VideoSource(boolean isScreencast, int alignment) {
        this.isScreencast = isScreencast;
        this.alignment = alignment;
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    void removeTrack(VideoTrack track) {
        tracks.remove(track);
    }

    @Override
    public void dispose() {
        tracks.clear();
        super.dispose();
    }
}
