// Stand-in for the FaceUnity renderer (native Nama beauty engine on GL): it holds the beauty module and
// the device/camera orientation it is told, and passes frames through unchanged (returns the input texture).
package com.faceunity.nama;

import android.content.Context;

import com.faceunity.nama.module.FaceBeautyModule;

public class FURenderer {
    private final FaceBeautyModule faceBeautyModule = new FaceBeautyModule();
    private int deviceOrientation;
    private int cameraFacing;
    private int cameraOrientation;
    private boolean surfaceCreated;

    public FURenderer(Context context) {
    }

    public FaceBeautyModule getFaceBeautyModule() {
        return faceBeautyModule;
    }

    public void onDeviceOrientationChanged(int orientation) {
        deviceOrientation = orientation;
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    public void onCameraChanged(int cameraFacing, int cameraOrientation) {
        this.cameraFacing = cameraFacing;
        this.cameraOrientation = cameraOrientation;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public void onSurfaceCreated() {
        surfaceCreated = true;
    }

    public void onSurfaceDestroyed() {
        surfaceCreated = false;
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    /** Draws one texture frame; returns the texture to show (here the input). */
    public int onDrawFrame(int texId, int width, int height) {
        return texId;
    }

    /** Draws one camera frame given as NV21 bytes plus texture; returns the texture to show (here the input). */
    public int onDrawFrame(byte[] nv21, int texId, int width, int height) {
        return texId;
    }
}
