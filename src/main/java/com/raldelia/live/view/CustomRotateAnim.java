package com.raldelia.live.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Swing animation: the view rocks back and forth around its centre. One shared instance is handed
 * out, so its duration and repeat count are whatever the last user set.
 */
public class CustomRotateAnim extends Animation {
    private static CustomRotateAnim rotateAnim;
    private int pivotX;
    private int pivotY;

    public static CustomRotateAnim getCustomRotateAnim() {
        if (rotateAnim == null) {
            rotateAnim = new CustomRotateAnim();
        }
        return rotateAnim;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        pivotX = width / 2;
        pivotY = height / 2;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Two full swings of 20 degrees each way per run.
        float degrees = (float) (Math.sin(interpolatedTime * Math.PI * 4) * 20);
        t.getMatrix().setRotate(degrees, pivotX, pivotY);
    }
}
