/*
 * Drives camera capture for a video track. createCapturer wraps the camera in a CameraCapturer
 * that reports camera events and frames back to this object. The object hands each frame to the
 * inherited frame dispatcher, an optional capture listener and the user capture callback, then
 * sends it downstream and to WebRTC's capture observer. Frames flagged for callback are NV21
 * preview copies that reach only the user callback. Image-replaced frames return through
 * onReplacedFrame and go downstream alone. The user callback is guarded by lock, and the camera
 * controls log and do nothing until the capturer exists.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNFourCC;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.capture.CaptureListener;
import com.qiniu.droid.rtc.capture.CaptureErrorListener;
import com.qiniu.droid.rtc.model.QNImage;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.Size;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * 摄像机源
 */
public class CameraVideoTrack extends CapturedVideoTrack
        implements TextureImageReplacer.FrameObserver, CameraVideoCapturer.CameraEventsHandler, CapturerObserver {
    // webrtc camera capturer
    private CameraCapturer capturer2;
    /**
     * Receives capture errors: a camera error and a disconnect each reach it with their own
     * CaptureError code.
     */
    private CaptureErrorListener imageReplacer;
    private CaptureListener captureListener;
    private QNRTCSetting.CAMERA_FACING_ID facingId;
    /**
     * Zoom ratios as multipliers, cached by getZooms so that setZoom can map a value back to a
     * capturer index.
     */
    private List<Float> zoomValues;
    /**
     * Kept so the mirror setting can be stored before capture starts and reapplied in
     * onCapturerStarted.
     */
    private boolean mirror = false;
    private QNCaptureVideoCallback captureCallback;
    /**
     * Guards captureCallback, which the API side sets and the capturer callbacks read.
     */
    private final Object lock = new Object();
    /**
     * WebRTC's capture observer, fetched lazily from the capturer on the first downstream frame
     * and dropped when capture stops, so the next run fetches it again.
     */
    private CapturerObserver observer;

    public CameraVideoTrack(Context context, PeerConnectionFactory factory, CaptureErrorListener replacer,
                            EglBase.Context eglContext, QNRTCSetting.CAMERA_FACING_ID facingId) {
        super("VideoTrackCamera", context, factory, eglContext);
        imageReplacer = replacer;
        this.facingId = facingId;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_CAMERA;
    }

    /**
     * Without a dispatcher the image is ignored without any log.
     */
    public void setReplaceImage(QNImage image) {
        if (frameDispatcher != null) {
            frameDispatcher.setImage(image);
        }
    }

    @Override
    public void release(VideoTrackSource.ReleaseTarget target) {
        // Only the engine target tears the camera down; any other target logs and returns, leaving
        // the capturer and callback in place.
        if (target != VideoTrackSource.ReleaseTarget.ENGINE) {
            Logging.d("VideoTrackCamera", "skip dispose from " + target.name());
            return;
        }
        // Clearing the callback first means capturer callbacks that fire during teardown find it
        // null and skip the user.
        synchronized (lock) {
            captureCallback = null;
        }
        super.release(target);

        if (capturer2 != null) {
            capturer2.dispose();
        }
    }

    public boolean turnLightOn() {
        if (capturer2 == null) {
            Logging.e("VideoTrackCamera", "turnLightOn Error: video capture is null");
            return false;
        }
        // Returns false when there is no capturer, or when the decorator has no camera yet.
        return capturer2.turnLight(true);
    }

    public boolean turnLightOff() {
        if (capturer2 == null) {
            Logging.e("VideoTrackCamera", "turnLightOff Error: video capture is null");
            return false;
        }
        return capturer2.turnLight(false);
    }

    public void manualFocus(float x, float y, int focusAreaWidth, int focusAreaHeight) {
        if (capturer2 == null) {
            Logging.e("VideoTrackCamera", "manualFocus Error: video capture is null");
            return;
        }
        capturer2.manualFocus(x, y, focusAreaWidth, focusAreaHeight);
    }

    public void setExposureCompensation(int exposureEV) {
        if (capturer2 == null) {
            Logging.w("VideoTrackCamera", "setExposureCompensation error: video capture is null");
            return;
        }
        capturer2.setExposureCompensation(exposureEV);
    }

    public int getMaxExposureCompensation() {
        if (capturer2 == null) {
            Logging.w("VideoTrackCamera", "getMaxExposureCompensation error: video capture is null");
            return 0;
        }
        return capturer2.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        if (capturer2 == null) {
            Logging.w("VideoTrackCamera", "getMinExposureCompensation error: video capture is null");
            return 0;
        }
        return capturer2.getMinExposureCompensation();
    }

    public void setZoom(float zoomValue) {
        if (capturer2 == null) {
            Logging.w("VideoTrackCamera", "setZoom error: video capture is null");
            return;
        }

        // getZooms must run first to fill zoomValues, and the value must equal an entry exactly
        // because indexOf uses Float equality. Example: with [1.0, 1.5, 2.0] cached, 1.5 selects
        // capturer index 1, while 1.25 is rejected.
        if (zoomValues != null) {
            int index = zoomValues.indexOf(zoomValue);
            if (index >= 0) {
                capturer2.setZoom(index);
            } else {
                Logging.w("VideoTrackCamera", "setZoom failed, invalid value.");
            }
        } else {
            Logging.w("VideoTrackCamera", "setZoom failed, must call getZooms first.");
        }
    }

    public List<Float> getZooms() {
        if (capturer2 == null) {
            Logging.w("VideoTrackCamera", "getZooms error: video capture is null");
            return null;
        }

        // Each ratio is divided by 100, so 150 becomes 1.5; a null from the capturer also clears
        // the cache, and setZoom then fails until a later call returns ratios.
        List<Integer> zooms = capturer2.getZoomRatios();
        if (zooms != null) {
            zoomValues = new ArrayList<>(zooms.size());
            for (Integer zoom : zooms) {
                zoomValues.add(zoom / 100.0f);
            }
        } else {
            zoomValues = null;
        }
        Logging.i("VideoTrackCamera", "get zoom values: " + zoomValues);
        return zoomValues;
    }

    public void setCaptureVideoCallback(QNCaptureVideoCallback callback) {
        Logging.d("VideoTrackCamera", "setCameraVideoCallback()");
        // The new callback takes effect from the next capturer callback that takes the lock.
        synchronized (lock) {
            captureCallback = callback;
        }
    }

    public void setMirror2(boolean mirror) {
        this.mirror = mirror;
        // With no capturer yet the value is only stored, and onCapturerStarted applies it later.
        if (null != capturer2) {
            capturer2.setMirror(mirror);
        }
    }

    public void switchCamera(final QNCameraSwitchResultCallback switchCallback) {
        // With no capturer the switch callback is never invoked.
        if (capturer2 == null) {
            Logging.e("VideoTrackCamera", "Failed to switch camera. video capture is null");
            return;
        }
        Logging.i("VideoTrackCamera", "Switch camera");
        // Results are relayed to the caller's callback, which may be null.
        capturer2.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                if (switchCallback != null) {
                    switchCallback.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (switchCallback != null) {
                    switchCallback.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    @Override
    VideoCapturer createCapturer() {
        // The capturer is created once and the same instance is returned on every later call.
        if (capturer2 != null) {
            return capturer2;
        }

        // create real capturer if not created, set observer to self in order to get event & frame
        capturer2 = new CameraCapturer(context, facingId, this, this);
        return capturer2;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        Logging.d("VideoTrackCamera", "onCapturerStarted()");
        // The user is told that capture started even when success is false.
        synchronized (lock) {
            if (captureCallback != null) {
                captureCallback.onCaptureStarted();
            }
        }
        // Registers this track for replaced frames again on every start.
        frameDispatcher.setObserver(this);

        if (success) {
            if (captureListener != null) {
                captureListener.init();
            }
        }
        // Reapplies the stored mirror now that the camera capturer exists.
        setMirror2(mirror);
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
        Logging.d("VideoTrackCamera", "onCapturerStoppedInCapturerThread()");
        synchronized (lock) {
            if (captureCallback != null) {
                captureCallback.onCaptureStopped();
            }
        }
        // The listener is released on every stop, while init in onCapturerStarted runs only after
        // a successful start.
        if (captureListener != null) {
            captureListener.release();
        }

        // Forgets the cached WebRTC observer so the next capture looks it up again.
        observer = null;
    }


    @Override
    public void onCapturerStopped() {
        Logging.d("VideoTrackCamera", "onCapturerStopped()");
    }

    @Override
    public int[] onCameraOpened(List<Size> outputSizes, List<Integer> outputFrameRates) {
        // Returns the user callback's answer for the offered sizes and frame rates, or null when
        // no callback is set; holding the lock keeps release from clearing the callback mid-call.
        synchronized (lock) {
            if (captureCallback != null) {
                return captureCallback.onCaptureOpened(outputSizes, outputFrameRates);
            }
            return null;
        }
    }

    @Override
    public void onCameraOpening(String cameraName) {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onCameraError(String errorDescription) {
        // Reported as CaptureError 20503, carrying the camera's own description.
        if (null != imageReplacer) {
            imageReplacer.onError(new CaptureError(20503, errorDescription));
        }
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCameraDisconnected() {
        // Reported as CaptureError 20504 with a fixed message.
        if (null != imageReplacer) {
            imageReplacer.onError(new CaptureError(20504, "camera error evicted"));
        }
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // Only texture-backed frames reach the dispatcher, so NV21 callback frames are skipped.
        if (frameDispatcher != null && frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
            frameDispatcher.onFrame(frame);
        }

        // The listener sees every frame, preview copies included.
        if (captureListener != null) {
            captureListener.onFrame(frame);
        }

        synchronized (lock) {
            if (captureCallback != null) {
                // The flag decides the buffer type: callback frames must carry an NV21Buffer and
                // all other frames a TextureBuffer, to match the casts below.
                if (frame.isForCallback()) {
                    NV21Buffer nv21Buffer = (NV21Buffer) frame.getBuffer();
                    captureCallback.onPreviewFrame(
                            nv21Buffer.getData(),
                            nv21Buffer.getWidth(), nv21Buffer.getHeight(),
                            frame.getRotation(), QNFourCC.FOURCC_NV21, frame.getTimestampNs());
                } else {
                    // The render callback gets the texture buffer itself, with the frame's
                    // timestamp.
                    captureCallback.onRenderingFrame((VideoFrame.TextureBuffer) frame.getBuffer(),
                            frame.getTimestampNs());
                }
            }
        }

        // Preview copies stop here, and only texture frames are delivered and passed to WebRTC's
        // observer.
        if (!frame.isForCallback()) {
            super.deliverFrame(frame);

            // The observer is null until the decorator's initialize has run, so it is looked up
            // lazily, and the observer is skipped while it is still null.
            if (observer == null) {
                observer = capturer2.getObserver();
            }

            if (observer != null) {
                observer.onFrameCaptured(frame);
            }
        }
    }

    @Override
    public void onReplacedFrame(VideoFrame frame) {
        // Replaced frames skip the user callback and the listener and go straight downstream,
        // using the same lazily fetched observer.
        super.deliverFrame(frame);

        if (observer == null) {
            observer = capturer2.getObserver();
        }

        if (observer != null) {
            observer.onFrameCaptured(frame);
        }
    }

    /**
     * capturer decorator, get events & frame
     */
    private static class CameraCapturer implements VideoCapturer {
        /**
         * The real WebRTC camera capturer, created on the first startCapture rather than in the
         * constructor.
         */
        private CameraVideoCapturer cameraCapturer;
        private Context context;
        private CameraVideoCapturer.CameraEventsHandler eventsHandler;
        /**
         * WebRTC's observer from initialize, which is handed to the camera capturer and exposed
         * through getObserver.
         */
        private CapturerObserver capturerObserver;
        /**
         * The owning track, registered as the camera capturer's capture listener.
         */
        private CapturerObserver outputObserver;
        private SurfaceTextureHelper textureHelper;
        private QNRTCSetting.CAMERA_FACING_ID facingId;
        /**
         * Camera count from the last enumeration; it stays 0 until startCapture has enumerated the
         * devices.
         */
        private int deviceCount;

        public CameraCapturer(Context context, QNRTCSetting.CAMERA_FACING_ID facingId,
                              CameraVideoCapturer.CameraEventsHandler eventsHandler, CapturerObserver outputObserver) {
            this.context = context;
            this.facingId = facingId;
            this.eventsHandler = eventsHandler;
            this.outputObserver = outputObserver;
        }

        private void createCameraIfNeeded() {
            if (cameraCapturer == null) {
                Logging.i("VideoTrackCamera", "Creating capture is camera2 supported: " + isCamera2Supported());

                // The camera2 check only feeds the log: capture always goes through Camera1, where
                // true captures to a texture, and preview callbacks are enabled on top.
                Camera1Enumerator enumerator1 = new Camera1Enumerator(true);
                enumerator1.setNeedPreviewCallback(true);
                cameraCapturer = createCapturer(enumerator1);
            }
        }

        CapturerObserver getObserver() {
            return capturerObserver;
        }

        private boolean isCamera2Supported() {
            return Camera2Enumerator.isSupported(context);
        }

        private CameraVideoCapturer createCapturer(CameraEnumerator enumerator) {
            String[] deviceNames = enumerator.getDeviceNames();
            deviceCount = deviceNames.length;
            // With no devices the result is null, which leaves every later call on the decorator a
            // no-op.
            if (deviceCount == 0) {
                Logging.e("VideoTrackCamera", "Error: no camera!");
                return null;
            }
            Logging.d("VideoTrackCamera", "Looking for cameras.");
            // The first usable device whose capturer is actually created wins, and the result is
            // null if none succeeds.
            for (String deviceName : deviceNames) {
                if (isDeviceUsable(enumerator, deviceName)) {
                    Logging.i("VideoTrackCamera", "Creating camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
            return null;
        }

        private boolean isDeviceUsable(CameraEnumerator enumerator, String deviceName) {
            // A single camera is used whatever facing was asked for.
            if (deviceCount == 1) {
                return true;
            }
            // Any facing other than FRONT selects a camera that is not front-facing; for example,
            // with two cameras and BACK the first device not reported as front-facing is chosen.
            return facingId == QNRTCSetting.CAMERA_FACING_ID.FRONT ? enumerator.isFrontFacing(deviceName) : !enumerator.isFrontFacing(deviceName);
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context appContext, CapturerObserver capturerObserver) {
            Logging.d("VideoTrackCamera", "initialize() inner");
            // Only stores the helper and the observer; no camera is opened here, and startCapture
            // passes both on later.
            this.textureHelper = surfaceTextureHelper;
            this.capturerObserver = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            Logging.d("VideoTrackCamera", "startCapture() inner");
            // The camera is created on the first start and reused on later starts.
            createCameraIfNeeded();

            if (cameraCapturer != null) {
                // The listener and the observer are set before starting, so frames from the first
                // capture already reach the track and WebRTC.
                cameraCapturer.setCaptureListener(outputObserver);
                cameraCapturer.initialize(textureHelper, context.getApplicationContext(), capturerObserver);
                cameraCapturer.startCapture(width, height, framerate);
            }
        }

        @Override
        public void stopCapture() throws InterruptedException {
            if (cameraCapturer != null) {
                cameraCapturer.stopCapture();
            }
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            if (cameraCapturer != null) {
                cameraCapturer.changeCaptureFormat(width, height, framerate);
            }
        }

        @Override
        public void dispose() {
            if (cameraCapturer != null) {
                cameraCapturer.dispose();
            }
        }

        @Override
        public boolean isScreencast() {
            // Reports false until a camera exists.
            return cameraCapturer != null && cameraCapturer.isScreencast();
        }

        boolean turnLight(boolean onOff) {
            return cameraCapturer != null && cameraCapturer.turnLight(onOff);
        }

        void manualFocus(float x, float y, int width, int height) {
            if (cameraCapturer != null) {
                cameraCapturer.manualFocus(x, y, width, height);
            }
        }

        void setExposureCompensation(int exposureEV) {
            if (cameraCapturer != null) {
                cameraCapturer.setExposureCompensation(exposureEV);
            }
        }

        public int getMaxExposureCompensation() {
            if (cameraCapturer != null) {
                return cameraCapturer.getMaxExposureCompensation();
            }
            // 0 is returned for both bounds when no camera exists.
            return 0;
        }

        public int getMinExposureCompensation() {
            if (cameraCapturer != null) {
                return cameraCapturer.getMinExposureCompensation();
            }
            return 0;
        }

        public void setZoom(int index) {
            if (cameraCapturer != null) {
                cameraCapturer.setZoom(index);
            }
        }

        public List<Integer> getZoomRatios() {
            if (cameraCapturer != null) {
                return cameraCapturer.getZoomRatios();
            }
            // A null tells getZooms there are no ratios, which clears its cache.
            return null;
        }

        public void setMirror(boolean enable) {
            if (cameraCapturer != null) {
                cameraCapturer.setMirror(enable);
            }
        }

        public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler switchHandler) {
            // deviceCount is 0 before the first startCapture, so a switch before capture starts is
            // also refused, and the handler is not called on either early return.
            if (deviceCount < 2) {
                Logging.e("VideoTrackCamera", "Failed to switch camera. The number of camera is less than 2");
                return;
            }
            if (cameraCapturer != null) {
                cameraCapturer.switchCamera(switchHandler);
            }
        }
    }
}
