/*
 * Returns the server base URL: the testing MCU address from DeviceUtils when the context is
 * flagged as a testing environment, otherwise a fixed HTTPS endpoint.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.helper.DeviceUtils;

import org.webrtc.Logging;

public class DisposeReason {
    public static String getServerUrl(Context context) {
        if (DeviceUtils.isTestingEnv(context)) {
            Logging.w("evn", "using testing env:" + DeviceUtils.getTestingMcuAddr(context));
            return DeviceUtils.getTestingMcuAddr(context);
        }
        return "https://rtc.service.example";
    }

}
