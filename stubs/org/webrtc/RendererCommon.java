// Stand-in for org.webrtc.RendererCommon of the RTC SDK's WebRTC build: types plus the matrix
// conversion (plain arithmetic).
package org.webrtc;

import android.graphics.Matrix;

public class RendererCommon {
    public interface GlDrawer {
        void release();
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** Turns a 3x3 android.graphics.Matrix into a column-major 4x4 GL matrix (z left untouched). */
    public static float[] convertMatrixFromAndroidGraphicsMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{
                v[0], v[3], 0, v[6],
                v[1], v[4], 0, v[7],
                0, 0, 1, 0,
                v[2], v[5], 0, v[8]};
    }
}
