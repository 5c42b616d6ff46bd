package com.raldelia.live.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.GiftSendHelper;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.LiveAudienceTencentBaseActivity;
import com.raldelia.live.adapter.HorizontalRecyclerListAdapter;
import com.raldelia.live.adapter.LiveRoomMessageAdapter;
import com.raldelia.live.bean.DanmuBean;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.LiveReceiveGiftBean;
import com.raldelia.live.bean.LiveroomAnchorBean;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.connect.udp.PushServiceUDP;
import com.raldelia.live.connect.udp.UdpResponseMsg;
import com.raldelia.live.fragment.HomeFragment;
import com.raldelia.live.gift.GiftAnnouncementView;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.gift.LiveGiftAnimPresenter;
import com.raldelia.live.gift.Live_gift_winlist;
import com.raldelia.live.util.AnimationUtil;
import com.raldelia.live.util.ConnectivityUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.Live_chat_msglist;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.QNConfig;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.util.SvgaUtil;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.ClearScreenLayout;
import com.raldelia.live.view.CountDownTextViewHelper;
import com.raldelia.live.view.DanmuView;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.PkNumericalView;
import com.raldelia.live.view.dialog.EditInfoDialog;
import com.raldelia.live.view.dialog.GiftFirstChargeDialog;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;
import com.raldelia.live.view.dialog.LiveroomCharmListDialog;
import com.raldelia.live.view.dialog.LiveroomContributionListDialog;
import com.raldelia.live.view.dialog.LiveroomFamilyListDialog;
import com.raldelia.live.view.dialog.LiveroomGiftDialog;
import com.raldelia.live.view.dialog.LiveroomMicEndDialog;
import com.raldelia.live.view.dialog.LiveroomMicStartDialog;
import com.raldelia.live.view.dialog.LiveroomMicWaitingDialog;
import com.raldelia.live.view.dialog.LiveroomPrivateMessageDialog;
import com.raldelia.live.view.dialog.LiveroomReportDialog;
import com.raldelia.live.view.dialog.LiveroomShareDialog;
import com.raldelia.live.view.dialog.LiveroomUserlistDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.MyEndLiveAudienceDialog;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.webrtc.Size;
import org.webrtc.VideoFrame;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Audience screen for one room at a time, which also acts as the QNRTCEngine event listener for
 * the audio co-host session started in startMic.
 */
public class LiveTencentActivity extends LiveAudienceTencentBaseActivity implements QNRTCEngineEventListener{
    private static final String TAG = "LiveTencentActivity";

    /**
     * Passed to the user-info, audience-list and top-user dialogs. Several click handlers and
     * handler cases force it to 3 whenever UserInfo.superman is 1, and receiveLiveAdmin sets it to
     * 0 or 2 for the current user.
     */
    private int permissions = 0;// 用户权限，0:游客1:普通用户2:房管3:超管
    /**
     * Anchor profile parsed from the join response. Most header, PK and dialog code dereferences
     * it, so it must be set by initJoin before those paths run.
     */
    private LiveroomAnchorBean liveroomAnchorBean = null;
    private ResultMsg userInfoRm;
    /**
     * Server id of the room being watched; 0 means no room has been joined. initJoin overwrites it
     * with the server's "liveid", event handlers drop messages whose liveid differs, and quitRoom
     * is only sent while it is non-zero.
     */
    private int LiveId = 0;
    /**
     * Anchor uid of the current room. getRoomIndex uses it to find this room in liveList, openRoom
     * ignores other anchors, and switchStudios uses it to skip switching to the same room.
     */
    private int Anchorid = 0;
    private int anchorLevel;        // 主播等级
    private String title;
    private String liveCover;
    private String joinMsg;
    private boolean isattention;
    /**
     * Stream URL played by startPlay. It starts as the intent's "LIVEPULL" value, but initJoin
     * replaces it with the join response's "pull" before playback begins.
     */
    private String pull;
    private String anchorEarnings;
    private String richesLevel;
    private String charmLevel;
    /**
     * Optional list of room maps passed as "LIVELIST", each read for "uid", "liveid" and "img".
     * When it is null, clearScreen does not wire swipe switching and getRoomIndex returns -1.
     */
    private List liveList = null;
    /**
     * Set by receiveLiveForbidmsg for the current user; while true, onEditInfoClick refuses to
     * open the message editor.
     */
    private boolean isForbidmsg=false;      //是否被禁言
    /**
     * Only read here. While true, it blocks the audience-list and share dialogs and stops
     * endDialog's cancel button from leaving the room.
     */
    private boolean showfamilyList=false;//是否显示家族列表

    /**
     * GIF shown on the combo-send button's countdown ring. It is built in showImg and restarted
     * with reset() each time a combo send is refreshed.
     */
    private GifDrawable gifDrawable=null;
    /**
     * Winning-effect image bytes downloaded in the background by doGetWinGifData. It is handed to
     * LiveGiftAnimPresenter only when that presenter is first created, so it may still be null if
     * a gift arrives before the download finishes.
     */
    private byte[] ImgData_winning;
    /**
     * Created lazily by startSvga and set back to null on room switch, close and openRoom, so the
     * next gift builds a fresh presenter over the current layout.
     */
    private LiveGiftAnimPresenter mLiveGiftAnimPresenter = null;     //礼物动画显示页面
    /**
     * Press animation of the combo-send button; it is cancelled before a new one starts so rapid
     * taps restart it.
     */
    Animation animation;

    //------------------------------------------------------------------------------------------------------------------------

    private View contentViewGroup;
    private FaceVipView fvvAnchorFace, fvvMicFace, fvvPkotherFace;
    private RelativeLayout layout_component,layout_live_video;
    private ImageView loadingView, ivPktop, ivPkblue1, ivPkblue2, ivPkblue3, ivPkblue4, ivPkred1, ivPkred2, ivPkred3, ivPkred4,
            ivInComingViplevel,img_preroom,img_nextroom,ivPkleftResult,ivPkrightResult,ivEvenpointGift;
    private GifImageView ivEvenpointGiftTime;
    private TextView tvAnchorName, tvAnchorUid, tvAudienceCount, tvRankName, tvpkTime,  tvPkotherName,tvContributionCount,tvMicTime
                    ,tvEvenpointCount,tvEvenpointBalance,tvMsgReddot,tvFollow;
    private LinearLayout layRank, pkLayout, pkotherlayout;
    private ConstraintLayout clayoutMic,layEvenPoint;
    private DanmuView dvDanMu;
    private QNSurfaceView remoteVideoView;
    private PkNumericalView pknvLive;
    private TXCloudVideoView mView, txVideoPkView;
    private Context context=this;
    private Activity activity=this;
    private RecyclerView recyclerView,liveMessageView,rvGiftWin;
    private HorizontalRecyclerListAdapter adapter;
    private LiveRoomMessageAdapter liveRoomMsgAdapter,liveGiftWinAdapter;
    private UdpResponseMsg udpResponseMsg;

    private Live_chat_msglist Msglist = new Live_chat_msglist();
    private Live_gift_winlist giftWinlist = new Live_gift_winlist();
    /**
     * Main player for the anchor's stream. During PK or co-host views it is paused rather than
     * stopped, so hiding those views can resume it.
     */
    private V2TXLivePlayer mLivePlayer = null;            //播放器
    /**
     * Second player for the PK stream ("mult_push"). It is non-null only while a PK view is
     * active, and toStopPk uses that to decide whether to resume the main player.
     */
    private V2TXLivePlayer mLivePKPlayer = null;          //pk播放器
    /**
     * Player for another user's co-host stream, rendered in the same txVideoPkView that the PK
     * player uses.
     */
    private V2TXLivePlayer mLiveMicPlayer = null;        //连麦播放器
    /**
     * Pushes the current user's audio while they are on mic; created in initTencent and stopped in
     * hideMicView.
     */
    private TXLivePusher mLivePusher;        //音频推流(连麦)
    /**
     * Seconds left in the current PK phase. Each PK status message resets it from "pktime" or
     * "pk_punish_time", and pkTimerunnable decrements it once per second.
     */
    private int pkStatusTime=300;
    /**
     * Real display size in pixels, read in initView. It sizes the PK banner height and splits the
     * PK progress bar between the two sides.
     */
    private int height,width;   //屏幕宽高
    private String pkStatusString;
    /**
     * Initiator and invitee uids of the PK in progress, 0 when there is none. Comparing them with
     * the anchor's uid decides which side is drawn red (the current anchor) and which blue.
     */
    private int pkStatusApplyUid=0,pkStatusAcceptUid=0;
    /**
     * Created in field initializers, so each handler is bound to the looper of the thread that
     * builds the activity. They drive the PK countdown, the combo countdown, the gift announcement
     * queue and the delayed PK teardown.
     */
    private Handler pkTimehandler=new Handler(),evenPointhandler=new Handler(),giftHandler=new Handler(),pkEndHandler =new Handler();
    /**
     * Makes the PK top-supporter seats load only once per PK; toStopPk clears it for the next
     * battle.
     */
    private boolean isChangePkTop=false;
    private ClearScreenLayout clearScreenLayout;
    private SVGAImageView giftsvgaview;                                   //svga视图
    private SVGAImageView svgaMic;      //连麦图标
    /**
     * True from showMicView until hideMicView; hideMicView returns early when it is false, so
     * repeated calls do nothing.
     */
    private boolean isMic;
    /**
     * dialogState is the mic button's stage: 1 offers to start, 2 shows the waiting dialog, 3
     * shows the end-mic dialog. micapplyUid is the uid currently on mic, and toEndMic only acts
     * when it equals the current user.
     */
    private int dialogState=1,micapplyUid;
    private LiveroomMicEndDialog liveroomMicEndDialog;
    /**
     * Used only to delay the rejoin retry in onError; created in initQNRTCEngine.
     */
    private Handler QNHandler;

    private ImageView ivIncomingUface;
    private TextView tvInComingNickname;
    private TextView tvInComingTime;
    private RelativeLayout rlIncomingLeftBg,rlAudienceIncoming;
    //加入房间显示
    private RelativeLayout rlayIncomingLiangnum;
    private TextView tvIncomingLiangnum;
    /**
     * Queue of full-screen announcement payloads, consumed from the head by giftRunnable. An entry
     * with "state" 1 comes from addWinNotifyList and is drawn with changeAll2; state 0 is drawn
     * with changeAll.
     */
    private List gifthandlerList = new ArrayList<>();
    /**
     * Milliseconds left before the combo-send button hides. Each combo send resets it to
     * Constants.GIFT_COUNT_DOWN_TIME, and evenPointRunnable subtracts 1000 per tick.
     */
    private int giftTime=0;
    private MediaPlayer mediaPlayer;
    /**
     * Three-state caches for the sound and vibration preferences: -1 not yet read, 1 on, 0 off.
     * toPlayWinningVoice reads SpUtil only while a value is still -1.
     */
    private int isSound = -1;
    private int isVibrator = -1;
    private GiftAnnouncementView gavGift;                       //全屏礼物
    private QNRTCEngine mEngine;    //七牛连麦SDK
    private TXLivePushConfig txConfig;  //腾讯推流

    /**
     * Tracks published once the QN room reports CONNECTED; holds only the single audio track from
     * initLocalTrackInfoList.
     */
    private List<QNTrackInfo> mLocalTrackList;
    private QNTrackInfo mLocalAudioTrack;
    /**
     * Token from the "pili_roomtoken" field of the mic payload. It is reused for every join and
     * rejoin attempt in startMic and onError.
     */
    private String roomToken;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus is gained after layout, so clearScreenLayout has a real height by now and
        // setPreNextImgPrms can size the neighbouring covers. Releasing the "AudienceActivity"
        // double-click lock here allows this screen to be opened again.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("AudienceActivity");
            //设置控件高度
            setPreNextImgPrms();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two calls let content draw under a transparent status bar. setFitSystemWindow
        // reads the first child of the content frame, so it relies on the layout already being in
        // place.
        setStatusBarFullTransparent();
        setFitSystemWindow(false);

