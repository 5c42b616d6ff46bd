/*
 * Returns the server base URL: the testing MCU address from DeviceUtils when the context is
 * flagged as a testing environment, otherwise the serverUrl setting.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.helper.DeviceUtils;

import org.webrtc.Logging;

public class DisposeReason {
    // Base URL of the SDK's HTTP services (room check, remote config); points at this machine.
    public static String serverUrl = "http://127.0.0.1:61117";

    public static String getServerUrl(Context context) {
        if (DeviceUtils.isTestingEnv(context)) {
            Logging.w("evn", "using testing env:" + DeviceUtils.getTestingMcuAddr(context));
            return DeviceUtils.getTestingMcuAddr(context);
        }
        return serverUrl;
    }

}
