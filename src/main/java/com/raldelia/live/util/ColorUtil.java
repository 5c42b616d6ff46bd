/*
 * Blends two colors for gradients, moving alpha, red, green and blue each linearly from defColor
 * toward dstColor.
 */
package com.raldelia.live.util;

import android.graphics.Color;

//颜色渐变
public class ColorUtil {

    public static int computeGradientColor(int defColor, int dstColor, float fraction) {
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        int denA = Color.alpha(defColor);
        int numA = Color.alpha(dstColor);
        int denR = Color.red(defColor);
        int numR = Color.red(dstColor);
        int denG = Color.green(defColor);
        int numG = Color.green(dstColor);
        int denB = Color.blue(defColor);
        int numB = Color.blue(dstColor);
        // fraction is clamped to 0..1 first; for example red from 0 to 255 at 0.5 gives 127.5,
        // which rounds to 128.
        int A = Math.round(denA + ((numA - denA) * fraction));
        int R = Math.round(denR + ((numR - denR) * fraction));
        int G = Math.round(denG + ((numG - denG) * fraction));
        int B = Math.round(denB + ((numB - denB) * fraction));
        return Color.argb(A, R, G, B);
    }
}
