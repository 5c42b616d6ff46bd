/*
 * Plays one live room at a time for a viewer and keeps its overlay in step with what the room
 * reports. onCreate reads the room from the intent, finds the views, hooks the chat and gift
 * listeners, builds the player and the room tools, and only then calls initJoin, whose reply fills
 * LiveId, Anchorid and pull, the fields the later calls read. The public methods under the push,
 * PK and mic headings take maps from outside, post their view work to the UI thread and ignore
 * data for other rooms or anchors. Three self-rescheduling runnables on uiHandler count down the
 * PK, the repeat-send button and the win-banner queue. switchStudios clears the room's state and
 * calls initJoin again, so moving between rooms reuses this activity and its player.
 */
package com.raldelia.live.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.GiftSendHelper;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.Listener.AudienceListener;
import com.raldelia.live.Listener.LiveroomAudienceUtil;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.LiveAudienceBaseActivity;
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
import com.raldelia.live.gift.GiftAnnouncementView;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.gift.LiveGiftAnimPresenter;
import com.raldelia.live.util.AnimationUtil;
import com.raldelia.live.util.ConnectivityUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.QNConfig;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.util.SvgaUtil;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.ClearScreenLayout;
import com.raldelia.live.view.CountDownTextViewHelper;
import com.raldelia.live.view.DanmuView;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.PkNumericalView;
import com.raldelia.live.view.dialog.EditInfoDialog;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;
import com.raldelia.live.view.dialog.LiveroomCharmListDialog;
import com.raldelia.live.view.dialog.LiveroomContributionListDialog;
import com.raldelia.live.view.dialog.LiveroomFamilyListDialog;
import com.raldelia.live.view.dialog.LiveroomGiftDialog;
import com.raldelia.live.view.dialog.LiveroomMicEndDialog;
import com.raldelia.live.view.dialog.LiveroomMicStartDialog;
import com.raldelia.live.view.dialog.LiveroomMicWaitingDialog;
import com.raldelia.live.view.dialog.LiveroomMoreImageDialog;
import com.raldelia.live.view.dialog.LiveroomPrivateMessageDialog;
import com.raldelia.live.view.dialog.LiveroomReportDialog;
import com.raldelia.live.view.dialog.LiveroomShareDialog;
import com.raldelia.live.view.dialog.LiveroomUserlistDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MyEndLiveAudienceDialog;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNLogLevel;
import com.qiniu.droid.rtplayer.QNRTPlayer;
import com.qiniu.droid.rtplayer.QNRTPlayerFactory;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 观众观看直播间（七牛 SDK，LIVE_SDK_TYPE == 2）。拉流用 QNRTPlayer 播放；PK 与连麦画面由主播端合流到同一拉流地址，
 * 只有自己上麦时才加入七牛连麦房间。聊天、中奖消息和连送倒计时交给 LiveroomAudienceUtil。
 */
public class LiveAudienceActivity extends LiveAudienceBaseActivity implements QNRTCEngineEventListener, AudienceListener {
    private static final String TAG = "LiveAudienceActivity";
    /**
     * Indexed by vip_level - 1, so levels 1 to 5 use entries 0 to 4; userJoin hides the entry
     * banner for any other level instead of indexing out of range.
     */
    private static final int[] VIP_BG = {R.drawable.layout_incoming_vip1_bg_left_fillet, R.drawable.layout_incoming_vip2_bg_left_fillet,
            R.drawable.layout_incoming_vip3_bg_left_fillet, R.drawable.layout_incoming_vip4_bg_left_fillet, R.drawable.layout_incoming_vip5_bg_left_fillet};
    private static final int[] VIP_LOGO = {R.drawable.viplevel_logo1, R.drawable.viplevel_logo2, R.drawable.viplevel_logo3,
            R.drawable.viplevel_logo4, R.drawable.viplevel_logo5};

    /**
     * Aliases of this activity passed to helpers and dialogs that take a Context and an Activity
     * as separate arguments.
     */
    private Context context = this;
    private Activity activity = this;
    /**
     * Raised to 3 right before a dialog opens whenever UserInfo.superman is 1, set to 2 or 0 by
     * receiveLiveAdmin for this user, and reset to 0 by switchStudios.
     */
    private int permissions = 0;// 用户权限，0:游客1:普通用户2:房管3:超管
    private LiveroomAnchorBean liveroomAnchorBean;
    /**
     * Starts as the intent's id; initJoin replaces it with the reply's id and openRoom with a
     * restarted room's id. switchStudios and toCLoseRoom skip quitRoom while it is 0.
     */
    private int LiveId = 0;
    /**
     * Uid of the anchor whose room is shown; getRoomIndex finds the room in liveList by it, and
     * switchStudios ignores a switch to it.
     */
    private int Anchorid = 0;
    private int anchorLevel;
    /**
     * pull starts as the intent's address and is replaced by the join reply, by openRoom and by
     * hideMicView; richesLevel and charmLevel are this user's own levels, filled by initData's
     * background thread and sent with locally echoed messages.
     */
    private String title, liveCover, joinMsg, pull, anchorEarnings, richesLevel, charmLevel;
    private boolean isattention;
    /**
     * Raw list from the intent whose entries are read as maps with uid, liveid and img; when null,
     * room swiping is not set up and no neighbour covers are drawn.
     */
    private List liveList;
    private boolean isForbidmsg = false;
    /**
     * Bytes of the winning animation from GIFT_WINNING_URL; null until the download lands, then
     * handed to every LiveGiftAnimPresenter created afterwards.
     */
    private byte[] ImgData_winning;
    /**
     * Built lazily by startSvga on the first gift and set to null whenever its inputs change (new
     * win image, new stream, new room), so the next gift builds one with current data.
     */
    private LiveGiftAnimPresenter mLiveGiftAnimPresenter;
    /**
     * The last repeat-send press animation, cancelled before the next one starts so quick presses
     * restart it.
     */
    private Animation animation;
    /**
     * Real display size in pixels, system bars included; width is split between the two halves of
     * the PK bar.
     */
    private int height, width;

    private ClearScreenLayout clearScreenLayout;
    private RelativeLayout layout_component, layout_live_video, rlAudienceIncoming, rlIncomingLeftBg;
    private ImageView loadingView, img_preroom, img_nextroom, ivPkleftResult, ivPkrightResult, ivEvenpointGift,
            ivIncomingUface, ivInComingViplevel;
    /**
     * Four seats per side, filled in order with the top senders by showPkSeats and reset to sofa
     * images by toStopPk.
     */
    private ImageView[] ivPkred, ivPkblue;
    private GifImageView ivEvenpointGiftTime;
    private TextView tvAnchorName, tvAnchorUid, tvAudienceCount, tvRankName, tvpkTime, tvPkotherName, tvContributionCount,
            tvEvenpointCount, tvEvenpointBalance, tvFollow, tvInComingNickname, tvInComingTime;
    private View layRank, pkLayout, pkotherlayout, clayoutMic, layEvenPoint;
    private FaceVipView fvvAnchorFace, fvvMicFace, fvvPkotherFace;
    private SVGAImageView giftsvgaview, svgaMic;
    private DanmuView dvDanMu;
    private PkNumericalView pknvLive;
    private GiftAnnouncementView gavGift;
    private RecyclerView recyclerView, liveMessageView, rvGiftWin;
    private LiveRoomMessageAdapter liveRoomMsgAdapter, liveGiftWinAdapter;
    private UdpResponseMsg udpResponseMsg;

    private com.qiniu.droid.rtplayer.render.QNSurfaceView playerView;
    private QNRTPlayer mPlayer;                 //拉流播放器
    private QNSurfaceView remoteVideoView;      //连麦时主播画面
    private QNRTCEngine mEngine;                //七牛连麦
    /**
     * Rebuilt on each initQNRTCEngine call; it holds the single local audio track, published once
     * the room connects.
     */
    private List<QNTrackInfo> mLocalTrackList;
    /**
     * Kept so onError can rejoin the RTC room with the same token.
     */
    private String roomToken;
    /**
     * True from showMicView until hideMicView; hideMicView returns early when it is false, so a
     * second hide does nothing.
     */
    private boolean isMic;
    /**
     * Set to 2 after the user confirms an application, to 3 by showMicView for this user, and back
     * to 1 on hang-up and on room switch.
     */
    private int micDialogState = 1;
    /**
     * Uid of whoever is on the mic now, 0 when nobody is; toEndMic acts only when it is this user.
     */
    private int micapplyUid;
    private LiveroomMicEndDialog liveroomMicEndDialog;

