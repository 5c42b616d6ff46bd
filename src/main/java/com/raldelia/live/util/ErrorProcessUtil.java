package com.raldelia.live.util;

import android.content.Context;

import com.raldelia.live.bean.ResultMsg;

/**
 * Shows a failed request to the user. Session-ending codes were already handled by
 * RequestConnectionUtil when the reply came in, so only the message is left to show.
 */
public class ErrorProcessUtil {

    public static void processConnectionError(Context context, ResultMsg resultMsg) {
        processConnectionError(context, resultMsg == null ? null : resultMsg.msg);
    }

    public static void processConnectionError(Context context, String msg) {
        if (msg == null || msg.equals("")) {
            msg = "网络连接失败，请稍后再试";
        }
        DialogUtil.showToastTop(context, msg);
    }
}
