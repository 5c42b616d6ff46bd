// Stand-in for org.webrtc.GlGenericDrawer of the RTC SDK's WebRTC build: draws nothing.
package org.webrtc;

public class GlGenericDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
