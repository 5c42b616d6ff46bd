/*
 * Builds the app's requests to its server and turns each reply into a ResultMsg. Most request
 * methods follow one pattern: check the session token held in UserInfo, put the parameters into a
 * fastjson JSONObject, serialize it to text, wrap that text with a command name in a RequestMsg,
 * and pass the pretty-printed envelope to getConnection. getConnection picks the HTTP or TCP
 * transport from Constants.REMOTE_STYPE. Both transports encode the text with
 * ByteInfoUtil.generateRequest, turn the replies "500", "504" and empty into failure results, and
 * otherwise parse the reply as a ResponseMsg whose data holds the ResultMsg. Failed results with
 * codes 3 or 5 through 8 go to disposeErrCode, whose jumpLogin clears the token, so from then on
 * guarded methods fail locally with -9999 until a new token is set. The two chat-message methods
 * and pushget skip getConnection and send through the UDP services instead, and every result is
 * returned directly to the caller once the round trip ends.
 */
package com.raldelia.live.connect;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.OneLoginActivity;
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.tcp.ConnectSocketAsyn;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.connect.udp.PushServiceUDP;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.HttpUtils;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.SpUtil;

/**
 * 封装的请求提交类
 */
public class RequestConnectionUtil {

    /**
     * @param json 请求数据  json
     * @return  返回解析数据
     */
    public static ResultMsg getConnection(String json){
        // The transport is chosen anew on every call, using a case-sensitive comparison of
        // Constants.REMOTE_STYPE, so changing that value at runtime switches the transport for the
        // next request. The value "webapi" selects the HTTP path.
        if(Constants.REMOTE_STYPE.equals("webapi"))
        {
           return getConnectionHttp(json);
        }
        else if (Constants.REMOTE_STYPE.equals("tcp")){
            // The value "tcp" selects the socket path, which shares the request encoding and reply
            // handling with the HTTP path but uses a fresh ConnectSocketAsyn per call.
            return  getConnectionSochet(json);
        }
        else {
            // Any other transport value produces a failed result with code 0 and nothing is sent.
            // Callers get the unknown-server-type message instead of an exception, and code 0 does
            // not reach disposeErrCode.
            return  new ResultMsg(false,0,"未知链接服务器类型",null);
        }
    }


    /**
     *  socket获取请求结果
     * @param json 请求数据json
     * @return
     */
    public static ResultMsg getConnectionSochet(String json) {
        // Starts as null, but each path that reaches the return assigns it. A null from either
        // JSON parse below is followed by a dereference, which throws into the catch, so the
        // socket path returns a result object rather than null.
        ResultMsg resultMsg = null;
        try {
            // Only the length of the request text is logged, never its content, and a null json
            // logs as length 0 instead of throwing here.
            MyLog.d("RequestConnectionUtil", "请求的socket数据长度:" + (json == null ? 0 : json.length()));
            // Encodes the envelope text into the byte array that goes on the wire. Any exception
            // from the encoder is caught below and returned as a -9999 result with the exception
            // message.
            byte[] data = ByteInfoUtil.generateRequest(json);
            // The connection object is local to this call, and startNonPersistentConnection hands
            // back its ResultMessage when the exchange finishes, so this class keeps no socket
            // between requests.
            ConnectSocketAsyn asyn = new ConnectSocketAsyn();
            ResultMessage resultMessage = asyn.startNonPersistentConnection(data);
            // A transport-level failure keeps the transport's own message but always gets code
            // -9999, the same code used below for exceptions and elsewhere for a missing token.
            // Callers can't tell these cases apart by code alone.
            if(!resultMessage.success)  //发生错误
            {
                resultMsg =new ResultMsg(false,-9999, resultMessage.msg,null);
            }
            else
            {
                // The cast expects the socket layer to put a String in content. Content of any
                // other type throws ClassCastException, which the catch turns into a -9999 result.
                String responseStr = (String) resultMessage.content;

                // null and "" both fall to the else branch and become code 404. This check comes
                // before the sentinel checks, so an empty reply is never parsed as JSON.
                if (responseStr != null && !responseStr.equals("")) {
                    // The exact texts "504" and "500" are read as transport signals, not as server
                    // JSON, and become failures carrying those numbers as codes. For example,
                    // content "504" gives success false, code 504 and the receive-timeout message.
                    if (responseStr.equals("504")) {
                        resultMsg = new ResultMsg(false, 504, "接收数据超时", null);
                    } else if (responseStr.equals("500")) {
                        resultMsg = new ResultMsg(false, 500, "服务器连接超时", null);
                    } else {

                        // The reply has two layers: the outer JSON is parsed as ResponseMsg, and
                        // its data string is parsed again into the ResultMsg returned to the
                        // caller. Malformed JSON at either layer, or a null from either parse,
                        // ends in the catch as a -9999 result.
                        ResponseMsg responseMsg = JSON.parseObject(responseStr, ResponseMsg.class);
                        resultMsg = JSON.parseObject(responseMsg.getData(), ResultMsg.class);
                        // Only failed parsed results are checked for session codes, and successful
                        // ones are returned untouched. disposeErrCode may open the login screen,
                        // but the caller still receives the server's own failure code and message
                        // afterwards.
                        if(!resultMsg.success){
                            disposeErrCode(resultMsg);
                        }
                    }

                }
                else
                {
                    // An empty reply uses code 404, which disposeErrCode never sees because only
                    // parsed server results are passed to it.
                    resultMsg =  new ResultMsg(false,404,"接收数据为空",null);
                }
            }
        } catch (Exception ex) {
            // The tag names getConnection for both transports, so the report alone does not show
            // which path failed.
            MyMsgShow.showMsg(ex, "RequestConnectionUtil.getConnection.ex");
            // The exception message becomes the result message; for exceptions that carry no
            // message this is null, so callers displaying msg must allow for that.
            resultMsg = new ResultMsg(false, -9999, ex.getMessage(), null);
        }
        return resultMsg;
    }


    /**
     *  http获取请求结果
     * @param json 请求数据json
     * @return
     */
    public static ResultMsg getConnectionHttp(String json) {
        // The HTTP path mirrors the socket path step for step; only the transport call and the
        // handling of the reply content differ. As on the socket path, each path that reaches the
        // return assigns a result.
        ResultMsg resultMsg = null;
        try {
            // Logs just the request length, with a null json counted as 0, matching the socket
            // path's log line apart from the transport word.
            MyLog.d("RequestConnectionUtil", "请求的http数据长度:" + (json == null ? 0 : json.length()));
            byte[] data = ByteInfoUtil.generateRequest(json);
            // Posts the encoded bytes to Constants.REMOTE_HOST_URL. postHttp2 already answers with
            // a ResultMsg, whose success flag and msg are read here in the same way as the socket
            // path's ResultMessage.
            ResultMsg resultMessage = HttpUtils.postHttp2(Constants.REMOTE_HOST_URL,data);
            // An HTTP-level failure is reported as -9999 with the transport's message, replacing
            // whatever code postHttp2 itself set.
            if(!resultMessage.success)  //发生错误
            {
                resultMsg =new ResultMsg(false,-9999, resultMessage.msg,null);
            }
            else
            {
                // Content stays an Object here. The checks below call the content's own equals
                // against String literals, so a String content matches only when its text is
                // exactly "", "504" or "500".
                Object responseStr = resultMessage.content;
                // A null content, or a String content equal to "", takes the 404 branch further
                // down without any parsing.
                if (responseStr != null && !responseStr.equals("")) {
                    // The "504" and "500" texts become receive-timeout and
                    // server-connection-timeout failures, exactly as on the socket path.
                    if (responseStr.equals("504")) {
                        resultMsg = new ResultMsg(false, 504, "接收数据超时", null);
                    } else if (responseStr.equals("500")) {
                        resultMsg = new ResultMsg(false, 500, "服务器连接超时", null);
                    } else {

                        // DTH.getStr yields the String that fastjson parses from the Object
                        // content. From here on the two-layer ResponseMsg-then-ResultMsg parse
                        // matches the socket path, including the catch for bad or null JSON.
                        ResponseMsg responseMsg = JSON.parseObject(DTH.getStr(responseStr), ResponseMsg.class);
                        resultMsg = JSON.parseObject(responseMsg.getData(), ResultMsg.class);
                        // A parsed failure is checked for session codes before it is returned, and
                        // a parsed success is returned unchanged.
                        if(!resultMsg.success){
                            disposeErrCode(resultMsg);
                        }
                    }

                }
                else
                {
                    // An empty HTTP reply is reported with the same 404 code and message as an
                    // empty socket reply.
                    resultMsg =  new ResultMsg(false,404,"接收数据为空",null);
                }
            }
        } catch (Exception ex) {
            // The report tag is the same string the socket path uses.
            MyMsgShow.showMsg(ex, "RequestConnectionUtil.getConnection.ex");
            // Exceptions from encoding, posting, converting or parsing all end here as a -9999
            // result holding the exception message.
            resultMsg = new ResultMsg(false, -9999, ex.getMessage(), null);
        }
        return resultMsg;
    }