        // Lifts StrictMode's thread checks, so blocking RequestConnectionUtil calls made from UI
        // callbacks in this class, such as in initJoin, onFollowBtnClick and switchStudios, are
        // not flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Any exception during setup closes the room through toCLoseRoom instead of leaving a
        // half-built screen.
        try {
            // These are locals; initJoin is what stores them into the LiveId and Anchorid fields.
            int LiveId = getIntent().getIntExtra("LIVEID", 0);                              //获取传过来的直播间ID
            int Anchorid = getIntent().getIntExtra("ANCHORID", 0);                          //获取主播id
            pull = getIntent().getStringExtra("LIVEPULL");                                  //获取流
            liveList = (List) getIntent().getSerializableExtra("LIVELIST");                 //表示直播的列表
            initView();
            udpResponseMsg = new UdpResponseMsg(activity, context);
            // The UDP response listener is registered before joining, so room events that arrive
            // during the join can be handled.
            udpResponseMsg.addReceiveUdpListener();
            initJoin(LiveId,Anchorid);
            // initJoin has already queued message 2001, so on the main looper initData runs before
            // this 2000 setup step, which sets layout managers, swipe handling, the chat listener,
            // the media player and the image downloads.
            handler.sendEmptyMessage(2000);
        } catch (Exception e) {
            toCLoseRoom();
        }

    }

    /**
     * 开启直播
     */
    private void startPlay() {
        // Each join builds a new player. switchStudios stops the old one before initJoin calls
        // this again, and the observer only logs.
        mLivePlayer = new V2TXLivePlayerImpl(context);
        mLivePlayer.setRenderView(mView);
        mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                Log.e(TAG, "[Player] onError: player-" + player + " code-" + code + " msg-" + msg + " info-" + extraInfo);
            }

            @Override
            public void onWarning(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                Log.d(TAG, "[Player] Override: player-" + player + ", i-" + code + ", s-" + msg);
            }

            @Override
            public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame frame) {
                super.onRenderVideoFrame(player, frame);
                Log.d(TAG, "[Player] onRenderVideoFrame: player-" + player + ", v2TXLiveVideoFrame-" + frame);
            }
        });
        // pull must be non-null here; a null makes trim throw, and initJoin's catch reports it.
        mLivePlayer.startPlay(pull.trim());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the bullet-comment view each time the screen returns to the foreground.
        dvDanMu.startPlay(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the announcement queue poller and frees the winning sound, so neither outlives the
        // activity.
        giftHandler.removeCallbacks(giftRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 返回键退出直播间
     */
    @Override
    public void onBackPressed() {
        // Back goes through the full teardown (server quit, PK and mic shutdown) rather than a
        // plain finish.
        toCLoseRoom();
    }

    /**
     * Every kick in this room adds a notice to the chat. Only when the kicked uid is the current
     * user and isin is true does the user see a toast and leave, and that part runs through
     * runOnUiThread so the method can be called off the main thread.
     */
    public void receiveLiveRemove(int liveid, int uid, boolean isin,String nickname) {
        if(liveid==LiveId){
            Map map = new HashMap<>();
            map.put("type", 2);
            map.put("nickname", "温馨提示");
            map.put("body", "：" + nickname);
            Msglist.put(map, true);
            if(uid==UserInfo.uid){
                if(isin){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showToastTop(context, "已被踢出直播间");
                            onBackPressed();
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化直播间
     */
    public void initJoin(int liveid,int anchorid) {
        // Joins a room with a blocking server call and loads its state into the fields. If the
        // join fails, it shows the server's message, releases the open lock and closes the screen.
        // switchStudios calls it with liveid 0, which works because LiveId is replaced by the
        // response's "liveid" below.
        try {
            this.LiveId =liveid;
            this.Anchorid=anchorid;
            ResultMsg joinRsmsg = RequestConnectionUtil.joinRoom(LiveId,anchorid);
            if (!joinRsmsg.success){
                Toast.makeText(context,joinRsmsg.msg,Toast.LENGTH_SHORT).show();
                NoDoubleClickUtils.removeCmdId("AudienceActivity");
                toCLoseRoom();
                return;
            }
            Map content = DTH.getMap(joinRsmsg.getContent());
            JSONObject anchor = (JSONObject) content.get("anchor");
            // The server's id wins over the argument. For example, after switchStudios passes 0,
            // this sets LiveId to the new room's real id, which later quitRoom and event filters
            // depend on.
            LiveId = DTH.getInt(content.get("liveid"));
            title = DTH.getStr(content.get("title"));
            liveCover = DTH.getStr(content.get("img"));
            joinMsg = DTH.getStr(content.get("join_msg"));
            isattention = DTH.getBool(content.get("isattention"));
            pull = DTH.getStr(content.get("pull"));
            anchorEarnings =DTH.getStr(content.get("anchor_earnings"));
            int status = DTH.getInt(content.get("status"));
            // A response without an "anchor" object makes this dereference throw, and the catch at
            // the end reports it.
            anchorLevel = anchor.getIntValue("anchor_level");
            int showgame = DTH.getInt(content.get("showgame"));
            liveroomAnchorBean = JSON.toJavaObject(anchor, LiveroomAnchorBean.class);
            if (liveroomAnchorBean == null) {
                DialogUtil.showToastTop(this, "进入直播间失败，直播间直播信息获取失败");
                NoDoubleClickUtils.removeCmdId("AudienceActivity");
                toCLoseRoom();
            }
            // Starts the announcement poller. switchStudios removes the previous chain before
            // calling this method again, so only one poller runs.
            giftHandler.postDelayed(giftRunnable, 0);
            if (pull != null) {
                if (!pull.equals("")) {
                }
            }
            // Status 3 is a PK in progress. The layout is shown and the countdown started only
            // when the layout is INVISIBLE (value 4), so a repeat call does not stack a second
            // timer.
            if (status==3){//PK中
                if (4==pkLayout.getVisibility()){
                    pkLayout.setVisibility(View.VISIBLE);
                    pkTimehandler.postDelayed(pkTimerunnable,1000);
                }
            }
            // The ranking strip is only meaningful for anchors with a positive level; otherwise it
            // stays as INVISIBLE, which still takes layout space.
            if (anchorLevel>0){
                layRank.setVisibility(View.VISIBLE);
            }else {
                layRank.setVisibility(View.INVISIBLE);
            }
            startPlay();  //开启直播

            //出消息
            handler.sendEmptyMessage(2001);

        } catch (Exception e) {
            MyMsgShow.showMsg(e, "LiveTencentActivityinitJoin");
        }

    }
    //初始化直播间数据
    public void initData(){
        // Runs on the main thread through message 2001. It fills the header from
        // liveroomAnchorBean, binds the chat and win adapters, then starts a background thread for
        // the requests whose results come back through userJoin, updateSuperList and
        // changeTopUsers.
        try {
            // Loads the neighbouring room covers for swipe switching before the header is filled.
            toPositionChanged();
            tvAnchorName.setText(liveroomAnchorBean.getNickname());
            tvAnchorUid.setText("ID:" + liveroomAnchorBean.getUid());


            // The room cover stays visible as a placeholder over the video. The PK and mic views
            // hide it when they take over.
            loadingView.setVisibility(View.VISIBLE);
            ImageCacheHelper.showImageByThread(loadingView, ImageCacheHelper.getliveKey(LiveId), liveCover, 9, Constants.DefaultUserFace);
            // A non-empty "gnumber" replaces the numeric uid in the ID label; for example, a uid
            // of 1001 with gnumber 888 shows "ID:888".
            if (liveroomAnchorBean.getGnumber() != null) {
                if (!liveroomAnchorBean.getGnumber().equals("")) {
                    tvAnchorUid.setText("ID:" + liveroomAnchorBean.getGnumber());
                }
            }
            fvvAnchorFace.setUserFace(liveroomAnchorBean.getUid(), liveroomAnchorBean.getUface(), 60f);
            fvvAnchorFace.setHeadFrame(liveroomAnchorBean.getVipLevel());
            // The follow button is hidden for anchors already followed; onFollowBtnClick uses the
            // same flag.
            if (isattention) {
                tvFollow.setText("已关注");
                tvFollow.setVisibility(View.GONE);
            } else {
                tvFollow.setText("关注");
                tvFollow.setVisibility(View.VISIBLE);
            }
            tvContributionCount.setText(StringUtil.moneyToString(anchorEarnings));

            // Both adapters are created only once and reused across room switches, because Msglist
            // and giftWinlist are the same objects for the life of the activity and switchStudios
            // only empties Msglist.
            if (liveRoomMsgAdapter == null) {
                liveRoomMsgAdapter = new LiveRoomMessageAdapter(context, Msglist.GetList());
            }
            liveMessageView.setAdapter(liveRoomMsgAdapter);

            if (liveGiftWinAdapter==null){
                liveGiftWinAdapter = new LiveRoomMessageAdapter(context, giftWinlist.GetList());
            }
            rvGiftWin.setAdapter(liveGiftWinAdapter);
            //------------------------------
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //用户信息，获取用户财富等级与魅力等级
                    userInfoRm = RequestConnectionUtil.viewUserBase(UserInfo.uid);// 用户信息
                    // userInfoRm keeps the first response in a field, and only its riches and
                    // charm levels are used; they are copied into later chat lines the user sends.
                    Map userinfoMap = null;
                    if (userInfoRm.success) {
                        userinfoMap = DTH.getMap(userInfoRm.getContent());
                    }
                    if (userinfoMap != null) {
                        richesLevel = DTH.getStr(userinfoMap.get("riches_level"));
                        charmLevel = DTH.getStr(userinfoMap.get("charm_level"));
                    }

                    //进入直播间的提示消息
                    if (joinMsg != null) {
                        if (!joinMsg.equals("")) {
                            // Chat rows are maps with a "type": 1 is user chat, 2 a system or warm
                            // notice, 3 the room title, 4 an entry line; type 5 win messages go to
                            // giftWinlist instead.
                            Map content = new HashMap<>();
                            content.put("type", 2);
                            content.put("nickname", "系统提示");
                            content.put("body", "：" + joinMsg);
                            Msglist.put(content, true);
                        }
                    }
                    //直播间标题消息
                    if (title != null) {
                        if (!title.equals("")) {
                            Map content = new HashMap<>();
                            content.put("type", 3);
                            content.put("nickname", liveroomAnchorBean.getNickname());
                            content.put("body", "：" + title);
                            Msglist.put(content, true);
                        }
                    }
                    //-------------------------------------------
                    //用户信息获取
                    ResultMsg rm = RequestConnectionUtil.viewUserBase(UserInfo.uid);
                    if (rm.success) {
                        Map<String, Object> ruserInfo = DTH.getMap(rm.getContent());
                        if (ruserInfo != null) {
                            userJoin(ruserInfo);
                        }
                    }
                    //获取主播榜单排名
                    ResultMsg rmSuperList = RequestConnectionUtil.platformAnchorTopAnchorInfo(LiveId);
                    if (rmSuperList.success) {
                        Map contMap = DTH.getMap(rmSuperList.getContent());
                        updateSuperList(contMap);
                    }
                    //获取直播间观众榜单
                    ResultMsg rm2 = RequestConnectionUtil.roomTopUsers(LiveId);
                    if (rm2.success) {
                        Map contMap1 = DTH.getMap(rm2.getContent());
                        changeTopUsers(contMap1);
                    }
                }
            }).start();
        }catch (Exception e){
            MyMsgShow.showMsg(e, "LiveTencentActivityinitData");
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        try {
            clearScreenLayout=findViewById(R.id.ClearScreenLayout_watchLive);
            layout_component=findViewById(R.id.layout_component);//用于加载礼物动画
            layout_live_video=findViewById(R.id.layout_live_video);//用于加载ClearScreen
            loadingView = findViewById(R.id.iv_loading_view);
            remoteVideoView = findViewById(R.id.remote_video_view);
            mView = findViewById(R.id.video_view);//播放
            tvAnchorName = findViewById(R.id.tv_anchor_name);
            tvAnchorUid = findViewById(R.id.tv_anchor_id);
            tvAudienceCount = findViewById(R.id.tv_audience_count);
            fvvAnchorFace = findViewById(R.id.fvv_anchor_face);
            tvFollow = findViewById(R.id.tv_follow);
            clayoutMic = findViewById(R.id.layout_mic);
            fvvMicFace = findViewById(R.id.fvv_mic_face);
            svgaMic = findViewById(R.id.svga_mic);
            tvRankName = findViewById(R.id.tv_rank_name);
            layRank = findViewById(R.id.lay_rank);
            recyclerView = findViewById(R.id.list_audience);
            pkLayout = findViewById(R.id.layout_pk_status);//pk窗口
            ivPktop = findViewById(R.id.iv_pktop);
            tvpkTime = findViewById(R.id.tv_pk_time);//pk时间
            txVideoPkView = findViewById(R.id.txvideo_pkview);
            ivPkred1 = findViewById(R.id.iv_pkred1);
            ivPkred2 = findViewById(R.id.iv_pkred2);
            ivPkred3 = findViewById(R.id.iv_pkred3);
            ivPkred4 = findViewById(R.id.iv_pkred4);
            ivPkblue1 = findViewById(R.id.iv_pkblue1);
            ivPkblue2 = findViewById(R.id.iv_pkblue2);
            ivPkblue3 = findViewById(R.id.iv_pkblue3);
            ivPkblue4 = findViewById(R.id.iv_pkblue4);
            pknvLive = findViewById(R.id.pknv_live);
            ivPkleftResult =findViewById(R.id.iv_pkleft_result);
            ivPkrightResult =findViewById(R.id.iv_pkright_result);//pk左右结果
            pkotherlayout = findViewById(R.id.layout_pkother_anchor);//连线主播区域
            fvvPkotherFace = findViewById(R.id.fvv_pkother_face);
            tvPkotherName = findViewById(R.id.tv_pkother_name);
            dvDanMu=findViewById(R.id.dv_danmuView);
            tvContributionCount =findViewById(R.id.tv_contribution_count);//收益数量
            gavGift=findViewById(R.id.gav_gift_view);//全屏礼物
            liveMessageView=findViewById(R.id.view_msg_list);
            rvGiftWin=findViewById(R.id.rv_gift_win_list);
            layEvenPoint=findViewById(R.id.lay_even_point);
            ivEvenpointGift=findViewById(R.id.iv_evenpoint_gift);
            ivEvenpointGiftTime=findViewById(R.id.iv_evenpoint_gifttime);
            tvEvenpointCount=findViewById(R.id.tv_evenpoint_count);
            tvEvenpointBalance=findViewById(R.id.tv_evenpoint_balance);

            img_preroom=findViewById(R.id.img_preroom);//上一个
            img_nextroom=findViewById(R.id.img_nextroom);//下一个

            rlAudienceIncoming=findViewById(R.id.rl_tencentaudience_incoming);
            rlIncomingLeftBg=findViewById(R.id.rl_tencentaudience_incoming_left);
            ivIncomingUface=findViewById(R.id.iv_tencentaudience_incoming_uface);
            tvInComingNickname=findViewById(R.id.tv_tencentaudience_incoming_nickname);
            ivInComingViplevel=findViewById(R.id.iv_tencentaudience_incoming_vplevel);
            tvInComingTime=findViewById(R.id.tv_tencentaudience_incoming_time);

            giftsvgaview=findViewById(R.id.gift_svga);//全屏礼物svga视图
            tvMsgReddot=findViewById(R.id.tv_msg_reddot);
            //--------------------------------
            //获取屏幕宽高
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics includes the system bars, so height and width are the full panel size
            // used for the PK layout math.
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        }catch (Exception e){
            MyMsgShow.showMsg("LiveTencentActivity.initView"+e.getMessage());
        }
    }

    /**
     * 设置全屏(透明的状态下，内容填充全屏)
     */
    @TargetApi(21)
    public void setStatusBarFullTransparent() {
        // On API 21 and above, it clears the translucent flag, lays content under a transparent
        // status bar and lets the window draw the bar background. On 19 and 20, only the
        // translucent flag is available.
        if (Build.VERSION.SDK_INT >= 21) {//21表示5.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {//19表示4.4
            //状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置根布局参数
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        // The content frame's first child is looked up once and cached for later calls.
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }


    //倒计时连点图片
    public void doGetEvenPointData(){
        // Downloads the combo countdown GIF asynchronously. A 200 response is forwarded as message
        // 2010 so showImg builds the drawable on the main thread; failures and other status codes
        // leave the countdown ring empty.
        OkHttpClient client = new OkHttpClient();
        String url=Constants.GIFT_COUNT_DOWN_IMG;
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call=client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    final  byte[] ImgData=response.body().bytes();
                    Message msg=new Message();
                    msg.what=2010;
                    msg.obj=ImgData;
                    handler.sendMessage(msg);
                }
                // Closing the response in both branches releases the connection whatever the
                // status code.
                response.close();
            }
        });
    }

    /**
     * Downloads the winning-effect image asynchronously. The bytes are stored straight into
     * ImgData_winning on the OkHttp callback thread, and failures leave the field null.
     */
    public void doGetWinGifData(){
        OkHttpClient client = new OkHttpClient();
        String url=Constants.GIFT_WINNING_URL;
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call=client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    final  byte[] ImgData=response.body().bytes();
                    ImgData_winning=ImgData;
                }
                response.close();
            }
        });
    }


    /**
     * 设置加载gif动画的图片
     * @param ImgData 图片流
     */
    public void showImg(byte[] ImgData){
        //设置加载gif动画的图片
        try {
            // If the bytes do not decode, gifDrawable keeps its previous value, which may be null
            // and so clear the image.
            gifDrawable = new GifDrawable(ImgData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ivEvenpointGiftTime.setImageDrawable(gifDrawable);
        //设置礼物图标加载缩放动画
        Animation animation= AnimationUtils.loadAnimation(context, R.anim.anim_small_big);
        ivEvenpointGift.bringToFront();
        ivEvenpointGift.startAnimation(animation);
    }

    // 接收服务器事件
    public void chatUdpListener() {
        // Registers the chat listener and the send listener. Both are set through static setters,
        // so the last room screen to call this receives them. Incoming chat is filtered by LiveId;
        // msgtype 1 becomes a chat row and msgtype 5 a bullet comment.
        ChatServiceUDP.setReceiveMsgListener(new ChatServiceUDP.ReceiveMsgListener() {
            @Override
            public void onMsgReceived(ResponseMsg rm, int totalbytes) {
                String action = rm.getDotype();
                // The payload's data string is parsed per message; the fields read below depend on
                // dotype.
                JSONObject data = JSON.parseObject(rm.getData());
                switch (action) {
                    //--------------------------------------------
                    case "c_p_live_msg":
                        int uid = data.getIntValue("uid");// 用户ID
                        String nickname = data.getString("nickname");// 用户昵称
                        String uface = data.getString("uface");// 用户头像
                        int vipLevel = data.getIntValue("vip_level");//用户充值等级
                        int beautyNumlevel = data.getIntValue("gnumber_level");//用户美靓号靓等级
                        int charm_level = data.getIntValue("charm_level");//魅力等级
                        int riches_level = data.getIntValue("riches_level");//财富等级
                        int liveid = data.getInteger("liveid");//房间号
                        int msgtype = data.getIntValue("msgtype");//消息类型
                        String body = data.getString("body");// 内容
                        if (liveid==LiveId){
                            if (msgtype==1){
                                Map content = new HashMap<>();
                                content.put("type", 1);
                                content.put("nickname", nickname);
                                content.put("body", "："+body);
                                content.put("uid", uid);
                                content.put("liveid", liveid);
                                content.put("viplevel", vipLevel);
                                content.put("richeslevel", riches_level);
                                content.put("charmlevel", charm_level);
                                content.put("beautyNumlevel", beautyNumlevel);
                                Msglist.put(content, false);//type=1，普通聊天
                            }
                            if (msgtype==5){
                                //弹幕
                                showDanmu(uid,uface,body);
                            }
                        }
                        break;
                    // Server replies to a sent chat message: only failures are shown, as a toast
                    // with the server's text.
                    case "c_live_server_msg_r":
                        Boolean success = data.getBooleanValue("success");
                        if (!success) {
                            String text = data.getString("msg");
                            DialogUtil.showToastTop(context,text);
                        }
                        break;
                }
            }
        });
        //发送消息监听
        EditInfoDialog.setEditInfoListener(new EditInfoDialog.EditInfoListener() {
            @Override
            public void sendMsg(String text) {
                Map content = new HashMap<>();
                content.put("type", 1);
                content.put("nickname", UserInfo.nickname);
                content.put("body", "："+text);
                content.put("uid", UserInfo.uid);
                content.put("liveid", LiveId);
                content.put("viplevel", UserInfo.vip_level);
                content.put("richeslevel", richesLevel);
                content.put("charmlevel", charmLevel);
                Msglist.put(content,true);
            }
            @Override
            public void sendDanmu(String msg) {
                showDanmu(UserInfo.uid,UserInfo.uface,msg);
            }
        });
    }


    @Override
    protected void onAnchorInfoClick() {
        // The shared "dialog" guard blocks double taps for all dialogs on this screen; the dialog
        // shows the anchor with the user's permissions.
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }
        if (UserInfo.superman ==1 ){
            permissions=3 ;
        }
        LiveUserInfoDialog dialog = new LiveUserInfoDialog(this, liveroomAnchorBean.getUid(),permissions,LiveId,liveroomAnchorBean.getUid(), R.style.gift_dialog_style);
        dialog.show();
    }

    @Override
    protected void onFollowBtnClick() {
        if (isattention) {
            tvFollow.setVisibility(View.GONE);

        } else {
            tvFollow.setVisibility(View.VISIBLE);
            ResultMsg rm = RequestConnectionUtil.attentionUser(liveroomAnchorBean.getUid(), true);
            if (rm.success) {
                isattention = true;
                Animation mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        tvFollow.startAnimation(mHiddenAction);
                        tvFollow.setText("已关注");
                        DialogUtil.showToastTop(context, "关注主播成功");

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvFollow.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                tvFollow.startAnimation(mHiddenAction);

                //关注了直播间的消息
                Map content = new HashMap<>();
                content.put("type", 1);
                content.put("nickname", UserInfo.nickname);
                content.put("uid", UserInfo.uid);
                content.put("liveid", LiveId);
                content.put("viplevel", UserInfo.vip_level);
                content.put("richeslevel", richesLevel);
                content.put("body", "  关注了直播间");
                Msglist.put(content, true);


                String sendMessage = UserInfo.nickname + " 关注了直播间";
                // DTH.getStr normalises the text; only a non-empty result is broadcast.
                sendMessage = DTH.getStr(sendMessage);
                if (!sendMessage.equals("")) {
                    RequestConnectionUtil.sendStudioMessage(LiveId, 1, sendMessage);
                }
            } else {
                DialogUtil.showToastTop(context, rm.msg);
            }
        }
    }

    @Override
    public void onAudienceListClick() {
        // The audience list is also blocked while showfamilyList is true.
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog") || showfamilyList) {
            return;
        }
        if (UserInfo.superman ==1 ){
            permissions=3 ;
        }
        LiveroomUserlistDialog dialog = new LiveroomUserlistDialog(this, permissions,LiveId, R.style.gift_dialog_style);
        dialog.show();
    }

    @Override
    protected void onEditInfoClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }

        // Checked after the double-tap guard, so a muted user gets the toast instead of the
        // editor.
        if (isForbidmsg){
            DialogUtil.showToastTop(this, "你已被管理员禁言，解禁后可继续发言");
            return;
        }
        EditInfoDialog dialog = new EditInfoDialog(this, R.style.gift_quentity_style,LiveId);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onGiftBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }
        if (UserInfo.isyouth.equals("0")){
            List giftBeanLists = Gifts.GetgiftGroupLists();
            if (giftBeanLists == null || giftBeanLists.size() <= 0) {
                DialogUtil.showToastTop(this, "获取礼物列表失败");
                return;
            }
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            final LiveroomGiftDialog giftDialog = new LiveroomGiftDialog(context, activity,
                    giftBeanLists, liveroomAnchorBean.getUid(), LiveId);
            Bundle args = new Bundle();
            // The list is passed as text with a leading space; the dialog also receives the list
            // itself through its constructor.
            args.putString("giftBeanLists", " " + giftBeanLists);
            args.putInt("uid", liveroomAnchorBean.getUid());
            args.putInt("liveid", LiveId);
            giftDialog.setArguments(args);
            giftDialog.show(getSupportFragmentManager(), "liveroomGiftDialog");
        }else if (UserInfo.isyouth.equals("1")){
            NoDoubleClickUtils.removeCmdId("dialog");
            DialogUtil.showToastTop(this, "青少年模式开启中,本功能暂不可用");
        }

    }

    @Override
    protected void onMicBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
            return;
        }
        try {
            if (dialogState == 1){
                LiveroomMicStartDialog dialog= new LiveroomMicStartDialog(this, R.style.gift_dialog_style);
                dialog.show();
                dialog.SetListener(new LiveroomMicStartDialog.MicStartListener() {
                    @Override
                    public void StartMic() {
                        LiveroomMicWaitingDialog dialog1 =new LiveroomMicWaitingDialog(context, Anchorid, R.style.gift_dialog_style);
                        dialog1.show();
                        dialogState = 2;
                    }
                });
            }
            if (dialogState == 2){
                LiveroomMicWaitingDialog dialog1 =new LiveroomMicWaitingDialog(context, Anchorid, R.style.gift_dialog_style);
                dialog1.show();
            }
            if (dialogState == 3){
                liveroomMicEndDialog =new LiveroomMicEndDialog(context, UserInfo.uid,UserInfo.uface,UserInfo.vip_level, R.style.gift_dialog_style);
                liveroomMicEndDialog.show();
                liveroomMicEndDialog.SetListener(new LiveroomMicEndDialog.Listener() {
                    @Override
                    public void EndMic() {
                        toEndMic();
                    }
                });
            }
        }catch (Exception e){
            MyMsgShow.showMsg(e.getMessage());
        }
    }

    @Override
    protected void onRankBtnClick() {
        // Only records the tap with the double-tap guard; no dialog opens.
        NoDoubleClickUtils.isDoubleClickByCmdId( "dialog");
    }

    @Override
    protected void onMsgBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }
        new LiveroomPrivateMessageDialog(this, R.style.gift_dialog_style).show();
    }

    @Override
    protected void onShareBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")|| showfamilyList) {
            return;
        }
        new LiveroomShareDialog(this,this, LiveId,
                liveroomAnchorBean.getUid(), liveroomAnchorBean.getNickname(), R.style.gift_dialog_style).show();
    }

    @Override
    protected void onExitBtnClick() {
        ResultMsg rm = RequestConnectionUtil.getLiveList(2, 0);
        if (!rm.success) {
            onBackPressed();
            return;
        }
        List contMap = DTH.getList(rm.getContent());
        if (contMap == null) {
            onBackPressed();
            return;
        } else {
            List contentList = new ArrayList();
            for (int i = 0; i < contMap.size(); i++) {
                Map content = DTH.getMap(contMap.get(i));
                if (DTH.getInt(content.get("liveid")) == LiveId){
                    //排除本次直播
                }else {
                    contentList.add(contMap.get(i));
                }
            }
            if (contentList.size()==0){
                onBackPressed();
                return;
            }else {
                List contentLimitList;
                // For example, six other rooms give subList(0, 4), the first four; three rooms are
                // passed as they are.
                if (contentList.size() >= 4) {
                    contentLimitList = contentList.subList(0, 4);
                } else {
                    contentLimitList = contentList;
                }

                //弹出切换直播间窗口
                MyEndLiveAudienceDialog dialog = new MyEndLiveAudienceDialog(this, contentLimitList,1, R.style.gift_dialog_style);
                dialog.show();
                dialog.setCancelClickListener(new MyEndLiveAudienceDialog.LeaveStudioListener() {
                    @Override
                    public void onClick() {
                        toCLoseRoom();
                    }
                    @Override
                    public void changeLive(int uid) {
                        switchStudios(uid);
                    }
                });
            }
        }
    }

    @Override
    protected void onRankClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        };
        // Opens the charm ranking; its callback opens the gift panel the same way onGiftBtnClick
        // does, but without the youth-mode check.
        LiveroomCharmListDialog dialog=new LiveroomCharmListDialog(context,activity,LiveId,liveroomAnchorBean.getUid(),anchorLevel, R.style.gift_dialog_style, new LiveroomCharmListDialog.LiveroomCharmListDialogListener() {
            @Override
            public void onClick(View v) {
                List giftBeanLists = Gifts.GetgiftGroupLists();
                if (giftBeanLists == null || giftBeanLists.size() <= 0) {
                    DialogUtil.showToastTop(context, "获取礼物列表失败");
                    return;
                }
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                final LiveroomGiftDialog giftDialog = new LiveroomGiftDialog(context, activity,
                        giftBeanLists, liveroomAnchorBean.getUid(), LiveId);
                Bundle args = new Bundle();
                args.putString("giftBeanLists", " " + giftBeanLists);
                args.putInt("uid", liveroomAnchorBean.getUid());
                args.putInt("liveid", LiveId);
                giftDialog.setArguments(args);
                giftDialog.show(getSupportFragmentManager(), "liveroomGiftDialog");
            }
        });
        dialog.show();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the width. Zero dim and
        // a transparent background keep the video visible behind it.
        dialog.getWindow().setLayout(-1,-2);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onEarningsClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }
        LiveroomContributionListDialog dialog=new LiveroomContributionListDialog(context,liveroomAnchorBean.getUid(), R.style.gift_dialog_style);
        dialog.show();
        // Same full-width, undimmed, transparent window setup as the charm ranking.
        dialog.getWindow().setLayout(-1,-2);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onReportClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }
        new LiveroomReportDialog( context,LiveId,R.style.gift_dialog_style).show();
    }

    //更新观众榜单
    public void changeTopUsers(Map map) {
        Message msg = handler.obtainMessage();
        msg.what = 2002;
        msg.obj = map;
        handler.sendMessage(msg);
    }
    //增加中奖消息
    public void addWinList(ResultMsg joinRM) {
        // Queues the winning payload unchanged for the full-screen announcement; giftRunnable
        // draws it with changeAll when its "state" is 0.
        if (joinRM.isSuccess()) {
            Map content = DTH.getMap(joinRM.getContent());
            gifthandlerList.add(content);
        }
    }

    //增加中奖消息提醒
    public void addWinNotifyList(ResultMsg joinRM) {
        // Same as addWinList but tags the entry with state 1, which giftRunnable draws with
        // changeAll2 from the "uid", "uface" and "v" fields.
        if (joinRM.isSuccess()) {
            Map content = DTH.getMap(joinRM.getContent());
            content.put("state",1);
            gifthandlerList.add(content);
        }
    }

    //用户加入房间
    public void userJoin(Map joinMap) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int uid = DTH.getInt(joinMap.get("uid"));
                    final String uface = DTH.getStr(joinMap.get("uface"));
                    final String nickname = DTH.getStr(joinMap.get("nickname"));
                    final int vip_level = DTH.getInt(joinMap.get("vip_level"));
                    final int riches_level = DTH.getInt(joinMap.get("riches_level"));
                    String gnumber = DTH.getStr(joinMap.get("gnumber"));//靓美号
                    int gnumber_level = DTH.getInt(joinMap.get("gnumber_level"));//靓美号等级
                    if(vip_level==0){
                        rlAudienceIncoming.setVisibility(View.GONE);
                        Map content = new HashMap<>();
                        content.put("type", 4);
                        content.put("nickname", nickname);
                        content.put("viplevel", vip_level);
                        content.put("richeslevel", riches_level);
                        content.put("beautyNumlevel", gnumber_level);
                        content.put("body", "  进入了直播间");
                        Msglist.put(content, true);
                        return;
                    }
                    if (vip_level!=0){
                        //加载会员等级背景框
                        if (vip_level== Constants.VIP_BRONZE){
                            rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip1_bg_left_fillet));
                            ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo1));
                        }
                        if (vip_level == Constants.VIP_SILVER){
                            rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip2_bg_left_fillet));
                            ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo2));
                        }
                        if (vip_level == Constants.VIP_GOLD){
                            rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip3_bg_left_fillet));
                            ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo3));
                        }
                        if (vip_level == Constants.VIP_PLATINUM){
                            rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip4_bg_left_fillet));
                            ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo4));
                        }
                        if (vip_level == Constants.VIP_DIAMONDS){
                            rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip5_bg_left_fillet));
                            ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo5));
                        }
                        inComingView();
                        ivInComingViplevel.setVisibility(View.VISIBLE);
                    }
                    tvInComingNickname.setText(nickname);
                    ImageCacheHelper.showImageByThread(ivIncomingUface, ImageCacheHelper.getUserFaceKey(uid), uface, 2, Constants.DefaultUserFace);
                    final Boolean abc=false;
                    // The countdown drives tvInComingTime; when it finishes, the banner is hidden
                    // because abc stays false.
                    CountDownTextViewHelper helper = new CountDownTextViewHelper(tvInComingTime, "0", 4, 1);
                    helper.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
                        @Override
                        public void finish() {
                            if(abc==false){
                                rlAudienceIncoming.setVisibility(View.GONE);
                            }
                        }
                    });
                    helper.start();
                    Map content = new HashMap<>();
                    content.put("type", 4);
                    content.put("nickname", nickname);
                    content.put("viplevel", vip_level);
                    content.put("richeslevel", riches_level);
                    content.put("beautyNumlevel", gnumber_level);
                    content.put("body", "  进入了直播间");
                    Msglist.put(content, true);
                }
            });
        }catch (Exception e){
            MyMsgShow.showMsg("LiveTencentActivity.initCome."+e.getMessage());
        }
    }


    public void inComingView() {
        rlAudienceIncoming.setVisibility(View.VISIBLE);
        rlAudienceIncoming.setAnimation(AnimationUtil.VIP());
    }

    //用户退出房间
    public void userquit(Map obj) {
        // Like changeTopUsers, this goes through the main handler; case 2003 also formats the
        // count with moneyToString before showing it.
        Message msg = handler.obtainMessage();
        msg.what = 2003;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Plays a received gift on the main thread. It updates the anchor's earnings and, when the
     * sender is the current user and a winning block with "mlist" is present, builds a win summary
     * and may play the winning sound. It then queues a side animation and, for animation type 2, a
     * full-screen SVGA. An unknown giftid returns before anything changes.
     */
    public void startSvga(Map sendgiftMap){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int giftid = DTH.getInt(sendgiftMap.get("giftid"));
                    final int giftcount=DTH.getInt(sendgiftMap.get("giftcount"));
                    final String anchor_earnings = DTH.getStr(sendgiftMap.get("anchor_earnings"));
                    Map send_user = DTH.getMap(sendgiftMap.get("send_user"));
                    final int suid = DTH.getInt(send_user.get("uid"));
                    final String snickname = DTH.getStr(send_user.get("nickname"));   //送礼人的昵称
                    final String suface = DTH.getStr(send_user.get("uface"), Constants.DEFAULT_UFACE);//送礼人的头像
                    final GiftGroupBean.GiftsBean giftsBean = Gifts.getGiftItem(giftid);
                    if (giftsBean == null) {
                        return;
                    }
                    tvContributionCount.setText(StringUtil.moneyToString(anchor_earnings));

                    int multiple=0;
                    int wlevel=0;
                    final Map winning = DTH.getMap(sendgiftMap.get("winning"));
                    if (winning != null) {
                        multiple = DTH.getInt(winning.get("multiple"));
                        wlevel = DTH.getInt(winning.get("wlevel"));
                        List mlist = DTH.getList(winning.get("mlist"));
                        if (mlist==null || suid!=UserInfo.uid){
                            //不是自己的礼物，不需要播放中奖声音
                        }else {
                            // Each "mlist" entry is "multiplier,times". For example, sname Rose,
                            // giftcount 5, multiple 530 and ["10,3","500,1"] give "
                            // 发送Rose5次，共中奖530倍，其中10倍3次、500倍1次。", where the final 、 is swapped for
                            // 。.
                            String mwinmsg = " 发送";
                            boolean isplayring = false;
                            mwinmsg = mwinmsg + giftsBean.getSname() + giftcount + "次，共中奖" + multiple + "倍，其中";
                            for (int j = 0; j < mlist.size(); j++) {
                                String[] mlt = DTH.getStr(mlist.get(j)).split(",");
                                if (mlt.length == 2) {
                                    mwinmsg = mwinmsg + mlt[0] + "倍" + mlt[1] + "次、";
                                    // Any single multiplier of 500 or more triggers the winning
                                    // sound and vibration once, however many such entries there
                                    // are.
                                    if (DTH.getInt(mlt[0]) >= 500) {
                                        isplayring = true;
                                    }
                                }
                            }
                            //播放中奖音效
                            if (isplayring) {
                                toPlayWinningVoice();
                            }
                            mwinmsg = mwinmsg.substring(0, mwinmsg.length() - 1) + "。";

                            //中奖消息的处理
                            Map content = new HashMap<>();
                            content.put("type", 5);
                            content.put("nickname", "中奖消息");
                            content.put("body", " " + mwinmsg);
                            giftWinlist.put(content, true);
                        }
                    }

                    LiveReceiveGiftBean bean = new LiveReceiveGiftBean();
                    bean.setUid(suid);
                    bean.setNickname(snickname);
                    bean.setUface(suface);
                    bean.setGiftId(giftid);
                    bean.setGiftCount(giftcount);
                    bean.setMultiple(multiple);
                    bean.setWlevel(wlevel);

                    // The winning image is captured only when the presenter is created; later
                    // downloads do not reach an existing presenter.
                    if (mLiveGiftAnimPresenter==null){
                        mLiveGiftAnimPresenter = new LiveGiftAnimPresenter(activity,context, findViewById(R.id.layout_component),ImgData_winning);   //这里放图片资源流
                    }
                    mLiveGiftAnimPresenter.showGiftAnim(bean);

                    //全屏动画效果
                    if (giftsBean.getAnimation_type()==2){
                        String url =giftsBean.getAnimation_url();
                        if (url == null || url.equals("")) {
                            return;
                        }
                        SvgaUtil su = new SvgaUtil(context,giftsvgaview);
                        su.initAnimator();
                        su.parseSvgaByUrl(url);
                    }
                }catch (Exception e){
                    MyMsgShow.showMsg(e, "LiveTencentActivitystartSvga");
                }
            }
        });
    }

    /**
     * 播放中奖声音
     */
    private void toPlayWinningVoice(){
        // Preferences default to on when never set. They are read once per activity and then
        // cached in isSound and isVibrator.
        if (isSound==-1){
            if (DTH.getBool(SpUtil.get(context, "isSound", true), true)) {
                isSound = 1;
            }else {
                isSound = 0;
            }
        }
        if (isSound == 1){
            // mediaPlayer is null before message 2000 runs or after initMediaPlayer fails, and a
            // sound already playing is not restarted.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
        if (isVibrator==-1){
            if (DTH.getBool(SpUtil.get(context, "isVibrator", true), true)) {
                isVibrator = 1;
            }else {
                isVibrator = 0;
            }
        }
        if (isVibrator == 1){
            starVibrate();
        }
    }

    //连点送礼
    public void LiandianGiftSended(final Map content) {
        giftTime = Constants.GIFT_COUNT_DOWN_TIME;
        layEvenPoint.setVisibility(View.VISIBLE);
        if(gifDrawable!=null){
            gifDrawable.reset();
        }
        evenPointhandler.removeCallbacks(evenPointRunnable);
        evenPointhandler.postDelayed(evenPointRunnable,1000);
        startSvga(content);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String balance = DTH.getStr(content.get("balance"));
                tvEvenpointBalance.setText(balance);
            }
        });

    }

    //连点送礼处理
    public void evenPoint(final Map content){
        evenPointhandler.removeCallbacks(evenPointRunnable);
        final int giftid = DTH.getInt(content.get("giftid"));
        final int giftcount = DTH.getInt(content.get("giftcount"));
        String img = Gifts.getGiftItem(giftid).getImg();
        giftTime = Constants.GIFT_COUNT_DOWN_TIME;
        layEvenPoint.setVisibility(View.VISIBLE);
        if(gifDrawable!=null){
            gifDrawable.reset();
        }
        evenPointhandler.postDelayed(evenPointRunnable,1000);
        //设置加载图标
        ImageCacheHelper.showImageByThread(ivEvenpointGift, "gift_" + giftid, img, 9, null);
        //刷新连击数
        tvEvenpointCount.setText(""+giftcount);
        tvEvenpointBalance.setText(DTH.getStr(content.get("balance")));

        layEvenPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the previous press animation lets rapid taps restart it from the
                // beginning.
                if(animation!=null){
                    animation.cancel();
                    animation=null;
                }
                animation= AnimationUtils.loadAnimation(context, R.anim.anim_keep_send_gifts);
                layEvenPoint.startAnimation(animation);
                try {
                    GiftSendHelper.SendGift(LiveId,Anchorid,giftid,giftcount);
                    GiftSendHelper.setDataListener(new GiftSendHelper.DataListener() {
                        @Override
                        public void onMsgReceived(ResultMsg joinRM) {
                            if (joinRM.success){
                                Map content = DTH.getMap(joinRM.getContent());
                                LiandianGiftSended(content);
                            }else {
                                Message msg=new Message();
                                if (DTH.getInt(joinRM.getCode())==9){
                                    msg.obj=joinRM.msg;//这里展示充值弹窗
                                    msg.what=3;
                                    mHandler2.sendMessage(msg);
                                }else {
                                    msg.obj=joinRM.msg;
                                    msg.what=4;
                                    mHandler2.sendMessage(msg);
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    MyLog.e("Liveroom_sendGift", "run:" + e.getMessage());
                }
            }
        });

    }

    //收到直播间管理员消息
    public void receiveLiveAdmin(int liveid, int uid, boolean isin,String nickname) {
        // Each admin change in this room posts a notice. For the current user, the level drops to
        // 0 and becomes 2 only when isin is true, so a revoked admin falls back to 0; superman
        // users are raised to 3 again in the handlers that check UserInfo.superman.
        if(liveid==LiveId){
            Map content = new HashMap<>();
            content.put("type", 2);
            content.put("nickname", "温馨提示");
            content.put("body", "：" + nickname);
            Msglist.put(content, true);

            if(uid== UserInfo.uid){
                permissions=0;
                if (isin){
                    permissions=2;
                    DialogUtil.showToastTop(context,"恭喜你成为房间管理员");
                }
            }
        }
    }

    //直播间禁言
    public void receiveLiveForbidmsg(int liveid, int uid, int duration,String nickname) {
        // Each mute change in this room posts a notice. For the current user, duration 0 lifts the
        // mute and 100 sets it; any other duration changes only the notice, not isForbidmsg.
        if(liveid==LiveId){
            Map content = new HashMap<>();
            content.put("type", 2);
            content.put("nickname", "温馨提示");
            content.put("body", "：" + nickname);
            Msglist.put(content, true);

            if(uid== UserInfo.uid){
                if(duration==0){
                    isForbidmsg=false;
                    DialogUtil.showToastTop(context,"你已被解除禁言");
                }
                if(duration==100){
                    isForbidmsg=true;
                    DialogUtil.showToastTop(context,"你已被管理员禁言，解禁后可继续发言");
                }
            }
        }

    }

    /**
     * 开播
     * @param obj
     */
    public void openRoom(final Map obj) {
        // Reacts to the current anchor starting a stream. Only a message for Anchorid with a
        // non-empty "pull" updates LiveId and pull, empties the chat and drops the gift presenter;
        // the player itself is not touched here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int anchor_uid = DTH.getInt(obj.get("anchor_uid"));
                int LiveID = DTH.getInt(obj.get("liveid"));
                String pull = DTH.getStr(obj.get("pull"));
                if (anchor_uid!= Anchorid){
                    return;
                }
                if (pull != null) {
                    if (!pull.equals("")) {
                        LiveId = LiveID;
                        LiveTencentActivity.this.pull = pull;
                        Msglist.removeAll();
                        mLiveGiftAnimPresenter = null;
                    }
                }
            }
        });
    }

    /**
     * 主播下播的广播消息接收
     */
    public void eventBack(){//退出直播间

        // Handles the anchor ending the stream, also reached from onRemoteUserLeft. It fetches a
        // room list on the main thread and offers up to four rooms to switch to; a failed request
        // or an empty list falls back to endDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResultMsg rm = RequestConnectionUtil.getLiveList(2, 0);
                    if (!rm.success) {
                        endDialog();
                        return;
                    }
                    List contMap = DTH.getList(rm.getContent());
                    if (contMap == null) {
                        endDialog();
                        return;
                    } else {
                        if (contMap.size() == 0) {
                            endDialog();
                            return;
                        }
                        List contentList = new ArrayList();
                        // One to three rooms are copied whole, and four or more keep the first
                        // four. Unlike onExitBtnClick, the current room is not filtered out.
                        if (4 > contMap.size() && contMap.size() > 0) {
                            contentList.addAll(contMap);
                        }else if (contMap.size() >= 4) {
                            contentList.add(contMap.get(0));
                            contentList.add(contMap.get(1));
                            contentList.add(contMap.get(2));
                            contentList.add(contMap.get(3));
                        }
                        //弹出切换直播间窗口
                        MyEndLiveAudienceDialog dialog = new MyEndLiveAudienceDialog(context, contentList,0, R.style.gift_dialog_style);
                        dialog.show();
                        dialog.setCancelClickListener(new MyEndLiveAudienceDialog.LeaveStudioListener() {
                            @Override
                            public void onClick() {
                                toCLoseRoom();
                            }

                            @Override
                            public void changeLive(int uid) {
                                switchStudios(uid);
                            }
                        });
                    }
                }catch (Exception e){
                    MyMsgShow.showMsg(e, "LiveTencentActivity.eventBack");
                }
            }
        });
    }

    /**
     * Asks whether to leave after the stream ended. The cancel callback leaves through
     * onBackPressed unless showfamilyList is set; the confirm callback only dismisses, so the user
     * stays.
     */
    public void endDialog(){
        DialogUtil.showMsgConfirmCancelDialog(this,"主播已下播是否退出直播间","确定","取消");
        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
            @Override
            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                if(!showfamilyList){
                    onBackPressed();
                }
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 收到pk状态广播
     * @param pkstatusMap 接收返回的pk数据
     */
    public void liveAudienceChangePkView(Map pkstatusMap){
        // Applies one PK status update on the main thread. The first update shows the PK layout
        // and timer, and the first time a PK stream is available it pauses the main player and
        // plays "mult_push" in txVideoPkView. It then loads the supporter seats once, redraws the
        // income bar and the opponent card, and sets the phase label and result icons. The current
        // anchor is always drawn on the left in red, whether they started the PK or were invited.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pkStatusApplyUid= DTH.getInt(pkstatusMap.get("apply_uid"));
                String mApplyUface = DTH.getStr(pkstatusMap.get("apply_uface"));
                String mApplyNickname = DTH.getStr(pkstatusMap.get("apply_nickname"));
                pkStatusAcceptUid= DTH.getInt(pkstatusMap.get("accept_uid"));
                String mAcceptUface = DTH.getStr(pkstatusMap.get("accept_uface"));
                String mAcceptNickname = DTH.getStr(pkstatusMap.get("accept_nickname"));
                int status= DTH.getInt(pkstatusMap.get("status"));
                int pktime= DTH.getInt(pkstatusMap.get("pktime"));
                int pkpunishtime= DTH.getInt(pkstatusMap.get("pk_punish_time"));
                long applyIncome= DTH.getLong(pkstatusMap.get("apply_income"));
                long acceptIncome= DTH.getLong(pkstatusMap.get("accept_income"));
                String multPush = DTH.getStr(pkstatusMap.get("mult_push"));//贴片连麦视频播放流地址
                int win= DTH.getInt(pkstatusMap.get("win"));
                // INVISIBLE has the value 4; the visibility test makes the timer start only on the
                // first update of a PK.
                if (4==pkLayout.getVisibility()){
                    pkLayout.setVisibility(View.VISIBLE);
                    pkTimehandler.postDelayed(pkTimerunnable,1000);
                }
                if (mLivePKPlayer==null){
                    mLivePKPlayer = new V2TXLivePlayerImpl(context);
                    mView.setVisibility(View.INVISIBLE);
                    mLivePlayer.pauseAudio();
                    mLivePlayer.pauseVideo();
                    txVideoPkView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) ivPktop.getLayoutParams();
                    // The banner keeps a 110:640 ratio to the screen height; for example, a 1920
                    // px tall screen gives 1920*110/640 = 330 px.
                    params.height=height*110/640;
                    params.width=LinearLayout.LayoutParams.MATCH_PARENT;
                    ivPktop.setLayoutParams(params);
                    mLivePKPlayer.setObserver(new V2TXLivePlayerObserver() {
                        @Override
                        public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                            MyLog.e("LiveTencentActivity", "[Player] onError: player-" + player + " code-" + code + " msg-" + msg + " info-" + extraInfo);
                        }
                    });
                    mLivePKPlayer.setRenderView(txVideoPkView);
                    mLivePKPlayer.startPlay(multPush);
                }
                if (!isChangePkTop){
                    // A blocking request made on the main thread, once per PK; it uses the invitee
                    // uid whichever side the anchor is on.
                    ResultMsg rm= RequestConnectionUtil.pktopuser(pkStatusAcceptUid);
                    if (rm.success){
                        changePkTop(rm);
                        isChangePkTop=true;
                    }
                }
                // The left share is the current anchor's income percentage, clamped to 10..90, and
                // is 50 when both incomes are 0. For example, 300 vs 100 gives 300*100/400 = 75,
                // so on a 1080 px wide screen RL = 810 and BL = 270. 980 vs 20 gives 98, which is
                // clamped to 90.
                long zongShouyi= applyIncome+acceptIncome;
                int LView=10;
                if (liveroomAnchorBean.getUid()==pkStatusApplyUid){//主播的发起人
                    //左红右蓝
                    if (zongShouyi!=0) {
                        long caUn= applyIncome;
                        long progress=caUn*100/zongShouyi;
                        if (progress>90){
                            LView=90;
                        }else if (progress<10){
                            LView=10;
                        }else{
                            LView=Integer.parseInt(String.valueOf(progress));
                        }
                    }else {
                        LView=50;
                    }
                    int RL=width*LView/100;
                    int BL=width-RL;
                    pknvLive.setPKCount(RL,BL,applyIncome,acceptIncome);

                    //赋值头像与昵称
                    fvvPkotherFace.setUserFace(pkStatusAcceptUid, mAcceptUface, 50f);
                    fvvPkotherFace.setHeadFrame(0);
                    tvPkotherName.setText(mAcceptNickname);

                    // Tapping the opponent card switches to the opponent's room; the listener is
                    // replaced on every update.
                    pkotherlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchStudios(pkStatusAcceptUid);
                        }
                    });

                    // Status 0 is the battle phase and 1 the punishment phase. Each update resets
                    // pkStatusTime so the local countdown catches up with the server.
                    if (status==0){//pk中
                        pkStatusString="PK进行中";
                        pkStatusTime=pktime;
                        tvpkTime.setText(pkStatusString+TimeUtil.getMinuteSecondTime(pktime));
                    }
                    if (status==1){//惩罚中
                        pkStatusString="惩罚进行中";
                        pkStatusTime=pkpunishtime;
                        tvpkTime.setText(pkStatusString+TimeUtil.getMinuteSecondTime(pkpunishtime));
                        ivPkleftResult.setVisibility(View.VISIBLE);//结果图显示
                        ivPkrightResult.setVisibility(View.VISIBLE);
                        // "win" is 1 for the invitee, 2 for the initiator and 3 for a draw. Here
                        // the anchor is the initiator on the left, so a 1 marks the right side as
                        // the winner.
                        if (win==1){//受邀方胜利
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }if (win==2){//发起方胜利
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }if (win==3){//平局
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.draw));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.draw));
                        }
                    }

                }else if (liveroomAnchorBean.getUid()==pkStatusAcceptUid){//主播的受邀人
                    //左蓝右红
                    if (zongShouyi!=0) {
                        Long cuaUn= acceptIncome;
                        long progress=cuaUn*100/zongShouyi;
                        if (progress>90){
                            LView=90;
                        }else if (progress<10){
                            LView=10;
                        }else{
                            LView=Integer.parseInt(String.valueOf(progress));
                        }
                    }else {
                        LView=50;
                    }
                    int RL=width*LView/100;
                    int BL=width-RL;
                    pknvLive.setPKCount(RL,BL,acceptIncome,applyIncome);

                    //赋值头像与昵称
                    fvvPkotherFace.setUserFace(pkStatusApplyUid, mApplyUface, 50f);
                    fvvPkotherFace.setHeadFrame(0);
                    tvPkotherName.setText(mApplyNickname);

                    pkotherlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchStudios(pkStatusApplyUid);
                        }
                    });

                    if (status==0){//pk中
                        pkStatusString="PK进行中";
                        pkStatusTime=pktime;
                        tvpkTime.setText(pkStatusString+TimeUtil.getMinuteSecondTime(pktime));
                    }if (status==1){//惩罚中
                        pkStatusString="惩罚进行中";
                        pkStatusTime=pkpunishtime;
                        tvpkTime.setText(pkStatusString+TimeUtil.getMinuteSecondTime(pkpunishtime));
                        ivPkleftResult.setVisibility(View.VISIBLE);//结果图显示
                        ivPkrightResult.setVisibility(View.VISIBLE);
                        // With the anchor as invitee on the left, win 1 now marks the left side as
                        // the winner.
                        if (win==1){//受邀方胜利
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }if (win==2){//发起方胜利
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }if (win==3){//平局
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.draw));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.draw));
                        }
                    }
                }
            }
        });
    }

    /**
     * 切换pk顶部占位礼物图片
     * @param pktopuserRM 接收pk返回前四固定位数据
     */
    public void changePkTop(ResultMsg pktopuserRM){
        // Fills the four supporter seats on each side from "apply_uindex" and "accept_uindex". The
        // current anchor's supporters go into the red seats and the opponent's into the blue ones.
        // A list shorter than four leaves the remaining seats as they were, which after toStopPk
        // are the sofa placeholders.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map pktopuserRMContent= DTH.getMap(pktopuserRM.getContent());
                if (pktopuserRMContent==null) return;
                List aUindex = DTH.getList(pktopuserRMContent.get("apply_uindex"));     //发起者
                List auUindex = DTH.getList(pktopuserRMContent.get("accept_uindex"));   //受邀者
                // If the anchor is on neither side, neither branch runs and no seat changes.
                if (liveroomAnchorBean.getUid()==pkStatusApplyUid){
                    //发起者
                    if (aUindex!=null){
                        if (aUindex.size()>0){
                            Map a = DTH.getMap(aUindex.get(0));
                            String auface = DTH.getStr(a.get("uface"));
                            int auid = DTH.getInt(a.get("uid"));
                            // Each face is joined through StringUtil.jointOssImg and cached under
                            // the user's face key.
                            ImageCacheHelper.showImageByThread(ivPkred1, ImageCacheHelper.getUserFaceKey(auid), StringUtil.jointOssImg(auface), 2, Constants.DefaultUserFace);
                            if (aUindex.size()>1){
                                Map a1 = DTH.getMap(aUindex.get(1));
                                String a1uface = DTH.getStr(a1.get("uface"));
                                int a1uid = DTH.getInt(a1.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkred2, ImageCacheHelper.getUserFaceKey(a1uid), StringUtil.jointOssImg(a1uface), 2, Constants.DefaultUserFace);
                            }
                            if (aUindex.size()>2){
                                Map a2 = DTH.getMap(aUindex.get(2));
                                String a2uface = DTH.getStr(a2.get("uface"));
                                int a2uid = DTH.getInt(a2.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkred3, ImageCacheHelper.getUserFaceKey(a2uid), StringUtil.jointOssImg(a2uface), 2, Constants.DefaultUserFace);
                            }
                            if (aUindex.size()>3){
                                Map a3 = DTH.getMap(aUindex.get(3));
                                String a3uface = DTH.getStr(a3.get("uface"));
                                int a3uid = DTH.getInt(a3.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkred4, ImageCacheHelper.getUserFaceKey(a3uid), StringUtil.jointOssImg(a3uface), 2, Constants.DefaultUserFace);
                            }
                        }
                    }
                    //受邀者
                    if (auUindex!=null) {
                        if (auUindex.size() > 0) {
                            Map b = DTH.getMap(auUindex.get(0));
                            String buface = DTH.getStr(b.get("uface"));
                            int buid = DTH.getInt(b.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkblue1, ImageCacheHelper.getUserFaceKey(buid), StringUtil.jointOssImg(buface), 2, Constants.DefaultUserFace);
                            if (auUindex.size()>1){
                                Map b1 = DTH.getMap(auUindex.get(1));
                                String b1uface = DTH.getStr(b1.get("uface"));
                                int b1uid = DTH.getInt(b1.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkblue2, ImageCacheHelper.getUserFaceKey(b1uid), StringUtil.jointOssImg(b1uface), 2, Constants.DefaultUserFace);
                            }
                            if (auUindex.size()>2){
                                Map b2 = DTH.getMap(auUindex.get(2));
                                String b2uface = DTH.getStr(b2.get("uface"));
                                int b2uid = DTH.getInt(b2.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkblue3, ImageCacheHelper.getUserFaceKey(b2uid), StringUtil.jointOssImg(b2uface), 2, Constants.DefaultUserFace);
                            }
                            if (auUindex.size()>3){
                                Map b3 = DTH.getMap(auUindex.get(3));
                                String b3uface = DTH.getStr(b3.get("uface"));
                                int b3uid = DTH.getInt(b3.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkblue4, ImageCacheHelper.getUserFaceKey(b3uid), StringUtil.jointOssImg(b3uface), 2, Constants.DefaultUserFace);
                            }
                        }
                    }
                }else if (liveroomAnchorBean.getUid()==pkStatusAcceptUid){
                    //受邀者
                    if (auUindex!=null) {
                        if (auUindex.size() > 0) {
                            Map b = DTH.getMap(auUindex.get(0));
                            String buface = DTH.getStr(b.get("uface"));
                            int buid = DTH.getInt(b.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkred1, ImageCacheHelper.getUserFaceKey(buid), StringUtil.jointOssImg(buface), 2, Constants.DefaultUserFace);
                            if (auUindex.size()>1){
                                Map b1 = DTH.getMap(auUindex.get(1));
                                String b1uface = DTH.getStr(b1.get("uface"));
                                int b1uid = DTH.getInt(b1.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkred2, ImageCacheHelper.getUserFaceKey(b1uid), StringUtil.jointOssImg(b1uface), 2, Constants.DefaultUserFace);
                            }
                            if (auUindex.size()>2){
                                Map b2 = DTH.getMap(auUindex.get(2));
                                String b2uface = DTH.getStr(b2.get("uface"));
                                int b2uid = DTH.getInt(b2.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkred3, ImageCacheHelper.getUserFaceKey(b2uid), StringUtil.jointOssImg(b2uface), 2, Constants.DefaultUserFace);
                            }
                            if (auUindex.size()>3){
                                Map b3 = DTH.getMap(auUindex.get(3));
                                String b3uface = DTH.getStr(b3.get("uface"));
                                int b3uid = DTH.getInt(b3.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkred4, ImageCacheHelper.getUserFaceKey(b3uid), StringUtil.jointOssImg(b3uface), 2, Constants.DefaultUserFace);
                            }
                        }
                    }
                    //发起者
                    if (aUindex!=null){
                        if (aUindex.size()>0){
                            Map a = DTH.getMap(aUindex.get(0));
                            String auface = DTH.getStr(a.get("uface"));
                            int auid = DTH.getInt(a.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkblue1, ImageCacheHelper.getUserFaceKey(auid), StringUtil.jointOssImg(auface), 2, Constants.DefaultUserFace);
                            if (aUindex.size()>1){
                                Map a1 = DTH.getMap(aUindex.get(1));
                                String a1uface = DTH.getStr(a1.get("uface"));
                                int a1uid = DTH.getInt(a1.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkblue2, ImageCacheHelper.getUserFaceKey(a1uid), StringUtil.jointOssImg(a1uface), 2, Constants.DefaultUserFace);
                            }
                            if (aUindex.size()>2){
                                Map a2 = DTH.getMap(aUindex.get(2));
                                String a2uface = DTH.getStr(a2.get("uface"));
                                int a2uid = DTH.getInt(a2.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkblue3, ImageCacheHelper.getUserFaceKey(a2uid), StringUtil.jointOssImg(a2uface), 2, Constants.DefaultUserFace);
                            }
                            if (aUindex.size()>3){
                                Map a3 = DTH.getMap(aUindex.get(3));
                                String a3uface = DTH.getStr(a3.get("uface"));
                                int a3uid = DTH.getInt(a3.get("uid"));
                                ImageCacheHelper.showImageByThread(ivPkblue4, ImageCacheHelper.getUserFaceKey(a3uid), StringUtil.jointOssImg(a3uface), 2, Constants.DefaultUserFace);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 结束PK，恢复直播画面
     */
    public void toStopPk(){
        // Ends the PK view on the main thread. It stops the countdown, clears the PK uids and the
        // seat flag, restores the sofa placeholders and hides the result icons. The main player is
        // resumed only when a PK player existed, which is then stopped and dropped. Close and
        // switch call it even when no PK is running.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pkTimehandler.removeCallbacks(pkTimerunnable);
                isChangePkTop =false;
                pkStatusApplyUid =0;pkStatusAcceptUid=0;
                pkStatusString="PK进行中";
                ivPkleftResult.setVisibility(View.INVISIBLE);
                ivPkrightResult.setVisibility(View.INVISIBLE);
                ivPkred1.setImageDrawable(context.getDrawable(R.drawable.redsofa));
                ivPkred2.setImageDrawable(context.getDrawable(R.drawable.redsofa));
                ivPkred3.setImageDrawable(context.getDrawable(R.drawable.redsofa));
                ivPkred4.setImageDrawable(context.getDrawable(R.drawable.redsofa));
                ivPkblue1.setImageDrawable(context.getDrawable(R.drawable.bluesofa));
                ivPkblue2.setImageDrawable(context.getDrawable(R.drawable.bluesofa));
                ivPkblue3.setImageDrawable(context.getDrawable(R.drawable.bluesofa));
                ivPkblue4.setImageDrawable(context.getDrawable(R.drawable.bluesofa));

                mView.setVisibility(View.VISIBLE);
                if (mLivePKPlayer!=null) {
                    mLivePlayer.resumeAudio();
                    mLivePlayer.resumeVideo();
                }
                pkLayout.setVisibility(View.INVISIBLE);
                txVideoPkView.setVisibility(View.INVISIBLE);
                if (mLivePKPlayer!=null) {
                    mLivePKPlayer.stopPlay();
                    mLivePKPlayer=null;
                }
            }
        });
    }

    /**
     * pk收到广播关流
     */
    public void toStopPk2(ResultMsg rm){
        // Tears down only a PK involving this room's anchor, one second later through
        // pkEndRunnable; a PK between other anchors returns here.
        Map pkstatusMap=DTH.getMap(rm.getContent());
        if (pkstatusMap==null) return;
        int mAcceptUid = DTH.getInt(pkstatusMap.get("accept_uid"));
        int mApplyUid = DTH.getInt(pkstatusMap.get("apply_uid"));
        if (liveroomAnchorBean.getUid()!= mAcceptUid&&liveroomAnchorBean.getUid()!= mApplyUid){//不是当前主播的pk，不处理
            return;
        }
        pkEndHandler.postDelayed(pkEndRunnable,1000);
    }

    /**
     * Starts the user's own co-host session when the payload's applicant is the current user;
     * other applicants are ignored here.
     */
    public void startMic(final Map content) {
        //开始连麦
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mApplyUid = DTH.getInt(content.get("apply_uid"));
                int mAcceptUid = DTH.getInt(content.get("accept_uid"));
                roomToken = DTH.getStr(content.get("pili_roomtoken"));
                String V2mLivePush = DTH.getStr(content.get("push"));

                if (UserInfo.uid==mApplyUid){//连麦上
                    //初始化推流
                    initTencent(V2mLivePush);
                    initQNRTCEngine();
                    initLocalTrackInfoList();
                    mEngine.joinRoom(roomToken);
                    showMicView(UserInfo.uid, UserInfo.uface,UserInfo.vip_level,"");
                }
            }
        });
    }

    //显示连麦图标
    public void showMicView(int uid, String uface,int vipLevel, String pull){
        // Marks a user as on mic on the main thread and shows their face with the "lianmai.svga"
        // badge animation. For the current user, tapping the face offers to hang up. For anyone
        // else, that user's "pull" stream plays in txVideoPkView with the main player paused,
        // built only once per session.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isMic=true;
                dialogState=3;
                micapplyUid = uid;
                clayoutMic.setVisibility(View.VISIBLE);
                fvvMicFace.setUserFace(uid, uface, 80f);
                fvvMicFace.setHeadFrame(vipLevel);
                SVGAParser parser =new SVGAParser(LiveTencentActivity.this);
                parser.parse("lianmai.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable =new SVGADrawable(videoItem);
                        svgaMic.setImageDrawable(drawable);
                        svgaMic.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
                if (UserInfo.uid==uid){//是自己
                    fvvMicFace.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                                return;
                            }
                            liveroomMicEndDialog =new LiveroomMicEndDialog(context, uid,uface,vipLevel, R.style.gift_dialog_style);
                            liveroomMicEndDialog.show();
                            liveroomMicEndDialog.SetListener(new LiveroomMicEndDialog.Listener() {
                                @Override
                                public void EndMic() {
                                    toEndMic();
                                }
                            });
                        }
                    });
                }else {//连麦上的其他人
                    if (mLiveMicPlayer==null){
                        mLiveMicPlayer = new V2TXLivePlayerImpl(context);
                        mView.setVisibility(View.INVISIBLE);
                        mLivePlayer.pauseAudio();
                        mLivePlayer.pauseVideo();
                        txVideoPkView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        mLiveMicPlayer.setObserver(new V2TXLivePlayerObserver() {
                            @Override
                            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                                MyLog.e("LiveTencentActivity", "[Player] onError: player-" + player + " code-" + code + " msg-" + msg + " info-" + extraInfo);
                            }
                        });
                        mLiveMicPlayer.setRenderView(txVideoPkView);
                        mLiveMicPlayer.startPlay(pull);
                    }
                }
            }
        });
    }

    /**
     * 关闭连麦
     */
    public void toEndMic(){
        // Only the user who is on mic can hang up. micapplyUid is 0 when nobody is on mic, so the
        // unconditional calls from close and switch return here.
        if (micapplyUid!=UserInfo.uid){
            //不是自己上麦，直接返回
            return;
        }
        // A blocking server call; the view is hidden only after the server confirms, and a failure
        // only shows a message.
        ResultMsg closeRM =RequestConnectionUtil.endMic(LiveId,UserInfo.uid,Anchorid);
        if (closeRM.success){
            DialogUtil.showToastTop(context,"挂断成功");
            hideMicView();
        }else {
            MyMsgShow.showMsg("LiveTencentActivity.toEndMic."+closeRM.getMsg());
        }
    }

    /**
     * 隐藏连麦视图，恢复直播画面
     */
    public void hideMicView(){
        // Ends the mic view on the main thread; the isMic guard makes a second call do nothing, as
        // when toCLoseRoom calls it after toEndMic.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isMic) return;
                isMic=false;
                dialogState=1;
                if (liveroomMicEndDialog != null && liveroomMicEndDialog.isShowing()){
                    liveroomMicEndDialog.dismiss();
                    liveroomMicEndDialog =null;
                }
                svgaMic.clearAnimation();
                clayoutMic.setVisibility(View.GONE);
                // For the user's own session, it leaves and destroys the engine, stops the audio
                // pusher and resumes the main player. For someone else's session, it stops that
                // user's player instead.
                if (UserInfo.uid==micapplyUid){
                    //自己上麦，离开连麦房间
                    micapplyUid = 0;
                    mEngine.leaveRoom();
                    mEngine.destroy();
                    mLivePusher.stopPusher();
                    mLivePlayer.resumeAudio();
                    mLivePlayer.resumeVideo();
                    mView.setVisibility(View.VISIBLE);
                    remoteVideoView.setVisibility(View.INVISIBLE);
                }else if (mLiveMicPlayer!=null){
                    //收画面了
                    mView.setVisibility(View.VISIBLE);
                    mLivePlayer.resumeAudio();
                    mLivePlayer.resumeVideo();
                    txVideoPkView.setVisibility(View.INVISIBLE);
                    mLiveMicPlayer.stopPlay();
                    mLiveMicPlayer=null;
                }
            }
        });
    }

    //音频连麦推流
    private void initTencent(String urlPath) {
        // 创建配置初始化tx(设置audioPush纯音频推流功能)
        txConfig = new TXLivePushConfig();
        // Pure audio push needs no camera preview; the pusher only carries the user's voice to the
        // given URL.
        txConfig.enablePureAudioPush(true);
        // SDK推流
        mLivePusher = new TXLivePusher(context);
        mLivePusher.setConfig(txConfig);
        mLivePusher.startPusher(urlPath);
    }

    //---------------------clearScreenLayout实现上滑下滑切换直播间----------------

    public void clearScreen(){
        // Called once from message 2000. Clear views hide on a clear-screen gesture, and scroll
        // views move with a vertical swipe; the page count, position and listener are wired only
        // when a room list came with the intent.
        clearScreenLayout.addClearViews(layout_component);
        clearScreenLayout.addClearViews(pkLayout);
        clearScreenLayout.addSrcollViews(layout_component);
        clearScreenLayout.addSrcollViews(pkLayout);
        clearScreenLayout.addSrcollViews(layout_live_video);
        clearScreenLayout.addSrcollViews(img_preroom);
        clearScreenLayout.addSrcollViews(img_nextroom);
        if (liveList!=null){
            clearScreenLayout.setListCount(liveList.size());
            clearScreenLayout.setPosition(getRoomIndex());
            OnPageEvent();
        }
    }

    /**
     * After a swipe finishes, switches to the previous or next room in liveList by that room's
     * anchor uid. For example, at index 0 an upward swipe gives -1 and does not switch; when the
     * current anchor is not in the list, neither direction switches.
     */
    private void OnPageEvent() {
        clearScreenLayout.setListener(new ClearScreenLayout.mListener() {
            @Override
            public void onPageUpFinished() {//上一个
                int currentI=getRoomIndex();
                if (currentI>=0){
                    currentI -=1;
                    if (currentI>=0){
                        Map targetM=DTH.getMap(liveList.get(currentI));
                        int targetUid=DTH.getInt(targetM.get("uid"));
                        switchStudios(targetUid);
                    }
                }
                clearScreenLayout.ShowRoomInfoY();
            }

            @Override
            public void onPageDownFinished() {//下一个
                int currentI=getRoomIndex();
                if (currentI>=0){
                    currentI +=1;
                    if (currentI<liveList.size()){
                        Map targetM=DTH.getMap(liveList.get(currentI));
                        int targetUid=DTH.getInt(targetM.get("uid"));
                        switchStudios(targetUid);
                    }
                }
                clearScreenLayout.ShowRoomInfoY();
            }
        });
    }

    /**
     * 按当前直播间在列表中的位置，加载前后直播间封面
     */
    private void toPositionChanged(){
        // Loads the covers of the rooms before and after this one. For example, in a list of 3 at
        // index 2, only the previous cover (index 1) loads; a missing neighbour keeps whatever
        // cover it had.
        int index=getRoomIndex();
        if (index!=-1){
            clearScreenLayout.setPosition(index);
            if (index>0){//设置前一个
                Map MyInfo=DTH.getMap(liveList.get(index-1));
                int liveid = DTH.getInt(MyInfo.get("liveid"));
                String cover=DTH.getStr(MyInfo.get("img"));
                ImageCacheHelper.showImageByThread(img_preroom, ImageCacheHelper.getliveKey(liveid), cover, 9, Constants.DefaultUserFace);
            }
            if (index<liveList.size()-1){//设置后一个
                Map MyInfo=DTH.getMap(liveList.get(index+1));
                int liveid = DTH.getInt(MyInfo.get("liveid"));
                String cover=DTH.getStr(MyInfo.get("img"));
                ImageCacheHelper.showImageByThread(img_nextroom, ImageCacheHelper.getliveKey(liveid), cover, 9, Constants.DefaultUserFace);
            }
        }
    }
    /**
     * Linear search for the first entry whose "uid" equals Anchorid; returns -1 when there is no
     * list or no match.
     */
    private int getRoomIndex(){
        if (liveList!=null){
            for (int i = 0; i <liveList.size(); i++) {
                Map content = DTH.getMap(liveList.get(i));
                int uid = DTH.getInt(content.get("uid"));
                if (uid == Anchorid){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sizes each neighbour cover to the full layout height and places it one screen above or
     * below. For example, a 2000 px layout gives the previous cover a top margin of -2000, and the
     * next cover margins 2000 on top and 4000 on the bottom.
     */
    private void setPreNextImgPrms(){
        int mheight=clearScreenLayout.getHeight();
        MyLog.d("mheight.height",mheight+"");
        //上一个图片大小和位置
        RelativeLayout.LayoutParams preParams= (RelativeLayout.LayoutParams) img_preroom.getLayoutParams();
        preParams.height=mheight;
        preParams.setMargins(0,-mheight,0,0);
        img_preroom.setLayoutParams(preParams);
        MyLog.d("img_preroom.height",img_preroom.getHeight()+"");

        //下一个图片大小和位置
        RelativeLayout.LayoutParams nextParams= (RelativeLayout.LayoutParams) img_nextroom.getLayoutParams();
        nextParams.height=mheight;
        nextParams.setMargins(0,mheight,0,mheight*2);
        img_nextroom.setLayoutParams(nextParams);
        MyLog.d("img_nextroom.height",img_nextroom.getHeight()+"");


        //事件冲突解决 设置滑动界面DownTouch不向上传递
        clearScreenLayout.AddExpRect(liveMessageView);
        clearScreenLayout.AddExpRect(rvGiftWin);

    }

    @Override
    protected void onFamilyListClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId( "dialog")) {
            return;
        }
        // Opens the anchor's family list in its own dialog style.
        LiveroomFamilyListDialog dialog=new LiveroomFamilyListDialog(context,activity,Anchorid,0, R.style.family_dialog_style);
        dialog.show();
    }


    /**
     * Ticks every second until toStopPk removes it. The label only updates while time is left; at
     * 0 or below it keeps rescheduling without changing the text. For example, starting at 3 the
     * label shows 2, then 1, then stays.
     */
    Runnable pkTimerunnable = new Runnable() {
        //每秒会执行的代码
        @Override
        public void run() {
            pkStatusTime --;
            if (pkStatusTime > 0) {
                tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pkStatusTime));
            }
            pkTimehandler.postDelayed(this, 1000);
        }
    };

    /**
     * Posted one second after the PK end message and only then runs the teardown.
     */
    Runnable pkEndRunnable = new Runnable() {
        @Override
        public void run() {
            //真正的关闭连线
            toStopPk();
        }
    };

    /**
     * Hides the combo button once the time runs out. For example, starting from 3000 the ticks
     * leave 2000, 1000 and 0, and the button hides on the third tick, three seconds after the last
     * send.
     */
    Runnable evenPointRunnable = new Runnable() {
        //每秒会执行的代码
        @Override
        public void run() {
            giftTime=giftTime-1000;
            if (giftTime<1){
                evenPointhandler.removeCallbacks(evenPointRunnable);
                layEvenPoint.setVisibility(View.GONE);
            }else {
                evenPointhandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Polls the announcement queue. While it is empty, it checks every second. If the view is
     * hidden, it shows the head entry and checks again in 2 s. If the view is visible, it fades it
     * out, removes that entry and waits 2 s, so each entry stays about two seconds.
     */
    Runnable giftRunnable = new Runnable() {
        @Override
        public void run() {
            if (gifthandlerList == null || gifthandlerList.size() == 0) {
                giftHandler.postDelayed(this, 1000);
            } else {
                // INVISIBLE has the value 4; the head entry stays in the queue while shown and is
                // removed on the tick that hides it.
                if (gavGift.getVisibility()==4){//当前未显示
                    Map content=DTH.getMap(gifthandlerList.get(0));
                    int state=DTH.getInt(content.get("state"));

                    if (state==0){
                        final String unickname = DTH.getStr(content.get("nickname"));
                        final int umultiple = DTH.getInt(content.get("multiple"));
                        final int giftid = DTH.getInt(content.get("giftid"));
                        boolean isSet = gavGift.changeAll(unickname, umultiple,giftid);
                        // If the view rejects the entry, it is dropped from the queue and polling
                        // continues.
                        if (!isSet) {
                            gifthandlerList.remove(0);
                            giftHandler.postDelayed(this, 1000);
                            return;
                        }
                        gavGift.setVisibility(View.VISIBLE);
                        gavGift.setAnimation(AnimationUtil.VIP());
                        giftHandler.postDelayed(this, 2000);
                    }
                    if (state==1){
                        //gavGift显示
                        int uid = DTH.getInt(content.get("uid"));
                        String uface = DTH.getStr(content.get("uface"));
                        int vLevel = DTH.getInt(content.get("v"));
                        gavGift.changeAll2(uid,uface,vLevel);
                        gavGift.setVisibility(View.VISIBLE);
                        gavGift.setAnimation(AnimationUtil.VIP());
                        giftHandler.postDelayed(this, 2000);
                    }

                }else {
                    // Only the shown entry is removed here, so the next entry appears on the
                    // following tick, not in the same pass.
                    gavGift.startAnimation(AnimationUtil.alphaAnimation());
                    gavGift.setVisibility(View.INVISIBLE);
                    giftHandler.postDelayed(this, 2000);
                    gifthandlerList.remove(0);
                }
            }
        }
    };

    /**
     * Main-thread dispatcher: 2000 runs one-time setup, 2001 initData, 2002 and 2003 refresh the
     * audience ranking, 2004 the anchor rank, and 2010 shows the downloaded combo GIF.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            //这里可以进行UI操作
            switch (msg.what) {
                case 2000:
                    try {
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(mLayoutManager);

                        LinearLayoutManager mLiveMessageLayoutManager = new LinearLayoutManager(context);
                        liveMessageView.setLayoutManager(mLiveMessageLayoutManager);

                        LinearLayoutManager mGiftWinLayoutManager = new LinearLayoutManager(context);
                        rvGiftWin.setLayoutManager(mGiftWinLayoutManager);

                        clearScreen();//加载直播间上下滑动
                        chatUdpListener();//聊天消息监听

                        // Heartbeats are reset with false on entry; toCLoseRoom makes the same
                        // calls with true.
                        PushServiceUDP.resetHeartbeatTimer(false);
                        ChatServiceUDP.resetHeartbeatTimer(false);
                        AudioAttributes abc = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ASSISTANT)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build();
                        //实例化mediaPlayer对象
                        mediaPlayer = new MediaPlayer();
                        initMediaPlayer();

                        //是否关闭wife选择
                        if (DTH.getBool(SpUtil.get(context, "isNoWifiRemind", true), true)) {
                            ConnectivityUtils.isWifiConnected(context);
                        }
                        doGetEvenPointData();//倒计时的礼物图片
                        doGetWinGifData();//初始化中奖gif动画
                    } catch (Exception e) {
                        MyMsgShow.showMsg(e, "LiveTencentActivityHANDLER_INIT");
                    }
                    break;
                case 2001:
                    initData();
                    break;
                case 2002:
                    try {
                        // Rebuilds the adapter for each update rather than changing the old one;
                        // superman users are raised to 3 before the adapter copies permissions.
                        final Map content = DTH.getMap(msg.obj);
                        if (content == null) {
                            return;
                        }
                        final String count = DTH.getStr(content.get("count"));
                        final List top_users = DTH.getList(content.get("top_users"));
                        tvAudienceCount.setText(count);
                        if (UserInfo.superman ==1 ){
                            permissions=3 ;
                        }
                        adapter = new HorizontalRecyclerListAdapter(context, top_users,permissions,LiveId);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                        MyMsgShow.showMsg(e.getMessage());
                    }
                    break;
                case 2003:
                    // Same as 2002 except that the count passes through moneyToString first.
                    final Map content = DTH.getMap(msg.obj);
                    if (content == null) {
                        return;
                    }
                    final String count = StringUtil.moneyToString(DTH.getStr(content.get("count")));
                    final List< Map > list = DTH.getList(content.get("top_users"));
                    tvAudienceCount.setText(count);
                    if (UserInfo.superman ==1 ){
                        permissions=3 ;
                    }

                    adapter = new HorizontalRecyclerListAdapter(context, list, permissions,LiveId);
                    recyclerView.setAdapter(adapter);
                    break;
                case 2004:
                    try {
                        Map content2 = DTH.getMap(msg.obj);
                        if (content2 != null) {
                            int anchor_topindex = DTH.getInt(content2.get("anchor_topindex"));
                            // A rank of 0 shows the "not ranked" text; any other value n shows
                            // "第n名", for example 3 gives 第3名.
                            if (anchor_topindex == 0) {
                                tvRankName.setText("未上榜");
                            } else {
                                tvRankName.setText("第" + anchor_topindex + "名");
                            }
                        }
                    } catch (Exception e) {
                        MyMsgShow.showMsg("HANDLER_MSG_REFRESH_LIVEROOM_SUPER_LIST" + e.getMessage());
                    }
                    break;
                //显示倒数礼物
                case 2010:
                    // The bytes come from doGetEvenPointData's callback thread and are decoded
                    // here on the main thread.
                    showImg((byte[]) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, so the combo-send callback can post failure dialogs from any
     * thread.
     */
    Handler mHandler2 = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Shown for code 9 failures. The confirm button ("去充值") dismisses the prompt
                    // and opens the first-charge dialog, unless the "dialog" double-tap guard
                    // blocks it.
                    DialogUtil.showMsgConfirmCancelDialog(context,"发送失败,"+DTH.getStr(msg.obj),"关闭","去充值");
                    DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                        @Override
                        public void onCancelClick(MsgConfirmCancelDialog viewHolder) {
                            viewHolder.dismiss();
                        }
                        @Override
                        public void onConfirmClick(MsgConfirmCancelDialog viewHolder) {
                            viewHolder.dismiss();
                            if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                                new GiftFirstChargeDialog(context, activity, R.style.gift_dialog_style).show();
                            }
                        }
                    });
                    break;
                case 4:
                    // Any other send failure shows the server's message in a single-button dialog.
                    DialogUtil.showMsgOkDialog(context,"温馨提示",DTH.getStr(msg.obj),"好的");
                    DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                        @Override
                        public void showMsgOkClick(MsgOkDialog viewHolder) {
                            viewHolder.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    //设置聊天列表显示滚轮到最低
    public void livemsgViewShowLast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the last row; for example, 5 rows scroll to position 4, and an empty
                // list scrolls to 0.
                int count = Msglist.getCount();
                if (count > 0) {
                    count = count - 1;
                }
                liveMessageView.scrollToPosition(count);
            }
        });
    }

    //设置中奖列表显示滚轮到最低
    public void rvGiftWinShowLast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as livemsgViewShowLast but for the win list.
                int count = giftWinlist.getCount();
                if (count > 0) {
                    count = count - 1;
                }
                rvGiftWin.scrollToPosition(count);
            }
        });
    }

    //更新主播榜单排名
    public void updateSuperList(Map map) {
        // Posts the anchor rank as message 2004 so it is shown on the main thread.
        Message msg = handler.obtainMessage();
        msg.what = 2004;
        msg.obj = map;
        handler.sendMessage(msg);
    }

    //刷新主页面数据
    private void refreshMainActivity() {
        // Refreshes the home tab of MainActivity when it is the fragment currently shown.
        Fragment fragment = MainActivity.getInstance().bottomNavViewPagerAdapter.getInstantFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refresh();
        }
    }

    //初始化音乐播放器参数设置
    private void initMediaPlayer(){
        // Prepares the sound synchronously. On any failure the player is released and nulled, so
        // toPlayWinningVoice then skips the sound but can still vibrate.
        try{
            mediaPlayer.setDataSource(Constants.WINNING_VOICE);//设置资源路径
            mediaPlayer.prepare();//准备播放
        } catch (Exception e){
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 关闭直播间连接，退出直播间
     */
    public void toCLoseRoom() {
        // Full teardown, in order: reset heartbeats, hang up the user's own mic on the server, end
        // the PK view, hide the mic view, stop the player and the combo timer, tell the server the
        // user left, then finish. A failed quit request only shows a toast; finish still runs.
        PushServiceUDP.resetHeartbeatTimer(true);
        ChatServiceUDP.resetHeartbeatTimer(true);
        toEndMic();
        toStopPk();
        hideMicView();
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay();
        }
        evenPointhandler.removeCallbacks(evenPointRunnable);
        //给服务器发消息,退出直播间
        if (LiveId!=0){
            ResultMsg quitRm = RequestConnectionUtil.quitRoom(LiveId);
            if (quitRm.success) {
                MyLog.d(TAG, "退出直播间成功");
            } else {
                DialogUtil.showToastTop(this, quitRm.msg);
            }
        }
        mLiveGiftAnimPresenter = null;
        finish();
    }


    /*
     点击空白位置 隐藏软键盘
      */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 点击空白位置 隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On each touch-down, the keyboard is closed when KeyBoardUtil.isShouldHideKeyboard
            // says so for the focused view; the event is always passed on afterwards.
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideKeyboard(v, event)) {
                KeyBoardUtil.closeKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //直接切换直播间
    public void switchStudios(int uid){
        // Moves to another anchor's room without leaving the activity. It skips uid 0 and the
        // current anchor, quits the old room, stops playback and timers, empties the gift queue
        // and chat, ends the mic and PK views, then joins by anchor uid.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //没有带入上一直播间
                if(uid==0){
                    return;
                }
                //是同一个间,不走切换场景
                if (uid==Anchorid){
                    return;
                }
                if (LiveId!=0){
                    ResultMsg exitResultMsg = RequestConnectionUtil.quitRoom(LiveId);
                    if (exitResultMsg.success) {
                        MyLog.d(TAG, "退出直播间成功");
                    }
                }
                //关闭直播间资源
                if (mLivePlayer != null) {
                    mLivePlayer.stopPlay();
                }

                evenPointhandler.removeCallbacks(evenPointRunnable);//倒计时礼物
                if (pull != null) {
                    if (!pull.equals("")) {
                    }
                }
                // The poller is removed here because initJoin posts it again; keeping both would
                // run two polling chains.
                giftHandler.removeCallbacks(giftRunnable);
                gifthandlerList.clear();
                //销毁MSG
                Msglist.removeAll();
                if(mLiveGiftAnimPresenter!=null){
                    mLiveGiftAnimPresenter.hideAllGift();
                    mLiveGiftAnimPresenter=null;
                }
                svgaMic.clearAnimation();
                //关连麦
                toEndMic();
                hideMicView();
                dialogState=1;
                clayoutMic.setVisibility(View.GONE);
                layEvenPoint.setVisibility(View.GONE);
                toStopPk();// PK
                // Passing 0 as liveid is fine because initJoin takes the real id from the join
                // response.
                initJoin(0,uid);
            }
        });
    }

    /**
     * 显示弹幕
     * @param uid 用户id
     * @param uface 用户头像
     */
    private void showDanmu(int uid,String uface,String msg){
        // Wraps one bullet comment for the danmu view, used for both received and sent messages.
        DanmuBean danmuBean = new DanmuBean();
        danmuBean.setUid(uid);
        danmuBean.setFace(uface);
        danmuBean.setBody(msg);
        dvDanMu.add(danmuBean);
    }

    /**
     * 开启震动
     */
    public void starVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates once for 1000 ms.
        vibrator.vibrate(1000);
    }

    /**
     * 七牛setting
     */

    private void initQNRTCEngine() {
        // Builds the co-host engine from fixed entries of the QNConfig resolution, frame-rate and
        // bitrate tables, with the front camera and software encoding, and registers this activity
        // as the event listener. Only audio is published here, so the video settings mainly drive
        // the capture-size callback below.
        QNHandler = new Handler();
        int videoWidth = QNConfig.DEFAULT_RESOLUTION[1][0];
        int videoHeight = QNConfig.DEFAULT_RESOLUTION[1][1];
        int videoFps = QNConfig.DEFAULT_FPS[2];
        int videoBit = QNConfig.DEFAULT_BITRATE[1];

        QNVideoFormat format = new QNVideoFormat(videoWidth, videoHeight, videoFps);
        QNRTCSetting setting = new QNRTCSetting();
        setting.setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT)
                .setHWCodecEnabled(false)
                .setMaintainResolution(true)
                .setVideoBitrate(videoBit)
                .setLowAudioSampleRateEnabled(false)
                .setAEC3Enabled(false)
                .setVideoEncodeFormat(format)
                .setVideoPreviewFormat(format);

        // 创建 QNRTCEngine 实例
        mEngine = QNRTCEngine.createEngine(getApplicationContext(), setting, this);

        mEngine.setCaptureVideoCallBack(new QNCaptureVideoCallback() {
            @Override
            public int[] onCaptureOpened(List<Size> cameraInfo, List<Integer> captureFormats) {
                // 与设定分辨率匹配的参数索引
                int captureIndex = -1;
                int captureFormat = -1;
                // Returns the index of the camera size whose height matches the target, preferring
                // an exact width match. For example, with sizes 640x480, 1280x720 and 960x720 and
                // a 960x720 target, index 1 is kept first, then index 2 matches both and the loop
                // stops; no height match leaves -1.
                for (int i = 0, size = cameraInfo.size(); i < size; i++) {
                    if (cameraInfo.get(i).height == videoHeight) {
                        captureIndex = i;
                        if (cameraInfo.get(i).width == videoWidth) {
                            break;
                        }
                    }
                }
                return new int[]{captureIndex, captureFormat};
            }

            @Override
            public void onCaptureStarted() {
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height, int format, int orientation, long timestamp) {
            }

            @Override
            public void onRenderingFrame(VideoFrame.TextureBuffer texBuffer, long timestamp) {
            }

            @Override
            public void onCaptureStopped() {

            }
        });
    }

    private void initLocalTrackInfoList() {
        try{
            // One audio track marked as master is built from the engine, so initQNRTCEngine must
            // run first.
            mLocalTrackList = new ArrayList<>();
            // 创建音频Track，同时将Track列表传入publish接口
            mLocalAudioTrack =mEngine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.AUDIO)
                    .setMaster(true)
                    .create();
            mLocalTrackList.add(mLocalAudioTrack);
        }catch (Exception e){
            MyLog.e("initLocalTrackInfoList",e.getMessage());
        }

    }

    @Override
    public void onRoomStateChanged(QNRoomState state) {
        switch (state) {
            case IDLE:
                MyLog.d(TAG, "onRoomStateChanged:初始化");
                break;
            case RECONNECTING:
                MyLog.d(TAG, "onRoomStateChanged:正在重连");
                break;
            case CONNECTED:
                MyLog.d(TAG, "onRoomStateChanged:连接成功");
                // 加入房间后发布本地音频
                mEngine.publishTracks(mLocalTrackList);
                break;
            case RECONNECTED:
                MyLog.d(TAG, "onRoomStateChanged:重连成功");
                break;
            case CONNECTING:
                MyLog.d(TAG, "onRoomStateChanged:正在连接");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoteUserJoined(String remoteUserId, String userData) {
    }

    @Override
    public void onRemoteUserLeft(String remoteUserId) {
        // Another participant leaving the co-host room is handled as the anchor ending the stream,
        // through eventBack.
        eventBack();
    }

    @Override
    public void onRemoteUserReconnecting(String remoteUserId) {
        MyLog.d(TAG, "远端用户: " + remoteUserId + " 重连中");
    }

    @Override
    public void onRemoteUserReconnected(String remoteUserId) {
        MyLog.d(TAG, "远端用户: " + remoteUserId + " 重连成功");
    }

    @Override
    public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {

    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
        // Once local audio is published, statistics are switched on; their reports arrive in
        // onStatisticsUpdated and onRemoteStatisticsUpdated.
        mEngine.enableStatistics();
    }

    @Override
    public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
        // When a remote participant publishes, the main player is paused and hidden and only their
        // video tracks are drawn in remoteVideoView; hideMicView reverses this for the user's own
        // session.
        mView.setVisibility(View.INVISIBLE);
            mLivePlayer.pauseAudio();
            mLivePlayer.pauseVideo();
        remoteVideoView.setVisibility(View.VISIBLE);
            //只渲染视频轨道
            for (QNTrackInfo trackInfo : trackInfoList) {
                if (trackInfo.isVideo()) {
                    mEngine.setRenderWindow(trackInfo, remoteVideoView);
                }
            }
    }

    @Override
    public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {

    }

    @Override
    public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList) {
    }

    @Override
    public void onMessageReceived(QNCustomMessage customMessage) {

    }

    @Override
    public void onKickedOut(String userId) {
        // Being removed from the co-host room finishes the activity directly, without the server
        // quit and other teardown in toCLoseRoom.
        finish();
    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport statisticsReport) {
        // Reports for other users return early; a null userId is treated as the local user.
        if (!(statisticsReport.userId  == null || statisticsReport.userId.equals(String.valueOf(UserInfo.uid)))){
            return;
        }
        if (QNTrackKind.AUDIO.equals(statisticsReport.trackKind)) {
            int kbps = statisticsReport.audioBitrate / 1000;
            int lossRate = statisticsReport.audioPacketLostRate;
        } else if (QNTrackKind.VIDEO.equals(statisticsReport.trackKind)) {
            int kbps = statisticsReport.videoBitrate / 1000;
            int lossRate = statisticsReport.videoPacketLostRate;
            int width = statisticsReport.width;
            int height = statisticsReport.height;
            int videoFrameRate = statisticsReport.frameRate;
        }

    }

    @Override
    public void onRemoteStatisticsUpdated(List<QNStatisticsReport> reports) {
        for (QNStatisticsReport report : reports) {
            // The loss rate logged comes from the video or audio field according to the report's
            // track kind.
            int lostRate = report.trackKind.equals(QNTrackKind.VIDEO) ? report.videoPacketLostRate : report.audioPacketLostRate;
            MyLog.i(TAG, "remote user " + report.userId + " rtt " + report.rtt + " grade " + report.networkGrade + " track " + report.trackId + " kind " + report.trackKind.name() + " lostRate " + lostRate);
        }
    }

    @Override
    public void onError(int errorCode, String description) {
        switch (errorCode) {
            case 10001:
            case 20103:
                DialogUtil.showToastTop(this, "roomToken 错误，请检查后重新生成，再加入房间");
                break;
            case 10002:
                DialogUtil.showToastTop(this, "roomToken过期");
                mEngine.joinRoom(roomToken);
                break;
            case 10004:
                if (errorCode == 10004) {
                    DialogUtil.showToastTop(this, "ERROR_RECONNECT_TOKEN_ERROR 即将重连，请注意网络质量！");
                }
                if (errorCode == 20111) {
                    DialogUtil.showToastTop(this, "ERROR_AUTH_FAIL 即将重连");
                }
                QNHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEngine.joinRoom(roomToken);
                    }
                }, 1000);
                break;
            case 20111:
                DialogUtil.showToastTop(this, "鉴权失败: " + description);
                break;
            case 10005:
                DialogUtil.showToastTop(this, "房间被关闭");
                break;
            case 10011:
                DialogUtil.showToastTop(this, "房间人数已满");
                break;
            case 10022:
                DialogUtil.showToastTop(this, "不允许同一用户重复加入");
                break;
            case 10051:
                DialogUtil.showToastTop(this, "请检查用户权限:" + description);
                break;
            case 10053:
                DialogUtil.showToastTop(this, "请检查参数设置:" + description);
                break;
            case 20500: {
                // 发布失败
                if (mEngine.getRoomState() == QNRoomState.CONNECTED || mEngine.getRoomState() == QNRoomState.RECONNECTED) {
                    DialogUtil.showToastTop(this, "发布失败" + ": " + description);
                    mEngine.publishTracks(mLocalTrackList);
                } else {
                    DialogUtil.showToastTop(this, "发布失败，请加入房间发布: " + description);
                    mEngine.joinRoom(roomToken);
                }

                break;
            }
            case 20503:
                DialogUtil.showToastTop(this, "请检查摄像头权限，或者被占用");
                break;
            default:
                DialogUtil.showToastTop(this, "errorCode:" + errorCode + " description:" + description);
                break;
        }
    }

    @Override
    public void onSubscribedProfileChanged(String userId, List<QNTrackInfo> trackInfoList) {

    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice routing) {

    }

    @Override
    public void onCreateMergeJobSuccess(String mergeJobId) {

    }

    @Override
    public void onCreateForwardJobSuccess(String forwardJobId) {

    }

    @Override
    public void onRoomLeft() {

    }
}
