// Stand-in for org.webrtc.Camera2Enumerator of the RTC SDK's WebRTC build: Camera2 is reported as
// unsupported, so callers stay on the Camera1 stand-in.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator {
    public static boolean isSupported(Context context) {
        return false;
    }
}