    public static void disposeErrCode(ResultMsg resultMsg) {
        // Codes 3, 5, 6, 7 and 8 each call jumpLogin; any other code, such as 4 or 504, matches no
        // case and nothing happens. For example, a parsed reply with success false and code 6
        // opens the login screen, while code 4 leaves the session alone.
        switch(resultMsg.code){
            case 3:
                jumpLogin();
                break;
            case 5:
                jumpLogin();
                break;
            case 6:
                jumpLogin();
                break;
            case 7:
                jumpLogin();
                break;
            case 8:
                // jumpLogin checks for a current activity itself. If none is current it only
                // reports, so for these codes the token stays set and the next guarded call still
                // sends it.
                jumpLogin();

                break;
        }
    }




    /**
     * 关闭app并显示提示信息
     * @param msg
     */
    public static void closeApp(String msg) {

        try {
            // The activity is looked up at call time, so the toast and the exit steps use
            // whichever activity is in front at that moment.
            Activity activity= AppContext.getCurrentActivity();
            // The message is requested before the null check and before any exit step, so it is
            // shown first even when no activity is current.
            DialogUtil.showToastTop(activity,msg);
            if (activity != null) {
                // On SDK levels above 7 the app opens the home screen and then ends its process.
                // Levels 7 and below use ActivityManager.restartPackage instead. With no current
                // activity, neither branch runs and the app keeps running.
                if (Build.VERSION.SDK_INT > 7) {
                    // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, and
                    // FLAG_ACTIVITY_NEW_TASK is needed to start it as its own task.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(startMain);
                    // System.exit(0) ends the whole process, so no code after this point runs,
                    // including the rest of whatever method called closeApp.
                    System.exit(0);
                } else {
                    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    // This route is used only on SDK level 7 or lower, where it is the platform
                    // call that restarts the package.
                    am.restartPackage(activity.getPackageName());
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception in the close sequence is only reported; the process then keeps running
            // and closeApp returns normally.
            MyMsgShow.showMsg(ex, "closeApp");
        }

    }

    /**
     *  跳转登录界面
     */
    public static void jumpLogin() {

        try {
            // Every logout step sits inside this null check: the token removal, the login screen
            // and the UDP stop. With no current activity, nothing is cleared and only the else
            // branch reports.
            Activity activity=AppContext.getCurrentActivity();
            if(activity != null) {
                // The persisted "userToken" entry is removed before the in-memory token is
                // blanked, so the stored copy and UserInfo.token are both cleared before the login
                // screen starts.
                SpUtil.remove(activity, "userToken");
                // An empty string, not null, is stored. The token guards in this class treat both
                // the same way, so every guarded method returns -9999 without sending until a new
                // token is set.
                UserInfo.token = "";
                Intent intent = new Intent(activity, OneLoginActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK. The two flags together
                // clear the existing task, so OneLoginActivity starts as the only screen, and Back
                // can't return to pages opened under the old session.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // Runs after startActivity, so if starting the login screen throws, the catch is
                // reached and the UDP timer keeps running.
                ChatServiceUDP.stopUdpTimer();//关闭udp心跳发送

            }
            else
            {
               // Reports that the logout was skipped because AppContext had no current activity,
               // which is the only trace this case leaves.
               MyMsgShow.showMsg("jumpLogin:");
            }
        }
        catch (Exception ex)
        {
            // Any exception in the steps above is only reported, and whatever steps had already
            // run stay done.
            MyMsgShow.showMsg(ex, "jumpLogin");
        }
    }

    /**
     * 获取验证码
     * @param tell 手机号码
     * @return
     */
    public static ResultMsg getCode(String tell) {
        JSONObject json = new JSONObject();
        // stype is fixed at 0 for this request, and the caller only supplies the phone number.
        json.put("stype", 0);
        json.put("tell",tell);
        String strRequest = json.toString();
        // Sent without checking UserInfo.token, so it works before any session exists. The
        // parameters are serialized to text first, then wrapped with the command name getcode, and
        // toJSONString with true pretty-prints the envelope.
        return getConnection(JSONObject.toJSONString(new RequestMsg("getcode", strRequest),true));
    }

    /**
     * 注册
     * @param logintype 注册类型 1、手机登录 2、微信登录 3、QQ登录
     * @param tell 手机号码
     * @param checkcode 验证码
     * @return
     */
    public static ResultMsg reg(int logintype, String tell, String checkcode) {
        JSONObject json = new JSONObject();
        json.put("logintype", logintype);
        json.put("tell", tell);
        json.put("checkcode", checkcode);
        // logsid comes from Constants.LOG_SID, not from the caller, and regVisitor and autoLogin
        // send the same constant.
        json.put("logsid", Constants.LOG_SID);
        String strRequest = json.toString();
        // Like getCode, the reg command is sent without a token. logintype, tell and checkcode are
        // forwarded as given, with no checks here.
        return getConnection(JSONObject.toJSONString(new RequestMsg("reg", strRequest),true));
    }


    /**
     *  游客帐号登录
     * @param device_id 设备id
     * @return
     */
    public static ResultMsg regVisitor(String device_id) {
        JSONObject json = new JSONObject();
        // The device id is the only caller value in the reg_visitor request.
        json.put("device_id", device_id);
        json.put("logsid", Constants.LOG_SID);
        String strRequest = json.toString();
        // No token check here, so a visitor account can be requested when UserInfo.token is empty.
        return getConnection(JSONObject.toJSONString(new RequestMsg("reg_visitor", strRequest),true));
    }

    /**
     * 自动登录
     * @param tell 手机号码
     * @return
     */
    public static ResultMsg autoLogin(String tell) {
        JSONObject json = new JSONObject();
        // tell is added before the token check, but the object is simply dropped if the check
        // fails.
        json.put("tell", tell);
        // This is the token guard repeated in almost every method below. When UserInfo.token is
        // null or "", the method calls jumpLogin and returns a local failure with code -9999 and a
        // retry-later message, and no request is sent. For example, right after jumpLogin blanks
        // the token, autoLogin returns that failure at once.
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        // The session token travels in the payload, not in a header, which is why every guarded
        // method copies it into its JSONObject.
        json.put("token", UserInfo.token);
        json.put("logsid", Constants.LOG_SID);
        String strRequest = json.toString();
        // The autologin reply goes through disposeErrCode like any other, so a server session code
        // there triggers jumpLogin as well.
        return getConnection(JSONObject.toJSONString(new RequestMsg("autologin", strRequest),true));
    }

    /**
     * 退出登录
     * @return
     */
    public static ResultMsg loginOut() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            // The guard runs before anything else is added, so a logout with no token still ends
            // on the login screen through jumpLogin.
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The loginout request carries only the token. This method leaves UserInfo.token as it is
        // whatever the reply says, unless the reply carries one of the codes disposeErrCode acts
        // on.
        return getConnection(JSONObject.toJSONString(new RequestMsg("loginout", strRequest),true));
    }

    /**
     *  删除帐号
     * @return
     */
    public static ResultMsg delAccount() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The delaccount request carries only the token. As with loginOut, clearing the local
        // session after a success is left to the caller.
        return getConnection(JSONObject.toJSONString(new RequestMsg("delaccount", strRequest),true));
    }



    /**
     *  直播列表
     * @param stype 1、热门 2、最新 3、关注(0：获取所有直播列表（系统对外)
     * @param pcount 数量
     * @return
     */
    public static ResultMsg getLiveList(int stype, int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", stype);
        // classid is always sent as 0 for the live list; callers choose only stype and pcount.
        json.put("classid",0);
        json.put("pcount", pcount);
        String strRequest = json.toString();
        // The livelist request sends stype and pcount unchanged, so valid ranges are not checked
        // on the client.
        return getConnection(JSONObject.toJSONString(new RequestMsg("livelist", strRequest),true));
    }


    /**
     *  搜索直播间
     * @param selkey 关键词
     * @param selsex 性别 1、男 2、女  0 所有
     * @return
     */
    public static ResultMsg searchLive(String selkey, int selsex) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("selkey", selkey);
        json.put("selsex",selsex);
        String strRequest = json.toString();
        // The searchlive request forwards selkey as given, including null or an empty string.
        return getConnection(JSONObject.toJSONString(new RequestMsg("searchlive", strRequest),true));
    }

