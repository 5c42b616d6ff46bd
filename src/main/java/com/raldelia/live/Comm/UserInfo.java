/*
 * Static holder for the logged-in user's profile and their push and chat server settings, shared
 * across the app. `setUserinfo` fills it from a login-style response.
 */
package com.raldelia.live.Comm;

import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.util.DTH;

import java.util.Map;

public class UserInfo {
    /**
     * Stays 0 until `setUserinfo` runs; `MyApp.FristLoginUpload` sends whatever value it holds.
     */
    public static int uid=0;
    public static String gnumber;
    public static String nickname;
    public static int status;
    public static String uface;
    public static String utell;
    public static String token;
    public static boolean usex;
    public static String realname;
    public static String cardid;
    public static int vip_level;
    public static String isyouth="0";
    public static String certifyId;
    public static int pushserver_interval1;
    public static int pushserver_interval2;
    public static String pushserver_ip;
    public static int pushserver_port=0;
    public static int pushserver_timeout;
    public static String server_chat_ip;
    public static int server_chat_port;
    public static int superman;
    public static int stype=0;

    /**
     * This method does not check `resultMsg.success` and always reports success. `realname`,
     * `cardid`, `certifyId`, `isyouth` and `stype` are never set here, so they keep their defaults
     * or earlier values.
     */
    public static ResultMsg setUserinfo(ResultMsg resultMsg){
        Map map= DTH.getMap(resultMsg.getContent());
        UserInfo.uid= DTH.getInt(map.get("uid"));
        UserInfo.gnumber=DTH.getStr(map.get("gnumber"));
        UserInfo.nickname=DTH.getStr(map.get("nickname"));
        UserInfo.pushserver_interval1= DTH.getInt(map.get("pushserver_interval1"));
        UserInfo.pushserver_interval2= DTH.getInt(map.get("pushserver_interval2"));
        UserInfo.pushserver_ip=DTH.getStr(map.get("pushserver_ip"));
        UserInfo.pushserver_port= DTH.getInt(map.get("pushserver_port"));
        UserInfo.pushserver_timeout= DTH.getInt(map.get("pushserver_timeout"));
        UserInfo.server_chat_ip=DTH.getStr(map.get("server_chat_ip"));
        UserInfo.server_chat_port= DTH.getInt(map.get("server_chat_port"));
        UserInfo.status= DTH.getInt(map.get("status"));
        UserInfo.token=DTH.getStr(map.get("token"));
        UserInfo.uface=DTH.getStr(map.get("uface"));
        UserInfo.usex= DTH.getBool(map.get("usex"));
        UserInfo.vip_level= DTH.getInt(map.get("vip_level"));
        UserInfo.superman=DTH.getInt(map.get("superman"));
        UserInfo.utell= DTH.getStr(map.get("utell"));
        // The push-server intervals and timeout are also copied into `Constants`. The chat-server
        // intervals are stored only there, not in this class.
        Constants.intervalTime1= DTH.getInt(map.get("pushserver_interval1"));
        Constants.intervalTime2= DTH.getInt(map.get("pushserver_interval2"));
        Constants.server_chat_interval1= DTH.getInt(map.get("server_chat_interval1"));
        Constants.server_chat_interval2= DTH.getInt(map.get("server_chat_interval2"));
        Constants.timeoutTime= DTH.getInt(map.get("pushserver_timeout"));
        return new ResultMsg(true);
    }
}
