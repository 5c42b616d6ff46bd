/*
 * Chooses a bitrate from the frame area: 1350*1000 for areas of at least 1920x1080, 900*1000 for
 * at least 1280x720, and otherwise 0 with a warning. For example, 1280x960 gives 900000.
 */
package com.qiniu.droid.rtc.helper;

import org.webrtc.Logging;

public class SimulcastUtil {

    public static int getMultiStreamBitrate(int width, int height) {
        if (width * height >= 1920 * 1080) {
            return 1350 * 1000;
        } else if (width * height >= 1280 * 720) {
            return 900 * 1000;
        } else {
            Logging.w("SimulcastUtil", "unexpected resolution for multistream " + width + "x" + height);
            return 0;
        }
    }
}
