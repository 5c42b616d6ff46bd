// Stand-in for the camera capturer of the RTC SDK's WebRTC build: opens no camera and makes no
// frames. startCapture reports opening (letting the handler pick a size), then started; the chosen
// format, light, focus, zoom, exposure and mirror settings are only recorded.
package org.webrtc;

import android.content.Context;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

class Camera1Capturer implements CameraVideoCapturer {
    private static final List<Size> SIZES = Arrays.asList(new Size(320, 240), new Size(640, 480),
            new Size(960, 540), new Size(1280, 720), new Size(1920, 1080));
    private static final List<Integer> FRAME_RATES = Arrays.asList(15, 20, 24, 30);
    private static final List<Integer> ZOOM_RATIOS = Arrays.asList(100, 125, 150, 200, 300, 400);

    private final String[] deviceNames;
    private final CameraEventsHandler eventsHandler;
    private final CameraEnumerator enumerator;
    private String cameraName;
    private SurfaceTextureHelper textureHelper;
    private CapturerObserver observer;
    private CapturerObserver captureListener;
    private volatile boolean capturing;
    volatile int width;
    volatile int height;
    volatile int framerate;
    volatile boolean lightOn;
    volatile boolean mirror;
    volatile int exposure;
    volatile int zoomIndex;
    volatile float[] focusPoint;

    Camera1Capturer(String cameraName, String[] deviceNames, CameraEventsHandler eventsHandler,
                    CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.deviceNames = deviceNames;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        this.textureHelper = surfaceTextureHelper;
        this.observer = capturerObserver;
    }

    @Override
    public void setCaptureListener(CapturerObserver listener) {
        this.captureListener = listener;
    }

    private Handler handler() {
        return textureHelper == null ? null : textureHelper.getHandler();
    }

    private void post(Runnable task) {
        Handler handler = handler();
        if (handler == null) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        post(() -> {
            if (capturing) {
                return;
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(cameraName);
                int[] choice = eventsHandler.onCameraOpened(SIZES, FRAME_RATES);
                if (choice != null && choice.length > 0 && choice[0] >= 0 && choice[0] < SIZES.size()) {
                    this.width = SIZES.get(choice[0]).width;
                    this.height = SIZES.get(choice[0]).height;
                }
                if (choice != null && choice.length > 1 && choice[1] >= 0 && choice[1] < FRAME_RATES.size()) {
                    this.framerate = FRAME_RATES.get(choice[1]);
                }
            }
            capturing = true;
            for (CapturerObserver target : targets()) {
                target.onCapturerStarted(true);
            }
        });
    }

    private List<CapturerObserver> targets() {
        if (captureListener == null || captureListener == observer) {
            return observer == null ? Arrays.asList() : Arrays.asList(observer);
        }
        return observer == null ? Arrays.asList(captureListener) : Arrays.asList(captureListener, observer);
    }

    @Override
    public void stopCapture() throws InterruptedException {
        Runnable stop = () -> {
            if (!capturing) {
                return;
            }
            capturing = false;
            for (CapturerObserver target : targets()) {
                target.onCapturerStoppedInCapturerThread();
            }
            for (CapturerObserver target : targets()) {
                target.onCapturerStopped();
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        };
        Handler handler = handler();
        if (!capturing) {
            return; // no session open: nothing to stop, and the capture thread may already be gone
        }
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            stop.run();
        } else {
            ThreadUtils.invokeAtFrontUninterruptibly(handler, stop);
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /**
     * This always moves on to the next device name and never calls onCameraSwitchError, whereas
     * WebRTC's capturer reports an error when the camera is not running or there is no other
     * camera.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        post(() -> {
            int index = Arrays.asList(deviceNames).indexOf(cameraName);
            cameraName = deviceNames[(index + 1) % deviceNames.length];
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
            }
        });
    }

    @Override
    public boolean turnLight(boolean on) {
        lightOn = on;
        return true;
    }

    @Override
    public void manualFocus(float x, float y, int focusAreaWidth, int focusAreaHeight) {
        focusPoint = new float[]{x, y, focusAreaWidth, focusAreaHeight};
    }

    @Override
    public void setExposureCompensation(int value) {
        exposure = Math.max(getMinExposureCompensation(), Math.min(getMaxExposureCompensation(), value));
    }

    @Override
    public int getMaxExposureCompensation() {
        return 4;
    }

    @Override
    public int getMinExposureCompensation() {
        return -4;
    }

    @Override
    public void setZoom(int zoomIndex) {
        if (zoomIndex >= 0 && zoomIndex < ZOOM_RATIOS.size()) {
            this.zoomIndex = zoomIndex;
        }
    }

    @Override
    public List<Integer> getZoomRatios() {
        return ZOOM_RATIOS;
    }

    @Override
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
