/*
 * Sends player messages to WebRTC Logging under one fixed tag, prefixing each with the calling
 * file, method and line.
 */
package com.qiniu.droid.rtplayer.util;

import org.webrtc.Logging;

public class PlayerLog {
    public static void info(String message) {
        Logging.i("QNRTPlayer", callerTag() + " " + message);
    }

    public static void debug(String message) {
        Logging.d("QNRTPlayer", callerTag() + " " + message);
    }

    public static void warn(String message) {
        Logging.w("QNRTPlayer", callerTag() + " " + message);
    }

    public static void error(String message) {
        Logging.e("QNRTPlayer", callerTag() + " " + message);
    }

    private static String callerTag() {
        String tag = "PREFIX";
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        // Index 4 assumes the frames above are the stack-walk frames, callerTag itself and the
        // public log method, so it names whoever called info, debug, warn or error. Calling
        // callerTag from a different depth would label the wrong frame.
        if (traces.length > 4) {
            tag = "[" + traces[4].getFileName() + " " + traces[4].getMethodName() + ":" + traces[4].getLineNumber() + "]";
        }
        return tag;
    }
}
