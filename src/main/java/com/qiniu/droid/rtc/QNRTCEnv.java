/*
 * Process-wide SDK environment. No DNS manager is set, so HTTP requests use the system resolver
 * and the public DNS servers named in DeviceUtils.createDnsManager are never contacted; no log
 * level is set, so WebRTC logging keeps its default.
 */
package com.qiniu.droid.rtc;

import com.qiniu.android.dns.DnsManager;

import org.webrtc.Logging;

public final class QNRTCEnv {
    private static DnsManager dnsManager;
    private static Logging.Severity logLevel;

    private QNRTCEnv() {
    }

    public static DnsManager getDnsManager() {
        return dnsManager;
    }

    public static boolean isUseDefaultHappyDns() {
        return dnsManager != null;
    }

    public static Logging.Severity getLogLevel() {
        return logLevel;
    }
}