    /**
     *  pk 直播列表
     * @param pcount 数量
     * @return
     */
    public static ResultMsg pkLiveList( int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("pcount", pcount);
        String strRequest = json.toString();
        // The pklivelist request sends only the token and pcount.
        return getConnection(JSONObject.toJSONString(new RequestMsg("pklivelist", strRequest),true));
    }

    /**
     * 创建直播间
     * @param img  房间封面
     * @param title  房间标题名称
     * @param room_type 0、普通模式  1、机构模式
     * @return
     */
    public static ResultMsg createRoom(String img,String title,int room_type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("img", img);
        json.put("title",title);
        // classid is sent as 0 at room creation, and the class can be set later through
        // liveClassSet with its live_class_set command.
        json.put("classid",0);
        json.put("room_type",room_type);
        String strRequest = json.toString();
        // img and title are passed through as given, and room_type selects between the two modes
        // documented above.
        return getConnection(JSONObject.toJSONString(new RequestMsg("createroom", strRequest),true));
    }


    /**
     * 进入直播间
     * @param liveid 直播房间号
     * @param anchor_uid  主播uid
     * @return
     */
    public static ResultMsg joinRoom(int liveid,int anchor_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("anchor_uid",anchor_uid);
        String strRequest = json.toString();
        // The joinroom request sends both the room number and the anchor's uid, and the result is
        // returned directly to the caller.
        return getConnection(JSONObject.toJSONString(new RequestMsg("joinroom", strRequest),true));
    }




    /**
     * 关闭直播间
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg closeRoom(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        String strRequest = json.toString();
        // The closeroom request identifies the room by liveid alone; the session token identifies
        // the user.
        return getConnection(JSONObject.toJSONString(new RequestMsg("closeroom", strRequest),true));
    }





    /**
     * 退出直播间
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg quitRoom(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        String strRequest = json.toString();
        // The quitroom request has the same payload shape as closeRoom and differs only in the
        // command name.
        return getConnection(JSONObject.toJSONString(new RequestMsg("quitroom", strRequest),true));
    }

    /**
     * 查看是否被禁止连麦
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg isAllowMic(int liveid,int anchor_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("anchor_uid", anchor_uid);
        json.put("liveid",liveid);
        String strRequest = json.toString();
        // The isallowmic request sends anchor_uid before liveid. Key order in the object has no
        // meaning to the server's JSON lookup.
        return getConnection(JSONObject.toJSONString(new RequestMsg("isallowmic", strRequest),true));
    }

    /**
     * 设置是否被允许连麦
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg setAllowMic(int liveid,boolean allow) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        // allow is stored as a JSON boolean, not as 0 or 1, unlike the int flags used by
        // setForbidmsg and blackUser.
        json.put("allow", allow);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("setallowmic", strRequest),true));
    }



    /**
     *  申请连麦
     * @param touid 目标uid
     * @return
     */
    public static ResultMsg applyMic(int touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid",touid);
        String strRequest = json.toString();
        // The applymic request names only the target uid, and the room is not sent.
        return getConnection(JSONObject.toJSONString(new RequestMsg("applymic", strRequest),true));
    }

    /**
     *  取消申请连麦
     * @param touid 目标uid
     * @return
     */
    public static ResultMsg cancelMic(int touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid",touid);
        String strRequest = json.toString();
        // The cancelmic request has the same shape as applymic, the token plus touid, under a
        // different command.
        return getConnection(JSONObject.toJSONString(new RequestMsg("cancelmic", strRequest),true));
    }

    /**
     * 获取连麦列表
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg getMicList(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        String strRequest = json.toString();
        // The getmiclist request lists mic requests for the given room; the only parameter is
        // liveid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("getmiclist", strRequest),true));
    }


    /**
     *  同意连麦
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg agreeMic(int liveid,int apply_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        json.put("apply_uid",apply_uid);
        String strRequest = json.toString();
        // The agreemic request sends the room and the applicant's uid together.
        return getConnection(JSONObject.toJSONString(new RequestMsg("agreemic", strRequest),true));
    }


    /**
     *  连麦
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg linkMic(int liveid,int anchor_uid,int link_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("anchor_uid",anchor_uid);
        json.put("link_uid",link_uid);
        String strRequest = json.toString();
        // The linkmic request names the room, the anchor and the user being linked, all as ints.
        return getConnection(JSONObject.toJSONString(new RequestMsg("linkmic", strRequest),true));
    }

    /**
     *  结束连麦
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg endMic(int liveid,int apply_uid,int accept_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("apply_uid",apply_uid);
        json.put("accept_uid",accept_uid);
        String strRequest = json.toString();
        // The endmic request identifies both sides of the link as apply_uid and accept_uid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("endmic", strRequest),true));
    }

    /**
     *  设置是否允许PK
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg setAllowPk(int liveid,boolean allow) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        json.put("allow", allow);
        String strRequest = json.toString();
        // The payload is identical to setAllowMic, liveid plus a boolean allow; only the command
        // setallowpk differs, so a wrong command name would silently change the wrong setting.
        return getConnection(JSONObject.toJSONString(new RequestMsg("setallowpk", strRequest),true));
    }


    /**
     *  设置是所有人是否允许PK
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg setAllowStrangerPk(int liveid,boolean allow) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        json.put("allow", allow);
        String strRequest = json.toString();
        // The same liveid and boolean allow shape again, sent under setallow_stranger_pk.
        return getConnection(JSONObject.toJSONString(new RequestMsg("setallow_stranger_pk", strRequest),true));
    }


    /**
     *  获取PK列表
     * @param type 0、随机 1、关注列表  2、全部
     * @return
     */
    public static ResultMsg getPkList(int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("type",type);
        String strRequest = json.toString();
        // type is forwarded unchanged, so values outside the documented 0 to 2 reach the server as
        // they are.
        return getConnection(JSONObject.toJSONString(new RequestMsg("getpklist", strRequest),true));
    }

    /**
     * 申请PK
     * @param touid 对方uid
     * @param apply_liveid 申请pk的用户直播间号
     * @return
     */
    public static ResultMsg applyPk(int touid,int apply_liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid",touid);
        json.put("apply_liveid", apply_liveid);
        String strRequest = json.toString();
        // The applypk request sends the target uid and the applicant's own room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("applypk", strRequest),true));
    }


