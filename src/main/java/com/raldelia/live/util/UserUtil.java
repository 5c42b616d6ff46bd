package com.raldelia.live.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;

import java.util.Map;

/**
 * Login state. A login reply fills UserInfo and stores the token and phone ("userToken",
 * "phone" in SpUtil), which the next start uses for the automatic login. The callers go on to
 * MainActivity themselves.
 */
public class UserUtil {

    /** Whether a token is stored; if so it is loaded into UserInfo.token for the auto-login. */
    public static boolean isLogin(Context context) {
        String token = DTH.getStr(SpUtil.get(context, "userToken", ""));
        if (token.equals("")) {
            return false;
        }
        UserInfo.token = token;
        return true;
    }

    /** After a phone, one-tap or automatic login. */
    public static void Login_Sucess(Context context, ResultMsg resultMsg) {
        saveLogin(context, resultMsg);
    }

    /** After a visitor login. */
    public static void touristsLogin_Sucess(ResultMsg resultMsg) {
        saveLogin(AppContext.getInstance(), resultMsg);
    }

    /**
     * Sends the pre-login device log in the background; the session id in the reply is kept in
     * Constants.LOG_SID for the login requests.
     */
    public static void userLoginLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AppContext.getInstance();
                    String deviceId = context == null ? "" : DTH.getStr(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    ResultMsg resultMsg = RequestConnectionUtil.userLoginLogPre(Build.MODEL, Build.VERSION.RELEASE, MyApp.getMacAddress(), deviceId);
                    if (resultMsg != null && resultMsg.success) {
                        Map map = DTH.getMap(resultMsg.getContent());
                        String logsid = map != null ? DTH.getStr(map.get("logsid")) : DTH.getStr(resultMsg.getContent());
                        if (!logsid.equals("")) {
                            Constants.LOG_SID = logsid;
                        }
                    }
                } catch (Exception e) {
                    MyLog.e("UserUtil", "userLoginLog: " + e.getMessage());
                }
            }
        }).start();
    }

    private static void saveLogin(Context context, ResultMsg resultMsg) {
        String previousToken = UserInfo.token;
        UserInfo.setUserinfo(resultMsg);
        // A reply without a token (an auto-login may omit it) keeps the session's token.
        if (DTH.getStr(UserInfo.token).equals("") && previousToken != null) {
            UserInfo.token = previousToken;
        }
        SpUtil.put(context, "userToken", DTH.getStr(UserInfo.token));
        SpUtil.put(context, "phone", DTH.getStr(UserInfo.utell));
        // Share parameters that came in before the login are uploaded now.
        MyApp.upSharePrms();
    }
}
