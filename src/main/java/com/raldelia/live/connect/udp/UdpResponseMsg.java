/*
 * Receives push messages from PushServiceUDP, acknowledges each one it can parse, and routes it by
 * its dotype to the live-room activity held by this object. startUdpConnection opens the socket,
 * registers a listener and sends a first heartbeat. The listener hands every incoming string to
 * processReceivedMsg on a new thread. processReceivedMsg parses an outer ResponseMsg and an inner
 * ResultMsg, sends an acknowledgement through sendData, then calls methods on whichever of four
 * activity classes matches both the held activity and Constants.LIVE_SDK_TYPE. The activity and
 * context given to the constructor are shared by all of these steps.
 */
package com.raldelia.live.connect.udp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.MySetting;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.StartLiveActivity;
import com.raldelia.live.activity.StartLiveTencentActivity;
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NotificationUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog2;

import java.util.List;
import java.util.Map;

//UDP推送通用处理
public class UdpResponseMsg {
    /**
     * Log tag for MyLog calls in this class.
     */
    private static final String TAG = "UdpResponseMsg";
    /**
     * Activity whose type decides which handler methods run; the listener thread reads this field,
     * so the routing target is whatever was passed to the constructor.
     */
    private Activity activity;
    /**
     * Context used for toasts, dialogs and notifications, kept apart from the activity so those
     * calls use the caller's chosen context.
     */
    private Context context;

