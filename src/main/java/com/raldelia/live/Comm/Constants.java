package com.raldelia.live.Comm;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings and run-time state. Most values are filled at run time: the server address by
 * MyApp.getServerInfo, the user intervals by UserInfo.setUserinfo and the numbered app settings
 * ("1".."48") by MySetting.getAppSetting; AppContext sets the display and version values at start.
 */
public class Constants {
    // The one address setting: the bootstrap server, "-Dlive.server=http://host:port" overrides it.
    public static String SERVER_HOST = System.getProperty("live.server", "http://127.0.0.1:61113");
    public static String ServerInfoUrl = SERVER_HOST + "/serverinfo";

    public static boolean isDebug = true;
    public static String VERSION_NAME = "1.0";
    public static String CHANNEL_CODE = "official";
    // Session id of the pre-login log (UserUtil.userLoginLog), sent with reg/autologin.
    public static String LOG_SID = "";
    // Screen density, set by AppContext; FaceRankView/FaceVipView scale by it.
    public static float scalePxDP = 2f;
    // Default avatar, decoded by AppContext; may stay null.
    public static Bitmap DefaultUserFace;
    // Pending replies of the UDP channels by command id; null means "sent, no reply yet".
    public static Map<Integer, Object> UdpMap = Collections.synchronizedMap(new HashMap<Integer, Object>());
    // Share parameters kept until a login lets MyApp.upSharePrms upload them.
    public static String SHARE_PRMS = "";
    public static String SHARELINK_RULES_MYSELF = SERVER_HOST + "/sharelink/rules";

    // Camera shots of the ID card: file names in DCIM and OSS object names.
    public static String REQUEST_CODE_CAMERA_IMAGE_IDCARUSER = "idcard_user.jpg";
    public static String REQUEST_CODE_CAMERA_IMAGE_IDCARDA = "idcard_a.jpg";
    public static String REQUEST_CODE_CAMERA_IMAGE_IDCARDB = "idcard_b.jpg";

    // VIP levels as the server numbers them (viplevel_logo1..5).
    public static final int VIP_BRONZE = 1;
    public static final int VIP_SILVER = 2;
    public static final int VIP_GOLD = 3;
    public static final int VIP_PLATINUM = 4;
    public static final int VIP_DIAMONDS = 5;

    // Server connection (MyApp.getServerInfo).
    public static String SERVER_PATH = "";
    public static int SERVER_CONNECT_PORT = 0;
    public static String REMOTE_HOST_URL = "";
    public static String REMOTE_STYPE = "tcp";
    // Last uploaded live cover object name (StartLive*/CropActivity).
    public static String LIVE_RANDOM_NUM = "";

    // Heartbeat intervals from the login reply (UserInfo.setUserinfo).
    public static int intervalTime1;
    public static int intervalTime2;
    public static int server_chat_interval1;
    public static int server_chat_interval2;
    public static int timeoutTime;

    // App settings by key (MySetting.getAppSetting).
    public static String AGORA_APPID = "";               // 1
    public static String GEETEST_LOG_APPID = "";         // 2
    public static String GEETEST_LOG_KEY = "";           // 3
    public static String OSS_ACCESSKEY_ID = "";          // 5
    public static String OSS_ACCESSKEY_SECRET = "";      // 6
    public static String QQ_APPID = "";                  // 7
    public static String QQ_APPKEY = "";                 // 8
    public static String WEICHAT_SHARE_APPID = "";       // 9
    public static String WEICHAT_SHARE_APPSECRET = "";   // 10
    public static String SINAWEIBO_APPKEY = "";          // 11
    public static String SINAWEIBO_APPSECRET = "";       // 12
    public static String OPPO_APPID = "";                // 13
    public static String OPPO_APPKEY = "";               // 14
    public static String OPPO_APPSECRET = "";            // 15
    public static String MI_APPID = "";                  // 16
    public static String MI_APPKEY = "";                 // 17
    public static String VIVO_APPID = "";                // 18
    public static String VIVO_APPKEY = "";               // 19
    public static String BALANCE_NAME = "";              // 20
    public static String EARNINGS_NAME = "";             // 21
    public static String SIGN_DAY_AWARD = "";            // 22
    public static String BARRAGE_PRICE = "";             // 23
    public static String WXPAY_APPID = "";               // 24
    public static String APP_REQUEST_URL = "";           // 25
    public static String DEFAULT_UFACE = "";             // 26
    public static String DEFAULT_LIVEIMG = "";           // 27
    public static String BANNER_URL = "";                // 28
    public static String MYFAMILY_URL = "";              // 29
    public static String LIVE_PLATFORM_TOP_URL = "";     // 30
    public static String MYLIVE_URL = "";                // 31
    public static String WEIXIN_KF = "";                 // 32
    public static String GIFT_COUNT_DOWN_IMG = "";       // 33
    public static int GIFT_COUNT_DOWN_TIME;              // 34
    public static String GIFT_WINNING_URL = "";          // 35
    public static int GIFT_WINNING_TIME;                 // 36
    public static String APP_MGR_URL = "";               // 37
    public static String UMSHARE_ANDROID_APPNAME = "";   // 40
    public static String UMSHARE_ANDROID_APPKEY = "";    // 41
    public static int ALIPAY_ENABLE;                     // 42
    public static int WXPAY_ENABLE;                      // 43
    public static String WINNING_VOICE = "";             // 45
    // 46; kept when the server sends none.
    public static String OSS_COMMHOST = SERVER_HOST + "/oss/";
    public static int LIVE_UPINF_INTERVAL;               // 47
    public static int LIVE_SDK_TYPE;                     // 48
}
