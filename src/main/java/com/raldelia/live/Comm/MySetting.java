/*
 * Fetches the app's runtime configuration from the server and copies it into `Constants`. This
 * supplies the third-party app IDs and keys, currency names, prices, payment switches, web page
 * URLs and live SDK options that other code reads from there.
 */
package com.raldelia.live.Comm;

import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;

import java.util.Map;

public class MySetting {
    /**
     * A null reply becomes a `sys` failure with its own message, and an unsuccessful reply is
     * returned as-is. The content map is keyed by numeric strings, not field names: keys "1" to
     * "48" are read except "4", "38", "39" and "44", which are ignored.
     */
    public static ResultMsg getAppSetting(){
        ResultMsg resultMsg= RequestConnectionUtil.appUseSetting("");
        if(resultMsg==null){
            return new ResultMsg(false,ErrCode.sys,"获取APP使用的配置数据为空");
        }
        if(DTH.getBool(resultMsg.success)==false){
            return resultMsg;
        }
        try{
            // Fields are assigned one by one, so an exception partway through leaves earlier
            // fields updated and later ones unchanged. It then returns a `sys` failure carrying
            // the exception message.
            Map map= DTH.getMap(resultMsg.getContent());
            Constants.AGORA_APPID=DTH.getStr(map.get("1"));
            Constants.GEETEST_LOG_APPID=DTH.getStr(map.get("2"));
            Constants.GEETEST_LOG_KEY=DTH.getStr(map.get("3"));
            Constants.OSS_ACCESSKEY_ID=DTH.getStr(map.get("5"));
            Constants.OSS_ACCESSKEY_SECRET=DTH.getStr(map.get("6"));
            Constants.QQ_APPID=DTH.getStr(map.get("7"));
            Constants.QQ_APPKEY=DTH.getStr(map.get("8"));
            Constants.WEICHAT_SHARE_APPID=DTH.getStr(map.get("9"));
            Constants.WEICHAT_SHARE_APPSECRET=DTH.getStr(map.get("10"));
            Constants.SINAWEIBO_APPKEY=DTH.getStr(map.get("11"));
            Constants.SINAWEIBO_APPSECRET=DTH.getStr(map.get("12"));
            Constants.OPPO_APPID=DTH.getStr(map.get("13"));
            Constants.OPPO_APPKEY=DTH.getStr(map.get("14"));
            Constants.OPPO_APPSECRET=DTH.getStr(map.get("15"));
            Constants.MI_APPID=DTH.getStr(map.get("16"));
            Constants.MI_APPKEY=DTH.getStr(map.get("17"));
            Constants.VIVO_APPID=DTH.getStr(map.get("18"));
            Constants.VIVO_APPKEY=DTH.getStr(map.get("19"));
            Constants.BALANCE_NAME=DTH.getStr(map.get("20"));
            Constants.EARNINGS_NAME=DTH.getStr(map.get("21"));
            Constants.SIGN_DAY_AWARD=DTH.getStr(map.get("22"));
            Constants.BARRAGE_PRICE=DTH.getStr(map.get("23"));
            Constants.WXPAY_APPID=DTH.getStr(map.get("24"));
            // `MyApp.FristLoginUpload` posts to this URL, so that upload needs this method to have
            // succeeded first.
            Constants.APP_REQUEST_URL=DTH.getStr(map.get("25"));
            Constants.DEFAULT_UFACE =DTH.getStr(map.get("26"));
            Constants.DEFAULT_LIVEIMG=DTH.getStr(map.get("27"));
            Constants.BANNER_URL=DTH.getStr(map.get("28"));
            Constants.MYFAMILY_URL=DTH.getStr(map.get("29"));
            Constants.LIVE_PLATFORM_TOP_URL=DTH.getStr(map.get("30"));
            Constants.MYLIVE_URL=DTH.getStr(map.get("31"));
            Constants.WEIXIN_KF=DTH.getStr(map.get("32"));
            Constants.GIFT_COUNT_DOWN_IMG=DTH.getStr(map.get("33"));
            // Keys 34, 36, 42, 43, 47 and 48 are read as integers and all others as strings.
            Constants.GIFT_COUNT_DOWN_TIME=DTH.getInt(map.get("34"));
            Constants.GIFT_WINNING_URL=DTH.getStr(map.get("35"));
            Constants.GIFT_WINNING_TIME=DTH.getInt(map.get("36"));
            Constants.APP_MGR_URL=DTH.getStr(map.get("37"));
            Constants.UMSHARE_ANDROID_APPNAME=DTH.getStr(map.get("40"));
            Constants.UMSHARE_ANDROID_APPKEY=DTH.getStr(map.get("41"));
            Constants.ALIPAY_ENABLE=DTH.getInt(map.get("42"));
            Constants.WXPAY_ENABLE=DTH.getInt(map.get("43"));
            Constants.WINNING_VOICE=DTH.getStr(map.get("45"));
            String ossHost=DTH.getStr(map.get("46"));
            // Only the OSS host keeps its prior value when the server sends an empty string; every
            // other field is overwritten with whatever comes back.
            if(ossHost.equals(""))
                ;
            else
                Constants.OSS_COMMHOST=ossHost;
            Constants.LIVE_UPINF_INTERVAL=DTH.getInt(map.get("47"));
            Constants.LIVE_SDK_TYPE=DTH.getInt(map.get("48"));
            return new ResultMsg(true);
        }
        catch(Exception ex){
            return new ResultMsg(false,ErrCode.sys,ex.getMessage());
        }
    }
}
