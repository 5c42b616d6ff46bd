// Stand-in for org.webrtc.MediaSource of the RTC SDK's WebRTC build.
package org.webrtc;

public class MediaSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    boolean isDisposed() {
        return disposed;
    }
}
