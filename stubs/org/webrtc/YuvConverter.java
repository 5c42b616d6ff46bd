// Stand-in for org.webrtc.YuvConverter of the RTC SDK's WebRTC build: no GL work.
package org.webrtc;

public class YuvConverter {
    private boolean released;

    public YuvConverter() {
    }

    public void release() {
        released = true;
    }
}
