/*
 * Handles screen-capture permission in three static steps that share two fields. requestPermission
 * launches the system consent screen with request code 8000, and the host Activity forwards its
 * onActivityResult here to record the outcome and the result Intent. createCapturer then builds a
 * WebRTC ScreenCapturerAndroid from that Intent, and returns null if no grant has been recorded.
 */
package com.qiniu.droid.rtc.capture.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.webrtc.Logging;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;

public final class ScreenCapturerFactory {

    private static final int SCREEN_CAPTURE_PERMISSION_REQUEST = 8000;

    private static Intent permissionData;
    private static boolean permissionGranted;

    public static void requestPermission(Activity activity) {
        MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getApplication()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        Intent intent = projectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(intent, SCREEN_CAPTURE_PERMISSION_REQUEST);
    }

    /**
     * Results for other request codes change nothing and just return the last recorded grant
     * state.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCREEN_CAPTURE_PERMISSION_REQUEST) {
            permissionGranted = (resultCode == Activity.RESULT_OK);
            if (permissionGranted) {
                // The Intent is kept only on approval; a later denial clears the flag, so
                // createCapturer refuses even while an older Intent is still held.
                permissionData = data;
            }
        }
        return permissionGranted;
    }

    public static VideoCapturer createCapturer() {
        VideoCapturer videoCapturer = null;

        if (!permissionGranted) {
            Logging.e("ScreenCapture", "User didn't approve permission to screen capture.");
            return null;
        }

        videoCapturer = new ScreenCapturerAndroid(
                permissionData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Logging.i("ScreenCapture", "Screen capture stopped.");
            }
        });
        return videoCapturer;
    }
}
