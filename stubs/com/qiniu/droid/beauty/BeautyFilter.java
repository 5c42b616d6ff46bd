// Stand-in for the Qiniu beauty filter (native GLES filter): keeps the settings it is given and passes
// frames through (drawFrame returns the input texture and draws nothing).
package com.qiniu.droid.beauty;

import android.content.Context;

public class BeautyFilter {
    private boolean initialized;
    private boolean portrait;
    private int width;
    private int height;
    private float whiten;
    private float redden;
    private float beautyLevel;

    public void init(Context context, int glesVersion, int flags) {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void onSizeChanged(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int drawFrame(int texIn, int width, int height, int texOut) {
        return texIn;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public float getWhiten() {
        return whiten;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public float getRedden() {
        return redden;
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }
}