    /**
     * Both values are stored as given; only the activity is checked for null, and that check
     * happens later, in startUdpConnection and processReceivedMsg.
     */
    public UdpResponseMsg(Activity activity,Context context) {
        this.activity = activity;
        this.context = context;
    }
    /**
     * Returns true only when socket setup, listener registration and the first heartbeat all
     * finish without throwing; any exception is reported through MyMsgShow and turned into false,
     * so callers see no exception.
     */
    public boolean startUdpConnection(){
        try {
            // Without an activity there is nothing to route pushes to, so the socket is never
            // opened in that case.
            if(activity==null){
                MyLog.e(TAG,"activity值错误， 启动推送udp失败");
                return false;
            }
            //启动初始化udp
            PushServiceUDP.initUdpSocket();
            //加入socket监听
            addReceiveUdpListener();
            //执行心跳udp发送
            JSONObject jsonObject2 = new JSONObject();
            // The heartbeat body carries only the current login token read from UserInfo at this
            // moment; a later token change is not reflected in this already-built string.
            jsonObject2.put("token", UserInfo.token);
            String dataStr2 = jsonObject2.toString();
            // The heartbeat uses the same RequestMsg envelope as acknowledgements, with the dotype
            // p_heartbeat and the JSON body as its data string.
            RequestMsg requestMsg2 = new RequestMsg("p_heartbeat",dataStr2);
            // The true argument asks fastjson for pretty-printed output, matching the formatting
            // sendData uses for acknowledgements.
            String str2 = JSONObject.toJSONString(requestMsg2, true);
            // The timer is reset before the first send, then the heartbeat is sent with its
            // timeout listener, and only then is the periodic timer started; this order lets the
            // first heartbeat go out immediately instead of waiting one timer period.
            PushServiceUDP.resetHeartbeatTimer(true);
            PushServiceUDP.sendHeartbeatAndStartTimeoutListener(str2);
            PushServiceUDP.startHeartbeatTimer();

            // The listener was registered before the heartbeat was sent, so a reply to this first
            // heartbeat already reaches processReceivedMsg.
            return true;
        }catch (Exception e){
            // The context string names this method so a reported error can be traced to connection
            // setup.
            MyMsgShow.showMsg(e,"UdpResponseMsg.startUdpConnection");
            return false;
        }
    }
    //加入socket监听
    public void addReceiveUdpListener() {
        // Each callback holds the enclosing instance, so messages are routed to this object's
        // activity field, not to one captured at call time.
        PushServiceUDP.setDataReceivedListener(new PushServiceUDP.DataReceivedListener() {
            @Override
            public void onMsgReceived(String msg, int cmdID) {
                // Every message gets its own thread, so parsing and dispatch never run on the
                // thread that delivered the data. Two messages can be handled at the same time and
                // may finish in any order. Handlers that touch views must switch to the UI thread
                // themselves, as the p_msg dialog does.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The returned ResultMsg is ignored here; only direct callers of
                        // processReceivedMsg can use it.
                        processReceivedMsg(msg,cmdID,activity);
                    }
                }).start();
            }
        });
    }

    /**
     * Returns the parsed inner ResultMsg when a message was handled, even if no case matched its
     * dotype or no activity type fit. It returns null for a null activity, an empty message, an
     * unsuccessful or missing result, or an exception in a handler. The activity parameter is only
     * used for the null and instanceof checks; the casts and calls use the field this.activity.
     */
    public  ResultMsg processReceivedMsg(String msg, int cmdID,Activity activity) {

        // Both objects start as fresh instances so that, if parsing throws part-way, the later
        // code still has non-null references to check.
        ResponseMsg responseMsg = new ResponseMsg();
        ResultMsg resultMsg =  new ResultMsg();

        // This check runs before logging, so a null activity drops the message without any trace
        // in the log.
        if(activity==null){
            //传递空值不处理
            return null;
        }
        try {
            MyLog.d(TAG,"收到信息:"+msg);
            // An empty or null payload is dropped before parsing, and no acknowledgement is sent
            // for it.
            if(TextUtils.isEmpty(msg)){
                return null;
            }

            // Two-stage parse: the outer JSON gives the dotype and a data string, and that data
            // string is itself parsed as a ResultMsg carrying success, msg and content.
            responseMsg = JSON.parseObject(msg,ResponseMsg.class);
            resultMsg = JSON.parseObject(responseMsg.getData(),ResultMsg.class);

            //发送数据收到确认 --即收即发
            ResultMsg resultMsg2 = new ResultMsg(true,0,"","");

            String token = UserInfo.token;
            // The acknowledgement is sent before any dispatch and echoes the received cmdID and
            // dotype. If either parse above throws, this line is skipped, so malformed messages
            // get no acknowledgement.
            sendData(cmdID,responseMsg.getDotype(), resultMsg2,token);

        }catch (Exception e){
            // Parse failures are reported but do not return; control falls through to the check
            // below, which decides whether to continue.
            MyMsgShow.showMsg(e,"UdpResponseMsg.processReceivedMsg.收到数据解析失败");
        }

        try {
            // A server-side failure flag stops dispatch, so handlers only ever see results marked
            // successful.
            if(resultMsg==null || !resultMsg.isSuccess() ){
                MyMsgShow.showMsg("UdpResponseMsgprocessReceivedMsg.解析失败");
                return null;
            }

            // Dispatch on dotype; a null dotype makes this switch throw, which is caught by the
            // outer handler. A dotype with no case falls out of the switch and still returns
            // resultMsg.
            switch (responseMsg.getDotype()) {
                // Room closed: screens whose class starts with Start stop and finish after a top
                // toast, while watching screens leave through eventBack.
                case "p_closeroom":
                    //关闭房间（如：下播）

                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        // These instanceof checks test the parameter while the calls cast the
                        // field; both refer to the same object when called from the listener.
                        if(activity instanceof StartLiveTencentActivity){
                            DialogUtil.showToastTop(context,"当前直播间被关闭");
                            ((StartLiveTencentActivity)this.activity).tostop();
                            ((StartLiveTencentActivity)this.activity).finish();
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).eventBack();
                        }
                    }

                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            DialogUtil.showToastTop(context,"当前直播间被关闭");
                            ((StartLiveActivity)this.activity).tostop();
                            ((StartLiveActivity)this.activity).finish();
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).eventBack();
                        }
                    }



                    break;
                // Event push: the content map carries an integer stype choosing the action and a
                // string sbody used only by stype 4.
                case "p_event":
                    //收到事件通知
                    Map mpDatap_event = DTH.getMap( resultMsg.getContent());
                    // The stype checks below are separate ifs, but since stype is one integer at
                    // most one of them matches; any other value does nothing.
                    int stype = DTH.getInt(mpDatap_event.get("stype"));
                    String sbody = DTH.getStr(mpDatap_event.get("sbody"));

                    if(stype==1){
                        //回到桌面，同时退出app
                        try {
                            // On SDK levels above 7 the home screen is launched first and the
                            // process then exits, so the app disappears behind the launcher; older
                            // levels use ActivityManager.restartPackage instead.
                            if(Build.VERSION.SDK_INT>7){
                                //回到桌面，退出app
                                Intent intent  = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                // FLAG_ACTIVITY_NEW_TASK lets the home intent start as its own
                                // task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                // System.exit ends the process right here, so nothing after this
                                // line or in other threads completes.
                                System.exit(0);
                            }else{
                                ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(context.getPackageName());
                            }

                        } catch (Exception e) {
                            // A failure in either exit path is reported and processing continues
                            // as if stype 1 had finished.
                            MyMsgShow.showMsg(e,"p_event.stype=1");
                        }
                    }
                    // Closing is delegated to callCloseRoom on the Start screens only; watching
                    // screens ignore stype 2.
                    if(stype==2){
                        //关闭直播间
                        if( Constants.LIVE_SDK_TYPE==1 ) {
                            if(activity instanceof StartLiveTencentActivity){
                                ((StartLiveTencentActivity)this.activity).callCloseRoom();
                            }

                        }
                        if( Constants.LIVE_SDK_TYPE==2 ) {
                            if(activity instanceof StartLiveActivity){
                                ((StartLiveActivity)this.activity).callCloseRoom();
                            }
                        }

                    }
                    // Leaving is delegated to eventBack on the watching screens only; Start
                    // screens ignore stype 3.
                    if(stype==3){
                        //退出观看的直播间
                        if( Constants.LIVE_SDK_TYPE==1 ) {
                            if(activity instanceof LiveTencentActivity){
                                ((LiveTencentActivity)this.activity).eventBack();
                            }

                        }
                        if( Constants.LIVE_SDK_TYPE==2 ) {
                            if(activity instanceof LiveAudienceActivity){
                                ((LiveAudienceActivity)this.activity).eventBack();
                            }
                        }

                    }
                    // sbody is a comma-separated list of reload keys, for example
                    // "get_gifts,autologin" reloads the gift list and then logs in again, in that
                    // order.
                    if(stype==4){
                        //按sbody列出的项刷新数据

                        try {
                            // No trimming is done, so "get_gifts, autologin" would not match its
                            // second key. Unknown keys are ignored, and a repeated key repeats its
                            // reload.
                            String[] arr = sbody.split(",");
                            for (int i = 0; i < arr.length; i++) {
                                String s = arr[i];
                                // Each key is compared exactly; several keys in one sbody run one
                                // after another on this worker thread.
                                if(s.equals("app_use_setting")){
                                    //加载app系统配置
                                    ResultMsg resultMsg2 = MySetting.getAppSetting();
                                    // A failed settings load only shows its message; the remaining
                                    // keys still run.
                                    if(!resultMsg2.success){
                                        MyMsgShow.showMsg(resultMsg2.msg);
                                    }
                                }
                                if(s.equals("get_gifts")){
                                    //更新礼物列表
                                   Gifts.LoadData();
                                }
                                if(s.equals("autologin")){
                                    //自动登录并更新用户信息
                                    ResultMsg result = RequestConnectionUtil.autoLogin(UserInfo.utell);
                                    // The login result's success flag is set to true before it
                                    // reaches setUserinfo, so only setUserinfo's own result
                                    // decides whether the error below is shown.
                                    result.success=true;
                                    if(!UserInfo.setUserinfo(result).isSuccess()){
                                        MyMsgShow.showMsg("UdpResponseMsg.setUserinfo"+ result.msg);
                                    }
                                }


                            }
                        }catch (Exception e){
                            // One try surrounds the whole loop, so an exception in one key skips
                            // every key after it.
                            MyMsgShow.showMsg(e,"UdpResponseMsg.stype=4");
                        }

                    }
                    break;
                // Push message: fields are read up front, and stype picks how the text is shown;
                // missing fields go through the DTH getters.
                case "p_msg":
                    //推送消息
                    Map map = DTH.getMap( resultMsg.getContent());

                    // msgid is only used by the stype 3 notification.
                    String msgid = DTH.getStr(map.get("msgid"));
                    int stype1 = DTH.getInt(map.get("stype"));
                    String sbody1 = DTH.getStr(map.get("sbody"));
                    String title1 = DTH.getStr(map.get("title"));
                    String img = DTH.getStr(map.get("img"));
                    // anchor_uid is only used by the stype 4 notification that points at a room.
                    int anchor_uid = DTH.getInt(map.get("anchor_uid"));

                    // The top toast shows only sbody; the title and image are not used here.
                    if(stype1==1){
                        //顶部toast提示
                        DialogUtil.showToastTop(context,sbody1);
                    }
                    // The dialog must be built on the UI thread because this code runs on the
                    // worker thread started by the listener.
                    if(stype1==2){
                        //弹出复杂message提示窗口，有确定、取消按钮，可自定义图片显示
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog shows the pushed image, title and body.
                                MsgConfirmCancelDialog2 dialog = new MsgConfirmCancelDialog2(context,img,title1,sbody1);
                                // Cancel and confirm both just dismiss the dialog; neither button
                                // triggers any further action.
                                dialog.setCancelClickListener(new MsgConfirmCancelDialog2.CancelClickListener() {
                                    @Override
                                    public void onClick() {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setConfirmClickListener(new MsgConfirmCancelDialog2.ConfirmClickListener() {
                                    @Override
                                    public void onClick() {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                    // The system notification is identified by msgid, with title1 and sbody1 as
                    // its text.
                    if(stype1==3){
                        //显示系统通知
                        NotificationUtil.sendEasyNotify(context,msgid,title1,sbody1);
                    }
                    // The notification is tied to the room of anchor_uid; the 0 passed before it
                    // is a fixed argument of sendNotifyToLiveRoom.
                    if(stype1==4){
                        //消息可指向直播间
                        NotificationUtil.sendNotifyToLiveRoom(context,0,anchor_uid,title1,sbody1);
                    }


                    break;
                // User joined: the whole content map is passed unchanged to userJoin on the
                // current screen, whichever of the four classes it is.
                case "p_userjoin":
                    //显示进场动画，User信息等
                    Map mpDatap_userjoin = DTH.getMap( resultMsg.getContent());
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).userJoin(mpDatap_userjoin);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).userJoin(mpDatap_userjoin);
                        }
                    }

                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).userJoin(mpDatap_userjoin);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).userJoin(mpDatap_userjoin);
                        }
                    }
                    break;
                // Gift sent: the content map is passed to startSvga on all four screen classes.
                case "p_sendgift":
                    //礼物信息
                    Map mpDatap_sendgift = DTH.getMap( resultMsg.getContent());
                    if( Constants.LIVE_SDK_TYPE==1 ) {

                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).startSvga(mpDatap_sendgift);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).startSvga(mpDatap_sendgift);
                        }

                    }

                    if( Constants.LIVE_SDK_TYPE==2 ) {

                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).startSvga(mpDatap_sendgift);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).startSvga(mpDatap_sendgift);
                        }
                    }


                    break;
                // Mic application received: only Start screens react, by showing a red dot; no
                // content is read.
                case "p_applymic":
                    //收到被申请上麦消息
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).showMsgRedDot();
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).showMsgRedDot();
                        }
                    }

                    break;
                // Mic request accepted: only watching screens start the mic, using the content
                // map.
                case "p_agreemic":
                    //连麦请求通过后
                    Map mpDatap_agreemic = DTH.getMap( resultMsg.getContent());
                    // Type check and instanceof are joined in one condition here, unlike the
                    // nested checks used in the other cases.
                    if( Constants.LIVE_SDK_TYPE==1  && activity instanceof  LiveTencentActivity ) {
                        ((LiveTencentActivity)this.activity).startMic(mpDatap_agreemic);
                    }
                    if( Constants.LIVE_SDK_TYPE==2  && activity instanceof  LiveAudienceActivity ) {
                        ((LiveAudienceActivity)this.activity).startMic(mpDatap_agreemic);
                    }
                    break;
                // Mic status change: only the first entry of applys is used, together with
                // room-level fields accept_uid, status, mictime and mult_pull.
                case "p_micstatus":
                    //连麦模式下，上麦与关闭麦交互过程dotype
                    Map mpDatap_micstatus = DTH.getMap( resultMsg.getContent());

                    List applys = DTH.getList( mpDatap_micstatus.get("applys"));
                    // An empty applys list breaks out of the switch before any view changes, and
                    // the method still returns resultMsg.
                    if(applys.size()==0){
                        break;
                    }
                    // Only the first applicant is shown; further entries in applys are ignored.
                    Map apply0 = DTH.getMap(applys.get(0));
                    int uid = DTH.getInt(apply0.get("uid"));
                    int vip_level = DTH.getInt(apply0.get("vip_level"));
                    String uface = DTH.getStr(apply0.get("uface"));
                    int accept_uid = DTH.getInt(mpDatap_micstatus.get("accept_uid"));
                    // status 0 means speaking started and 1 means it ended; any other value
                    // changes nothing.
                    int status = DTH.getInt(mpDatap_micstatus.get("status"));
                    int mictime = DTH.getInt(mpDatap_micstatus.get("mictime"));
                    String mult_pull = DTH.getStr(mpDatap_micstatus.get("mult_pull"));

                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        //显示麦上小画面
                        if(activity instanceof StartLiveTencentActivity){
                            // Start screens get the applicant, the accepting uid, face, vip level
                            // and mic time.
                            if(status ==0) {
                                //开始说话
                                ((StartLiveTencentActivity)this.activity).showMicView(uid,accept_uid,uface,vip_level,mictime);
                            }

                            // Only Start screens hide the mic view on status 1; watching screens
                            // do nothing for status 1 in this case.
                            if(status ==1) {
                                //结束说话
                                ((StartLiveTencentActivity)this.activity).hideMicView();
                            }
                        }
                        if(activity instanceof LiveTencentActivity){
                            // A watching screen shows the view only for someone else, so the
                            // current user never gets their own small view from this message.
                            if(status ==0) {
                                //开始说话
                                if(UserInfo.uid!=uid){
                                    //非自己，才上麦
                                    ((LiveTencentActivity)this.activity).showMicView(uid,uface,vip_level,mult_pull);
                                }

                            }
                        }

                    }
                    // In type 2 the watching screen receives accept_uid instead of mult_pull,
                    // matching the different showMicView signature of LiveAudienceActivity.
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            if(status ==0) {
                                //开始说话
                                ((StartLiveActivity)this.activity).showMicView(uid,accept_uid,uface,vip_level,mictime);
                            }

                            if(status ==1) {
                                //结束说话
                                ((StartLiveActivity)this.activity).hideMicView();
                            }

                        }

                        if(activity instanceof LiveAudienceActivity){
                            if(status ==0) {
                                //开始说话
                                if(UserInfo.uid!=uid){
                                    //非自己，才上麦
                                    ((LiveAudienceActivity)this.activity).showMicView(uid,accept_uid,uface,vip_level);
                                }

                            }
                        }


                    }


                    break;
                // Mic end: scans every applys entry to find whether the current user is among
                // those removed.
                case "p_micend":
                    //指定用户下麦
                    Map mpDatap_micend = DTH.getMap( resultMsg.getContent());

                    List applysMicend = DTH.getList( mpDatap_micend.get("applys"));

                    // tempuid stays 0 unless a listed uid equals UserInfo.uid. For example, with
                    // applys uids 5 and 9 and the current uid 9, tempuid becomes 9; with current
                    // uid 7 it stays 0.
                    int tempuid = 0;
                    for (int i=0;i<applysMicend.size();i++){
                        Map applyMicend0 = DTH.getMap(applysMicend.get(i));
                        int uidMicend= DTH.getInt(applyMicend0.get("uid"));
                        if(uidMicend==UserInfo.uid){
                            //是当前用户
                            tempuid = UserInfo.uid;
                        }
                    }
                    // pull is read in both SDK types but only passed on in the type 2 watching
                    // screen.
                    String pull = DTH.getStr( mpDatap_micend.get("pull"));
                    // In type 1 every screen hides the mic view without any arguments, whoever was
                    // removed.
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        //隐藏麦上小画面

                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).hideMicView();
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).hideMicView();
                        }

                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        //隐藏麦上小画面
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).hideMicView();
                        }
                        // Only LiveAudienceActivity receives the pull string and tempuid, so it
                        // can tell whether the current user was among those removed.
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).hideMicView(pull,tempuid);
                        }


                    }
                    break;
                // PK application received: the applicant's uid comes from the top level, while
                // nickname, face and levels come from the nested apply_info map.
                case "p_applypk":
                    //收到被申请PK请求消息
                    Map mpDatap_applypk = DTH.getMap( resultMsg.getContent());
                    int apply_uid = DTH.getInt(mpDatap_applypk.get("apply_uid"));
                    Map applyInfo = DTH.getMap( mpDatap_applypk.get("apply_info"));
                    String applynickname = DTH.getStr(  applyInfo.get("nickname"));
                    String applyuface = DTH.getStr(  applyInfo.get("uface"));
                    int applyvip_level = DTH.getInt( applyInfo.get("vip_level"));
                    int applycharm_level = DTH.getInt( applyInfo.get("charm_level"));

                    // Only Start screens receive PK requests.
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).getPkrequest(apply_uid,applynickname,applyuface,applyvip_level,applycharm_level);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {

                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).getPkrequest(apply_uid,applynickname,applyuface,applyvip_level,applycharm_level);
                        }
                    }



                    break;
                // PK accepted: the whole ResultMsg, not just its content, is passed to
                // pkSwitchChannel on Start screens.
                case "p_agreepk":
                    //PK请求被通过，收到新频道房间信息
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).pkSwitchChannel(resultMsg);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity) {
                            ((StartLiveActivity)this.activity).pkSwitchChannel(resultMsg);


                        }
                    }



                    break;
                // Nothing to do beyond the acknowledgement already sent.
                case "p_pkstart":
                    //PK开始，不处理
                    break;
                // PK score change: Start screens use changePkView and watching screens use
                // liveAudienceChangePkView, both with the content map.
                case "p_pkstatus":
                    //PK过程中，被PK双方分数变化消息
                    Map mpDatap_pkstatus = DTH.getMap( resultMsg.getContent());

                    if( Constants.LIVE_SDK_TYPE==1 ) {

                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).changePkView(mpDatap_pkstatus);

                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).liveAudienceChangePkView(mpDatap_pkstatus);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).changePkView(mpDatap_pkstatus);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).liveAudienceChangePkView(mpDatap_pkstatus);
                        }
                    }

                    break;
                // PK contribution update: all four screens receive the whole ResultMsg.
                case "p_pktopuser":
                    //PK过程中，送礼消息，用于切换贡献榜显示
                    if( Constants.LIVE_SDK_TYPE==1 ) {

                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).changePkTop(resultMsg);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).changePkTop(resultMsg);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).changePkTop(resultMsg);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).changePkTop(resultMsg);
                        }
                    }


                    break;
                // PK end: Start screens call toStopPk with no data, while watching screens get the
                // whole ResultMsg through toStopPk2.
                case "p_pkend":
                    if( Constants.LIVE_SDK_TYPE==1 ) {

                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).toStopPk();
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).toStopPk2(resultMsg);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).toStopPk();
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).toStopPk2(resultMsg);
                        }
                    }
                    break;
                // The heartbeat reply needs no handling; its acknowledgement was already sent
                // above.
                case "p_heartbeat":

                    break;
                // No action beyond the acknowledgement.
                case "p_change_userip":

                    break;
                case "p_change_heartbeat":
                    //心跳参数变更，不处理
                    break;

                case "p_quitroom":
                    //退出房间，不处理

                    break;
                // Admin change: Start screens only get a notice with the room id and text, while
                // watching screens also get the target uid and the admin flag.
                case "p_live_admin":
                    //设置管理员
                    Map mpDatap_live_admin = DTH.getMap( resultMsg.getContent());
                    int liveid = DTH.getInt(mpDatap_live_admin.get("liveid"));
                    int set_uid = DTH.getInt(mpDatap_live_admin.get("set_uid"));
                    boolean isadmin = DTH.getBool(mpDatap_live_admin.get("isadmin"));
                    // The displayed text comes from the result's msg field, not from content.
                    String activeMsg = resultMsg.getMsg();


                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).receiveNotice(liveid,activeMsg);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).receiveLiveAdmin(liveid,set_uid, isadmin,activeMsg);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).receiveNotice(liveid,activeMsg);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).receiveLiveAdmin(liveid,set_uid, isadmin,activeMsg);
                        }
                    }

                    break;
                // Mute change: same split as the admin case, with forbidmsg read as an integer
                // rather than a boolean.
                case "p_live_forbidmsg":
                    //设置禁言
                    Map mpDatap_live_forbidmsg = DTH.getMap( resultMsg.getContent());
                    int liveid2 = DTH.getInt(mpDatap_live_forbidmsg.get("liveid"));
                    int set_uid2 = DTH.getInt(mpDatap_live_forbidmsg.get("set_uid"));
                    int forbidmsg = DTH.getInt(mpDatap_live_forbidmsg.get("forbidmsg"));
                    // The notice text again comes from the result's msg field.
                    String activeMsg2 = resultMsg.getMsg();

                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).receiveNotice(liveid2,activeMsg2);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).receiveLiveForbidmsg(liveid2,set_uid2, forbidmsg,activeMsg2);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {

                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).receiveNotice(liveid2,activeMsg2);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).receiveLiveForbidmsg(liveid2,set_uid2, forbidmsg,activeMsg2);
                        }
                    }


                    break;

                // Removal from a room: same split as the admin case, with the isremove flag passed
                // only to watching screens.
                case "p_live_remove":
                    //设置踢人

                    Map mpDatap_live_remove = DTH.getMap( resultMsg.getContent());
                    int liveid3 = DTH.getInt(mpDatap_live_remove.get("liveid"));
                    int set_uid3 = DTH.getInt(mpDatap_live_remove.get("set_uid"));
                    boolean isremove = DTH.getBool(mpDatap_live_remove.get("isremove"));
                    String activeMsg3 = resultMsg.getMsg();
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).receiveNotice(liveid3,activeMsg3);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).receiveLiveRemove(liveid3,set_uid3, isremove,activeMsg3);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).receiveNotice(liveid3,activeMsg3);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).receiveLiveRemove(liveid3,set_uid3, isremove,activeMsg3);
                        }
                    }


                    break;

                // Room opened: only watching screens react, by receiving the content map through
                // openRoom.
                case "p_live_open_room":
                    //打开房间
                    Map mpDatap_live_open_room = DTH.getMap( resultMsg.getContent());
                    if( Constants.LIVE_SDK_TYPE==1 ) {

                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).openRoom(mpDatap_live_open_room);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).openRoom(mpDatap_live_open_room);
                        }
                    }



                    break;

                // Contribution list update: all four screens receive the content map through
                // changeTopUsers.
                case "p_room_top_users_v1":
                    //更新贡献榜
                    Map mpDatap_room_top_users_v1 = DTH.getMap( resultMsg.getContent());
                    if( Constants.LIVE_SDK_TYPE==1 ) {

                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).changeTopUsers(mpDatap_room_top_users_v1);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).changeTopUsers(mpDatap_room_top_users_v1);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).changeTopUsers(mpDatap_room_top_users_v1);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).changeTopUsers(mpDatap_room_top_users_v1);
                        }
                    }
                    break;

                // Big win: all four screens receive the whole ResultMsg through addWinList.
                case "p_gift_winning":
                    //中大奖
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).addWinList(resultMsg);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).addWinList(resultMsg);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).addWinList(resultMsg);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).addWinList(resultMsg);
                        }
                    }
                    break;

                // Win icon: only Start screens react, and no data is passed.
                case "p_live_winicon":
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).showWinicon();
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {
                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).showWinicon();
                        }
                    }
                    break;
                // Win notification: all four screens receive the whole ResultMsg through
                // addWinNotifyList.
                case "p_live_win_notify":
                    //中奖通知
                    if( Constants.LIVE_SDK_TYPE==1 ) {
                        if(activity instanceof StartLiveTencentActivity){
                            ((StartLiveTencentActivity)this.activity).addWinNotifyList(resultMsg);
                        }
                        if(activity instanceof LiveTencentActivity){
                            ((LiveTencentActivity)this.activity).addWinNotifyList(resultMsg);
                        }
                    }
                    if( Constants.LIVE_SDK_TYPE==2 ) {

                        if(activity instanceof StartLiveActivity){
                            ((StartLiveActivity)this.activity).addWinNotifyList(resultMsg);
                        }
                        if(activity instanceof LiveAudienceActivity){
                            ((LiveAudienceActivity)this.activity).addWinNotifyList(resultMsg);
                        }
                    }



                    break;


            }
            // Reached for every handled dotype, including unknown ones and ones where no screen
            // type matched.
            return  resultMsg;

        } catch (Exception e) {
            // The dotype is added to the report so the failing case can be found; the parsed
            // result is then discarded and null is returned.
            MyMsgShow.showMsg(e,"UdpResponseMsg.processReceivedMsg."+responseMsg.getDotype());
        }
        return null;
    }




    /**
     * Builds the reply body from the token and the four ResultMsg fields, wraps it in a RequestMsg
     * under the given dotype, and pretty-prints it as JSON. ByteInfoUtil.generateRequest then
     * frames it with cmdID before PushServiceUDP sends it. Failures are only reported, so callers
     * never see an exception from here.
     */
    public   void sendData(int cmdID,String dotype, ResultMsg resultMsg,String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The token is passed in rather than read here, so the caller decides which session
            // the reply belongs to.
            jsonObject.put("token",token );
            jsonObject.put("success", resultMsg.success);
            jsonObject.put("code", resultMsg.code);
            jsonObject.put("msg", resultMsg.msg);
            jsonObject.put("content", resultMsg.content);
            // The body is serialized to a string first and nested as the envelope's data, giving
            // the same two-level layout that processReceivedMsg parses on the receiving side.
            String dataStr = jsonObject.toString();
            RequestMsg requestMsg = new RequestMsg(dotype,dataStr);
            String str = JSONObject.toJSONString(requestMsg, true);
            // cmdID is passed into the framing step along with the JSON, so the reply carries the
            // id of the message it answers.
            PushServiceUDP.sendMsg(ByteInfoUtil.generateRequest(str,cmdID));

        }catch (Exception e){
            // Send errors are reported, not rethrown, so processReceivedMsg goes on to dispatch
            // even if the acknowledgement was not sent.
            MyMsgShow.showMsg(e,"UdpResponseMsg.sendData");
        }
    }








}
