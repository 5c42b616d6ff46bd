// Stand-in for org.webrtc.Camera1Enumerator of the RTC SDK's WebRTC build (with the fork's
// setNeedPreviewCallback): reports a fixed back and front camera; no camera is opened.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270"};

    /**
     * The stub keeps this but ignores it, whereas WebRTC's enumerator passes it to each capturer
     * it makes.
     */
    private final boolean captureToTexture;
    private boolean needPreviewCallback;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    public void setNeedPreviewCallback(boolean needPreviewCallback) {
        this.needPreviewCallback = needPreviewCallback;
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        for (String name : DEVICE_NAMES) {
            if (name.equals(deviceName)) {
                return new Camera1Capturer(deviceName, DEVICE_NAMES, eventsHandler, this);
            }
        }
        // An unknown name gives null here, whereas WebRTC's enumerator still builds a capturer.
        return null;
    }
}
