/*
 * Shows messages as toasts at the top of the screen. Most overloads do so only in debug builds and
 * fall back to the error log when there is no current activity.
 */
package com.raldelia.live.util;

import android.content.Context;

import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;

/**
 * 消息显示
 */
public class MyMsgShow {
    public static void showMsg(Exception ex, String msg, Context context) {
        if (Constants.isDebug == false)
            return;

        // ex must not be null once the debug check passes, since its message is read before the
        // context check.
        String exmsg = ex.getMessage();

        if (context != null) {
            DialogUtil.showToastTop(context, msg + ":" + exmsg);

        } else {
            if (AppContext.getCurrentActivity() != null)
                DialogUtil.showToastTop(AppContext.getCurrentActivity(), msg + ":" + exmsg);
            else
                MyLog.e(msg, exmsg);
        }
    }

    public static void showMsg(Exception ex, String msg) {
        if (Constants.isDebug == false)
            return;

        String exmsg = ex.getMessage();

        if (AppContext.getCurrentActivity() == null) {
            MyLog.e(msg, exmsg);
            return;
        }

        DialogUtil.showToastTop(AppContext.getCurrentActivity(), msg + ":" + exmsg);
    }

    public static void showMsg(String msg) {

        if (Constants.isDebug == false)
            return;

        if (AppContext.getCurrentActivity() == null) {
            MyLog.e("MyMsgShow.showMsg", msg);
            return;
        }

        DialogUtil.showToastTop(AppContext.getCurrentActivity(), msg);
    }

    /**
     * Unlike the other overloads, this one always shows the toast and writes to the log only when
     * debug is off.
     */
    public static void showMsg(String msg,Context context) {
        DialogUtil.showToastTop(context, msg);
        if (Constants.isDebug == false) {
            MyLog.e("MyMsgShow.showMsg", msg);
        }
    }

    /**
     * Behaves the same as showMsg(String).
     */
    public static void showDebug(String msg) {

        if (Constants.isDebug == false)
            return;

        if (AppContext.getCurrentActivity() == null) {
            MyLog.e("MyMsgShow.showMsg", msg);
            return;
        }

        DialogUtil.showToastTop(AppContext.getCurrentActivity(), msg);
    }
}
