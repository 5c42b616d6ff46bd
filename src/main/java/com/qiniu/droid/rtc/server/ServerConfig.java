/*
 * Host of the SDK's remote configuration (GET <host>/v3/config/android): the same server base URL
 * as the room check, including its testing-environment override.
 */
package com.qiniu.droid.rtc.server;

import android.content.Context;

import com.qiniu.droid.rtc.capture.DisposeReason;

public final class ServerConfig {
    private ServerConfig() {
    }

    public static String getConfigHost(Context context) {
        return DisposeReason.getServerUrl(context);
    }
}
