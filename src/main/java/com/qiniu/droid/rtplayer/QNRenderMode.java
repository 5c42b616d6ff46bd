/*
 * Scaling modes for fitting video into a view: fit, fill or balanced.
 */
package com.qiniu.droid.rtplayer;

public enum QNRenderMode {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
}