    /**
     *  同意PK
     * @param accept_liveid 被接受的pk用户直播间号
     * @param apply_uid 申请者id
     * @param isagree  是否同意
     * @return
     */
    public static ResultMsg agreePk(int accept_liveid,int apply_uid,boolean isagree) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("accept_liveid",accept_liveid);
        json.put("apply_uid", apply_uid);
        // isagree is a boolean, so a refusal goes through this same agreepk command with false.
        json.put("isagree", isagree);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("agreepk", strRequest),true));
    }

    /**
     *  开始PK
     * @param pkuid  pk 的uid
     * @return
     */
    public static ResultMsg startPk(int pkuid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("pkuid",pkuid);
        String strRequest = json.toString();
        // The startpk request carries only pkuid besides the token.
        return getConnection(JSONObject.toJSONString(new RequestMsg("startpk", strRequest),true));
    }


    /**
     *  进入pk惩罚
     * @return
     */
    public static ResultMsg inPkPunish() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The in_pk_punish request carries the token alone, so the server works out the PK from
        // the session.
        return getConnection(JSONObject.toJSONString(new RequestMsg("in_pk_punish", strRequest),true));
    }


    /**
     *  结束PK
     * @param stype 0、根据pk分  1、在pk惩罚阶段 失败判断
     * @param apply_uid  申请者的uid
     * @param touid 对方的uid
     * @return
     */
    public static ResultMsg endPk(int stype, int apply_uid, int touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype",stype);
        json.put("apply_uid",apply_uid);
        // The caller's touid is sent under the key accept_uid, the name endMic also uses for the
        // other party.
        json.put("accept_uid",touid);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("endpk", strRequest),true));
    }


    /**
     *  PK分数
     * @return
     */
    public static ResultMsg pkScore() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The pkscore request has no parameters beyond the token.
        return getConnection(JSONObject.toJSONString(new RequestMsg("pkscore", strRequest),true));
    }

    /**
     *  pk日志
     * @return
     */
    public static ResultMsg pkLog() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The pklog request has no parameters beyond the token.
        return getConnection(JSONObject.toJSONString(new RequestMsg("pklog", strRequest),true));
    }

    /**
     * 获取直播间用户列表
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg getRoomUsers(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        String strRequest = json.toString();
        // The get_room_users request takes the room number as its only parameter.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_room_users", strRequest),true));
    }

    /**
     * 获取用户是否在直播间
     * @param liveid  直播间号 0 则是在整个系统中查看是否为直播
     * @param viewuid 用户id
     * @return
     */

    public static ResultMsg userLiveStatus(int liveid, int viewuid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("viewuid",viewuid);
        String strRequest = json.toString();
        // A liveid of 0 asks across the whole system, per the parameter notes, and viewuid names
        // the user checked.
        return getConnection(JSONObject.toJSONString(new RequestMsg("user_live_status", strRequest),true));
    }


    /**
     * 设置管理员
     * @param liveid  直播间号
     * @param set_uid 被设管理员uid
     * @param isadmin 是否为管理员
     * @return
     */

    public static ResultMsg setAdmin(int liveid, int set_uid,int isadmin) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("set_uid",set_uid);
        // isadmin is an int flag here, while setLiveRemove uses a boolean for its similar switch.
        json.put("isadmin", isadmin);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("set_admin", strRequest),true));
    }


    /**
     * 禁止聊天
     * @param liveid  直播间号
     * @param set_uid 被设禁言的用户id
     * @param forbidmsg 是否禁言 传1是禁言，传0是取消禁言
     * @return
     */
    public static ResultMsg setForbidmsg(int liveid, int set_uid,int forbidmsg) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("set_uid",set_uid);
        json.put("forbidmsg", forbidmsg);
        String strRequest = json.toString();
        // forbidmsg is sent as given; 1 and 0 are the documented values.
        return getConnection(JSONObject.toJSONString(new RequestMsg("set_forbidmsg", strRequest),true));
    }


    /**
     * 踢用户
     * @param liveid  直播间号
     * @param set_uid 被踢的用户id
     * @param isremove 是否踢用户
     * @return
     */
    public static ResultMsg setLiveRemove(int liveid, int set_uid,boolean isremove) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("set_uid",set_uid);
        // isremove travels as a JSON boolean in the set_live_remove request.
        json.put("isremove", isremove);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("set_live_remove", strRequest),true));
    }


    /**
     * 房间内管理员列表
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg liveAdminUsers(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        String strRequest = json.toString();
        // The live_admin_users request takes only the room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_admin_users", strRequest),true));
    }

    /**
     * 房间内禁言列表
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg liveForbidmsgUsers(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        String strRequest = json.toString();
        // The live_forbidmsg_users request takes only the room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_forbidmsg_users", strRequest),true));
    }


    /**
     * 房间内剔除用户列表
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg liveRemoveUsers(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        String strRequest = json.toString();
        // The live_remove_users request takes only the room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_remove_users", strRequest),true));
    }


    /**
     * 礼物计数 缓存
     * @return
     */
    public static ResultMsg giftCountlist() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The gift_countlist request has no parameters beyond the token.
        return getConnection(JSONObject.toJSONString(new RequestMsg("gift_countlist", strRequest),true));
    }


    /**
     * 赠送礼物
     * @param liveid 直播间号
     * @param touid  收赠用户id
     * @param giftid 礼物id
     * @param count 数量
     * @return
     */
    public static ResultMsg sendGift(int liveid, int touid,int giftid,int count) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        // The sender's uid is read from UserInfo.uid when the gift is sent, in addition to the
        // token, so it must already hold the signed-in user's id.
        json.put("uid", UserInfo.uid);
        json.put("touid",touid);
        json.put("giftid", giftid);
        json.put("count",count);
        String strRequest = json.toString();
        // Gift id and count are forwarded as given, and a count of 0 or less is not rejected here.
        return getConnection(JSONObject.toJSONString(new RequestMsg("sendgift", strRequest),true));
    }

    /**
     * 获取礼物列表
     * @return
     */
    public static ResultMsg getGift() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The get_gifts request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_gifts", strRequest),true));
    }


    /**
     * 主播语音在线时长排行
     * @param type 类型
     * @return
     */
    public static ResultMsg liveAnchorOrder(int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // The ranking type goes out under the key "type" here and in liveFunsOrder.
        json.put("type",type);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_anchor_order", strRequest),true));
    }


    /**
     * 粉丝团排行
     * @param type 类型
     * @return
     */
    public static ResultMsg liveFunsOrder(int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // This request has the same shape as liveAnchorOrder and differs only in the command name
        // live_funs_order.
        json.put("type",type);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_funs_order", strRequest),true));
    }

    /**
     * 财富排行
     * @param type 类型
     * @return
     */
    public static ResultMsg richesIndex(int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // Unlike the two methods above, this ranking sends the caller's type under the key
        // "group".
        json.put("group", type);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("riches_index", strRequest),true));
    }


    /**
     * 魅力排行
     * @param type 类型
     * @return
     */
    public static ResultMsg charmIndex(int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // The charm ranking also uses the key "group" for its type.
        json.put("group",type);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("charm_index", strRequest),true));
    }

    /**
     * 活跃排行
     * @param type 类型
     * @return
     */
    public static ResultMsg hotIndex(int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // The activity ranking uses the "group" key as well, so all three *_index commands share
        // this payload shape.
        json.put("group", type);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("hot_index", strRequest),true));
    }

    /**
     * 编辑用户信息
     * @param key sex、name、sign、img
     * @param value 值
     * @return
     */
    public static ResultMsg editUserInfo(String key,String value) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("key", key);
        json.put("value", value);
        String strRequest = json.toString();
        // One field is edited per call, with key naming the field and value its new text, so
        // several changes need several requests.
        return getConnection(JSONObject.toJSONString(new RequestMsg("edit_userinfo", strRequest),true));
    }


    /**
     * 获取直播间分类
     * @return
     */
    public static ResultMsg liveClass() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The live_class request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_class", strRequest),true));
    }


    /**
     * 获取用户直播间分类
     * @return
     */
    public static ResultMsg liveClassUser() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The live_class_user request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_class_user", strRequest),true));
    }


    /**
     * 设置用户直播间分类
     * @return
     */
    public static ResultMsg liveClassSet(int classid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // This is where a room's class can be set after createRoom sent 0.
        json.put("classid", classid);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_class_set", strRequest),true));
    }

    /**
     * 查看用户信息
     * @param viewuid  查看目标的uid
     * @return
     */
    public static ResultMsg viewUserInfo(int viewuid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("viewuid", viewuid);
        String strRequest = json.toString();
        // The reply is kept so that it can be checked before return.
        ResultMsg resultMsg= getConnection(JSONObject.toJSONString(new RequestMsg("view_userinfo", strRequest),true));
        // A null reply is replaced with the same -9999 retry-later failure the token guard
        // returns, so callers of this method get a non-null result.
        if(resultMsg==null)
        {
            resultMsg=new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        return resultMsg;
    }


    /**
     * 查看用户基本信息
     * @param viewuid  查看目标的uid
     * @return
     */
    public static ResultMsg viewUserBase(int viewuid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("viewuid", viewuid);
        String strRequest = json.toString();
        // Unlike viewUserInfo, this returns the transport result without a null check.
        return getConnection(JSONObject.toJSONString(new RequestMsg("view_user_base", strRequest),true));
    }

    /**
     * 编辑用户设置
     * @param sid  1、静音模式   2、自动增益 3、flv画布  4、夜间模式 5、直播弹幕 6、视频弹幕  7、视频画面封面 8、直播画面封面 9、消息免打扰 10、推送通知 11、私信
     * @param value 值： 0、关闭  1、开启
     * @return
     */
    public static ResultMsg usersettingEdit(String sid,String value) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // sid and value are Strings here, so numeric settings such as "9" and "1" are sent as JSON
        // strings, not numbers.
        json.put("sid", sid);
        json.put("value", value);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("usersetting_edit", strRequest),true));
    }


    /**
     * 获取用户设置
     * @param sids
     * @return
     */
    public static ResultMsg usersettingGet(String sids) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // sids is one String and is forwarded unchanged; this class doesn't define a format for
        // it.
        json.put("sids", sids);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("usersetting_get", strRequest),true));
    }

    /**
     * 获取agora token
     * @param channelid 直播间id
     * @return
     */
    public static ResultMsg getAgoraToken(String channelid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // channelid is a String even though room numbers elsewhere in this class are ints, so
        // callers convert liveid before calling.
        json.put("channelid", channelid);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_agora_token", strRequest),true));
    }

    /**
     * 关注列表
     * @return
     */
    public static ResultMsg attentionList() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The attentionlist request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("attentionlist", strRequest),true));
    }


    /**
     * 粉丝列表
     * @return
     */
    public static ResultMsg followList() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The followlist request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("followlist", strRequest),true));
    }

    /**
     * 黑名单列表
     * @return
     */
    public static ResultMsg blackList() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The blacklist request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("blacklist", strRequest),true));
    }


    /**
     * 关注用户
     * @param lead_uid 关注目标的uid
     * @param yesno true 关注  false 取关
     * @return
     */
    public static ResultMsg attentionUser(int lead_uid,boolean yesno) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("lead_uid", lead_uid);
        // One command handles both follow and unfollow, chosen by the boolean yesno.
        json.put("yesno", yesno);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("attention_user", strRequest),true));
    }


    /**
     * 申请加好友
     * @param accept_uid 对方id
     * @return
     */
    public static ResultMsg applyAddFriends(int accept_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("accept_uid", accept_uid);
        String strRequest = json.toString();
        // The apply_add_friends request names the target as accept_uid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("apply_add_friends", strRequest),true));
    }


    /**
     * 好友列表
     * @return
     */
    public static ResultMsg friendsList() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The friendslist request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("friendslist", strRequest),true));
    }


    /**
     * 申请加好友列表
     * @return
     */
    public static ResultMsg applyFriendsList() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The apply_friendslist request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("apply_friendslist", strRequest),true));
    }

    /**
     * 同意/拒绝添加好友
     * @param apply_uid 申请者id
     * @param type 0拒绝  1同意
     * @return
     */
    public static ResultMsg agreeFriendAdd(int apply_uid,int type) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("apply_uid",apply_uid);
        // type decides between refuse and accept for the given applicant, and values other than 0
        // and 1 are forwarded unchanged.
        json.put("type",type);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("agree_friend_add", strRequest),true));
    }


    /**
     *  获取用户余额
     * @return
     */
    public static ResultMsg getBalance() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The get_balance request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_balance", strRequest),true));
    }


    /**
     *  购买商品表
     * @return
     */
    public static ResultMsg payGoods() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("client_type",1);        //client_type 1、充值  2、VIP商品
        String strRequest = json.toString();
        // client_type is fixed in the code above, so this method only ever asks for that goods
        // list.
        return getConnection(JSONObject.toJSONString(new RequestMsg("pay_goods", strRequest),true));
    }


    /**
     * 每日收益
     * @return
     */
    public static ResultMsg incomeDay() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The income_day request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("income_day", strRequest),true));
    }

    /**
     *  月度总计收益
     * @return
     */
    public static ResultMsg incomeMonth() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The income_month request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("income_month", strRequest),true));
    }


    /**
     *  编辑提现信息
     * @param uname 姓名
     * @param account 提现帐号
     * @param checkcode 验证码
     * @return
     */
    public static ResultMsg withdrawInfoEdit(String uname,String account,String checkcode) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", 1);        //0、微信 1、支付宝 2、银行卡
        json.put("uname", uname);
        json.put("account", account);
        json.put("checkcode", checkcode);
        String strRequest = json.toString();
        // The withdrawal type is fixed in the code above; only the name, account and check code
        // come from the caller.
        return getConnection(JSONObject.toJSONString(new RequestMsg("withdrawinfo_edit", strRequest),true));
    }


    /**
     *  获取提现信息
     * @return
     */
    public static ResultMsg withdrawInfoGet() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The withdrawinfo_get request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("withdrawinfo_get", strRequest),true));
    }

    /**
     *  提现
     * @param money 金额
     * @return
     */
    public static ResultMsg withdrawMoney(int money) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", 1);        //0、微信 1、支付宝 2、银行卡
        // money is an int, so the amount sent has no fractional part.
        json.put("money", money);
        // snote is always sent, as an empty string.
        json.put("snote", "");
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("withdraw_money", strRequest),true));
    }


    /**
     *   提成收益
     * @return
     */
    public static ResultMsg getEarnings() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The get_earnings request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_earnings", strRequest),true));
    }



    /**
     *   礼物收币记录
     * @param starttime x年-m月-d日
     * @param endtime x年-m月-d日
     * @param pcount 每页总数
     * @return
     */
    public static ResultMsg giftsRec(String starttime, String endtime,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("starttime",starttime);
        json.put("endtime",endtime);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // The date range is sent as the caller's strings, with no format check here, and pcount
        // sets the page size.
        return getConnection(JSONObject.toJSONString(new RequestMsg("gifts_rec", strRequest),true));
    }


    /**
     *   礼物花费币记录
     * @param starttime x年-m月-d日
     * @param endtime x年-m月-d日
     * @param pcount 每页总数
     * @return
     */
    public static ResultMsg giftsSend(String starttime, String endtime,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("starttime",starttime);
        json.put("endtime",endtime);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // This request has the same range-and-page payload as giftsRec under the gifts_send
        // command.
        return getConnection(JSONObject.toJSONString(new RequestMsg("gifts_send", strRequest),true));
    }

    /**
     *    充值记录
     * @param starttime x年-m月-d日
     * @param endtime x年-m月-d日
     * @param pcount 每页总数
     * @return
     */
    public static ResultMsg payList(String starttime, String endtime,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("starttime",starttime);
        json.put("endtime",endtime);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // The range-and-page payload again, under paylist.
        return getConnection(JSONObject.toJSONString(new RequestMsg("paylist", strRequest),true));
    }


    /**
     *    提现列表
     * @param starttime x年-m月-d日
     * @param endtime x年-m月-d日
     * @param pcount 每页总数
     * @return
     */
    public static ResultMsg withdrawList(String starttime, String endtime,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("starttime",starttime);
        json.put("endtime",endtime);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // The range-and-page payload again, under withdraw_list.
        return getConnection(JSONObject.toJSONString(new RequestMsg("withdraw_list", strRequest),true));
    }

    /**
     *  提成收益打入主播余额
     * @param cur_earnings  总提成收益
     * @return
     */
    public static ResultMsg earningsToBalance(String cur_earnings) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // cur_earnings is a String, so the amount reaches the server as JSON text, not as a
        // number.
        json.put("cur_earnings", cur_earnings);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("earnings_to_balance", strRequest),true));
    }


    /**
     *  上传经纬度
     * @param lng 经度
     * @param lat 纬度
     * @return
     */
    public static ResultMsg setlnglat(String lng,String lat) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // Longitude and latitude are Strings and are forwarded exactly as formatted by the caller.
        json.put("lng", lng);
        json.put("lat", lat);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("setlnglat", strRequest),true));
    }


    /**
     *  获取附近用户
     * @param selsex 性别
     * @param selkey 搜索关键字
     * @param pcount 每页数量
     * @return
     */
    public static ResultMsg nearbyUsers(int selsex,String selkey,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("selsex", selsex);
        json.put("selkey", selkey);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // The nearby_users request sends sex filter, keyword and page size along with the token.
        return getConnection(JSONObject.toJSONString(new RequestMsg("nearby_users", strRequest),true));
    }

    /**
     *  获取直播举报分类
     * @return
     */
    public static ResultMsg violationLiveClass() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The violation_live_class request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("violation_live_class", strRequest),true));
    }


    /**
     *  直播举报
     * @param liveid 房间号
     * @param classid 对应直播违规的id
     * @param sbody  举报内容
     * @return
     */
    public static ResultMsg violationLiveReport(int liveid,int classid,String sbody) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid",liveid);
        json.put("classid",classid);
        json.put("sbody",sbody);
        String strRequest = json.toString();
        // classid should be one of the ids from violation_live_class; sbody is free text.
        return getConnection(JSONObject.toJSONString(new RequestMsg("violation_live_report", strRequest),true));
    }


    /**
     * 用户举报分类
     * @return
     */
    public static ResultMsg violationUserClass() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The violation_user_class request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("violation_user_class", strRequest),true));
    }

    /**
     * 举报用户
     * @param touid 举报目标的uid
     * @param classid 对应举报类别的id
     * @param sbody 备注 图片等
     * @return
     */
    public static ResultMsg violationUserReport(int touid,int classid,String sbody,String files) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid",touid);
        json.put("classid",classid);
        json.put("sbody",sbody);
        // files is a separate String from sbody and is forwarded unchanged.
        json.put("files",files);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("violation_user_report", strRequest),true));
    }

    /**
     * 意见反馈
     * @param sbody 备注 图片等
     * @return
     */
    public static ResultMsg adviceReport(String sbody,String files) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("sbody",sbody);
        json.put("files",files);
        String strRequest = json.toString();
        // Feedback uses the same sbody and files keys as a user report, but under advice_report
        // and with no target uid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("advice_report", strRequest),true));
    }



    /**
     *  七牛获取上传文件token等消息
     * @param sid
     * @return
     */
    public static ResultMsg scripGet(String token,int sid) {
        JSONObject json = new JSONObject();
        // The token comes from the parameter, not from UserInfo, and there is no guard. A null or
        // empty token is sent as given.
        json.put("token", token);
        json.put("sid",sid);
        String strRequest = json.toString();
        // Because this method skips the guard, a missing token can't trigger jumpLogin here; only
        // a session code in the reply can, through disposeErrCode.
        return getConnection(JSONObject.toJSONString(new RequestMsg("scrip_get", strRequest),true));
    }


    /**
     *  获取我的收藏直播间
     * @return
     */
    public static ResultMsg informLive() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }

        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The inform_live request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("inform_live", strRequest),true));
    }


    /**
     *   设置关注直播间开播消息订阅
     * @param touid 房间号码
     * @param isInform 是否订阅直播信息 1 或 0
     * @return
     */
    public static ResultMsg setInformLive(int touid,int isInform) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid", touid);
        // The parameter isInform goes out under the all-lowercase key isinform.
        json.put("isinform", isInform);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("setinform_live", strRequest),true));
    }

    /**
     *  申请实名认证
     * @param stype 1、微信 2、支付宝 3、手持身份证 4、身份证正面 5、身份证背面
     * @param realname 真实姓名
     * @param cardid 身份证号码
     * @param cardA A图
     * @param cardB B图
     * @param cardUser 用户图
     * @return
     */
    public static ResultMsg certificationApply(int stype,String realname, String cardid, String cardA,String cardB,String cardUser) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", stype);
        json.put("realname", realname);
        json.put("cardid", cardid);
        // The image arguments are renamed to the snake_case keys card_a, card_b and card_user.
        json.put("card_a", cardA);
        json.put("card_b", cardB);
        json.put("card_user", cardUser);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("certification_apply", strRequest),true));
    }


    /**
     *  实名认证申请状态
     * @param stype 1、微信 2、支付宝 3、手持身份证 4、身份证正面 5、身份证背面
     * @return
     */
    public static ResultMsg certificationGet(int stype) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", stype);
        String strRequest = json.toString();
        // The certification_get request sends the same stype values as certificationApply to query
        // a status.
        return getConnection(JSONObject.toJSONString(new RequestMsg("certification_get", strRequest),true));
    }

    /**
     *  VIP商品列表
     * @param viplevel vip级别
     * @return
     */
    public static ResultMsg vipGoods(int viplevel) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // client_type is fixed at 1 here, as in payGoods and goodNumbers.
        json.put("client_type", 1);
        json.put("vip_level", viplevel);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("vip_goods", strRequest),true));
    }

    /**
     * 获取用户的VIP信息
     * @param uid 目标用户id
     * @return
     */
    public static ResultMsg vipInfo(int uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // The target uid is the caller's argument, not UserInfo.uid, so any user's VIP info can be
        // requested.
        json.put("uid", uid);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("vip_info", strRequest),true));
    }

    /**
     *  绑定app推送token
     * @param app_push_token token
     * @param stype 0、取消绑定 1、小米 2、FCM
     * @return
     */
    public static ResultMsg appPushToken(String app_push_token,int stype) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("app_push_token",app_push_token);
        json.put("stype",stype);
        String strRequest = json.toString();
        // The command string is up_papp_push_token; stype 0 unbinds, per the parameter notes.
        return getConnection(JSONObject.toJSONString(new RequestMsg("up_papp_push_token", strRequest),true));
    }

    /**
     * 第三方认证
     * @param realname 真实姓名
     * @param cardid 身份证号码
     * @param stype 存储类型 1、淘宝扫脸认证
     * @param checkinfo 通过淘宝SDK在客户端发起
     * @return
     */
    public static ResultMsg  certificationThird(String realname,String cardid,int stype,String checkinfo) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // third_type is fixed at 1, and stype, name, id number and checkinfo come from the caller.
        json.put("third_type", 1);
        json.put("stype", stype);
        json.put("realname", realname);
        json.put("cardid", cardid);
        json.put("checkinfo", checkinfo);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("certification_third", strRequest),true));
    }

    /**
     * 获取扫脸认证结果
     * @param stype 1、淘宝扫脸认证
     * @return
     */
    public static ResultMsg getUserCert(int stype) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", stype);
        String strRequest = json.toString();
        // The get_user_cert request takes only the stype of the check being queried.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_user_cert", strRequest),true));
    }


    /**
     * 获取认证连接
     * @param stype 0、支付宝  1、微信 2、抖音
     * @param cert_name 姓名
     * @param cert_no 身份证号码
     * @param biz_code 类似于一个key值
     * @param return_url 回调地址
     * @return
     */
    public static ResultMsg getAlipayCertifyinfo(int stype, String cert_name, String cert_no, String biz_code, String return_url) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("stype", stype);
        json.put("cert_name",cert_name);
        json.put("cert_no",cert_no);
        json.put("biz_code",biz_code);
        json.put("return_url",return_url);
        String strRequest = json.toString();
        // The five caller values are forwarded unchanged under the get_alipay_certifyinfo command.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_alipay_certifyinfo", strRequest),true));
    }


    /**
     * 获取实名认证状态
     * @return
     */
    public static ResultMsg checkAlipaycert() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // certify_id is read from UserInfo.certifyId, so it has to be stored there before this
        // call; if it is unset, the current value is sent as is.
        json.put("certify_id", UserInfo.certifyId);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("check_alipaycert", strRequest),true));
    }


    /**
     * 获取青少年模式
     * @return
     */
    public static ResultMsg younGet() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The young_get request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("young_get", strRequest),true));
    }

    /**
     * 设置青少年模式
     * @param enabled  1、开启  0、取消
     * @param pw 密码
     * @return
     */
    public static ResultMsg youngSet(int enabled,String pw) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("enabled", enabled);
        // pw is sent in the payload exactly as given, with no processing here.
        json.put("pw", pw);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("young_set", strRequest),true));
    }



    /**
     * 解除好友关系
     * @param touid
     * @return
     */
    public static ResultMsg breakFriends(int touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid", touid);
        String strRequest = json.toString();
        // The break_friends request sends only the other user's uid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("break_friends", strRequest),true));
    }

    /**
     * 加减黑名单
     * @param touid
     * @param black 1 加黑 0取消黑
     * @return
     */
    public static ResultMsg blackUser(int touid,int black) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("touid", touid);
        json.put("black", black);
        String strRequest = json.toString();
        // black is an int flag, 1 or 0, not a boolean.
        return getConnection(JSONObject.toJSONString(new RequestMsg("black_user", strRequest),true));
    }

    /**
     * 支付宝充值获取appsign
     * @param goods_id 充值商品表sid
     * @return
     */
    public static ResultMsg alipayBuygoods(int goods_id) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("goods_id", goods_id);
        String strRequest = json.toString();
        // goods_id is the sid of a charge goods entry, as listed by payGoods.
        return getConnection(JSONObject.toJSONString(new RequestMsg("alipay_buygoods", strRequest),true));
    }

    /**
     * 支付宝购买vip
     * @param vip_goods_sid vip商品表sid
     * @param touid 目标用户
     * @return
     */
    public static ResultMsg alipayBuyVip(int vip_goods_sid, String touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("vip_goods_sid", vip_goods_sid);
        // touid is a String here, unlike the int uids used by most other methods.
        json.put("touid", touid);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("alipay_buy_vip", strRequest),true));
    }

    /**
     * 支付宝购买靓号
     * @param gnumber 靓号类型 vd14xd 普通7位号码
     * @param touid 目标用户
     * @return
     */
    public static ResultMsg alipayBuyGnumber(String gnumber, String touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("gnumber", gnumber);
        json.put("touid", touid);
        String strRequest = json.toString();
        // gnumber and touid are both Strings, forwarded unchanged.
        return getConnection(JSONObject.toJSONString(new RequestMsg("alipay_buy_gnumber", strRequest),true));
    }

    /**
     * 微信充值获取请求参数
     * @param goods_id 充值商品表sid
     * @return
     */
    public static ResultMsg wxpayBuyGoods(int goods_id) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("goods_id", goods_id);
        String strRequest = json.toString();
        // This request has the same payload as alipayBuygoods but goes under wxpay_buygoods.
        return getConnection(JSONObject.toJSONString(new RequestMsg("wxpay_buygoods", strRequest),true));
    }

    /**
     * 微信购买vip
     * @param vip_goods_sid vip商品表sid
     * @param touid 目标用户
     * @return
     */
    public static ResultMsg wxpayBuyVip(int vip_goods_sid, String touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("vip_goods_sid", vip_goods_sid);
        json.put("touid", touid);
        String strRequest = json.toString();
        // This request has the same payload as alipayBuyVip, with touid again a String.
        return getConnection(JSONObject.toJSONString(new RequestMsg("wxpay_buy_vip", strRequest),true));
    }

    /**
     *  微信购买靓号
     * @param gnumber 靓号类型 vd14xd 普通7位号码
     * @param touid 目标用户
     * @return
     */
    public static ResultMsg wxpayBuyGnumber(String gnumber, String touid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("gnumber", gnumber);
        json.put("touid", touid);
        String strRequest = json.toString();
        // This request has the same payload as alipayBuyGnumber under wxpay_buy_gnumber.
        return getConnection(JSONObject.toJSONString(new RequestMsg("wxpay_buy_gnumber", strRequest),true));
    }


    /**
     * 本机一键登录
     * @param gee_process_id id
     * @param gee_token 令牌
     * @param gee_authcode 验证码
     * @return
     */
    public static ResultMsg geeOneLogin(String gee_process_id, String gee_token, String gee_authcode) {
        JSONObject json = new JSONObject();
        json.put("gee_process_id", gee_process_id);
        json.put("gee_token", gee_token);
        json.put("gee_authcode", gee_authcode);
        String strRequest = json.toString();
        // Sent without a token, as this login request creates the session; all three values are
        // forwarded unchanged.
        return getConnection(JSONObject.toJSONString(new RequestMsg("gee_one_login", strRequest),true));
    }

    /**
     *  系统开关设置
     * @param keys
     * @return
     */
    public static ResultMsg sysSetting(String keys) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("keys", keys);
        String strRequest = json.toString();
        // keys is one String forwarded unchanged under sys_setting.
        return getConnection(JSONObject.toJSONString(new RequestMsg("sys_setting", strRequest),true));
    }


    /**
     * 分享直播间
     * @param liveid 直播间号
     * @param anchor_uid 分享用户的uid 如果是主播分享给所有人就是0
     * @return
     */
    public static ResultMsg shareLink(int liveid,int anchor_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        json.put("anchor_uid", anchor_uid);
        String strRequest = json.toString();
        // anchor_uid is 0 when the anchor shares to everyone, per the parameter notes.
        return getConnection(JSONObject.toJSONString(new RequestMsg("sharelink", strRequest),true));
    }


    /**
     *  绑定MAC提交share_prms给后台
     * @param mac
     * @param share_prms
     * @return
     */
    public static ResultMsg upSharePrms(String mac ,String share_prms) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("mac", mac);
        json.put("share_prms", share_prms);
        String strRequest = json.toString();
        // mac and share_prms are forwarded unchanged together with the token.
        return getConnection(JSONObject.toJSONString(new RequestMsg("up_share_prms", strRequest),true));
    }




    /**
     * 软件更新升级
     * @param app_version 版本号
     * @return
     */
    public static ResultMsg getUpdate(String app_version) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("app_version", app_version);
        String strRequest = json.toString();
        // The caller's version string is sent as given; any comparison with the latest version is
        // not done here.
        return getConnection(JSONObject.toJSONString(new RequestMsg("getupdate", strRequest),true));
    }

    /**
     * app端多端同步设置
     * @param keys
     * @return
     */
    public static ResultMsg appUseSetting(String keys) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("keys", keys);
        String strRequest = json.toString();
        // This request has the same single keys string payload as sysSetting, sent under
        // app_use_setting.
        return getConnection(JSONObject.toJSONString(new RequestMsg("app_use_setting", strRequest),true));
    }

    /**
     * 每日签到
     * @return
     */
    public static ResultMsg signDay() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The sign_day request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("sign_day", strRequest),true));
    }


    /**
     * 正常系统消息
     * @param maxid 第一次请求传0，后面传有的最大sid
     * @return
     */
    public static ResultMsg systemMsg(int maxid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("maxid", maxid);
        String strRequest = json.toString();
        // maxid is the caller's paging cursor; this class doesn't track it between calls.
        return getConnection(JSONObject.toJSONString(new RequestMsg("system_msg", strRequest),true));
    }


    /**
     * 互动系统消息
     * @param maxid 第一次请求传0，后面传有的最大sid
     * @return
     */
    public static ResultMsg interactMsg(int maxid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("maxid", maxid);
        String strRequest = json.toString();
        // This request has the same cursor payload as systemMsg, sent under system_interact_msg.
        return getConnection(JSONObject.toJSONString(new RequestMsg("system_interact_msg", strRequest),true));
    }

    /**
     * 拉起APP后验证唤醒码
     * @param sn  这个sn在前端的链接中截取
     * @return
     */
    public static ResultMsg appAwakenSnInfo(String sn) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("sn", sn);
        String strRequest = json.toString();
        // sn is passed through as the caller extracted it.
        return getConnection(JSONObject.toJSONString(new RequestMsg("app_awaken_sn_info", strRequest),true));
    }


    /**
     * 获取靓号分类列表
     * @return
     */
    public static ResultMsg gnumberClass() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The gnumber_class request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("gnumber_class", strRequest),true));
    }

    /**
     * 靓号商品列表
     * @param classid 分类号
     * @return
     */
    public static ResultMsg goodNumbers(int classid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("classid", classid);
        // client_type is fixed at 1 alongside the chosen classid.
        json.put("client_type", 1);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("good_numbers", strRequest),true));
    }

    /**
     * 获取用户拥有的靓号列表
     * @return
     */
    public static ResultMsg userGoodNumbers() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The user_good_numbers request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("user_good_numbers", strRequest),true));
    }


    /**
     * 设置是否显示靓号
     * @param gnumber 靓号号码
     * @param isshow 1 显示  0不显示
     * @return
     */
    public static ResultMsg setUseGnumber(String gnumber,int isshow) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("gnumber", gnumber);
        json.put("isshow", isshow);
        String strRequest = json.toString();
        // isshow is an int flag forwarded unchanged.
        return getConnection(JSONObject.toJSONString(new RequestMsg("set_use_gnumber", strRequest),true));
    }

    /**
     *  搜索靓号
     * @param gnumber  靓号类型 只处理vd14xd 普通7位号码
     * @return
     */
    public static ResultMsg searchBuyGnumber(String gnumber) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("gnumber", gnumber);
        String strRequest = json.toString();
        // The search_buy_gnumber request sends the number text as given.
        return getConnection(JSONObject.toJSONString(new RequestMsg("search_buy_gnumber", strRequest),true));
    }


    /**
     * 搜索已经生成的靓号
     * @param gnumber 靓号号码
     * @return
     */
    public static ResultMsg searchDiyGnumber(String gnumber) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("gnumber", gnumber);
        String strRequest = json.toString();
        // This request has the same shape as searchBuyGnumber under search_diy_gnumber.
        return getConnection(JSONObject.toJSONString(new RequestMsg("search_diy_gnumber", strRequest),true));
    }


    /**
     * 排行榜日周月
     * @param anchor_uid 主播uid
     * @param stype 1、日榜 2、周榜 3、月榜
     * @return
     */
    public static ResultMsg anchorArningsUserOrder(int anchor_uid,int stype) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("anchor_uid", anchor_uid);
        json.put("stype", stype);
        String strRequest = json.toString();
        // stype picks the day, week or month board for the given anchor.
        return getConnection(JSONObject.toJSONString(new RequestMsg("anchor_arnings_user_order", strRequest),true));
    }


    /**
     * 平台优质主播
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg platformAnchorTopAnchorInfo(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        String strRequest = json.toString();
        // The platform_anchor_top_anchor_info request takes only the room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("platform_anchor_top_anchor_info", strRequest),true));
    }

    /**
     *  在首页点击直播后，获取推流地址 进入直播间
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg getLivePush(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        String strRequest = json.toString();
        // The get_live_push request takes only the room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_live_push", strRequest),true));
    }


    /**
     * 搜索
     * @param skey 关键字
     * @return
     */
    public static ResultMsg search(String skey) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("skey", skey);
        // stype is fixed at 0, so the caller controls only the keyword.
        json.put("stype", 0);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("search", strRequest),true));
    }


    /**
     * 网页登录获取token
     * @return
     */
    public static ResultMsg getWebtoken() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The get_webtoken request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_webtoken", strRequest),true));
    }


    /**
     *  房间快捷列表数据
     * @param anchor_uid 主播uid
     * @return
     */
    public static ResultMsg roomShortcutlives(int anchor_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("anchor_uid", anchor_uid);
        String strRequest = json.toString();
        // The room_shortcut_lives request takes only the anchor's uid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("room_shortcut_lives", strRequest),true));
    }


    /**
     * 检查验证码
     * @param checkcode 验证码
     * @return
     */
    public static ResultMsg checkTell(int checkcode) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // checkcode is an int, so leading zeros are lost: a code typed as 0123 is sent as 123.
        json.put("checkcode", checkcode);
        String strRequest = json.toString();
        return getConnection(JSONObject.toJSONString(new RequestMsg("check_tell", strRequest),true));
    }


    /**
     * 换绑手机
     * @param ntell
     * @param checkcode
     * @return
     */
    public static ResultMsg changeTell(String ntell, int checkcode) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("ntell", ntell);
        json.put("checkcode", checkcode);
        String strRequest = json.toString();
        // The new number is a String, while checkcode is an int as in checkTell.
        return getConnection(JSONObject.toJSONString(new RequestMsg("change_tell", strRequest),true));
    }

    /**
     * 获取当前直播间贡献榜
     * @param liveid 直播间号
     * @return
     */
    public static ResultMsg roomTopUsers(int liveid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("liveid", liveid);
        String strRequest = json.toString();
        // The room_top_users request takes only the room number.
        return getConnection(JSONObject.toJSONString(new RequestMsg("room_top_users", strRequest),true));
    }


    /**
     *  PK贡献榜
     * @param accept_uid 被PK用户ID
     * @return
     */
    public static ResultMsg pktopuser(int accept_uid) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("accept_uid", accept_uid);
        String strRequest = json.toString();
        // The pktopuser request takes only the other side's uid.
        return getConnection(JSONObject.toJSONString(new RequestMsg("pktopuser", strRequest),true));
    }


    /**
     * 客户端上传直播相关信息
     * @param fps 帧率
     * @param bitrate 码率
     * @param pixel 像素
     * @param stype 信号包类型 1 单镜头直播，2 双镜头直播
     * @return
     */
    public static ResultMsg liveUpInfo(String fps, String bitrate, String pixel,int stype) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("fps", fps);
        json.put("bitrate", bitrate);
        json.put("pixel", pixel);
        json.put("stype",stype);
        String strRequest = json.toString();
        // fps, bitrate and pixel are Strings and stype is an int, all forwarded unchanged.
        return getConnection(JSONObject.toJSONString(new RequestMsg("live_upinfo", strRequest),true));
    }


    /**
     * 账户注销接口/取消注销
     * @param tell 手机号码
     * @return
     */
    public static ResultMsg accountCancel(String tell) {
        JSONObject json = new JSONObject();
        json.put("tell", tell);
        String strRequest = json.toString();
        // Sent without a token and with only a phone number, so it can run when no session exists.
        return getConnection(JSONObject.toJSONString(new RequestMsg("account_cancel", strRequest),true));
    }

    /**
     * 获取提现签字图片
     * @return
     */
    public static ResultMsg getWithdrawSingn() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The get_withdraw_singn request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_withdraw_singn", strRequest),true));
    }


    /**
     * 记录登录日志
     * @param device_version
     * @param os_version
     * @param device_mac
     * @param device_id
     * @return
     */

    public static ResultMsg userLoginLogPre(String device_version,String os_version, String device_mac,String device_id) {
        JSONObject json = new JSONObject();
        json.put("device_version", device_version);
        json.put("os_version", os_version);
        json.put("device_mac", device_mac);
        json.put("device_id", device_id);
        String strRequest = json.toString();
        // Another request sent without a token; the four device values are forwarded unchanged.
        return getConnection(JSONObject.toJSONString(new RequestMsg("user_login_log_pre", strRequest),true));
    }


    /**
     * 游戏列表
     * @return
     */
    public static ResultMsg gameList() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The gamelist request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("gamelist", strRequest),true));
    }


    /**
     * 盲盒礼物收益
     * @return
     */

    public static ResultMsg mysteryBoxGifts() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The mystery_box_gifts request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("mystery_box_gifts", strRequest),true));
    }

    /**
     * 获取盲盒游戏币比例
     * @return
     */

    public static ResultMsg getMysteryBoxGame() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The get_mystery_box_game request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("get_mystery_box_game", strRequest),true));
    }


    /**
     * 打开盲盒
     * @param classid 1、普通盲盒  2 至尊盲盒
     * @param count 次数
     * @return
     */

    public static ResultMsg openMysteryBox(int classid,int count) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("classid", classid);
        json.put("count", count);
        String strRequest = json.toString();
        // count is forwarded unchanged, so the number of openings is not limited here.
        return getConnection(JSONObject.toJSONString(new RequestMsg("open_mystery_box", strRequest),true));
    }



    /**
     * 盲盒打开直播间
     * @return
     */
    public static ResultMsg openLiveWin() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // The open_live_win request carries the token only.
        return getConnection(JSONObject.toJSONString(new RequestMsg("open_live_win", strRequest),true));
    }


    /**
     *   帐号流水明细
     * @param starttime x年-m月-d日
     * @param endtime x年-m月-d日
     * @param evtype 流水类型【1：充值收入3:直播系统赠送礼物 6:直播间赠送礼物 7：购买vip 8：购买靓号 9：提现 10：盲盒收入】
     * @param pcount 每页总数
     * @return
     */
    public static ResultMsg balanceLog(String starttime, String endtime,int evtype,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("starttime",starttime);
        json.put("endtime",endtime);
        json.put("evtype",evtype);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // evtype filters the log by the types listed above, along with the date range and page
        // size.
        return getConnection(JSONObject.toJSONString(new RequestMsg("balance_log", strRequest),true));
    }


    /**
     *  收益流水明细
     * @param starttime x年-m月-d日
     * @param endtime x年-m月-d日
     * @param evtype 1 成功收入  2 提现 3后台操作
     * @param pcount 每页总数
     * @return
     */
    public static ResultMsg earningsLog(String starttime, String endtime,int evtype,int pcount) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("starttime",starttime);
        json.put("endtime",endtime);
        json.put("evtype",evtype);
        json.put("pcount",pcount);
        String strRequest = json.toString();
        // This request has the same shape as balanceLog with its own evtype values, under
        // earnings_log.
        return getConnection(JSONObject.toJSONString(new RequestMsg("earnings_log", strRequest),true));
    }


    /**
     *  发送消息给直播间
     * @param liveid 房间号  0 给后台系统用
     * @param msgtype 直播间的msgtype
     * @param body 消息内容
     * @return
     */
    public static ResultMsg sendStudioMessage(int liveid, int msgtype, String body) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        // The sender uid is read from UserInfo.uid in addition to the token.
        json.put("uid", UserInfo.uid);
        json.put("liveid", liveid);
        json.put("msgtype", msgtype);
        json.put("body", body);
        String strRequest = json.toString();
        // This bypasses getConnection: the envelope is encoded with a command id derived from the
        // user's uid and sent through ChatServiceUDP to UserInfo's chat server address and port.
        // The reply therefore skips the sentinel checks and disposeErrCode in this class.
        return ChatServiceUDP.sendDataBringReturn(ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg("c_live_server_msg", strRequest),true), ByteInfoUtil.GetCmdid(UserInfo.uid)),UserInfo.server_chat_ip,UserInfo.server_chat_port);
    }


    /**
     *  单聊消息
     * @param touid 目标uid
     * @param msgtype 消息类型
     * @param body 内容
     * @return
     */
    public static ResultMsg sendMsgToServer(int touid, int msgtype, String body) {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            return new ResultMsg(false, -9999, "数据获取失败，请稍后再试", null);
        }
        json.put("token", UserInfo.token);
        json.put("uid", UserInfo.uid);
        json.put("touid", touid);
        json.put("msgtype", msgtype);
        json.put("body", body);
        String strRequest = json.toString();
        // This goes out the same UDP route as sendStudioMessage, with touid in place of liveid and
        // the command c_c2c_server_msg.
        return ChatServiceUDP.sendDataBringReturn(ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg("c_c2c_server_msg", strRequest),true), ByteInfoUtil.GetCmdid(UserInfo.uid)),UserInfo.server_chat_ip,UserInfo.server_chat_port);
    }

    /**
     * 获取消息通道
     * @return
     */

    public static boolean pushget() {
        JSONObject json = new JSONObject();
        if (UserInfo.token == null || UserInfo.token.equals("")) {
            jumpLogin();
            // With no token it returns false instead of a ResultMsg, after jumpLogin.
            return false;
        }
        json.put("token", UserInfo.token);
        String strRequest = json.toString();
        // This is sent through PushServiceUDP with no address argument, unlike the chat sends, and
        // its boolean result is returned directly.
        return PushServiceUDP.sendDataPushReturn(ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg("pushget", strRequest),true), ByteInfoUtil.GetCmdid(UserInfo.uid)));
    }
}
