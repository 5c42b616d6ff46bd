// Stand-in for org.webrtc.CameraVideoCapturer of the RTC SDK's WebRTC build, with the fork's camera
// controls and its onCameraOpened(sizes, frame rates) choice callback.
package org.webrtc;

import java.util.List;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        /** Returns {size index, frame rate index} to use, or null / -1 entries for the default. */
        int[] onCameraOpened(List<Size> outputSizes, List<Integer> outputFrameRates);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void setCaptureListener(CapturerObserver listener);

    boolean turnLight(boolean on);

    void manualFocus(float x, float y, int focusAreaWidth, int focusAreaHeight);

    void setExposureCompensation(int value);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    void setZoom(int zoomIndex);

    List<Integer> getZoomRatios();

    void setMirror(boolean mirror);
}
