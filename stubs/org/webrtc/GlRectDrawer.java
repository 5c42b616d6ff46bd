// Stand-in for org.webrtc.GlRectDrawer of the RTC SDK's WebRTC build: draws nothing.
package org.webrtc;

public class GlRectDrawer extends GlGenericDrawer {
    public GlRectDrawer() {
    }
}