    /**
     * Seconds left in the current PK phase: pkTimerunnable lowers it each second, and a PK status
     * map resets it.
     */
    private int pkStatusTime = 300;
    private String pkStatusString = "PK进行中";
    /**
     * Applicant and invitee of the running PK, 0 when none; which one is this room's anchor
     * decides what goes on the left (red) and right (blue).
     */
    private int pkStatusApplyUid = 0, pkStatusAcceptUid = 0;
    /**
     * Main-looper handler that carries every timer here, so all runnables run on the UI thread and
     * removeCallbacksAndMessages(null) stops them together.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Releases the "AudienceActivity" double-click key each time the window regains focus,
            // so it does not stay taken once the room is on screen.
            NoDoubleClickUtils.removeCmdId("AudienceActivity");
            // Placing the neighbour covers needs clearScreenLayout's measured height, which layout
            // has set by the time the window gains focus; it runs again on every refocus.
            setPreNextImgPrms();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(false);
        try {
            // LIVEID may be 0: initJoin then lets the server find the anchor's current room.
            int liveId = getIntent().getIntExtra("LIVEID", 0);
            int anchorId = getIntent().getIntExtra("ANCHORID", 0);
            pull = getIntent().getStringExtra("LIVEPULL");
            liveList = (List) getIntent().getSerializableExtra("LIVELIST");
            // Views come first, then the listener and UDP receiver, then the player and room
            // tools, so the message adapters exist before initJoin's background thread adds the
            // join messages.
            initView();
            LiveroomAudienceUtil.setAudienceListener(activity, context, this);
            udpResponseMsg = new UdpResponseMsg(activity, context);
            udpResponseMsg.addReceiveUdpListener();
            initPlayer();
            initRoomTools();
            initJoin(liveId, anchorId);
        } catch (Exception e) {
            MyMsgShow.showMsg(e, "LiveAudienceActivity.onCreate");
            toCLoseRoom();
        }
    }

    private void initView() {
        clearScreenLayout = findViewById(R.id.ClearScreenLayout_watchLive);
        layout_component = findViewById(R.id.layout_component);
        layout_live_video = findViewById(R.id.layout_live_video);
        loadingView = findViewById(R.id.iv_loading_view);
        playerView = findViewById(R.id.video_view);
        remoteVideoView = findViewById(R.id.remote_video_view);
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
        pkLayout = findViewById(R.id.layout_pk_status);
        tvpkTime = findViewById(R.id.tv_pk_time);
        ivPkred = new ImageView[]{findViewById(R.id.iv_pkred1), findViewById(R.id.iv_pkred2), findViewById(R.id.iv_pkred3), findViewById(R.id.iv_pkred4)};
        ivPkblue = new ImageView[]{findViewById(R.id.iv_pkblue1), findViewById(R.id.iv_pkblue2), findViewById(R.id.iv_pkblue3), findViewById(R.id.iv_pkblue4)};
        pknvLive = findViewById(R.id.pknv_live);
        ivPkleftResult = findViewById(R.id.iv_pkleft_result);
        ivPkrightResult = findViewById(R.id.iv_pkright_result);
        pkotherlayout = findViewById(R.id.layout_pkother_anchor);
        fvvPkotherFace = findViewById(R.id.fvv_pkother_face);
        tvPkotherName = findViewById(R.id.tv_pkother_name);
        dvDanMu = findViewById(R.id.dv_danmuView);
        tvContributionCount = findViewById(R.id.tv_contribution_count);
        gavGift = findViewById(R.id.gav_gift_view);
        liveMessageView = findViewById(R.id.view_msg_list);
        rvGiftWin = findViewById(R.id.rv_gift_win_list);
        layEvenPoint = findViewById(R.id.lay_even_point);
        ivEvenpointGift = findViewById(R.id.iv_evenpoint_gift);
        ivEvenpointGiftTime = findViewById(R.id.iv_evenpoint_gifttime);
        tvEvenpointCount = findViewById(R.id.tv_evenpoint_count);
        tvEvenpointBalance = findViewById(R.id.tv_evenpoint_balance);
        img_preroom = findViewById(R.id.img_preroom);
        img_nextroom = findViewById(R.id.img_nextroom);
        rlAudienceIncoming = findViewById(R.id.rl_tencentaudience_incoming);
        rlIncomingLeftBg = findViewById(R.id.rl_tencentaudience_incoming_left);
        ivIncomingUface = findViewById(R.id.iv_tencentaudience_incoming_uface);
        tvInComingNickname = findViewById(R.id.tv_tencentaudience_incoming_nickname);
        ivInComingViplevel = findViewById(R.id.iv_tencentaudience_incoming_vplevel);
        tvInComingTime = findViewById(R.id.tv_tencentaudience_incoming_time);
        giftsvgaview = findViewById(R.id.gift_svga);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes the status and navigation bars, unlike getMetrics.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // Audience avatars scroll horizontally; chat and win messages use vertical lists.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        liveMessageView.setLayoutManager(new LinearLayoutManager(context));
        rvGiftWin.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * 拉流播放器：首帧解码后隐藏封面
     */
    private void initPlayer() {
        // One player for the activity's life, made with the application context; room changes only
        // stop it or give it a new URL, and onDestroy releases it.
        mPlayer = QNRTPlayerFactory.createQNRTPlayer(getApplicationContext());
        mPlayer.setEventListener(new QNRTPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(int state) {
                MyLog.d(TAG, "player state " + state);
            }

            @Override
            public void onPlayerError(QNError error) {
                MyLog.e(TAG, "player error " + error.mCode + " " + error.mDescription);
            }

            @Override
            public void onPlayerInfo(int infoType, Object extraData) {
                // The cover shown by initData stays until the first frame is decoded; every join
                // shows it again, so a switched room shows its cover until its stream starts.
                if (infoType == QNRTPlayer.INFO_FIRST_VIDEO_DECODE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        mPlayer.initPlayer(new QNRTPlayerSetting().setLogLevel(QNLogLevel.INFO));
        mPlayer.setSurfaceRenderWindow(playerView);
    }

    private void startPlay() {
        // A null or blank address leaves the cover up with nothing played; the address is trimmed
        // before use.
        if (pull == null || pull.trim().equals("")) return;
        mPlayer.playUrl(new QNRTPlayerUrl().setURL(pull.trim()));
    }

    private void pausePlayer(boolean pause) {
        // Mutes both tracks and hides the surface rather than stopping, so hideMicView brings the
        // picture back with pausePlayer(false) followed by startPlay.
        mPlayer.muteAudio(pause);
        mPlayer.muteVideo(pause);
        playerView.setVisibility(pause ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 一次性的房间工具：上下滑切换、聊天监听、心跳、中奖音效与连送倒计时图片
     */
    private void initRoomTools() {
        // The lists are the ones setAudienceListener has just made for this room.
        liveRoomMsgAdapter = new LiveRoomMessageAdapter(context, LiveroomAudienceUtil.GetMsgList());
        // Both adapters wrap the list objects LiveroomAudienceUtil keeps; MessageChange and
        // GiftMsgChange only notify and scroll, so these must be the same lists.
        liveGiftWinAdapter = new LiveRoomMessageAdapter(context, LiveroomAudienceUtil.GetGiftList());
        liveMessageView.setAdapter(liveRoomMsgAdapter);
        rvGiftWin.setAdapter(liveGiftWinAdapter);
        clearScreen();
        chatUdpListener();
        // Called with false here and with true in toCLoseRoom, bracketing the time the room is
        // open.
        PushServiceUDP.resetHeartbeatTimer(false);
        ChatServiceUDP.resetHeartbeatTimer(false);
        // Starts the win-banner loop at once; giftRunnable reschedules itself on every run until
        // the handler is cleared.
        uiHandler.postDelayed(giftRunnable, 0);
        try {
            LiveroomAudienceUtil.initMediaPlayer();
            // The Wi-Fi check runs only while the "isNoWifiRemind" preference is true, which is
            // its default.
            if (DTH.getBool(SpUtil.get(context, "isNoWifiRemind", true), true)) {
                ConnectivityUtils.isWifiConnected(context);
            }
            LiveroomAudienceUtil.DoGetEvenPointData();
            doGetWinGifData();
        } catch (Exception e) {
            MyMsgShow.showMsg(e, "LiveAudienceActivity.initRoomTools");
        }
    }

    /**
     * 进入直播间（liveid 为 0 时由服务器按主播 id 找到当前直播间）
     */
    private void initJoin(int liveid, int anchorid) {
        // Stored before the request so the failure path and later switches see the target anchor.
        LiveId = liveid;
        Anchorid = anchorid;
        // The reply is returned directly, so the request runs on the caller's thread; liveid 0
        // with the anchor's id asks for that anchor's current room.
        ResultMsg joinRsmsg = RequestConnectionUtil.joinRoom(LiveId, anchorid);
        if (!joinRsmsg.success) {
            Toast.makeText(context, joinRsmsg.msg, Toast.LENGTH_SHORT).show();
            // The double-click key is released before closing so another room can be opened from
            // the list.
            NoDoubleClickUtils.removeCmdId("AudienceActivity");
            toCLoseRoom();
            return;
        }
        Map content = DTH.getMap(joinRsmsg.getContent());
        JSONObject anchor = (JSONObject) content.get("anchor");
        // The server's room id replaces the requested one, which may have been 0.
        LiveId = DTH.getInt(content.get("liveid"));
        title = DTH.getStr(content.get("title"));
        liveCover = DTH.getStr(content.get("img"));
        joinMsg = DTH.getStr(content.get("join_msg"));
        isattention = DTH.getBool(content.get("isattention"));
        // The reply's pull address replaces the one from the intent or the previous room.
        pull = DTH.getStr(content.get("pull"));
        anchorEarnings = DTH.getStr(content.get("anchor_earnings"));
        int status = DTH.getInt(content.get("status"));
        // A reply without an anchor object, or one that does not map, closes the room; past this
        // check liveroomAnchorBean is not null, which the click handlers use without checking.
        liveroomAnchorBean = anchor == null ? null : JSON.toJavaObject(anchor, LiveroomAnchorBean.class);
        if (liveroomAnchorBean == null) {
            DialogUtil.showToastTop(this, "进入直播间失败，直播间直播信息获取失败");
            NoDoubleClickUtils.removeCmdId("AudienceActivity");
            toCLoseRoom();
            return;
        }
        // anchor is non-null here because liveroomAnchorBean was built from it.
        anchorLevel = anchor.getIntValue("anchor_level");
        // Status 3: a PK is already running when joining.
        if (status == 3) {
            showPkLayout();
        }
        // The rank badge shows only for anchors with a level above 0; INVISIBLE keeps its space in
        // the layout.
        layRank.setVisibility(anchorLevel > 0 ? View.VISIBLE : View.INVISIBLE);
        // Playback starts before initData shows the cover over the video; the cover hides on the
        // first decoded frame.
        startPlay();
        initData();
    }

    private void initData() {
        // Uses the Anchorid set by initJoin to place the neighbour covers.
        toPositionChanged();
        tvAnchorName.setText(liveroomAnchorBean.getNickname());
        tvAnchorUid.setText("ID:" + liveroomAnchorBean.getUid());
        // A non-empty gnumber replaces the uid in the ID label.
        if (liveroomAnchorBean.getGnumber() != null && !liveroomAnchorBean.getGnumber().equals("")) {
            tvAnchorUid.setText("ID:" + liveroomAnchorBean.getGnumber());
        }
        loadingView.setVisibility(View.VISIBLE);
        ImageCacheHelper.showImageByThread(loadingView, ImageCacheHelper.getliveKey(LiveId), liveCover, 9, Constants.DefaultUserFace);
        fvvAnchorFace.setUserFace(liveroomAnchorBean.getUid(), liveroomAnchorBean.getUface(), 60f);
        fvvAnchorFace.setHeadFrame(liveroomAnchorBean.getVipLevel());
        tvFollow.setText(isattention ? "已关注" : "关注");
        tvFollow.setVisibility(isattention ? View.GONE : View.VISIBLE);
        tvContributionCount.setText(StringUtil.moneyToString(anchorEarnings));
        // The requests run off the UI thread; each screen change goes through a method that posts
        // to the UI thread or through LiveroomAudienceUtil.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultMsg rm = RequestConnectionUtil.viewUserBase(UserInfo.uid);
                // When the profile request fails, richesLevel and charmLevel keep their previous
                // values and no entry line or banner appears.
                Map userinfoMap = rm.success ? DTH.getMap(rm.getContent()) : null;
                if (userinfoMap != null) {
                    richesLevel = DTH.getStr(userinfoMap.get("riches_level"));
                    charmLevel = DTH.getStr(userinfoMap.get("charm_level"));
                }
                // Chat order on entry: the room's join message, then the title line, then this
                // user's entry line.
                if (joinMsg != null && !joinMsg.equals("")) {
                    LiveroomAudienceUtil.MsgType2(joinMsg);
                }
                if (title != null && !title.equals("")) {
                    LiveroomAudienceUtil.MsgType3(liveroomAnchorBean.getNickname(), title);
                }
                if (userinfoMap != null) {
                    userJoin(userinfoMap);
                }
                // Each request's failure is skipped on its own; a failed rank request leaves the
                // old label.
                ResultMsg rmSuperList = RequestConnectionUtil.platformAnchorTopAnchorInfo(LiveId);
                if (rmSuperList.success) {
                    updateSuperList(DTH.getMap(rmSuperList.getContent()));
                }
                ResultMsg rm2 = RequestConnectionUtil.roomTopUsers(LiveId);
                if (rm2.success) {
                    changeTopUsers(DTH.getMap(rm2.getContent()));
                }
            }
        }).start();
    }

    //中奖动画图片
    private void doGetWinGifData() {
        // Fetched once per activity from app setting 35; a failed request is ignored and gifts
        // animate without the winning image.
        new OkHttpClient().newCall(new Request.Builder().url(Constants.GIFT_WINNING_URL).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // The body is read on the OkHttp thread and the field is written on the UI
                        // thread.
                        final byte[] data = response.body().bytes();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImgData_winning = data;
                                // A presenter made before the image arrived holds none, so it is
                                // hidden and dropped; startSvga builds the next one with these
                                // bytes.
                                if (mLiveGiftAnimPresenter != null) {
                                    mLiveGiftAnimPresenter.hideAllGift();
                                    mLiveGiftAnimPresenter = null;
                                }
                            }
                        });
                    }
                } finally {
                    // Closed in finally so non-200 replies and read errors also release the
                    // response.
                    response.close();
                }
            }
        });
    }

    // 聊天消息与弹幕
    private void chatUdpListener() {
        ChatServiceUDP.setReceiveMsgListener(new ChatServiceUDP.ReceiveMsgListener() {
            @Override
            public void onMsgReceived(ResponseMsg rm, int totalbytes) {
                JSONObject data = JSON.parseObject(rm.getData());
                switch (rm.getDotype()) {
                    case "c_p_live_msg":
                        // Chat for other rooms is dropped.
                        if (data.getIntValue("liveid") != LiveId) break;
                        int uid = data.getIntValue("uid");
                        String body = data.getString("body");
                        int msgtype = data.getIntValue("msgtype");
                        // msgtype 1 becomes a chat line and 5 a bullet comment; other types are
                        // ignored.
                        if (msgtype == 1) {
                            LiveroomAudienceUtil.MsgType1(data.getString("nickname"), body, uid, LiveId, data.getIntValue("vip_level"),
                                    data.getIntValue("riches_level"), data.getIntValue("charm_level"), data.getIntValue("gnumber_level"));
                        }
                        if (msgtype == 5) {
                            showDanmu(uid, data.getString("uface"), body);
                        }
                        break;
                    case "c_live_server_msg_r":
                        // Server acknowledgements show a toast only when they report failure.
                        if (!data.getBooleanValue("success")) {
                            DialogUtil.showToastTop(context, data.getString("msg"));
                        }
                        break;
                }
            }
        });
        EditInfoDialog.setEditInfoListener(new EditInfoDialog.EditInfoListener() {
            @Override
            public void sendMsg(String text) {
                // The user's own message is added locally with gnumber_level 0 and the levels
                // loaded in initData.
                LiveroomAudienceUtil.MsgType1(UserInfo.nickname, text, UserInfo.uid, LiveId, UserInfo.vip_level,
                        DTH.getInt(richesLevel), DTH.getInt(charmLevel), 0);
            }

            @Override
            public void sendDanmu(String msg) {
                // Own bullet comments are shown at once from the local profile.
                showDanmu(UserInfo.uid, UserInfo.uface, msg);
            }
        });
    }

    private void showDanmu(int uid, String uface, String msg) {
        DanmuBean danmuBean = new DanmuBean();
        danmuBean.setUid(uid);
        danmuBean.setFace(uface);
        danmuBean.setBody(msg);
        dvDanMu.add(danmuBean);
    }

    //---------------------------------------------AudienceListener--------------------------------
    @Override
    public void MessageChange(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list was already changed by LiveroomAudienceUtil; this only redraws and
                // scrolls, on the UI thread since the caller may be on another.
                liveRoomMsgAdapter.notifyDataSetChanged();
                liveMessageView.scrollToPosition(position);
            }
        });
    }

    @Override
    public void GiftMsgChange(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liveGiftWinAdapter.notifyDataSetChanged();
                rvGiftWin.scrollToPosition(position);
            }
        });
    }

    @Override
    public void LoadLinkImage(GifDrawable gifDrawable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The countdown GIF goes in its view, then the gift icon is brought in front of it
                // and pulses once.
                ivEvenpointGiftTime.setImageDrawable(gifDrawable);
                ivEvenpointGift.bringToFront();
                ivEvenpointGift.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_small_big));
            }
        });
    }

    //设置聊天列表显示滚轮到最低
    public void livemsgViewShowLast() {
        LiveroomAudienceUtil.MsgChange();
    }

    //设置中奖列表显示滚轮到最低
    public void rvGiftWinShowLast() {
        LiveroomAudienceUtil.GiftMsgChange();
    }

    //---------------------------------------------按钮-------------------------------------------
    @Override
    protected void onAnchorInfoClick() {
        // Every dialog button shares the "dialog" double-click key; several paths that return
        // without opening a dialog release it with removeCmdId, as onEditInfoClick does.
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        // A superuser counts as level 3 here, whatever receiveLiveAdmin set.
        if (UserInfo.superman == 1) permissions = 3;
        new LiveUserInfoDialog(this, liveroomAnchorBean.getUid(), permissions, LiveId, liveroomAnchorBean.getUid(), R.style.gift_dialog_style).show();
    }

    @Override
    protected void onFollowBtnClick() {
        // Already following: only the button is hidden.
        if (isattention) {
            tvFollow.setVisibility(View.GONE);
            return;
        }
        ResultMsg rm = RequestConnectionUtil.attentionUser(liveroomAnchorBean.getUid(), true);
        // On failure the server's message is shown and the follow state is unchanged.
        if (!rm.success) {
            DialogUtil.showToastTop(context, rm.msg);
            return;
        }
        isattention = true;
        tvFollow.setText("已关注");
        DialogUtil.showToastTop(context, "关注主播成功");
        // The button fades and turns GONE only when the fade ends; isattention is already true, so
        // a click during the fade only hides it.
        Animation hide = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvFollow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tvFollow.startAnimation(hide);
        // The follow is added to this user's chat list at once and also sent to the room as a
        // studio message.
        LiveroomAudienceUtil.MsgType1(UserInfo.nickname, "关注了直播间", UserInfo.uid, LiveId, UserInfo.vip_level,
                DTH.getInt(richesLevel), DTH.getInt(charmLevel), 0);
        RequestConnectionUtil.sendStudioMessage(LiveId, 1, UserInfo.nickname + " 关注了直播间");
    }

    @Override
    protected void onAudienceListClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        if (UserInfo.superman == 1) permissions = 3;
        new LiveroomUserlistDialog(this, permissions, LiveId, R.style.gift_dialog_style).show();
    }

    @Override
    protected void onEditInfoClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        // A muted user gets a toast, and the key is released because no dialog opens.
        if (isForbidmsg) {
            NoDoubleClickUtils.removeCmdId("dialog");
            DialogUtil.showToastTop(this, "你已被管理员禁言，解禁后可继续发言");
            return;
        }
        EditInfoDialog dialog = new EditInfoDialog(this, R.style.gift_quentity_style, LiveId);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onGiftBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        // isyouth "1" blocks gifting; equals is called on the field itself.
        if (UserInfo.isyouth.equals("1")) {
            NoDoubleClickUtils.removeCmdId("dialog");
            DialogUtil.showToastTop(this, "青少年模式开启中,本功能暂不可用");
            return;
        }
        showGiftDialog();
    }

    private void showGiftDialog() {
        List giftBeanLists = Gifts.GetgiftGroupLists();
        // An empty or missing gift list releases the key and shows a toast instead of an empty
        // panel.
        if (giftBeanLists == null || giftBeanLists.size() <= 0) {
            NoDoubleClickUtils.removeCmdId("dialog");
            DialogUtil.showToastTop(this, "获取礼物列表失败");
            return;
        }
        // The dialog gets the gift list, the anchor's uid and the room both in its constructor and
        // in the arguments bundle.
        LiveroomGiftDialog giftDialog = new LiveroomGiftDialog(context, activity, giftBeanLists, liveroomAnchorBean.getUid(), LiveId);
        Bundle args = new Bundle();
        args.putString("giftBeanLists", " " + giftBeanLists);
        args.putInt("uid", liveroomAnchorBean.getUid());
        args.putInt("liveid", LiveId);
        giftDialog.setArguments(args);
        giftDialog.show(getSupportFragmentManager(), "liveroomGiftDialog");
    }

    @Override
    protected void onRankBtnClick() {
        NoDoubleClickUtils.isDoubleClickByCmdId("dialog");
    }

    @Override
    protected void onMsgBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        new LiveroomPrivateMessageDialog(this, R.style.gift_dialog_style).show();
    }

    /**
     * 更多：这里的观众界面把连麦、举报和画质放在同一个按钮下
     */
    @Override
    protected void onMoreBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        // Item indexes: 0 mic, 1 report, 2 picture quality; 3 only dismisses.
        final String[] items = {"连麦", "举报", "画质", "取消"};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The key is released before acting, since each chosen item opens its own dialog.
                NoDoubleClickUtils.removeCmdId("dialog");
                if (which == 0) {
                    onMicClick();
                }
                if (which == 1) {
                    new LiveroomReportDialog(context, LiveId, R.style.gift_dialog_style).show();
                }
                if (which == 2) {
                    new LiveroomMoreImageDialog(context, R.style.gift_dialog_style).show();
                }
            }
        }).show();
    }

    //连麦：1 申请，2 等待主播同意，3 连麦中（可挂断）
    private void onMicClick() {
        // State 1 shows the apply dialog and moves to 2 only when the user confirms; 2 reopens the
        // waiting dialog; any other state offers to hang up.
        if (micDialogState == 1) {
            LiveroomMicStartDialog dialog = new LiveroomMicStartDialog(this, R.style.gift_dialog_style);
            dialog.show();
            dialog.SetListener(new LiveroomMicStartDialog.MicStartListener() {
                @Override
                public void StartMic() {
                    new LiveroomMicWaitingDialog(context, Anchorid, R.style.gift_dialog_style).show();
                    micDialogState = 2;
                }
            });
        } else if (micDialogState == 2) {
            new LiveroomMicWaitingDialog(context, Anchorid, R.style.gift_dialog_style).show();
        } else {
            showMicEndDialog(UserInfo.uid, UserInfo.uface, UserInfo.vip_level);
        }
    }

    private void showMicEndDialog(int uid, String uface, int vipLevel) {
        // Kept in a field so hideMicView can dismiss it when the mic ends by another path.
        liveroomMicEndDialog = new LiveroomMicEndDialog(context, uid, uface, vipLevel, R.style.gift_dialog_style);
        liveroomMicEndDialog.show();
        liveroomMicEndDialog.SetListener(new LiveroomMicEndDialog.Listener() {
            @Override
            public void EndMic() {
                toEndMic();
            }
        });
    }

    @Override
    protected void onShareBtnClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        new LiveroomShareDialog(this, this, LiveId, liveroomAnchorBean.getUid(), liveroomAnchorBean.getNickname(), R.style.gift_dialog_style).show();
    }

    @Override
    protected void onExitBtnClick() {
        // Up to four other live rooms are offered before leaving.
        List rooms = otherRooms(true);
        // With no other room to offer the exit is immediate; otherwise the end dialog lists up to
        // four rooms, type 1.
        if (rooms.size() == 0) {
            onBackPressed();
            return;
        }
        showEndDialog(rooms, 1);
    }

    /**
     * The first rooms of the hot list (at most four), optionally without this room.
     */
    private List otherRooms(boolean excludeThis) {
        List contentList = new ArrayList();
        // The hot list is fetched on the caller's thread; a failed request or missing list yields
        // an empty result.
        ResultMsg rm = RequestConnectionUtil.getLiveList(2, 0);
        List list = rm.success ? DTH.getList(rm.getContent()) : null;
        if (list == null) return contentList;
        // Stops at four entries: with six rooms where this room is second and excludeThis is true,
        // it returns the first, third, fourth and fifth.
        for (int i = 0; i < list.size() && contentList.size() < 4; i++) {
            if (excludeThis && DTH.getInt(DTH.getMap(list.get(i)).get("liveid")) == LiveId) continue;
            contentList.add(list.get(i));
        }
        return contentList;
    }

    private void showEndDialog(List rooms, int type) {
        // type is 1 from the exit button and 0 when the anchor has ended the live.
        MyEndLiveAudienceDialog dialog = new MyEndLiveAudienceDialog(this, rooms, type, R.style.gift_dialog_style);
        dialog.show();
        dialog.setCancelClickListener(new MyEndLiveAudienceDialog.LeaveStudioListener() {
            @Override
            public void onClick() {
                // Leaving closes the room; picking another room switches in place through
                // switchStudios.
                toCLoseRoom();
            }

            @Override
            public void changeLive(int uid) {
                switchStudios(uid);
            }
        });
    }

    @Override
    protected void onRankClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        // The gift action inside the charm list opens the gift panel.
        LiveroomCharmListDialog dialog = new LiveroomCharmListDialog(context, activity, LiveId, liveroomAnchorBean.getUid(), anchorLevel,
                R.style.gift_dialog_style, new LiveroomCharmListDialog.LiveroomCharmListDialogListener() {
            @Override
            public void onClick(View v) {
                showGiftDialog();
            }
        });
        showClearPanel(dialog);
    }

    @Override
    protected void onEarningsClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        LiveroomContributionListDialog dialog = new LiveroomContributionListDialog(context, liveroomAnchorBean.getUid(), R.style.gift_dialog_style);
        showClearPanel(dialog);
    }

    //全宽、无遮罩的透明底部面板
    private void showClearPanel(Dialog dialog) {
        dialog.show();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel is full width at content
        // height; dim 0 and a transparent background keep the room visible around it.
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onFamilyListClick() {
        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
        // Type 1: the family dialog switches rooms only for LiveTencentActivity (type 0).
        new LiveroomFamilyListDialog(context, activity, Anchorid, 1, R.style.family_dialog_style).show();
    }

    //---------------------------------------------推送回调----------------------------------------
    //更新观众榜单
    public void changeTopUsers(Map map) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null map is ignored; count is shown as the server sends it.
                if (map == null) return;
                tvAudienceCount.setText(DTH.getStr(map.get("count")));
                if (UserInfo.superman == 1) permissions = 3;
                // A new adapter is set on each update, so the row is rebuilt rather than updated
                // in place.
                recyclerView.setAdapter(new HorizontalRecyclerListAdapter(context, DTH.getList(map.get("top_users")), permissions, LiveId));
            }
        });
    }

    //更新主播榜单排名
    public void updateSuperList(Map map) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (map == null) return;
                int index = DTH.getInt(map.get("anchor_topindex"));
                // anchor_topindex 0 means not ranked; 3 shows as 第3名.
                tvRankName.setText(index == 0 ? "未上榜" : "第" + index + "名");
            }
        });
    }

    /**
     * Thin pass-throughs to LiveroomAudienceUtil, which owns the win lists.
     */
    public void addWinList(ResultMsg resultMsg) {
        LiveroomAudienceUtil.addWinList(resultMsg);
    }

    public void addWinNotifyList(ResultMsg resultMsg) {
        LiveroomAudienceUtil.addWinNotifyList(resultMsg);
    }

    //用户进入房间：VIP 显示进场横幅
    public void userJoin(Map joinMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int uid = DTH.getInt(joinMap.get("uid"));
                String nickname = DTH.getStr(joinMap.get("nickname"));
                int vip_level = DTH.getInt(joinMap.get("vip_level"));
                // Every entry is added to chat whatever the VIP level; only levels 1 to 5 also get
                // the banner.
                LiveroomAudienceUtil.MsgType4(nickname, vip_level, DTH.getInt(joinMap.get("riches_level")), DTH.getInt(joinMap.get("gnumber_level")));
                if (vip_level < 1 || vip_level > VIP_BG.length) {
                    rlAudienceIncoming.setVisibility(View.GONE);
                    return;
                }
                // vip_level 3, for example, uses VIP_BG[2] and VIP_LOGO[2].
                rlIncomingLeftBg.setBackground(getDrawable(VIP_BG[vip_level - 1]));
                ivInComingViplevel.setImageDrawable(getDrawable(VIP_LOGO[vip_level - 1]));
                ivInComingViplevel.setVisibility(View.VISIBLE);
                rlAudienceIncoming.setVisibility(View.VISIBLE);
                rlAudienceIncoming.setAnimation(AnimationUtil.VIP());
                tvInComingNickname.setText(nickname);
                ImageCacheHelper.showImageByThread(ivIncomingUface, ImageCacheHelper.getUserFaceKey(uid), DTH.getStr(joinMap.get("uface")), 2, Constants.DefaultUserFace);
                // The countdown helper hides the banner when it finishes.
                CountDownTextViewHelper helper = new CountDownTextViewHelper(tvInComingTime, "0", 4, 1);
                helper.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
                    @Override
                    public void finish() {
                        rlAudienceIncoming.setVisibility(View.GONE);
                    }
                });
                helper.start();
            }
        });
    }

    //收到礼物：礼物动画、中奖消息与全屏 SVGA
    public void startSvga(Map sendgiftMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole method runs on the UI thread; any failure while reading the map is
                    // reported without crashing.
                    int giftid = DTH.getInt(sendgiftMap.get("giftid"));
                    int giftcount = DTH.getInt(sendgiftMap.get("giftcount"));
                    Map send_user = DTH.getMap(sendgiftMap.get("send_user"));
                    int suid = DTH.getInt(send_user.get("uid"));
                    GiftGroupBean.GiftsBean giftsBean = Gifts.getGiftItem(giftid);
                    // A gift id missing from the local table is skipped entirely, earnings label
                    // included.
                    if (giftsBean == null) return;
                    tvContributionCount.setText(StringUtil.moneyToString(DTH.getStr(sendgiftMap.get("anchor_earnings"))));
                    int multiple = 0, wlevel = 0;
                    Map winning = DTH.getMap(sendgiftMap.get("winning"));
                    // multiple and wlevel stay 0 when the gift won nothing.
                    if (winning != null) {
                        multiple = DTH.getInt(winning.get("multiple"));
                        wlevel = DTH.getInt(winning.get("wlevel"));
                        List mlist = DTH.getList(winning.get("mlist"));
                        // Only the current user's own wins are announced, with sound from 500x up.
                        if (mlist != null && suid == UserInfo.uid) {
                            // Each mlist entry "a,b" adds "a倍b次、"; entries without exactly two
                            // parts are skipped and the last character is replaced by "。". For
                            // ["10,3","500,1"] it ends "其中10倍3次、500倍1次。" and plays the sound
                            // because 500 reaches the threshold.
                            StringBuilder mwinmsg = new StringBuilder(" 发送" + giftsBean.getSname() + giftcount + "次，共中奖" + multiple + "倍，其中");
                            boolean isplayring = false;
                            for (Object m : mlist) {
                                String[] mlt = DTH.getStr(m).split(",");
                                if (mlt.length == 2) {
                                    mwinmsg.append(mlt[0]).append("倍").append(mlt[1]).append("次、");
                                    if (DTH.getInt(mlt[0]) >= 500) isplayring = true;
                                }
                            }
                            if (isplayring) {
                                LiveroomAudienceUtil.PlayWinningVoice(activity, context);
                            }
                            LiveroomAudienceUtil.GiftMsgType5(mwinmsg.substring(0, mwinmsg.length() - 1) + "。");
                        }
                    }
                    LiveReceiveGiftBean bean = new LiveReceiveGiftBean();
                    bean.setUid(suid);
                    bean.setNickname(DTH.getStr(send_user.get("nickname")));
                    // Senders without a face fall back to the configured default avatar URL.
                    bean.setUface(DTH.getStr(send_user.get("uface"), Constants.DEFAULT_UFACE));
                    bean.setGiftId(giftid);
                    bean.setGiftCount(giftcount);
                    bean.setMultiple(multiple);
                    bean.setWlevel(wlevel);
                    // Created on first need with whatever winning image has arrived so far.
                    if (mLiveGiftAnimPresenter == null) {
                        mLiveGiftAnimPresenter = new LiveGiftAnimPresenter(activity, context, layout_component, ImgData_winning);
                    }
                    mLiveGiftAnimPresenter.showGiftAnim(bean);
                    // Only animation_type 2 with a non-empty URL adds the full-screen SVGA on top
                    // of the regular gift animation.
                    if (giftsBean.getAnimation_type() == 2 && giftsBean.getAnimation_url() != null && !giftsBean.getAnimation_url().equals("")) {
                        SvgaUtil su = new SvgaUtil(context, giftsvgaview);
                        su.initAnimator();
                        su.parseSvgaByUrl(giftsBean.getAnimation_url());
                    }
                } catch (Exception e) {
                    MyMsgShow.showMsg(e, "LiveAudienceActivity.startSvga");
                }
            }
        });
    }

    //连点送礼：礼物面板送出后显示连送按钮，倒计时内点击再送一次
    public void evenPoint(final Map content) {
        int giftid = DTH.getInt(content.get("giftid"));
        int giftcount = DTH.getInt(content.get("giftcount"));
        showEvenPoint(content);
        // The gift icon is cached under "gift_<id>" with no fallback image.
        ImageCacheHelper.showImageByThread(ivEvenpointGift, "gift_" + giftid, Gifts.getGiftItem(giftid).getImg(), 9, null);
        tvEvenpointCount.setText("" + giftcount);
        layEvenPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animation != null) animation.cancel();
                animation = AnimationUtils.loadAnimation(context, R.anim.anim_keep_send_gifts);
                layEvenPoint.startAnimation(animation);
                // Each press sends the same gift id and count again and sets a new reply listener.
                GiftSendHelper.SendGift(LiveId, Anchorid, giftid, giftcount);
                GiftSendHelper.setDataListener(new GiftSendHelper.DataListener() {
                    @Override
                    public void onMsgReceived(ResultMsg joinRM) {
                        // A success refreshes the balance and restarts the countdown, then plays
                        // the gift as if received; startSvga posts to the UI thread itself.
                        if (joinRM.success) {
                            Map sended = DTH.getMap(joinRM.getContent());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEvenPoint(sended);
                                }
                            });
                            startSvga(sended);
                        } else {
                            // Code 9 (balance too low) offers the top-up dialog.
                            Message msg = new Message();
                            msg.what = DTH.getInt(joinRM.getCode()) == 9 ? 3 : 4;
                            msg.obj = joinRM.msg;
                            // Failures go to LiveroomAudienceUtil's handler as what 3 or 4,
                            // carrying the server message.
                            LiveroomAudienceUtil.mHandler2.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }

    private void showEvenPoint(Map content) {
        // Each show resets the countdown GIF and restarts the one-second countdown;
        // removeCallbacks first keeps a single chain running over the shared
        // LiveroomAudienceUtil.giftTime.
        LiveroomAudienceUtil.ResetGifDrawable();
        layEvenPoint.setVisibility(View.VISIBLE);
        tvEvenpointBalance.setText(DTH.getStr(content.get("balance")));
        uiHandler.removeCallbacks(evenPointRunnable);
        uiHandler.postDelayed(evenPointRunnable, 1000);
    }

    //收到直播间管理员消息
    public void receiveLiveAdmin(int liveid, int uid, boolean isin, String nickname) {
        // Events for other rooms are ignored; for this room the nickname text is added as a system
        // line.
        if (liveid != LiveId) return;
        LiveroomAudienceUtil.MsgType2(nickname);
        if (uid == UserInfo.uid) {
            // isin true makes this user a room admin (2); false drops back to 0.
            permissions = isin ? 2 : 0;
            if (isin) DialogUtil.showToastTop(context, "恭喜你成为房间管理员");
        }
    }

    //直播间禁言：0 解除，100 禁言
    public void receiveLiveForbidmsg(int liveid, int uid, int duration, String nickname) {
        if (liveid != LiveId) return;
        LiveroomAudienceUtil.MsgType2(nickname);
        if (uid == UserInfo.uid) {
            // Durations other than 0 and 100 leave the mute state unchanged.
            if (duration == 0) {
                isForbidmsg = false;
                DialogUtil.showToastTop(context, "你已被解除禁言");
            }
            if (duration == 100) {
                isForbidmsg = true;
                DialogUtil.showToastTop(context, "你已被管理员禁言，解禁后可继续发言");
            }
        }
    }

    //被踢出直播间
    public void receiveLiveRemove(int liveid, int uid, boolean isin, String nickname) {
        if (liveid != LiveId) return;
        LiveroomAudienceUtil.MsgType2(nickname);
        // Only a removal of this user closes the room; other removals only add the chat line.
        if (uid == UserInfo.uid && isin) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showToastTop(context, "已被踢出直播间");
                    onBackPressed();
                }
            });
        }
    }

    //主播重新开播：换成新的拉流地址
    public void openRoom(final Map obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String newPull = DTH.getStr(obj.get("pull"));
                // Ignored unless it names this room's anchor and carries a non-empty pull address.
                if (DTH.getInt(obj.get("anchor_uid")) != Anchorid || newPull.equals("")) return;
                LiveId = DTH.getInt(obj.get("liveid"));
                pull = newPull;
                // The old room's messages and gift presenter are dropped before the new stream
                // starts.
                LiveroomAudienceUtil.MsgEmpty();
                mLiveGiftAnimPresenter = null;
                startPlay();
            }
        });
    }

    //主播下播
    public void eventBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Other live rooms, this one not excluded, are offered in the end dialog with type
                // 0; with none, a confirm dialog asks about leaving.
                List rooms = otherRooms(false);
                if (rooms.size() > 0) {
                    showEndDialog(rooms, 0);
                    return;
                }
                DialogUtil.showMsgConfirmCancelDialog(context, "主播已下播是否退出直播间", "确定", "取消");
                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                    @Override
                    public void onCancelClick(MsgConfirmCancelDialog dialog) {
                        onBackPressed();
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    //---------------------------------------------PK-------------------------------------------
    /**
     * PK 状态：左侧为本直播间主播（红），右侧为对方（蓝）；画面由主播端合流，这里只显示 PK 信息
     */
    public void liveAudienceChangePkView(Map pkstatusMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The uids are stored first so changePkTop, called below, can tell which list
                // belongs to this anchor.
                pkStatusApplyUid = DTH.getInt(pkstatusMap.get("apply_uid"));
                pkStatusAcceptUid = DTH.getInt(pkstatusMap.get("accept_uid"));
                int status = DTH.getInt(pkstatusMap.get("status"));
                int win = DTH.getInt(pkstatusMap.get("win"));
                long applyIncome = DTH.getLong(pkstatusMap.get("apply_income"));
                long acceptIncome = DTH.getLong(pkstatusMap.get("accept_income"));
                // Shows the layout and starts the countdown only on the first call.
                showPkLayout();
                // The top senders are fetched with the invitee's uid and drawn before the checks
                // below.
                ResultMsg rm = RequestConnectionUtil.pktopuser(pkStatusAcceptUid);
                if (rm.success) {
                    changePkTop(rm);
                }
                boolean isApply = liveroomAnchorBean.getUid() == pkStatusApplyUid;
                // A PK between two other anchors stops here, after the layout and seats have been
                // updated.
                if (!isApply && liveroomAnchorBean.getUid() != pkStatusAcceptUid) return;
                long left = isApply ? applyIncome : acceptIncome;
                long right = isApply ? acceptIncome : applyIncome;
                // Left share in percent, kept within 10..90 so neither bar vanishes; 50 with no income.
                int percent = left + right == 0 ? 50 : (int) Math.max(10, Math.min(90, left * 100 / (left + right)));
                // Example: left 300 and right 100 give 75 percent, so a 1080-pixel screen splits
                // 810 and 270; left 5 and right 995 give 0, raised to 10.
                int leftWidth = width * percent / 100;
                pknvLive.setPKCount(leftWidth, width - leftWidth, left, right);
                final int otherUid = isApply ? pkStatusAcceptUid : pkStatusApplyUid;
                // The opponent's face and name come from the accept_ or apply_ keys, whichever
                // side is not this anchor.
                String prefix = isApply ? "accept_" : "apply_";
                fvvPkotherFace.setUserFace(otherUid, DTH.getStr(pkstatusMap.get(prefix + "uface")), 50f);
                fvvPkotherFace.setHeadFrame(0);
                tvPkotherName.setText(DTH.getStr(pkstatusMap.get(prefix + "nickname")));
                // Tapping the opponent switches to their room.
                pkotherlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchStudios(otherUid);
                    }
                });
                // Status 0 counts down the PK time, 1 the punishment time; other statuses keep the
                // current label and time.
                if (status == 0) {
                    pkStatusString = "PK进行中";
                    pkStatusTime = DTH.getInt(pkstatusMap.get("pktime"));
                }
                if (status == 1) {
                    pkStatusString = "惩罚进行中";
                    pkStatusTime = DTH.getInt(pkstatusMap.get("pk_punish_time"));
                    // win: 1 invitee won, 2 applicant won, 3 draw.
                    boolean leftWon = (win == 2) == isApply;
                    // Examples of the win rule: win 2 with this anchor as applicant, and win 1
                    // with this anchor as invitee, both mark the left side as winner.
                    ivPkleftResult.setVisibility(View.VISIBLE);
                    ivPkrightResult.setVisibility(View.VISIBLE);
                    ivPkleftResult.setImageDrawable(getDrawable(win == 3 ? R.drawable.draw : leftWon ? R.drawable.win : R.drawable.lose));
                    ivPkrightResult.setImageDrawable(getDrawable(win == 3 ? R.drawable.draw : leftWon ? R.drawable.lose : R.drawable.win));
                }
                // The label is set at once rather than waiting a second for the timer's first
                // tick.
                tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pkStatusTime));
            }
        });
    }

    //显示 PK 信息并开始倒计时
    private void showPkLayout() {
        // Starting the timer only when the layout was hidden keeps a single timer chain; a join
        // with status 3 shows it with whatever pkStatusTime holds, 300 at first.
        if (pkLayout.getVisibility() != View.VISIBLE) {
            pkLayout.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(pkTimerunnable, 1000);
        }
    }

    /**
     * PK 双方前四名送礼用户头像
     */
    public void changePkTop(ResultMsg pktopuserRM) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map content = DTH.getMap(pktopuserRM.getContent());
                if (content == null || liveroomAnchorBean == null) return;
                List applyList = DTH.getList(content.get("apply_uindex"));
                List acceptList = DTH.getList(content.get("accept_uindex"));
                boolean isApply = liveroomAnchorBean.getUid() == pkStatusApplyUid;
                // This anchor's top senders sit on the red seats, the opponent's on the blue.
                showPkSeats(isApply ? applyList : acceptList, ivPkred);
                showPkSeats(isApply ? acceptList : applyList, ivPkblue);
            }
        });
    }

    private void showPkSeats(List users, ImageView[] seats) {
        if (users == null) return;
        // At most four seats per side are filled; a shorter list leaves the remaining seats with
        // their earlier images.
        for (int i = 0; i < users.size() && i < seats.length; i++) {
            Map user = DTH.getMap(users.get(i));
            int uid = DTH.getInt(user.get("uid"));
            ImageCacheHelper.showImageByThread(seats[i], ImageCacheHelper.getUserFaceKey(uid),
                    StringUtil.jointOssImg(DTH.getStr(user.get("uface"))), 2, Constants.DefaultUserFace);
        }
    }

    //PK 结束广播：一秒后收起 PK 信息
    public void toStopPk2(ResultMsg rm) {
        Map pkstatusMap = DTH.getMap(rm.getContent());
        if (pkstatusMap == null || liveroomAnchorBean == null) return;
        int anchorUid = liveroomAnchorBean.getUid();
        // A PK end for anchors other than this one is ignored.
        if (anchorUid != DTH.getInt(pkstatusMap.get("accept_uid")) && anchorUid != DTH.getInt(pkstatusMap.get("apply_uid"))) {
            return;
        }
        // The one-second delay leaves the final result visible briefly before the layout is
        // cleared.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toStopPk();
            }
        }, 1000);
    }

    private void toStopPk() {
        // Stops the countdown and returns every PK view to its idle look; it also runs on room
        // switches, with or without a PK showing.
        uiHandler.removeCallbacks(pkTimerunnable);
        pkStatusApplyUid = 0;
        pkStatusAcceptUid = 0;
        pkStatusString = "PK进行中";
        ivPkleftResult.setVisibility(View.INVISIBLE);
        ivPkrightResult.setVisibility(View.INVISIBLE);
        for (ImageView iv : ivPkred) iv.setImageDrawable(getDrawable(R.drawable.redsofa));
        for (ImageView iv : ivPkblue) iv.setImageDrawable(getDrawable(R.drawable.bluesofa));
        pkLayout.setVisibility(View.INVISIBLE);
    }

    //---------------------------------------------连麦-------------------------------------------
    /**
     * 连麦申请通过：自己加入七牛房间发布音频，主播端合流
     */
    public void startMic(final Map content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the approved applicant acts; the room token comes from the message.
                if (UserInfo.uid != DTH.getInt(content.get("apply_uid"))) return;
                roomToken = DTH.getStr(content.get("pili_roomtoken"));
                // initQNRTCEngine builds the engine on first use and a fresh audio track list each
                // time; publishing waits for onRoomStateChanged to report CONNECTED.
                initQNRTCEngine();
                mEngine.joinRoom(roomToken);
                showMicView(UserInfo.uid, DTH.getInt(content.get("accept_uid")), UserInfo.uface, UserInfo.vip_level);
            }
        });
    }

    //显示连麦头像
    public void showMicView(int uid, int acceptUid, String uface, int vipLevel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isMic = true;
                // Records who is on the mic; state 3 is set only when it is this user.
                micapplyUid = uid;
                if (uid == UserInfo.uid) micDialogState = 3;
                clayoutMic.setVisibility(View.VISIBLE);
                fvvMicFace.setUserFace(uid, uface, 80f);
                fvvMicFace.setHeadFrame(vipLevel);
                // The mic ring is an SVGA asset parsed each time the view shows; a parse error
                // leaves it blank.
                new SVGAParser(context).parse("lianmai.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        svgaMic.setImageDrawable(new SVGADrawable(videoItem));
                        svgaMic.startAnimation();
                    }

                    @Override
                    public void onError() {
                    }
                });
                // Only this user's own face opens the hang-up dialog; another user's face has its
                // click cleared.
                if (uid != UserInfo.uid) {
                    fvvMicFace.setOnClickListener(null);
                    return;
                }
                fvvMicFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) return;
                        showMicEndDialog(uid, uface, vipLevel);
                    }
                });
            }
        });
    }

    //自己挂断连麦
    private void toEndMic() {
        // Only the user on the mic can hang up; room switch and close also call this, and it does
        // nothing when someone else or nobody is on the mic.
        if (micapplyUid != UserInfo.uid) return;
        ResultMsg closeRM = RequestConnectionUtil.endMic(LiveId, UserInfo.uid, Anchorid);
        if (closeRM.success) {
            DialogUtil.showToastTop(context, "挂断成功");
            // Passes the current pull so playback resumes on the same address.
            hideMicView(pull, UserInfo.uid);
        } else {
            MyMsgShow.showMsg("LiveAudienceActivity.toEndMic." + closeRM.getMsg());
        }
    }

    /**
     * 隐藏连麦头像；uid 为自己时离开连麦房间，回到拉流（pull 为下麦后的拉流地址）
     */
    public void hideMicView(String pull, int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isMic stops a second run, as when switchStudios calls hideMicView right after
                // toEndMic already did.
                if (!isMic) return;
                isMic = false;
                if (liveroomMicEndDialog != null && liveroomMicEndDialog.isShowing()) {
                    liveroomMicEndDialog.dismiss();
                    liveroomMicEndDialog = null;
                }
                svgaMic.clearAnimation();
                clayoutMic.setVisibility(View.GONE);
                // Only this user's own hang-up leaves the RTC room and returns to the stream; for
                // another mic user only the face is hidden.
                if (uid == UserInfo.uid && micapplyUid == UserInfo.uid) {
                    micDialogState = 1;
                    if (mEngine != null) mEngine.leaveRoom();
                    remoteVideoView.setVisibility(View.INVISIBLE);
                    // A non-empty pull from the caller replaces the stored address before playback
                    // restarts.
                    if (pull != null && !pull.equals("")) {
                        LiveAudienceActivity.this.pull = pull;
                    }
                    pausePlayer(false);
                    startPlay();
                }
                micapplyUid = 0;
            }
        });
    }

    private void initQNRTCEngine() {
        QNVideoFormat format = new QNVideoFormat(QNConfig.DEFAULT_RESOLUTION[1][0], QNConfig.DEFAULT_RESOLUTION[1][1], QNConfig.DEFAULT_FPS[2]);
        QNRTCSetting setting = new QNRTCSetting();
        setting.setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT)
                .setHWCodecEnabled(false)
                .setMaintainResolution(true)
                .setVideoBitrate(QNConfig.DEFAULT_BITRATE[1])
                .setLowAudioSampleRateEnabled(false)
                .setAEC3Enabled(false)
                .setVideoEncodeFormat(format)
                .setVideoPreviewFormat(format);
        // The engine is created once and reused for later mic sessions; the track list is rebuilt
        // each time with one master audio track.
        if (mEngine == null) {
            mEngine = QNRTCEngine.createEngine(getApplicationContext(), setting, this);
        }
        mLocalTrackList = new ArrayList<>();
        mLocalTrackList.add(mEngine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setMaster(true).create());
    }

    @Override
    public void onRoomStateChanged(QNRoomState state) {
        MyLog.d(TAG, "onRoomStateChanged:" + state);
        if (state == QNRoomState.CONNECTED) {
            // Tracks are published only once the room is connected.
            mEngine.publishTracks(mLocalTrackList);
        }
    }

    @Override
    public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
        // While on the mic the anchor is watched directly in the RTC room.
        pausePlayer(true);
        // Each remote video track renders into remoteVideoView; audio tracks need no window.
        remoteVideoView.setVisibility(View.VISIBLE);
        for (QNTrackInfo trackInfo : trackInfoList) {
            if (trackInfo.isVideo()) {
                mEngine.setRenderWindow(trackInfo, remoteVideoView);
            }
        }
    }

    @Override
    public void onRemoteUserLeft(String remoteUserId) {
        // A remote user leaving the RTC room is handled like the anchor ending the live.
        eventBack();
    }

    @Override
    public void onKickedOut(String userId) {
        // Being kicked from the RTC room finishes the activity directly, without toCLoseRoom.
        finish();
    }

    @Override
    public void onError(int errorCode, String description) {
        DialogUtil.showToastTop(this, "errorCode:" + errorCode + " description:" + description);
        // 10002 token expired, 10004 reconnect: join again with the same token.
        if ((errorCode == 10002 || errorCode == 10004) && mEngine != null) {
            // The rejoin waits one second and reuses the stored token.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEngine.joinRoom(roomToken);
                }
            }, 1000);
        }
    }

    @Override
    public void onRemoteUserJoined(String remoteUserId, String userData) {
    }

    @Override
    public void onRemoteUserReconnecting(String remoteUserId) {
    }

    @Override
    public void onRemoteUserReconnected(String remoteUserId) {
    }

    @Override
    public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {
    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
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
    public void onStatisticsUpdated(QNStatisticsReport statisticsReport) {
    }

    @Override
    public void onRemoteStatisticsUpdated(List<QNStatisticsReport> reports) {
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

    //---------------------------------------------切换与退出--------------------------------------
    private void clearScreen() {
        // Both layers hide when the screen is cleared; these views, the video and both covers move
        // with a vertical swipe.
        clearScreenLayout.addClearViews(layout_component);
        clearScreenLayout.addClearViews(pkLayout);
        clearScreenLayout.addSrcollViews(layout_component);
        clearScreenLayout.addSrcollViews(pkLayout);
        clearScreenLayout.addSrcollViews(layout_live_video);
        clearScreenLayout.addSrcollViews(img_preroom);
        clearScreenLayout.addSrcollViews(img_nextroom);
        // Without a room list the layout gets no count and no listener, so swipes do not switch
        // rooms.
        if (liveList == null) return;
        clearScreenLayout.setListCount(liveList.size());
        clearScreenLayout.setListener(new ClearScreenLayout.mListener() {
            @Override
            public void onPageUpFinished() {
                // Swiping up moves to the previous room in the list; at the first room nothing
                // switches, and ShowRoomInfoY runs in either case.
                int index = getRoomIndex();
                if (index > 0) {
                    switchStudios(DTH.getInt(DTH.getMap(liveList.get(index - 1)).get("uid")));
                }
                clearScreenLayout.ShowRoomInfoY();
            }

            @Override
            public void onPageDownFinished() {
                int index = getRoomIndex();
                // Swiping down moves to the next room; the last room and a room missing from the
                // list (-1) switch nowhere.
                if (index >= 0 && index < liveList.size() - 1) {
                    switchStudios(DTH.getInt(DTH.getMap(liveList.get(index + 1)).get("uid")));
                }
                clearScreenLayout.ShowRoomInfoY();
            }
        });
    }

    //前后直播间的封面
    private void toPositionChanged() {
        int index = getRoomIndex();
        // Nothing is placed when this room is not in the list.
        if (index == -1) return;
        clearScreenLayout.setPosition(index);
        // Only existing neighbours load covers: the first room has no previous cover and the last
        // no next.
        if (index > 0) {
            Map info = DTH.getMap(liveList.get(index - 1));
            ImageCacheHelper.showImageByThread(img_preroom, ImageCacheHelper.getliveKey(DTH.getInt(info.get("liveid"))), DTH.getStr(info.get("img")), 9, Constants.DefaultUserFace);
        }
        if (index < liveList.size() - 1) {
            Map info = DTH.getMap(liveList.get(index + 1));
            ImageCacheHelper.showImageByThread(img_nextroom, ImageCacheHelper.getliveKey(DTH.getInt(info.get("liveid"))), DTH.getStr(info.get("img")), 9, Constants.DefaultUserFace);
        }
    }

    private int getRoomIndex() {
        if (liveList != null) {
            for (int i = 0; i < liveList.size(); i++) {
                // Rooms are matched by anchor uid, so the first entry for this anchor wins; -1
                // when absent or when the list is null.
                if (DTH.getInt(DTH.getMap(liveList.get(i)).get("uid")) == Anchorid) {
                    return i;
                }
            }
        }
        return -1;
    }

    //上下直播间封面放在屏幕上方和下方
    private void setPreNextImgPrms() {
        int mheight = clearScreenLayout.getHeight();
        RelativeLayout.LayoutParams preParams = (RelativeLayout.LayoutParams) img_preroom.getLayoutParams();
        preParams.height = mheight;
        // The previous cover sits one full height above the screen and the next one height below,
        // ready to slide in with the swipe.
        preParams.setMargins(0, -mheight, 0, 0);
        img_preroom.setLayoutParams(preParams);
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) img_nextroom.getLayoutParams();
        nextParams.height = mheight;
        nextParams.setMargins(0, mheight, 0, mheight * 2);
        img_nextroom.setLayoutParams(nextParams);
        clearScreenLayout.AddExpRect(liveMessageView);
        clearScreenLayout.AddExpRect(rvGiftWin);
    }

    //直接切换直播间（uid 为目标主播）
    public void switchStudios(int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switching to nobody or to the current anchor does nothing.
                if (uid == 0 || uid == Anchorid) return;
                isForbidmsg = false;
                permissions = 0;
                // The old room is left first, then its stream, countdown, messages, gift
                // animations, mic and PK are cleared so nothing from it shows in the new room;
                // initJoin then joins by anchor uid with liveid 0.
                if (LiveId != 0) {
                    RequestConnectionUtil.quitRoom(LiveId);
                }
                mPlayer.stopPlay();
                uiHandler.removeCallbacks(evenPointRunnable);
                LiveroomAudienceUtil.gifthandlerList.clear();
                LiveroomAudienceUtil.MsgEmpty();
                if (mLiveGiftAnimPresenter != null) {
                    mLiveGiftAnimPresenter.hideAllGift();
                    mLiveGiftAnimPresenter = null;
                }
                toEndMic();
                // Also runs for this user after toEndMic, so the mic face is hidden even when the
                // hang-up request failed.
                hideMicView(pull, UserInfo.uid);
                micDialogState = 1;
                layEvenPoint.setVisibility(View.GONE);
                toStopPk();
                initJoin(0, uid);
            }
        });
    }

    /**
     * 关闭直播间连接，退出直播间
     */
    public void toCLoseRoom() {
        // The heartbeat timers are reset first, then the mic, timers, stream and room membership
        // are released before finish.
        PushServiceUDP.resetHeartbeatTimer(true);
        ChatServiceUDP.resetHeartbeatTimer(true);
        if (isMic) {
            toEndMic();
        }
        // Clears all three timer runnables and any pending delayed posts.
        uiHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        // Quit is skipped while no room id is known; a failure is shown but does not stop the
        // close.
        if (LiveId != 0) {
            ResultMsg quitRm = RequestConnectionUtil.quitRoom(LiveId);
            if (!quitRm.success) {
                DialogUtil.showToastTop(this, quitRm.msg);
            }
        }
        mLiveGiftAnimPresenter = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the room through toCLoseRoom instead of the default finish.
        toCLoseRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bullet comments resume each time the activity returns to the front.
        dvDanMu.startPlay(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the timers again for exits that bypass toCLoseRoom, then destroys the RTC engine
        // and releases the player.
        uiHandler.removeCallbacksAndMessages(null);
        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }
        if (mPlayer != null) {
            mPlayer.releasePlayer();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 点击空白位置 隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap outside the focused field closes the keyboard; the event is still dispatched
            // as usual.
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideKeyboard(v, event)) {
                KeyBoardUtil.closeKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //---------------------------------------------定时任务----------------------------------------
    private final Runnable pkTimerunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down once a second; at zero and below the label keeps its last value while
            // the chain keeps running until toStopPk removes it. From 300 the first tick shows 299
            // seconds.
            pkStatusTime--;
            if (pkStatusTime > 0) {
                tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pkStatusTime));
            }
            uiHandler.postDelayed(this, 1000);
        }
    };

    // 连送倒计时（毫秒）结束后收起连送按钮
    private final Runnable evenPointRunnable = new Runnable() {
        @Override
        public void run() {
            // giftTime is in milliseconds and drops by 1000 per tick, so from 3000 the button
            // hides on the third tick.
            LiveroomAudienceUtil.giftTime -= 1000;
            if (LiveroomAudienceUtil.giftTime < 1) {
                layEvenPoint.setVisibility(View.GONE);
            } else {
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 每秒检查全屏中奖通知队列：显示 2 秒后淡出并移除
     */
    private final Runnable giftRunnable = new Runnable() {
        @Override
        public void run() {
            List queue = LiveroomAudienceUtil.gifthandlerList;
            // Empty queue: look again in a second.
            if (queue == null || queue.size() == 0) {
                uiHandler.postDelayed(this, 1000);
                return;
            }
            // A visible banner means the head entry has been up for two seconds: fade it, remove
            // it and pause two seconds before the next.
            if (gavGift.getVisibility() == View.VISIBLE) {
                gavGift.startAnimation(AnimationUtil.alphaAnimation());
                gavGift.setVisibility(View.INVISIBLE);
                queue.remove(0);
                uiHandler.postDelayed(this, 2000);
                return;
            }
            Map content = DTH.getMap(queue.get(0));
            // state 1 entries use changeAll2 with uid, face and v; others use changeAll, and an
            // entry it rejects with false is dropped without showing.
            if (DTH.getInt(content.get("state")) == 1) {
                gavGift.changeAll2(DTH.getInt(content.get("uid")), DTH.getStr(content.get("uface")), DTH.getInt(content.get("v")));
            } else if (!gavGift.changeAll(DTH.getStr(content.get("nickname")), DTH.getInt(content.get("multiple")), DTH.getInt(content.get("giftid")))) {
                queue.remove(0);
                uiHandler.postDelayed(this, 1000);
                return;
            }
            gavGift.setVisibility(View.VISIBLE);
            gavGift.setAnimation(AnimationUtil.VIP());
            uiHandler.postDelayed(this, 2000);
        }
    };
}
