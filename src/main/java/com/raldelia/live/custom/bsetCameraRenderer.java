/*
 * Opens a camera on a dedicated handler thread and takes each NV21 frame from the preview
 * callback. Each frame is passed to the FURenderer, rotated upright by the sensor orientation,
 * handed to onFrame, and then drawn in the ImageView as a JPEG-decoded bitmap. onResume and
 * onPause start and stop that thread, and switchCamera reopens the camera on it. The camera,
 * texture and orientation are used only from that thread; mirror is flipped from outside and read
 * there.
 */
package com.raldelia.live.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

import com.faceunity.nama.FURenderer;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Camera preview with FaceUnity beauty: frames of the camera (NV21) are run through the FURenderer,
 * turned upright and shown in the given ImageView. Subclasses also hand each upright frame to a
 * pusher through onFrame. The camera runs on its own thread between onResume and onPause.
 */
public class bsetCameraRenderer {
    /**
     * Target preview size; closestSize picks the supported size nearest to it.
     */
    private static final int PREVIEW_WIDTH = 960;
    private static final int PREVIEW_HEIGHT = 540;
    private final ImageView preview;
    private final FURenderer fuRenderer;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    /**
     * Toggled by switchCamera and read by openCamera, so a switch made while paused takes effect
     * at the next onResume.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int cameraOrientation;
    private volatile boolean mirror = false;

    public bsetCameraRenderer(Activity activity, ImageView preview) {
        this.preview = preview;
        this.fuRenderer = new FURenderer(activity);
    }

    public FURenderer getFURenderer() {
        return fuRenderer;
    }

    public void onResume() {
        // A second onResume without an onPause does nothing, so only one camera thread exists at a
        // time.
        if (cameraThread != null) return;
        cameraThread = new HandlerThread("camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Opened on the camera thread so the preview callbacks are delivered on its looper
                // rather than on the main thread.
                openCamera();
            }
        });
    }

    public void onPause() {
        if (cameraThread == null) return;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
        // quitSafely still runs messages already queued, so the posted closeCamera releases the
        // camera before the thread ends. The fields are cleared at once so a following onResume
        // starts a fresh thread.
        cameraThread.quitSafely();
        cameraThread = null;
        cameraHandler = null;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // While paused there is no handler and no open camera; only the facing changes.
        if (cameraHandler == null) return;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Closing first releases the current camera and texture and tells the FURenderer
                // its surface is gone before the camera with the new facing opens.
                closeCamera();
                openCamera();
            }
        });
    }

    /**
     * Mirrors the local preview only.
     */
    public void changeMirror() {
        mirror = !mirror;
    }

    private void openCamera() {
        try {
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraFacing) {
                    id = i;
                    break;
                }
            }
            // If no camera has the wanted facing, nothing opens and no frames arrive.
            if (id < 0) return;
            // The loop breaks on a match, so info still holds that camera's data.
            cameraOrientation = info.orientation;
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            // A null size means there was no supported list, and the camera's default preview size
            // is kept.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Frames are only taken from the callback, so the preview goes to an unused texture.
            surfaceTexture = new SurfaceTexture(10);
            camera.setPreviewTexture(surfaceTexture);
            // Read back after setParameters so the callback uses the size actually applied; it is
            // captured once, so a size change needs a reopen.
            final Camera.Size previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    handleFrame(data, previewSize.width, previewSize.height);
                }
            });
            // The FURenderer learns the facing and orientation before the first frame reaches
            // onDrawFrame.
            fuRenderer.onCameraChanged(cameraFacing, cameraOrientation);
            fuRenderer.onSurfaceCreated();
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening releases whatever was already set up.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame is handled while the camera is
            // released. The null checks let this run after a failed open or twice in a row.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        fuRenderer.onSurfaceDestroyed();
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size s : sizes) {
            // The distance is the width difference plus the height difference from 960x540. For
            // example, 1024x576 scores 64 + 36 = 100 and 1280x720 scores 320 + 180 = 500, so
            // 1024x576 wins. Because the test is strict less-than, a tie keeps the earlier size,
            // and an empty list returns null.
            if (best == null || Math.abs(s.width - PREVIEW_WIDTH) + Math.abs(s.height - PREVIEW_HEIGHT)
                    < Math.abs(best.width - PREVIEW_WIDTH) + Math.abs(best.height - PREVIEW_HEIGHT)) {
                best = s;
            }
        }
        return best;
    }

    private void handleFrame(byte[] nv21, int width, int height) {
        // The FURenderer gets the frame in sensor orientation, before rotation.
        fuRenderer.onDrawFrame(nv21, 0, width, height);
        byte[] upright = rotateNV21(nv21, width, height, cameraOrientation);
        // A 90 or 270 degree sensor swaps the sides, so a 960x540 frame comes out as 540x960.
        boolean turned = cameraOrientation == 90 || cameraOrientation == 270;
        int w = turned ? height : width;
        int h = turned ? width : height;
        // onFrame runs before the preview is built, so pushing is not held up by the JPEG round
        // trip.
        onFrame(upright, w, h);
        showPreview(upright, w, h);
    }

    /**
     * Receives every upright NV21 frame on the camera thread.
     */
    protected void onFrame(byte[] nv21, int width, int height) {
    }

    private void showPreview(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // YuvImage can only write JPEG, so the frame is compressed at quality 70 and then decoded
        // back into a Bitmap.
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 70, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return;
        // The flip applies only to the bitmap shown; onFrame has already received the unmirrored
        // frame.
        if (mirror) {
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        }
        final Bitmap frame = bitmap;
        // This runs on the camera thread, so setting the image is posted to the view's UI thread.
        preview.post(new Runnable() {
            @Override
            public void run() {
                preview.setImageBitmap(frame);
            }
        });
    }

    /**
     * Rotates an NV21 frame clockwise by 0, 90, 180 or 270 degrees.
     */
    static byte[] rotateNV21(byte[] src, int width, int height, int degrees) {
        // A multiple of 360 returns the same array, not a copy.
        if (degrees % 360 == 0) return src;
        byte[] dst = new byte[src.length];
        int frame = width * height;
        boolean swap = degrees == 90 || degrees == 270;
        int outW = swap ? height : width;
        // Luma: every pixel is moved by rotatePoint into rows of outW bytes. For example, at 90
        // degrees in a 4x2 frame, pixel (3,0) goes to (1,3), which is index 3*2+1 = 7.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] p = rotatePoint(x, y, width, height, degrees);
                dst[p[1] * outW + p[0]] = src[y * width + x];
            }
        }
        // Chroma: the interleaved plane after the luma is treated as a (width/2)x(height/2) grid
        // of byte pairs. A row is therefore width bytes in the source and outW bytes in the
        // result, and each pair is moved whole so its byte order is kept.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int[] p = rotatePoint(x, y, width / 2, height / 2, degrees);
                int s = frame + y * width + x * 2;
                int d = frame + p[1] * outW + p[0] * 2;
                dst[d] = src[s];
                dst[d + 1] = src[s + 1];
            }
        }
        return dst;
    }

    private static int[] rotatePoint(int x, int y, int w, int h, int degrees) {
        switch (degrees) {
            case 90:
                // Clockwise 90: column x becomes row x, and row y counts back from the right edge.
                return new int[]{h - 1 - y, x};
            case 180:
                return new int[]{w - 1 - x, h - 1 - y};
            // Covers 270 and any other value not matched above.
            default:
                return new int[]{y, w - 1 - x};
        }
    }
}
