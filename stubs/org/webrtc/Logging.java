// Stand-in for org.webrtc.Logging of the RTC SDK's WebRTC build: prints to System.out, no native log.
package org.webrtc;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity minSeverity = Severity.LS_INFO;

    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    public static void v(String tag, String message) {
        log(Severity.LS_VERBOSE, "V", tag, message);
    }

    public static void d(String tag, String message) {
        log(Severity.LS_INFO, "D", tag, message);
    }

    public static void i(String tag, String message) {
        log(Severity.LS_INFO, "I", tag, message);
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, "W", tag, message);
    }

    public static void e(String tag, String message) {
        log(Severity.LS_ERROR, "E", tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        log(Severity.LS_ERROR, "E", tag, message + "\n" + trace);
    }

    private static void log(Severity severity, String letter, String tag, String message) {
        // Messages go straight to standard output; the real class hands them to WebRTC's native
        // logging once that is enabled.
        if (severity.ordinal() >= minSeverity.ordinal() && minSeverity != Severity.LS_NONE) {
            System.out.println(letter + "/" + tag + ": " + message);
        }
    }
}
