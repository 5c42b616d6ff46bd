/*
 * Runs the broadcaster's side of a live room. Before going live, the anchor picks a cover and
 * title, and saved face-beauty settings are applied to the camera renderer. On start, the server
 * creates the room and the TXLivePusher begins pushing to the returned URL. While live, UDP
 * listeners and other callers reach the public methods, which post numbered messages to `handler`
 * so room, rank, PK and co-host (mic) state changes happen on the main thread; three Runnables
 * drive the live clock with its server checks, the PK countdown and the gift-win announcement
 * queue. A PK or mic session creates a QNRTCEngine, joins an RTC room, publishes local tracks and,
 * once both sides have published, starts a merge job laid out for PK or mic.
 */
package com.raldelia.live.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.LiveAnchorTencentBaseActivity;
import com.raldelia.live.adapter.HorizontalRecyclerListAdapter;
import com.raldelia.live.adapter.LiveRoomMessageAdapter;
import com.raldelia.live.bean.DanmuBean;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.LiveReceiveGiftBean;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.connect.udp.PushServiceUDP;
import com.raldelia.live.connect.udp.UdpResponseMsg;
import com.raldelia.live.custom.CameraRendererTencent;
import com.raldelia.live.gift.GiftAnnouncementView;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.gift.LiveGiftAnimPresenter;
import com.raldelia.live.gift.Live_gift_winlist;
import com.raldelia.live.util.AnimationUtil;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.BeautyParameterModel;
import com.raldelia.live.util.ConnectivityUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.GPSUtils;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.Live_chat_msglist;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.OssUtil;
import com.raldelia.live.util.PermissionUtil;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.ShareUtil;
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
import com.raldelia.live.view.dialog.GetPkRequestDialog;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;
import com.raldelia.live.view.dialog.LiveroomCharmListDialog;
import com.raldelia.live.view.dialog.LiveroomContributionListDialog;
import com.raldelia.live.view.dialog.LiveroomFamilyListDialog;
import com.raldelia.live.view.dialog.LiveroomMicEndDialog;
import com.raldelia.live.view.dialog.LiveroomPrivateMessageDialog;
import com.raldelia.live.view.dialog.LiveroomShareDialog;
import com.raldelia.live.view.dialog.LiveroomUserMoreOpDialog;
import com.raldelia.live.view.dialog.LiveroomUserlistDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.MyEndLiveStarDialog;
import com.raldelia.live.view.dialog.PkListDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.module.FaceBeautyModule;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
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
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.model.QNStretchMode;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the RTC engine listener so the room, publish, merge-job and error callbacks below
 * drive the PK and mic sessions, and the accelerometer listener so face tracking follows device
 * rotation.
 */
public class StartLiveTencentActivity extends LiveAnchorTencentBaseActivity implements QNRTCEngineEventListener, SensorEventListener {
    /**
     * Request code for the system crop intent started by startPhotoZoom; onActivityResult passes
     * that result to getImageToView. The other request codes used here (601, 602, 1011, 1012,
     * 1013) are written as literals.
     */
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String TAG = "StartLiveFrag";

    /**
     * Raw bytes of the winning image, filled by doGetWinGifData's OkHttp callback on a background
     * thread. It is null until that response arrives, and the gift presenter in startSvga is built
     * once, with whatever this field holds at that moment.
     */
    private byte[] ImgData_winning;

    /**
     * First child of android.R.id.content, looked up once by setFitSystemWindow and reused after
     * that.
     */
    private View contentViewGroup;

    private ImageView ivLiveCover;
    private ViewGroup layoutView1;
    private ViewGroup layoutView2;
    private TextView tvStartLive;
    private RecyclerView recyclerView;
    private EditText etTitle;


    private LinearLayout pkLayout;
    private TextView tvpkTime;
    private ImageView ivPk;
    private ImageView ivPkEnd;
    private TextView tvRankName;
    private LinearLayout layRank;
    private TextView tvLiveTime;

    /**
     * Shows anchor_earnings formatted by StringUtil.moneyToString: set from the room-creation
     * response and refreshed on each received gift in startSvga.
     */
    private TextView tvContributionCount;//贡献
    /**
     * Four avatar slots for the anchor's own side during a PK; changePkTop fills them in order and
     * the 2032 handler resets them to the sofa placeholder.
     */
    private ImageView ivPkred1;
    private ImageView ivPkred2;
    private ImageView ivPkred3;
    private ImageView ivPkred4;

    /**
     * Four avatar slots for the opponent's side, filled and reset the same way as the red slots.
     */
    private ImageView ivPkblue1;
    private ImageView ivPkblue2;
    private ImageView ivPkblue3;
    private ImageView ivPkblue4;

    /**
     * Win, lose or draw badges; changePkView shows them only in the punishment phase (status 1),
     * and the 2032 handler hides them again.
     */
    private ImageView ivPkleftResult;
    private ImageView ivPkrightResult;

    /**
     * Income bar whose two widths come from the clamped income share computed in changePkView.
     */
    private PkNumericalView pknvLive;

    private TextView tvAnchorName;
    private TextView tvAnchorUid;
    private TextView tvAudienceCount;
    private ImageView ivLocation;
    private ImageView ivMicroBlog;
    private ImageView ivWechatMoments;
    private ImageView ivWeChat;
    private ImageView ivQQ;
    private ImageView ivQZone;
    private FaceVipView fvvAnchorAvatar;
    private ViewGroup layoutBeautify;

    private FaceVipView fvvMicFace;
    private SVGAImageView svgaMic;
    private ConstraintLayout clayoutMic;

    private GiftAnnouncementView gavGift;
    private SVGAImageView giftsvgaview;

    private SVGAImageView svgaRedPacketOpen;
    private SVGAImageView svgaRedPacketClose;
    private RelativeLayout rlRedPacketClose;
    private TextView tvRedPacketCount;
    private TextView tvRedPacketGet;

    /**
     * RTC surface on the right half of the screen where onRemotePublished renders the opponent's
     * video during a PK; hidden again when the PK ends.
     */
    private QNSurfaceView remoteVideoView;
    /**
     * Local camera preview handed to CameraRendererTencent; shrunk to the left half when a PK
     * opponent's video arrives and set back to full screen by the 2032 handler.
     */
    private ImageView ivFuRenderPreview;

    private DanmuView dvDanMu;

    private RecyclerView liveMessageView;
    private RecyclerView rvGiftWin;

    private TextView tvMsgRedDot;
    private TextView tvCountdown;

    /**
     * Glide options with a circular crop and the logo as placeholder and error image, built once
     * in initData.
     */
    private RequestOptions options;
    /**
     * DCIM directory that the camera intent writes livecover.jpg into; onActivityResult case 1013
     * rebuilds the same path so the crop reads the file just taken.
     */
    private File path;
    private File tempFile;

    private Activity activity = this;
    private Context context = this;

    private RelativeLayout rlAudienceIncoming;
    private RelativeLayout rlIncomingLeftBg;
    private ImageView ivIncomingUface;
    private TextView tvInComingNickname;
    private ImageView ivInComingViplevel;
    private TextView tvInComingTime;
    private RelativeLayout rlayIncomingLiangnum;//亮牛区域
    private TextView tvIncomingLiangnum;//亮牛数

    /**
     * Seconds since liveTimerunnable started, shown as the live duration.
     */
    private int liveTime = 0;

    private SensorManager mSensorManager;

    /**
     * Stays 0 until createRoom succeeds. callCloseRoom only asks the server to close the room when
     * it is above 0, chat messages are matched against it, and MergeJob builds its job id from it.
     */
    private int roomid = 0;//房间id

    /**
     * Real screen width in pixels from initView; mSmallWidth is half of it, e.g. 1080 gives 540,
     * which is the width of each video in a PK.
     */
    private int width;
    private int mSmallWidth;
    /**
     * Seconds since the last liveUpInfo report. The 2006 handler resets it, and liveTimerunnable
     * posts 2006 once it passes Constants.LIVE_UPINF_INTERVAL.
     */
    private int serverTiming = 0;//服务器连接计时
    /**
     * Consecutive liveUpInfo failures with a negative code; any success sets it back to 0.
     */
    private int serverFailCount = 0;//服务器连接失败次数
    /**
     * Seconds since the last pushget check; reset to 0 by the 2007 handler.
     */
    private int pushgetTiming = 0;//当前主播状态计时
    private int pushServerFailCount = 0;//主播状态服务器不同时候失败次数

    /**
     * The pusher, beauty renderer and their config are created once in init and live as long as
     * the activity.
     */
    private TXLivePusher mLivePusher;
    private FURenderer fuRenderer;
    private FaceBeautyModule mFaceBeautyModule;
    private CameraRendererTencent mCameraRenderer;
    private TXLivePushConfig txConfig;

    /**
     * Level strings taken from viewUserInfo at room creation and attached to the anchor's own chat
     * messages in sendMsg.
     */
    private String richesLevel;
    private String charmLevel;

    private LiveRoomMessageAdapter liveGiftWinAdapter;
    private HorizontalRecyclerListAdapter adapter;
    /**
     * Backing lists for the gift-win and chat adapters. Msglist.put receives true for messages
     * built on this device and false for chat received over UDP.
     */
    private Live_gift_winlist giftWinlist = new Live_gift_winlist();
    private Live_chat_msglist Msglist = new Live_chat_msglist();
    private LiveGiftAnimPresenter mLiveGiftAnimPresenter;

    /**
     * Queue of announcement maps that giftRunnable consumes from index 0. addWinList adds the
     * server map as it is, addWinNotifyList adds it with state 1, and giftRunnable drops entries
     * whose state is neither 0 nor 1.
     */
    private List gifthandlerList = new ArrayList();

    private Handler giftHandler = new Handler();

    /**
     * RTC room token the applying side joins with (from pkSwitchChannel). The accepting side and
     * mic sessions join with roomToken from createRoom instead.
     */
    private String pili_roomtoken = "";
    /**
     * Request details copied in by getPkrequest right before it posts 2030, because the handler
     * builds the request dialog from these fields.
     */
    private int pkrequestapplyid;
    private String pkrequestnickname;
    private String pkrequestuface;
    private int pkrequestviplevel;
    private int pkrequestcharmlevel;
    /**
     * User ids of the PK's applying and accepting sides. They are compared with UserInfo.uid to
     * decide which side is this anchor's own, and both are set back to 0 when the PK ends.
     */
    private int pkStatusApplyUid = 0;
    private int pkStatusAcceptUid = 0;
    /**
     * Seconds left in the current PK phase. pkTimerunnable counts it down and changePkView
     * overwrites it with the server's value on each status update.
     */
    private int pkStatusTime = 300;
    /**
     * Also set by pkTimerunnable to 1 when the PK phase runs out locally, and replaced by the
     * server's status in changePkView.
     */
    private int pkStatus = 2;//0为pk,1为pk惩罚中,2无状态
    /**
     * Label shown in front of the remaining time, switched between the PK and punishment texts.
     */
    private String pkStatusString;
    private Map richesMap;
    private Map charmMap;
    private int anchorLevel;
    private int showNum = 0;


    /**
     * Mode flags for the RTC session: getPkrequest ignores requests while either is set, and
     * onPkBtnClick refuses to open the PK list during a mic session.
     */
    private boolean isPk = false;
    private boolean isMic = false;

    /**
     * Dialog opened from the mic avatar; the 2041 handler dismisses it and clears the field if it
     * is showing.
     */
    private LiveroomMicEndDialog liveroomMicEndDialog = null;
    /**
     * URL the merge job publishes to. It is set by the PK agree callback, pkSwitchChannel or
     * AgreeMic, and cleared when a mic session ends.
     */
    private String push = "";

    /**
     * Created per PK or mic session by initQNRTCEngine and destroyed and set to null when the
     * session ends, so it is null between sessions.
     */
    private QNRTCEngine mEngine;
    private QNTrackInfo mLocalAudioTrack;
    private QNTrackInfo mLocalVideoTrack;
    private List<QNTrackInfo> mLocalTrackList;
    /**
     * Remote tracks from the latest onRemotePublished; both merge layout methods iterate over it.
     */
    private List<QNTrackInfo> mRemoteTrackList;
    /**
     * Mode 4 makes initLocalTrackInfoList create an external video track that
     * CameraRendererTencent feeds; 0 would use the SDK's own camera track.
     */
    private int mCaptureMode = 4;//0为摄像头采集,4为外部视频输入
    /**
     * Created on the main thread in initQNRTCEngine; onError uses it to rejoin the room one second
     * after a 10004 error.
     */
    private Handler QNHandler;//理推主线程handler
    private String roomToken = "";
    /**
     * Created lazily by MergeJob. The PK end path stops it and sets it to null; the mic end path
     * leaves it in place for MergeJob to reuse.
     */
    private QNMergeJob mCurrentMergeJob;
    private List<QNMergeTrackOption> trackOptions;
    /**
     * Mic session user ids stored by showMicView and sent back to the server by toEndMic.
     */
    private int MicApplyUid;
    private int MicAcceptUid;

    /**
     * Guard read by the share, stop-live and audience-list actions, which do nothing while it is
     * true.
     */
    private boolean showfamilyList = false;//家族排行榜 是否显示
    /**
     * MergeJob runs when the second of these two flags becomes true, so the merge starts whichever
     * publish callback arrives last; both are cleared when a session ends.
     */
    private boolean onLocalPublish = false;//本地推流是否发布
    private boolean onRemotePublish = false;//远程推流是否发布

    private ResultMsg userInfoRm;

    /**
     * Built with this activity in initData; its UDP listener is only added after the room has been
     * created.
     */
    private UdpResponseMsg udpResponseMsg;

    /**
     * Local video statistics kept by onStatisticsUpdated and sent with each liveUpInfo report;
     * they stay null until the first local video report arrives.
     */
    private String fps;
    private String bitrate;
    private String pixel;

    /**
     * Set by changeStartLive; onStartLiveBtnClick refuses to start without it.
     */
    private  boolean isExistCover;//是否含有封面

    /**
     * Created on the UI thread during field setup, so every numbered message below runs on the
     * main thread, in the order it was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Posted by changeTopUsers: the count text and the top_users list replace the
                // audience strip with a new adapter.
                case 2002: {//观众榜单更新
                    Map map = DTH.getMap(message.obj);
                    String count = DTH.getStr(map.get("count"));
                    List topUsers = DTH.getList(map.get("top_users"));
                    tvAudienceCount.setText(count);
                    adapter = new HorizontalRecyclerListAdapter(context, topUsers, 1, roomid);
                    recyclerView.setAdapter(adapter);
                    break;
                }
                // Posted by userquit: same as 2002, but the count is read as an int and formatted
                // with StringUtil.intToString.
                case 2003: {//观众退出后榜单更新
                    Map map = DTH.getMap(message.obj);
                    String count = StringUtil.intToString(DTH.getInt(map.get("count")));
                    List topUsers = DTH.getList(map.get("top_users"));
                    tvAudienceCount.setText(count);
                    adapter = new HorizontalRecyclerListAdapter(context, topUsers, 1, roomid);
                    recyclerView.setAdapter(adapter);
                    break;
                }
                // Posted by updateSuperList: index 0 shows the not-ranked text, and any other
                // value shows its place, e.g. 3 becomes 第3名.
                case 2004: {//主播排名
                    Map map = DTH.getMap(message.obj);
                    if (map != null) {
                        int topIndex = DTH.getInt(map.get("anchor_topindex"));
                        if (topIndex == 0) {
                            tvRankName.setText("未上榜");
                        } else {
                            tvRankName.setText("第" + topIndex + "名");
                        }
                    }
                    break;
                }
                // Runs the rank request synchronously on the main thread and forwards the content
                // to updateSuperList, which posts 2004.
                case 2005: {
                    ResultMsg rm = RequestConnectionUtil.platformAnchorTopAnchorInfo(roomid);
                    if (rm.success) {
                        Map map = DTH.getMap(rm.getContent());
                        updateSuperList(map);
                    }
                    break;
                }
                // Posted by liveTimerunnable with obj 0. serverTiming is reset before the request,
                // so the next report comes one interval later whatever the outcome.
                case 2006: {//上报直播信息
                    int upType = DTH.getInt(message.obj);
                    serverTiming = 0;
                    ResultMsg rm = RequestConnectionUtil.liveUpInfo(fps, bitrate, pixel, upType);
                    if (rm.isSuccess()) {
                        serverFailCount = 0;
                        Map map = DTH.getMap(rm.getContent());
                        if (map == null) {
                            break;
                        }
                        int status = DTH.getInt(map.get("status"));
                        String showmsg = DTH.getStr(map.get("showmsg"));
                        // A non-empty showmsg from the server is toasted whatever the status is.
                        if (!showmsg.equals("")) {
                            DialogUtil.showToastTop(context, showmsg);
                        }
                        // Status 1 ends the broadcast on this device (tostop, then finish) without
                        // calling closeRoom.
                        if (status == 1) {
                            tostop();
                            finish();
                        }
                        break;
                    }
                    // A negative code counts as a lost connection. The dialog appears only when
                    // the count reaches exactly 2; a third or later failure only toasts until a
                    // success resets the count.
                    if (rm.code < 0) {
                        DialogUtil.showToastTop(context, "与服务器连接失败!");
                        serverFailCount++;
                        if (serverFailCount == 2) {
                            DialogUtil.showMsgOkDialog(context, "温馨提示", "与服务器连接失败，请关播重开!", "我知道了");
                            DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                                @Override
                                public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                                    tostop();
                                    finish();
                                    msgOkDialog.dismiss();
                                }
                            });
                        }
                        break;
                    }
                    // Any other failure (a code of 0 or more without success) shows the server's
                    // message, and the broadcast ends when it is acknowledged.
                    DialogUtil.showMsgOkDialog(context, "温馨提示", rm.msg, "我知道了");
                    DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                        @Override
                        public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                            tostop();
                            finish();
                            msgOkDialog.dismiss();
                        }
                    });
                    break;
                }
                // Posted once pushgetTiming passes 60; the counter is reset first so the next
                // check is another 61 ticks away.
                case 2007: {//主播状态检查
                    pushgetTiming = 0;
                    if (RequestConnectionUtil.pushget()) {
                        pushServerFailCount = 0;
                        break;
                    }
                    pushServerFailCount++;
                    // The first failure is silent; the second and each further consecutive failure
                    // show the close-and-reopen dialog.
                    if (pushServerFailCount > 1) {
                        DialogUtil.showMsgOkDialog(context, "温馨提示", "不能正确连接服务器，请关播重开!", "我知道了");
                        DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                            @Override
                            public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                                tostop();
                                finish();
                                msgOkDialog.dismiss();
                            }
                        });
                    }
                    break;
                }
                // Posted by getPkrequest. Agreeing makes this anchor the accepting side: the
                // engine must exist before initLocalTrackInfoList uses it, and joinRoom comes last
                // because the CONNECTED callback publishes mLocalTrackList.
                case 2030: {//收到PK邀请
                    GetPkRequestDialog getPkRequestDialog = new GetPkRequestDialog(context, roomid, pkrequestapplyid,
                            pkrequestnickname, pkrequestuface, pkrequestviplevel, pkrequestcharmlevel,
                            R.style.gift_dialog_style);
                    getPkRequestDialog.show();
                    // -2 is WRAP_CONTENT for both width and height.
                    getPkRequestDialog.getWindow().setLayout(-2, -2);
                    getPkRequestDialog.getWindow().setGravity(Gravity.CENTER);
                    getPkRequestDialog.getWindow().setDimAmount(0f);
                    getPkRequestDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    getPkRequestDialog.setAgreePkClickListener(new GetPkRequestDialog.AgreePkClickListener() {
                        @Override
                        public void agreePkClick(String pkPush) {
                            isPk = true;
                            push = pkPush;
                            initQNRTCEngine();
                            initLocalTrackInfoList();
                            mEngine.joinRoom(roomToken);
                            // Only the accepting uid is known here; changePkView fills in the
                            // applying uid from the first server status.
                            pkStatusAcceptUid = UserInfo.uid;
                            ivPkEnd.setVisibility(View.VISIBLE);
                            ivPk.setVisibility(View.GONE);
                        }
                    });
                    break;
                }
                // Reached from pkTimerunnable, the PK end button, onRemoteUserLeft and toStopPk;
                // the isPk check makes repeated posts do the teardown only once.
                case 2032://结束PK
                    if (isPk) {
                        isPk = false;
                        mLocalTrackList = null;
                        mLocalAudioTrack = null;
                        // The merge job is stopped before leaving the room and destroying the
                        // engine, while the engine can still reach it.
                        mEngine.stopMergeStream(mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
                        mCurrentMergeJob = null;
                        mEngine.leaveRoom();
                        mEngine.destroy();
                        mEngine = null;
                        onLocalPublish = false;
                        onRemotePublish = false;
                        pkLayout.setVisibility(View.INVISIBLE);
                        pkTimehandler.removeCallbacks(pkTimerunnable);
                        // Resets the label so the next PK's countdown starts with the PK text.
                        pkStatusString = "PK进行中";
                        ivPkleftResult.setVisibility(View.INVISIBLE);
                        ivPkrightResult.setVisibility(View.INVISIBLE);
                        ivPkred1.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.redsofa));
                        ivPkred2.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.redsofa));
                        ivPkred3.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.redsofa));
                        ivPkred4.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.redsofa));
                        ivPkblue1.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.bluesofa));
                        ivPkblue2.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.bluesofa));
                        ivPkblue3.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.bluesofa));
                        ivPkblue4.setImageDrawable(StartLiveTencentActivity.this.getDrawable(R.drawable.bluesofa));
                        pkLayout.setVisibility(View.INVISIBLE);
                        ivPkEnd.setVisibility(View.GONE);
                        ivPk.setVisibility(View.VISIBLE);
                        remoteVideoView.setVisibility(View.INVISIBLE);
                        // Replaces the half-width PK params set in onRemotePublished with
                        // full-screen params for the local preview.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.rightMargin = 0;
                        layoutParams.topMargin = 0;
                        ivFuRenderPreview.setLayoutParams(layoutParams);
                        // Turns off the renderer's RTC state that initLocalTrackInfoList turned
                        // on; the TXLivePusher stream is not touched.
                        mCameraRenderer.setQNStates(false);
                        pkStatusApplyUid = 0;
                        pkStatusAcceptUid = 0;
                    }
                    break;
                // Posted by pkSwitchChannel: this anchor applied for the PK, so it joins with
                // pili_roomtoken; push and both uids were set before the post.
                case 2033://对方同意PK
                    isPk = true;
                    initQNRTCEngine();
                    initLocalTrackInfoList();
                    mEngine.joinRoom(pili_roomtoken);
                    ivPkEnd.setVisibility(View.VISIBLE);
                    ivPk.setVisibility(View.GONE);
                    break;
                // Posted by AgreeMic after push is set; joins the anchor's own room token.
                case 2034://同意连麦
                    isMic = true;
                    initQNRTCEngine();
                    initLocalTrackInfoList();
                    mEngine.joinRoom(roomToken);
                    break;
                // Posted by hideMicView while isMic is set.
                case 2041://结束连麦
                    if (isMic) {
                        isMic = false;
                        // As when ending a PK, the room is left and the engine is destroyed; the
                        // next 2034 creates a new one in initQNRTCEngine.
                        if (mEngine != null) {
                            mEngine.leaveRoom();
                            mEngine.destroy();
                            mEngine = null;
                        }
                        onLocalPublish = false;
                        onRemotePublish = false;
                        if (liveroomMicEndDialog != null && liveroomMicEndDialog.isShowing()) {
                            liveroomMicEndDialog.dismiss();
                            liveroomMicEndDialog = null;
                        }
                        push = "";
                        svgaMic.clearAnimation();
                        clayoutMic.setVisibility(View.GONE);
                        mCameraRenderer.setQNStates(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Separate handlers, so that removeCallbacks on one never cancels the other's runnable.
     */
    private Handler pkTimehandler = new Handler();
    private Handler liveTimehandler = new Handler();

    //PK倒计时
    Runnable pkTimerunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks once a second after changePkView first shows the PK layout. While time is left
            // it shows label plus minutes and seconds. At zero during the PK phase it switches to
            // a 100-second punishment; at zero in any other status it ends the PK with type 1 and
            // posts 2032.
            pkStatusTime--;
            if (pkStatusTime > 0) {
                tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pkStatusTime));
            } else if (pkStatus == 0) {
                RequestConnectionUtil.inPkPunish();
                // Local fallback length; the next status from the server replaces it with
                // pk_punish_time.
                pkStatusTime = 100;
                pkStatus = 1;
                pkStatusString = "惩罚进行中";
            } else {
                pkStatusTime = 0;
                RequestConnectionUtil.endPk(1, pkStatusApplyUid, pkStatusAcceptUid);
                if (isPk) {
                    handler.sendEmptyMessage(2032);
                }
            }
            // After 2032 is posted, this repost is still queued behind it, so the 2032 handler's
            // removeCallbacks cancels it.
            pkTimehandler.postDelayed(this, 1000);
        }
    };

    //直播计时
    Runnable liveTimerunnable = new Runnable() {
        @Override
        public void run() {
            // Started one second after room creation and removed by tostop; one tick advances the
            // duration and both server-check counters.
            liveTime++;
            serverTiming++;
            pushgetTiming++;
            String time = TimeUtil.getHourMinuteSecondTime(liveTime);
            tvLiveTime.setText("时长 " + time);
            if (serverTiming > Constants.LIVE_UPINF_INTERVAL) {
                Message message = handler.obtainMessage();
                message.what = 2006;
                message.obj = 0;
                handler.sendMessage(message);
            }
            // The counter goes from 0 to 61 before the check fires, so pushget runs every 61
            // seconds.
            if (pushgetTiming > 60) {
                handler.sendEmptyMessage(2007);
            }
            liveTimehandler.postDelayed(this, 1000);
        }
    };

    //礼物中奖公告轮播
    Runnable giftRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty queue is polled every second. With an entry, one run shows the head and
            // waits 2 seconds, and the next run sees the view visible, fades it out, removes the
            // head and waits 2 seconds more, so each announcement takes about 4 seconds.
            if (gifthandlerList != null && gifthandlerList.size() != 0) {
                if (gavGift.getVisibility() == View.INVISIBLE) {
                    Map map = DTH.getMap(gifthandlerList.get(0));
                    int state = DTH.getInt(map.get("state"));
                    // State 0 is a win announcement built from nickname, multiple and gift id.
                    if (state == 0) {
                        String nickname = DTH.getStr(map.get("nickname"));
                        int multiple = DTH.getInt(map.get("multiple"));
                        int giftid = DTH.getInt(map.get("giftid"));
                        // If changeAll fails, the item is dropped and the rotation goes on with
                        // the next one.
                        if (!gavGift.changeAll(nickname, multiple, giftid)) {
                            gifthandlerList.remove(0);
                            giftHandler.postDelayed(this, 1000);
                            return;
                        }
                        gavGift.setVisibility(View.VISIBLE);
                        gavGift.setAnimation(AnimationUtil.VIP());
                        giftHandler.postDelayed(this, 2000);
                    }
                    // State 1 entries come from addWinNotifyList and show the uid, face and v
                    // value instead.
                    if (state == 1) {
                        int uid = DTH.getInt(map.get("uid"));
                        String uface = DTH.getStr(map.get("uface"));
                        int v = DTH.getInt(map.get("v"));
                        gavGift.changeAll2(uid, uface, v);
                        gavGift.setVisibility(View.VISIBLE);
                        gavGift.setAnimation(AnimationUtil.VIP());
                        giftHandler.postDelayed(this, 2000);
                    }
                    // Entries with any other state are dropped without being shown.
                    if (state != 0 && state != 1) {
                        gifthandlerList.remove(0);
                        giftHandler.postDelayed(this, 1000);
                    }
                } else {
                    gavGift.startAnimation(AnimationUtil.alphaAnimation());
                    gavGift.setVisibility(View.INVISIBLE);
                    giftHandler.postDelayed(this, 2000);
                    gifthandlerList.remove(0);
                }
            } else {
                giftHandler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Clears the double-click guard for this screen's command id each time the window regains
        // focus.
        if (hasFocus == true) {
            NoDoubleClickUtils.removeCmdId("StartLiveActivity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFitSystemWindow reads the first child of the content frame, so a content view must
        // already be in place when it runs.
        setStatusBarFullTransparent();
        setFitSystemWindow(false);
        init();
        StrictMode.VmPolicy.Builder b = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(b.build());
        b.detectFileUriExposure();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the danmu view and the camera renderer, and registers the accelerometer again
        // because onPause unregisters it.
        dvDanMu.startPlay(false);
        mCameraRenderer.onResume();
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mCameraRenderer != null) {
            mCameraRenderer.onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEngine != null) {
            // Clearing both flags keeps any handler message still queued from treating the room as
            // a running PK or mic session.
            if (isPk || isMic) {
                isPk = false;
                isMic = false;
            }
            mEngine.destroy();
            mEngine = null;
        }
        // Stops heartbeats, the pusher and the live clock; the gift and PK runnables are removed
        // separately because tostop only removes the live clock.
        tostop();
        giftHandler.removeCallbacks(giftRunnable);
        pkTimehandler.removeCallbacks(pkTimerunnable);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            // Readings where both axes are at most 3 (device nearly flat) are ignored. Otherwise
            // the stronger axis picks the angle: x 9.5, y 0.5 gives 0; x 0.3, y -9.6 gives 270.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                if (Math.abs(x) > Math.abs(y)) {
                    fuRenderer.onDeviceOrientationChanged(x > 0 ? 0 : 180);
                } else {
                    fuRenderer.onDeviceOrientationChanged(y > 0 ? 90 : 270);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onBackPressed() {
        // Back press never finishes directly; only confirming runs callCloseRoom, which stops the
        // stream and finishes.
        DialogUtil.showMsgConfirmCancelDialog(context, "是否结束直播",
                "否","是");
        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
            @Override
            public void onCancelClick(MsgConfirmCancelDialog confirmCancelDialog) {
                confirmCancelDialog.dismiss();
            }

            @Override
            public void onConfirmClick(MsgConfirmCancelDialog confirmCancelDialog) {
                callCloseRoom();
                confirmCancelDialog.dismiss();
            }
        });
    }

    /**
     * Order matters: views are bound before data uses them, and initFaceParameter creates
     * mCameraRenderer before initTencent hands it the pusher.
     */
    private void init() {
        initView();
        initData();
        //wifi连接状态弹窗
        boolean isnotwifiRemind = DTH.getBool(SpUtil.get(this, "isNoWifiRemind", true), true);
        if (isnotwifiRemind) {
            ConnectivityUtils.isWifiConnected(this);
        }
        chatUdpListener();
        initFaceParameter();
        initTencent();
    }

    /**
     * Exceptions are only logged, so a missing view leaves later steps of this method unrun
     * without stopping init.
     */
    private void initData() {
        try {
            udpResponseMsg = new UdpResponseMsg(this, this);
            if (options == null) {
                options = new RequestOptions();
                options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.logo_side)
                         .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) .error(R.drawable.logo_side) .dontAnimate();
            }


            //初始化聊天室列表
            liveMessageView = findViewById(R.id.view_msg_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            liveMessageView.setLayoutManager(layoutManager);
            // This chat adapter is kept only by liveMessageView; the field named adapter is the
            // audience strip's.
            LiveRoomMessageAdapter adapter = new LiveRoomMessageAdapter(this, Msglist.GetList());
            liveMessageView.setAdapter(adapter);

            //初始化礼物中奖列表
            rvGiftWin = findViewById(R.id.rv_gift_win_list);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
            rvGiftWin.setLayoutManager(layoutManager1);
            if (liveGiftWinAdapter == null) {
                liveGiftWinAdapter = new LiveRoomMessageAdapter(this, giftWinlist.GetList());
            }
            rvGiftWin.setAdapter(liveGiftWinAdapter);

            tvAnchorName.setText(UserInfo.nickname);
            tvAnchorUid.setText("ID:" + UserInfo.uid);
            tvAudienceCount.setText(0 + "");
            fvvAnchorAvatar.setUserFace(UserInfo.uid, UserInfo.uface, 60f);
            fvvAnchorAvatar.setHeadFrame(UserInfo.vip_level);

        } catch (Exception e) {
            MyLog.e("initData", e.getMessage());
        }

    }

    /**
     * Binds views, measures the screen and wires the PK-end, share and beauty buttons; any
     * exception is shown through MyMsgShow instead of stopping init.
     */
    private void initView() {
        try {
            layoutView1 = (ViewGroup) findViewById(R.id.layout_view1);
            layoutView2 = (ViewGroup) findViewById(R.id.layout_view2);
            tvStartLive = (TextView) findViewById(R.id.tv_start_live);
            layoutView2.setVisibility(View.GONE);
            pkLayout = (LinearLayout) findViewById(R.id.layout_pk_status);
            tvpkTime = (TextView) findViewById(R.id.tv_pk_time);
            ivPk = (ImageView) findViewById(R.id.iv_pk);
            ivPkEnd = (ImageView) findViewById(R.id.iv_pkend);
            tvRankName = (TextView) findViewById(R.id.tv_rank_name);
            layRank = (LinearLayout) findViewById(R.id.lay_rank);
            tvLiveTime = (TextView) findViewById(R.id.tv_livetime);

            ivPkred1 = (ImageView) findViewById(R.id.iv_pkred1);
            ivPkred2 = (ImageView) findViewById(R.id.iv_pkred2);
            ivPkred3 = (ImageView) findViewById(R.id.iv_pkred3);
            ivPkred4 = (ImageView) findViewById(R.id.iv_pkred4);

            ivPkblue1 = (ImageView) findViewById(R.id.iv_pkblue1);
            ivPkblue2 = (ImageView) findViewById(R.id.iv_pkblue2);
            ivPkblue3 = (ImageView) findViewById(R.id.iv_pkblue3);
            ivPkblue4 = (ImageView) findViewById(R.id.iv_pkblue4);

            pknvLive = (PkNumericalView) findViewById(R.id.pknv_live);
            ivPkleftResult = (ImageView) findViewById(R.id.iv_pkleft_result);
            ivPkrightResult = (ImageView) findViewById(R.id.iv_pkright_result);

            tvAnchorName = (TextView) findViewById(R.id.tv_anchor_name);
            tvAnchorUid = (TextView) findViewById(R.id.tv_anchor_id);
            tvAudienceCount = (TextView) findViewById(R.id.tv_audience_count);
            ivLiveCover = (ImageView) findViewById(R.id.iv_live_cover);
            fvvAnchorAvatar = (FaceVipView) findViewById(R.id.fvv_anchor_avatar);
            layoutBeautify = (ViewGroup) findViewById(R.id.layout_beautify);

            clayoutMic = (ConstraintLayout) findViewById(R.id.layout_mic);
            gavGift = (GiftAnnouncementView) findViewById(R.id.gav_gift_view);

            svgaRedPacketOpen = (SVGAImageView) findViewById(R.id.svga_redpacket_open);
            svgaRedPacketClose = (SVGAImageView) findViewById(R.id.svga_redpacket_close);
            rlRedPacketClose = (RelativeLayout) findViewById(R.id.rl_redpacket_close);
            tvRedPacketCount = (TextView)findViewById(R.id.tv_redpacket_count);
            tvRedPacketGet = (TextView)findViewById(R.id.tv_redpacket_get);

            remoteVideoView = (QNSurfaceView) findViewById(R.id.remote_video_view);
            ivFuRenderPreview = findViewById(R.id.iv_furender_preview);

            fvvMicFace = (FaceVipView)findViewById(R.id.fvv_mic_face);
            svgaMic = (SVGAImageView)findViewById(R.id.svga_mic);

            dvDanMu = findViewById(R.id.dv_danmuView);
            tvMsgRedDot = findViewById(R.id.tv_msg_reddot);

            tvContributionCount = findViewById(R.id.tv_contribution_count);

            ivMicroBlog = findViewById(R.id.iv_microblog);
            ivWechatMoments = findViewById(R.id.iv_wechatmoments);
            tvCountdown = findViewById(R.id.tv_countdown);

            ivWeChat = findViewById(R.id.iv_wechat);
            ivQQ = findViewById(R.id.iv_qq);
            ivQZone = findViewById(R.id.iv_qzone);
            ivLocation = findViewById(R.id.iv_location);

            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include system bars, so width is the full physical width used for the
            // PK bar and the half-width videos.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            width = metrics.widthPixels;
            mSmallWidth = width / 2;

            ivPkEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts after changePkView has shown the PK layout.
                    if(pkLayout.getVisibility()==View.VISIBLE){
                        DialogUtil.showMsgConfirmCancelDialog(context, "确认结束PK", "确认", "取消");
                        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                            @Override
                            public void onCancelClick(MsgConfirmCancelDialog confirmCancelDialog) {
                                // Ending the PK is wired to onCancelClick with end type 2, the
                                // same pairing onStopLiveBtnClick uses for closing the room.
                                RequestConnectionUtil.endPk(2, pkStatusApplyUid, pkStatusAcceptUid);
                                if (isPk) {
                                    handler.sendEmptyMessage(2032);
                                }
                                confirmCancelDialog.dismiss();
                            }

                            @Override
                            public void onConfirmClick(MsgConfirmCancelDialog confirmCancelDialog) {
                                confirmCancelDialog.dismiss();
                            }
                        });
                    }
                }
            });

            ivMicroBlog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.toSinaWeiBo(context, activity, roomid, UserInfo.uid, UserInfo.nickname);
                }
            });

            ivWechatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.toWeChatCircle(context, activity, roomid, UserInfo.uid, UserInfo.nickname);
                }
            });

            ivWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareUtil.toWeChat(context, activity, roomid, UserInfo.uid, UserInfo.nickname);
                }
            });

            ivQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.toQQ(context, activity, roomid, UserInfo.uid, UserInfo.nickname);
                }
            });

            ivQZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.toQQZone(context, activity, roomid, UserInfo.uid, UserInfo.nickname);
                }
            });

            layoutBeautify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                DialogUtil.showLiveroomBeautyDialog(context, mFaceBeautyModule);
                }
            });

            etTitle = (EditText) findViewById(R.id.et_title);
            recyclerView = (RecyclerView) findViewById(R.id.list_audience);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);

            // The cover URL is saved under the livecover.jpg key, so a cover from an earlier
            // session is shown again and unlocks the start button.
            String coverpath = (String) SpUtil.get(this, "livecover.jpg", null);
            if (coverpath != null) {
                AsynImageLoader asynImageLoader = new AsynImageLoader();
                asynImageLoader.showImageByAsynTask(ivLiveCover, coverpath);
                changeStartLive();
            }
            // Starts the async download of the winning image so it is ready before the first gift
            // animation.
            doGetWinGifData();
        } catch (Exception ex) {
            MyMsgShow.showDebug(TAG + ".initView." + ex.getMessage());
        }
    }

    private void initTencent() {
        // The custom mode and resolution values are constants passed to the Tencent SDK; the
        // pusher is then given to the renderer, which needs mCameraRenderer already created.
        txConfig = new TXLivePushConfig();
        txConfig.setCustomModeType(2);
        txConfig.setVideoResolution(2);
        mLivePusher = new TXLivePusher(context);
        mLivePusher.setConfig(txConfig);
        mCameraRenderer.setTXLivePusher(mLivePusher);
    }

    private void initFaceParameter() {
        // Reads every saved beauty value with its first-run default, applies it to
        // FaceBeautyModule and mirrors it into BeautyParameterModel's statics so the beauty dialog
        // opens with the same values.
        mCameraRenderer = new CameraRendererTencent(this, ivFuRenderPreview);
        fuRenderer = mCameraRenderer.getFURenderer();
        mFaceBeautyModule = fuRenderer.getFaceBeautyModule();
        //第一次进入页面默认值
        float sBlurLevel = DTH.getFloat(SpUtil.get(this,"sBlurLevel",0.5f));
        float sColorLevel = DTH.getFloat(SpUtil.get(this,"sColorLevel",0.6f));
        float sRedLevel = DTH.getFloat(SpUtil.get(this,"sRedLevel",0.3f));
        float sEyeBright = DTH.getFloat(SpUtil.get(this,"sEyeBright",0.0f));
        float sToothWhiten = DTH.getFloat(SpUtil.get(this,"sToothWhiten",0.0f));
        float sEyeEnlarging = DTH.getFloat(SpUtil.get(this,"sEyeEnlarging",0.65f));
        float sCheekThinning = DTH.getFloat(SpUtil.get(this,"sCheekThinning",0.5f));
        float sCheekV = DTH.getFloat(SpUtil.get(this,"sCheekV",0.5f));
        float sCheekNarrow = DTH.getFloat(SpUtil.get(this,"sCheekNarrow",0.0f));
        float sCheekSmall = DTH.getFloat(SpUtil.get(this,"sCheekSmall",0.0f));
        float sIntensityChin = DTH.getFloat(SpUtil.get(this,"sIntensityChin",0.3f));
        float sIntensityForehead = DTH.getFloat(SpUtil.get(this,"sIntensityForehead",0.3f));
        float sIntensityNose = DTH.getFloat(SpUtil.get(this,"sIntensityNose",0.5f));
        float sIntensityMouth = DTH.getFloat(SpUtil.get(this,"sIntensityMouth",0.4f));
        float sRemovePouchStrength = DTH.getFloat(SpUtil.get(this,"sRemovePouchStrength",0.0f));
        float sRemoveNasolabialFoldsStrength = DTH.getFloat(SpUtil.get(this,"sRemoveNasolabialFoldsStrength",0.0f));
        float sIntensitySmile = DTH.getFloat(SpUtil.get(this,"sIntensitySmile",0.0f));
        float sIntensityCanthus = DTH.getFloat(SpUtil.get(this,"sIntensityCanthus",0.0f));
        float sIntensityPhiltrum = DTH.getFloat(SpUtil.get(this,"sIntensityPhiltrum",0.5f));
        float sIntensityLongNose = DTH.getFloat(SpUtil.get(this,"sIntensityLongNose",0.5f));
        float sIntensityEyeSpace = DTH.getFloat(SpUtil.get(this,"sIntensityEyeSpace",0.5f));
        float sIntensityEyeRotate = DTH.getFloat(SpUtil.get(this,"sIntensityEyeRotate",0.5f));

        String FilterName = DTH.getStr(SpUtil.get(this,"FilterName","fennen2"));
        float FilterLevel = DTH.getFloat(SpUtil.get(this,"FilterLevel",0.5f));

        mFaceBeautyModule.setBlurLevel(sBlurLevel);
        mFaceBeautyModule.setColorLevel(sColorLevel);
        mFaceBeautyModule.setRedLevel(sRedLevel);
        mFaceBeautyModule.setEyeBright(sEyeBright);
        mFaceBeautyModule.setToothWhiten(sToothWhiten);
        mFaceBeautyModule.setEyeEnlarging(sEyeEnlarging);
        mFaceBeautyModule.setCheekThinning(sCheekThinning);
        mFaceBeautyModule.setCheekV(sCheekV);
        mFaceBeautyModule.setCheekNarrow(sCheekNarrow);

        mFaceBeautyModule.setCheekSmall(sCheekSmall);
        mFaceBeautyModule.setIntensityChin(sIntensityChin);
        mFaceBeautyModule.setIntensityForehead(sIntensityForehead);
        mFaceBeautyModule.setIntensityNose(sIntensityNose);
        mFaceBeautyModule.setIntensityMouth(sIntensityMouth);
        mFaceBeautyModule.setRemovePouchStrength(sRemovePouchStrength);
        mFaceBeautyModule.setRemoveNasolabialFoldsStrength(sRemoveNasolabialFoldsStrength);
        mFaceBeautyModule.setIntensitySmile(sIntensitySmile);
        mFaceBeautyModule.setIntensityCanthus(sIntensityCanthus);
        mFaceBeautyModule.setIntensityPhiltrum(sIntensityPhiltrum);
        mFaceBeautyModule.setIntensityLongNose(sIntensityLongNose);
        mFaceBeautyModule.setIntensityEyeSpace(sIntensityEyeSpace);
        mFaceBeautyModule.setIntensityEyeRotate(sIntensityEyeRotate);

        mFaceBeautyModule.setFilterName(FilterName);
        mFaceBeautyModule.setFilterLevel(FilterLevel);

        //实时更新默认值
        BeautyParameterModel.sBlurLevel = sBlurLevel;
        BeautyParameterModel.sColorLevel = sColorLevel;
        BeautyParameterModel.sRedLevel = sRedLevel;
        BeautyParameterModel.sEyeBright = sEyeBright;
        BeautyParameterModel.sToothWhiten = sToothWhiten;
        BeautyParameterModel.sCheekThinning = sCheekThinning;
        BeautyParameterModel.sCheekV = sCheekV;
        BeautyParameterModel.sCheekNarrow = sCheekNarrow;
        BeautyParameterModel.sCheekSmall = sCheekSmall;
        BeautyParameterModel.sEyeEnlarging = sEyeEnlarging;
        BeautyParameterModel.sIntensityChin = sIntensityChin;
        BeautyParameterModel.sIntensityForehead = sIntensityForehead;
        BeautyParameterModel.sIntensityNose = sIntensityNose;
        BeautyParameterModel.sIntensityMouth = sIntensityMouth;
        BeautyParameterModel.sRemovePouchStrength = sRemovePouchStrength;
        BeautyParameterModel.sRemoveNasolabialFoldsStrength = sRemoveNasolabialFoldsStrength;
        BeautyParameterModel.sIntensitySmile = sIntensitySmile;
        BeautyParameterModel.sIntensityCanthus = sIntensityCanthus;
        BeautyParameterModel.sIntensityPhiltrum = sIntensityPhiltrum;
        BeautyParameterModel.sIntensityLongNose = sIntensityLongNose;
        BeautyParameterModel.sIntensityEyeSpace = sIntensityEyeSpace;
        BeautyParameterModel.sIntensityEyeRotate = sIntensityEyeRotate;

        // The filter level goes only into the field of the saved filter; an unknown name leaves
        // every filter field unchanged although setFilterName above still applied it.
        switch (FilterName){
            case "fennen2":
                BeautyParameterModel.sFilterFenNen = FilterLevel;
                break;
            case "bailiang1":
                BeautyParameterModel.sFilterBaiLiang = FilterLevel;
                break;
            case "lengsediao1":
                BeautyParameterModel.sFilterLengSeDiao = FilterLevel;
                break;
            case "nuansediao1":
                BeautyParameterModel.sFilterNuanSeDiao = FilterLevel;
                break;
            case "ziran1":
                BeautyParameterModel.sFilterZiRan = FilterLevel;
                break;
            case "gexing1":
                BeautyParameterModel.sFilterGeXing = FilterLevel;
                break;
            case "heibai1":
                BeautyParameterModel.sFilterHeiBai = FilterLevel;
                break;
            case "mitao1":
                BeautyParameterModel.sFilterMimTao = FilterLevel;
                break;
            case "zhiganhui1":
                BeautyParameterModel.sFilterZhiGanHui = FilterLevel;
                break;
            case "xiaoqingxin1":
                BeautyParameterModel.sFilterXiaoQingXin = FilterLevel;
                break;
            case "origin":
                BeautyParameterModel.sFilterOrigin = FilterLevel;
                break;
            default:
                break;
        }

        // The sensor is only fetched when a renderer exists, because onSensorChanged reports
        // orientation to fuRenderer.
        if (fuRenderer != null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }

    }

    //关闭按钮
    @Override
    protected void onCloseClick() {
        // Ends the stream and the activity without calling closeRoom, unlike callCloseRoom.
        tostop();
        finish();

    }

    //封面
    @Override
    protected void onChooseLiveCoverClick() {
        // The XXPermissions request below is asynchronous and its onGranted does nothing, so the
        // chooser is built right away without waiting for its answer.
        if (!PermissionUtil.writePermission(this)) {//没有权限
            DialogUtil.showToastTop(this, "缺少必要的权限");
            return;
        }

        XXPermissions.with(StartLiveTencentActivity.this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            DialogUtil.showToastTop(context, "被永久拒绝授权，请手动授予存储权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(activity, permissions);
                        } else {
                            DialogUtil.showToastTop(context, "获取存储权限失败");
                        }
                    }
                });


        if (!PermissionUtil.checkPermission(this)) {//存在不满足的权限
            DialogUtil.showToastTop(this, "缺少必要的权限");
            return;
        }
        // The item chosen by index is compared with ==; it matches because item holds these very
        // literals, so the strings in item and in the checks must stay identical.
        final String[] item = {"从相册选择图片", "拍照", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (item[which] == "从相册选择图片") {
                    // Gallery pick returns with code 1011; onActivityResult reads the file path
                    // and starts CropActivity with code 1012.
                    Intent it = new Intent( Intent.ACTION_PICK, null);
                    it.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                    activity.startActivityForResult(it, 1011);
                    dialog.dismiss();
                }
                if (item[which] == "拍照") {
                    //action表示意图的动作，startActivityForResult传的值为拍照的意图
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to DCIM/livecover.jpg through a file Uri; the 1013 result
                    // sends that same file to the system crop.
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    tempFile = new File(path, "livecover.jpg");
                    // 核心在于这一句，根据文件获得uri并传递给目标应用。
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    activity.startActivityForResult(intent, 1013); // 取得拍照后未剪辑的原图。
                    dialog.dismiss();
                }
                if (item[which] == "取消") {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }


    private void initQNRTCEngine() {
        // A new handler and engine for each session: 960x544 at 15 fps, 1.5 Mbps, with external
        // video input enabled because frames come from CameraRendererTencent.
        QNHandler = new Handler();
        QNVideoFormat localVideoFormat = new QNVideoFormat(960, 544, 15);
        QNRTCSetting setting = new QNRTCSetting();
        setting.setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT)
                .setHWCodecEnabled(false)
                .setMaintainResolution(false)
                .setVideoBitrate(1500 * 1000)
                .setLowAudioSampleRateEnabled(true)
                .setAEC3Enabled(false)
                .setVideoEncodeFormat(localVideoFormat)
                .setExternalVideoInputEnabled(true)
                .setVideoPreviewFormat(localVideoFormat);
        mEngine = QNRTCEngine.createEngine(getApplicationContext(), setting, this);
    }

    /**
     * Builds the session's track list: one master audio track plus, in mode 4, an external video
     * track whose frames the renderer pushes once setQNTrackInfo and setQNStates(true) are called.
     * Mode 0 uses the SDK camera, and other modes publish audio only. Errors are logged and leave
     * the list partly built.
     */
    private void initLocalTrackInfoList() {
        try {
            QNVideoFormat localVideoFormat = new QNVideoFormat(960, 544, 15);
            mLocalTrackList = new ArrayList<>();
            mLocalAudioTrack = mEngine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.AUDIO)
                    .setMaster(true)
                    .create();
            mEngine.setLocalAudioPacketCallback(mLocalAudioTrack, new QNLocalAudioPacketCallback() {
                @Override
                public int onSetMaxEncryptSize(int maxEncSize) {
                    return 0;
                }

                @Override
                public int onEncrypt(ByteBuffer data, int length, ByteBuffer encryptedData) {
                    return 0;
                }

                @Override
                public int onPutExtraData(ByteBuffer data, int len) {
                    return 0;
                }
            });
            mLocalTrackList.add(mLocalAudioTrack);
            if (mCaptureMode != 0) {
                if (mCaptureMode == 4) {
                    mLocalVideoTrack = mEngine.createTrackInfoBuilder()
                            .setSourceType(QNSourceType.VIDEO_EXTERNAL)
                            .setVideoPreviewFormat(localVideoFormat)
                            .setVideoEncodeFormat(localVideoFormat)
                            .setBitrate(1000 * 1000)
                            .setMaster(true)
                            .setTag("camera")
                            .create();
                    if (mCameraRenderer != null) {
                        mCameraRenderer.setQNTrackInfo(mLocalVideoTrack, mEngine);
                        mCameraRenderer.setQNStates(true);
                    }
                    mLocalTrackList.add(mLocalVideoTrack);
                }
            } else {
                mLocalVideoTrack = mEngine.createTrackInfoBuilder()
                        .setSourceType(QNSourceType.VIDEO_CAMERA)
                        .setVideoPreviewFormat(localVideoFormat)
                        .setVideoEncodeFormat(localVideoFormat)
                        .setBitrate(1000 * 1000)
                        .setMaster(true)
                        .setTag("camera")
                        .create();
                if (mCameraRenderer != null) {
                    mCameraRenderer.setQNTrackInfo(mLocalVideoTrack, mEngine);
                    mCameraRenderer.setQNStates(true);
                }
                mLocalTrackList.add(mLocalVideoTrack);
            }
        } catch (Exception ex) {
            MyLog.e("initLocalTrackInfoList", ex.getMessage());
        }
    }

    /**
     * Called once both local and remote tracks are published. Job id is m_ plus roomid, e.g. room
     * 1234 gives m_1234; it makes a 360x640, 25 fps output at 1000 kbps within 800 to 1200 kbps,
     * published to push. Layouts are set in onCreateMergeJobSuccess.
     */
    private void MergeJob() {
        if (mCurrentMergeJob == null) {
            mCurrentMergeJob = new QNMergeJob();
        }
        mCurrentMergeJob.setMergeJobId("m_" + roomid);
        mCurrentMergeJob.setPublishUrl(push);
        mCurrentMergeJob.setWidth(360);//合流宽度
        mCurrentMergeJob.setHeight(640);//合流高度
        mCurrentMergeJob.setBitrate(1000 * 1000);//码率
        mCurrentMergeJob.setMinBitrate(800 * 1000);//最小码率
        mCurrentMergeJob.setMaxBitrate(1200 * 1000);//最大码率
        mCurrentMergeJob.setFps(25);//帧率
        mCurrentMergeJob.setStretchMode(QNStretchMode.ASPECT_FILL);
        mEngine.createMergeJob(mCurrentMergeJob);//合流创建
    }

    /**
     * Splits the 360x640 canvas into two 180x320 tiles starting at y 110: local video on the left
     * at x 0, remote on the right at x 180. Local audio gets an option with no geometry.
     * mRemoteTrackList is set by then because MergeJob only runs after onRemotePublished.
     */
    private void setPkMergeStreamLayouts() {
        trackOptions = new ArrayList<>();
        //布局
        if (!mLocalTrackList.isEmpty()) {
            for (int i = 0; i < mLocalTrackList.size(); i++) {
                QNTrackInfo qnTrackInfo = mLocalTrackList.get(i);
                if (qnTrackInfo.isVideo()) {
                    QNMergeTrackOption option = new QNMergeTrackOption();
                    option.setTrackId(qnTrackInfo.getTrackId());
                    option.setX(0);
                    option.setY(110);
                    option.setWidth(180);
                    option.setHeight(320);
                    option.setSupportSEI(true);
                    trackOptions.add(option);
                }
                if (qnTrackInfo.isAudio()) {
                    QNMergeTrackOption option = new QNMergeTrackOption();
                    option.setTrackId(qnTrackInfo.getTrackId());
                    trackOptions.add(option);
                }
            }
        }
        // Each remote track, video or audio, gets the right-hand tile's geometry.
        if (!mRemoteTrackList.isEmpty()) {
            for (int i = 0; i < mRemoteTrackList.size(); i++) {
                QNTrackInfo qnTrackInfo = mRemoteTrackList.get(i);
                QNMergeTrackOption option = new QNMergeTrackOption();
                option.setTrackId(qnTrackInfo.getTrackId());
                option.setX(180);
                option.setY(110);
                option.setWidth(180);
                option.setHeight(320);
                trackOptions.add(option);
            }
        }
        if (!trackOptions.isEmpty()) {
            mEngine.setMergeStreamLayouts(trackOptions, mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
        }
    }

    /**
     * In a mic session the local tracks fill the whole 360x640 canvas and remote tracks get zero
     * size, so only the anchor's own picture is laid out in the merged stream.
     */
    private void setMicMergeStreamLayouts() {
        trackOptions = new ArrayList<>();
        //布局
        if (!mLocalTrackList.isEmpty()) {
            for (int i = 0; i < mLocalTrackList.size(); i++) {
                QNTrackInfo qnTrackInfo = mLocalTrackList.get(i);
                QNMergeTrackOption option = new QNMergeTrackOption();
                option.setTrackId(qnTrackInfo.getTrackId());
                option.setX(0);
                option.setY(0);
                option.setWidth(360);
                option.setHeight(640);
                trackOptions.add(option);
            }
        }
        if (!mRemoteTrackList.isEmpty()) {
            for (int i = 0; i < mRemoteTrackList.size(); i++) {
                QNTrackInfo qnTrackInfo = mRemoteTrackList.get(i);
                QNMergeTrackOption option = new QNMergeTrackOption();
                option.setTrackId(qnTrackInfo.getTrackId());
                option.setX(0);
                option.setY(0);
                option.setWidth(0);
                option.setHeight(0);
                trackOptions.add(option);
            }
        }
        if (!trackOptions.isEmpty()) {
            mEngine.setMergeStreamLayouts(trackOptions, mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
        }
    }

    /**
     * Local tracks are published on CONNECTED, which leads to onLocalPublished and, when the
     * remote side is ready, to MergeJob.
     */
    @Override
    public void onRoomStateChanged(QNRoomState qnRoomState) {
        switch (qnRoomState) {
            case IDLE://初始化状态
                MyLog.d(TAG,"onRoomStateChanged:初始化");
                break;
            case CONNECTED://已连接
                MyLog.d(TAG, "onRoomStateChanged:连接成功");
                mEngine.publishTracks(mLocalTrackList);
                break;
            case RECONNECTING://重新连接
                DialogUtil.showToastTop(context, "视频连接失败，正在重连");
                break;
            case RECONNECTED://重新连接成功
                DialogUtil.showToastTop(context, "视频连接失败，重连成功");
                break;
            case CONNECTING://连接中
                MyLog.d(TAG,"onRoomStateChanged:正在连接");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemoteUserJoined(String s, String s1) {

    }

    @Override
    public void onRemoteUserReconnecting(String s) {
        //远端用户重连中
        MyLog.d(TAG, "远端用户: " + s + " 重连中");

    }

    @Override
    public void onRemoteUserReconnected(String s) {
        //远端用户重连成功
        MyLog.d(TAG, "远端用户: " + s + " 重连成功");

    }

    @Override
    public void onRemoteUserLeft(String s) {

        // The opponent leaving ends a PK, and hideMicView ends a mic session; each only acts if
        // its own flag is set.
        if (isPk) {
            handler.sendEmptyMessage(2032);
        }
        hideMicView();
    }

    @Override
    public void onRemoteUserMuted(String s, List<QNTrackInfo> list) {

    }

    @Override
    public void onSubscribed(String s, List<QNTrackInfo> list) {

    }

    @Override
    public void onSubscribedProfileChanged(String s, List<QNTrackInfo> list) {

    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> list) {
        // Statistics are enabled here so onStatisticsUpdated starts filling fps, bitrate and pixel
        // for the server reports.
        mEngine.enableStatistics();
        onLocalPublish = true;
        if (onRemotePublish) {
            MergeJob();
        }
    }

    @Override
    public void onRemotePublished(String userId, List<QNTrackInfo> list) {
        // In a PK, onRemotePublish is only set when a remote video track arrives, so a remote
        // audio-only publish does not start the merge.
        mRemoteTrackList = list;
        for (QNTrackInfo qnTrackInfo : list) {
            if (qnTrackInfo.isVideo()) {
                if (isPk) {
                    // Local preview goes to the left half and the remote view to the right half,
                    // each 300dp tall and 130dp from the top, e.g. 540 px wide each on a 1080 px
                    // screen.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.height = ScaleUtils.dip2px(this, 300);
                    layoutParams.width = mSmallWidth;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.topMargin = ScaleUtils.dip2px(this, 130);
                    ivFuRenderPreview.setLayoutParams(layoutParams);

                    remoteVideoView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams wlayoutParams = (RelativeLayout.LayoutParams) remoteVideoView.getLayoutParams();
                    wlayoutParams.height = ScaleUtils.dip2px(this, 300);
                    wlayoutParams.width = mSmallWidth;
                    wlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    wlayoutParams.topMargin = ScaleUtils.dip2px(this, 130);
                    remoteVideoView.setLayoutParams(wlayoutParams);

                    mEngine.setRenderWindow(qnTrackInfo, remoteVideoView);
                    onRemotePublish = true;
                    if (onLocalPublish) {
                        MergeJob();
                    }
                }
            }
        }
        // In a mic session no remote view is shown; any remote publish marks the remote side ready
        // for the merge.
        if (isMic) {
            onRemotePublish = true;
            if (onLocalPublish) {
                MergeJob();
            }
        }
    }

    @Override
    public void onRemoteUnpublished(String s, List<QNTrackInfo> list) {

    }


    @Override
    public void onMessageReceived(QNCustomMessage qnCustomMessage) {

    }

    @Override
    public void onKickedOut(String s) {
        // Only finishes; onDestroy then destroys the engine and runs tostop.
        finish();
    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport qnStatisticsReport) {
        // 更新本地音视频统计信息
        if (qnStatisticsReport.userId == null || qnStatisticsReport.userId.equals(String.valueOf(UserInfo.uid))) {
            if (QNTrackKind.AUDIO.equals(qnStatisticsReport.trackKind)) {
                int audioBitrate = qnStatisticsReport.audioBitrate / 1000;
                int audioLostRate = qnStatisticsReport.audioPacketLostRate;

            } else if (QNTrackKind.VIDEO.equals(qnStatisticsReport.trackKind)) {
                fps = qnStatisticsReport.frameRate + "";
                // e.g. videoBitrate 1000000 becomes 1000kbps, and width 544 with height 960
                // becomes 544*960.
                bitrate = (qnStatisticsReport.videoBitrate / 1000) + "kbps";
                pixel = qnStatisticsReport.width + "*" + qnStatisticsReport.height;
                int videoBitrate = qnStatisticsReport.videoBitrate / 1000;
                int videoLostRate = qnStatisticsReport.videoPacketLostRate;
                int videoWidth = qnStatisticsReport.width;
                int videoHeight = qnStatisticsReport.height;
                int videoFrameRate = qnStatisticsReport.frameRate;

            }
        }

    }

    @Override
    public void onRemoteStatisticsUpdated(List<QNStatisticsReport> list) {
        // 更新订阅的远端用户音视频统计信息
        for (QNStatisticsReport statisticsReport : list) {
            // The loss rate shown comes from the track's own kind; the report is only logged.
            int lostRate = statisticsReport.trackKind.equals(QNTrackKind.VIDEO) ? statisticsReport.videoPacketLostRate : statisticsReport.audioPacketLostRate;
            MyLog.i(TAG, "remote user " + statisticsReport.userId + " rtt " + statisticsReport.rtt + " grade " + statisticsReport.networkGrade
                    + " track " + statisticsReport.trackId + " kind " + statisticsReport.trackKind.name() + " lostRate " + lostRate);
        }

    }

    @Override
    public void onCreateMergeJobSuccess(String s) {
        // Layouts need an existing job, so they are applied here; a PK also tags the local video
        // with the SEI text PK.
        if (isPk) {
            setPkMergeStreamLayouts();
            mEngine.setLocalVideoSEI(mLocalTrackList, "PK", 100);
        }
        if (isMic) {
            setMicMergeStreamLayouts();
        }
    }

    @Override
    public void onCreateForwardJobSuccess(String s) {

    }

    @Override
    public void onError(int errorCode, String description) {
        // Each known code toasts and returns, so only one branch acts; unknown codes fall through
        // to the generic toast at the end.
        if (errorCode == 10001 || errorCode == 20103) {
            DialogUtil.showToastTop(this, "roomToken 错误，请检查后重新生成，再加入房间");
            return;
        }
        // An expired token rejoins with roomToken.
        if (errorCode == 10002) {
            DialogUtil.showToastTop(this, "roomToken过期");
            mEngine.joinRoom(roomToken);
            return;
        }
        // The 20111 check inside this block is never true because errorCode is 10004 here; the
        // rejoin after 1 second uses the token the current room was joined with.
        if (errorCode == 10004) {
            if (errorCode == 10004) {
                DialogUtil.showToastTop(this, "即将重连，请注意网络质量！");

            }
            if (errorCode == 20111) {
                DialogUtil.showToastTop(this, "ERROR_AUTH_FAIL 即将重连");
            }
            QNHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEngine.joinRoom(isPk && pkStatusApplyUid == UserInfo.uid ? pili_roomtoken : roomToken);
                }
            }, 1000);
            return;
        }
        if (errorCode == 10005) {
            DialogUtil.showToastTop(this, "房间被关闭");
            return;
        }
        if (errorCode == 10011) {
            DialogUtil.showToastTop(this, "房间人数已满");
            return;
        }
        if (errorCode == 10022) {
            DialogUtil.showToastTop(this, "不允许同一用户重复加入");
            return;
        }
        if (errorCode == 10051) {
            DialogUtil.showToastTop(this, "请检查用户权限:" + description);
            return;
        }
        if (errorCode == 10053) {
            DialogUtil.showToastTop(this, "请检查参数设置:" + description);
            return;
        }
        // Reached only as its own code, since the 10004 block returns first; it rejoins with
        // roomToken.
        if (errorCode == 20111) {
            mEngine.joinRoom(roomToken);
            return;
        }
        if (errorCode == 20500) {
            // A publish failure republishes when the room is connected or reconnected, and
            // otherwise rejoins so that CONNECTED publishes again.
            if (mEngine.getRoomState() == QNRoomState.CONNECTED || mEngine.getRoomState() == QNRoomState.RECONNECTED) {
                DialogUtil.showToastTop(this, "发布失败: " + description);
                mEngine.publishTracks(mLocalTrackList);
            } else {
                DialogUtil.showToastTop(this, "发布失败，请加入房间发布: " + description);
                mEngine.joinRoom(roomToken);
            }
            return;

        }
        if (errorCode == 20503) {
            DialogUtil.showToastTop(this, "请检查摄像头权限，或者被占用");
            return;
        }
        DialogUtil.showToastTop(this, "errorCode:" + errorCode + " description:" + description);

    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice routing) {

    }

    @Override
    public void onRoomLeft() {

    }

    /**
     *  开始直播，创建直播间
     */
    @Override
    protected void onStartLiveBtnClick() {
        // Needs a cover first. createRoom and viewUserInfo run synchronously; on success roomid
        // and roomToken are stored before the UDP listener starts, so chat is filtered by the
        // right room. Any exception becomes one generic failure toast.
        try {
            if (!isExistCover) {
                DialogUtil.showToastTop(context, "请上传封面后再开播");
                return;
            }
            String title = DTH.getStr(etTitle.getText()).trim();
            // Without a saved cover the request falls back to Constants.DEFAULT_LIVEIMG.
            Object cover = SpUtil.get(this, "livecover.jpg", Constants.DEFAULT_LIVEIMG);
            Map joinMap = null;
            ResultMsg rm = RequestConnectionUtil.createRoom(DTH.getStr(cover, null), title, 0);
            if (rm.success) {
                Map contentMap = DTH.getMap(rm.getContent());
                roomid = DTH.getInt(contentMap.get("liveid"));
                String pushUrl = DTH.getStr(contentMap.get("push"));
                String anchorEarnings = DTH.getStr(contentMap.get("anchor_earnings"));
                String join_msg = DTH.getStr(contentMap.get("join_msg"));
                roomToken = DTH.getStr(contentMap.get("pili_roomtoken"));
                userInfoRm = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
                if (userInfoRm.success) {
                    joinMap = DTH.getMap(userInfoRm.getContent());
                }
                richesMap = DTH.getMap(joinMap.get("riches"));
                richesLevel = DTH.getStr(richesMap.get("slevel"));
                charmMap = DTH.getMap(joinMap.get("charm"));
                charmLevel = DTH.getStr(charmMap.get("slevel"));

                // The server's join message is added as a type 2 system chat line.
                if (join_msg != null && !join_msg.equals("")) {

                    Map map1 = new HashMap();
                    map1.put("type", 2);
                    map1.put("nickname", "系统提示");
                    map1.put("body", "：" + join_msg);
                    Msglist.put(map1, true);

                }

                Map anchorMap = DTH.getMap(contentMap.get("anchor"));
                String gnumber = DTH.getStr(anchorMap.get("gnumber"));

                anchorLevel = DTH.getInt(anchorMap.get("anchor_level"));

                // A non-empty gnumber replaces the uid shown in the header.
                if (!gnumber.equals("")) {
                    tvAnchorUid.setText("ID:" + gnumber);
                }

                if (anchorLevel > 0) {
                    layRank.setVisibility(View.VISIBLE);
                } else {
                    layRank.setVisibility(View.INVISIBLE);
                }
                // The stream starts before the renderer is told the broadcast is live.
                mLivePusher.startPusher(pushUrl);
                mCameraRenderer.changeLiveStarts(true);

                if (mSensorManager != null) {
                    Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                tvContributionCount.setText(StringUtil.moneyToString(anchorEarnings));
                giftHandler.postDelayed(giftRunnable, 0);
                // Heartbeats are reset with false here, while tostop resets them with true.
                PushServiceUDP.resetHeartbeatTimer(false);
                ChatServiceUDP.resetHeartbeatTimer(false);
                // Swaps the pre-live setup panel for the live panel.
                layoutView1.setVisibility(View.GONE);
                layoutView2.setVisibility(View.VISIBLE);
                udpResponseMsg.addReceiveUdpListener();
                liveTimehandler.postDelayed(liveTimerunnable, 1000);

                tvCountdown.setVisibility(View.VISIBLE);

                // Counts 3, 2, 1, 0 over three seconds; the overlay hides when 0 is reached.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(3, 0);
                valueAnimator.setDuration(3000);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        int curentValue = DTH.getInt(animation.getAnimatedValue());
                        tvCountdown.setText(curentValue + "");
                        if (curentValue == 0) {
                            tvCountdown.setVisibility(View.GONE);
                        }
                    }
                });
                valueAnimator.start();

                clearScreen();
            } else {
                DialogUtil.showToastTop(this, rm.msg);
            }
        } catch (Exception ex) {
            DialogUtil.showToastTop(this, "开始直播失败，请退出重试");
        }
    }

    public void changeStartLive() {
        // Marks the cover as present and restyles the start button as enabled.
        isExistCover = true;
        tvStartLive.setBackground(getDrawable(R.drawable.btn_circlecorner_45_bg_mainpink_nostroke));
    }

    public void clearScreen() {
        ClearScreenLayout clearScreenLayout = new ClearScreenLayout(this);
        // The live panel and PK bar are the views that clearing the screen hides; the chat and
        // gift-win lists are passed to AddExpRect.
        ClearScreenLayout c = (ClearScreenLayout) findViewById(R.id.ClearScreenLayout_startLive);
        c.addClearViews((RelativeLayout) findViewById(R.id.layout_view2));
        c.addClearViews(pkLayout);
        c.AddExpRect(liveMessageView);
        c.AddExpRect(rvGiftWin);
    }


    /**
     * chat udp监听
     */
    public void chatUdpListener() {

        // Registered during init, before any room exists; until createRoom sets roomid, incoming
        // liveid values are compared against 0.
        ChatServiceUDP.setReceiveMsgListener(new ChatServiceUDP.ReceiveMsgListener() {
            @Override
            public void onMsgReceived(ResponseMsg receiveMsg, int end) {
                String dotype = receiveMsg.getDotype();
                JSONObject objData = JSON.parseObject(receiveMsg.getData());
                switch (dotype) {
                    case "c_p_live_msg":
                        int uid = objData.getIntValue("uid");
                        String nickname = objData.getString("nickname");
                        String uface = objData.getString("uface");
                        int viplevel = objData.getIntValue("vip_level");
                        int beautyNumlevel = objData.getIntValue("gnumber_level");
                        int charmlevel = objData.getIntValue("charm_level");
                        int richeslevel = objData.getIntValue("riches_level");

                        // Unlike the other fields, liveid is read as a boxed Integer, so it must
                        // be present for the message to be handled.
                        int liveid = objData.getInteger("liveid");
                        int msgtype = objData.getIntValue("msgtype");
                        String body = objData.getString("body");

                        // Messages for other rooms are ignored; msgtype 1 becomes a type 1 chat
                        // line and 5 becomes a danmu.
                        if (liveid == roomid) {
                            //1为聊天消息
                            if (msgtype == 1) {

                                Map map = new HashMap();
                                map.put("type", 1);
                                map.put("nickname", nickname);
                                map.put("body", "：" + body);
                                map.put("uid", uid);
                                map.put("liveid", liveid);
                                map.put("viplevel", viplevel);
                                map.put("richeslevel", richeslevel);
                                map.put("charmlevel", charmlevel);
                                map.put("beautyNumlevel", beautyNumlevel);
                                Msglist.put(map, false);
                            }
                            //5为弹幕
                            if (msgtype == 5) {

                                showDanmu(uid, uface, body);
                            }
                        }
                        break;
                    case "c_p_c2c_msg":
                        // A private message only lights the red dot; opening the private message
                        // dialog clears it.
                        showMsgRedDot();
                        break;
                }
            }
        });

        EditInfoDialog.setEditInfoListener(new EditInfoDialog.EditInfoListener() {
            @Override
            public void sendMsg(String str) {
                // The anchor's own text is added directly, marked true, without waiting for it to
                // come back over UDP.
                Map map = new HashMap();
                map.put("type", 1);
                map.put("nickname", UserInfo.nickname);
                map.put("body", "：" + str);
                map.put("uid", UserInfo.uid);
                map.put("liveid", roomid);
                map.put("viplevel", UserInfo.vip_level);
                map.put("richeslevel", richesLevel);
                map.put("charmlevel", charmLevel);

                Msglist.put(map, true);
            }

            @Override
            public void sendDanmu(String str) {
                showDanmu(UserInfo.uid, UserInfo.uface, str);
            }
        });

    }


    /**
     * 获取赢取礼物图片
     */
    public void doGetWinGifData() {
        // Requests the winning image asynchronously. On 200 the body bytes are stored; other codes
        // close the response and failures are ignored, leaving ImgData_winning null.
        String URL = Constants.GIFT_WINNING_URL;
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(URL).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    //成功
                    byte[] bytes1 = response.body().bytes();
                    ImgData_winning = bytes1;
                } else {
                    response.close();
                }
            }
        });
    }

    public void userJoin(Map lives_join_map) {

        // Runs on the UI thread and binds the arrival banner views each time. VIP level 0 only
        // adds a chat line; other levels pick the banner background and badge for their tier, show
        // the banner with its animation until the countdown finishes, and then add the chat line.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlAudienceIncoming = (RelativeLayout) findViewById(R.id.rl_tencentstar_incoming);
                rlIncomingLeftBg = (RelativeLayout) findViewById(R.id.rl_tencentstar_incoming_left);
                ivIncomingUface = (ImageView) findViewById(R.id.iv_tencentstar_incoming_uface);
                tvInComingNickname = (TextView) findViewById(R.id.tv_tencentstar_incoming_nickname);
                ivInComingViplevel = (ImageView) findViewById(R.id.iv_tencentstar_incoming_vplevel);
                tvInComingTime = (TextView) findViewById(R.id.tv_tencentstar_incoming_time);

                int uid = DTH.getInt(lives_join_map.get("uid"));
                String uface = DTH.getStr(lives_join_map.get("uface"));
                String nickname = DTH.getStr(lives_join_map.get("nickname"));
                int viplevel = DTH.getInt(lives_join_map.get("vip_level"));
                int richeslevel = DTH.getInt(lives_join_map.get("riches_level"));

                String beautyNum = DTH.getStr(lives_join_map.get("gnumber"));
                int beautyNumlevel = DTH.getInt(lives_join_map.get("gnumber_level"));

                if (viplevel == 0) {
                    rlAudienceIncoming.setVisibility(View.GONE);
                    Map map1 = new HashMap();
                    map1.put("type", 4);
                    map1.put("nickname", nickname);
                    map1.put("viplevel", viplevel);
                    map1.put("richeslevel", richeslevel);
                    map1.put("beautyNumlevel", beautyNumlevel);
                    map1.put("body", "  进入了直播间");
                    Msglist.put(map1, true);
                    return;
                }
                if (viplevel != 0) {
                    if (viplevel == Constants.VIP_BRONZE) {
                        rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip1_bg_left_fillet));
                        ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo1));
                    }
                    if (viplevel == Constants.VIP_SILVER) {
                        rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip2_bg_left_fillet));
                        ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo2));
                    }
                    if (viplevel == Constants.VIP_GOLD) {
                        rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip3_bg_left_fillet));
                        ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo3));
                    }
                    if (viplevel == Constants.VIP_PLATINUM) {
                        rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip4_bg_left_fillet));
                        ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo4));
                    }
                    if (viplevel == Constants.VIP_DIAMONDS) {
                        rlIncomingLeftBg.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip5_bg_left_fillet));
                        ivInComingViplevel.setImageDrawable(getResources().getDrawable(R.drawable.viplevel_logo5));
                    }
                    inComingView();
                    ivInComingViplevel.setVisibility(View.VISIBLE);
                }
                tvInComingNickname.setText(nickname);

                ImageCacheHelper.showImageByThread(ivIncomingUface, ImageCacheHelper.getUserFaceKey(uid), uface, 2, Constants.DefaultUserFace);

                final boolean[] hasCancelled = {false};
                CountDownTextViewHelper countDownTextViewHelper = new CountDownTextViewHelper(tvInComingTime, "0", 4, 1);
                countDownTextViewHelper.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
                    @Override
                    public void finish() {
                        if (!hasCancelled[0]) {
                            rlAudienceIncoming.setVisibility(View.GONE);
                        }
                    }
                });
                countDownTextViewHelper.start();

                Map map = new HashMap();
                map.put("type", 4);
                map.put("nickname", nickname);
                map.put("viplevel", viplevel);
                map.put("richeslevel", richeslevel);
                map.put("beautyNumlevel", beautyNumlevel);
                map.put("body", "  进入了直播间");
                Msglist.put(map, true);
            }
        });
    }

    /**
     * 停止推流、心跳与直播计时
     */
    public void tostop() {
        try {
            // Each step is guarded or wrapped, so it can run on every exit path: server-driven
            // stops, callCloseRoom and onDestroy.
            PushServiceUDP.resetHeartbeatTimer(true);
            ChatServiceUDP.resetHeartbeatTimer(true);
            if (mEngine != null){
                mEngine.leaveRoom();
            }
            if (mLivePusher != null) {
                mLivePusher.stopPusher();
            }
            liveTimehandler.removeCallbacks(liveTimerunnable);//去掉回调函数
        } catch (Exception Ex) {
            MyMsgShow.showMsg(TAG + ":tostop" + Ex.getMessage());
        }
    }

    /**
     * roomid above 0 means a room was created. Success stops the stream and shows the end-of-live
     * summary, finishing on its EndLive; a failure stops, shows the server message and finishes;
     * without a room it just stops and finishes.
     */
    public void callCloseRoom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (roomid > 0) {
                        ResultMsg resultMsg = RequestConnectionUtil.closeRoom(roomid);
                        if (resultMsg.success) {
                            tostop();
                            Map map = DTH.getMap(resultMsg.getContent());
                            MyEndLiveStarDialog myEndLiveStarDialog = new MyEndLiveStarDialog(context, map, R.style.gift_dialog_style);
                            myEndLiveStarDialog.show();
                            myEndLiveStarDialog.SetListener(new MyEndLiveStarDialog.Listener() {
                                @Override
                                public void EndLive() {
                                    finish();
                                }
                            });

                        } else {
                            tostop();
                            MyMsgShow.showMsg(resultMsg.msg);
                            finish();
                        }
                    } else {
                        tostop();
                        finish();
                    }
                } catch (Exception ex) {
                    MyMsgShow.showMsg(ex,TAG + "callCloseRoom");
                }

            }
        });
    }


    //使用svga
    public void startSvga(Map sendgiftMap) {
        // An unknown gift id returns before anything changes. Otherwise earnings are refreshed,
        // the gift bar animation runs through a presenter created on first use, and animation type
        // 2 with a non-empty URL also plays the full-screen SVGA.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    int gift_id = DTH.getInt(sendgiftMap.get("giftid"));
                    int gift_count = DTH.getInt(sendgiftMap.get("giftcount"));
                    String anchor_earnings = DTH.getStr(sendgiftMap.get("anchor_earnings"));
                    Map sendUserMap = DTH.getMap(sendgiftMap.get("send_user"));
                    Map wininingMap = DTH.getMap(sendgiftMap.get("winning"));//赢取

                    int uid = DTH.getInt(sendUserMap.get("uid"));
                    String nickname = DTH.getStr(sendUserMap.get("nickname"));
                    String uface = DTH.getStr(sendUserMap.get("uface"));

                    int multiple = DTH.getInt(wininingMap.get("multiple"));
                    int Wlevel = DTH.getInt(wininingMap.get("wlevel"));

                    GiftGroupBean.GiftsBean gift = Gifts.getGiftItem(gift_id);
                    if (gift == null) {
                        return;
                    }

                    tvContributionCount.setText(StringUtil.moneyToString(anchor_earnings));

                    LiveReceiveGiftBean receiveGift = new LiveReceiveGiftBean();
                    receiveGift.setUid(uid);
                    receiveGift.setNickname(nickname);
                    receiveGift.setUface(uface);
                    receiveGift.setGiftId(gift_id);
                    receiveGift.setGiftCount(gift_count);
                    receiveGift.setMultiple(multiple);
                    receiveGift.setWlevel(Wlevel);
                    if (mLiveGiftAnimPresenter == null) {
                        mLiveGiftAnimPresenter = new LiveGiftAnimPresenter(activity, context, findViewById(R.id.layout_view2), ImgData_winning);
                    }
                    mLiveGiftAnimPresenter.showGiftAnim(receiveGift);
                    if (gift.getAnimation_type() == 2) {
                        //通过地址播放
                        String animationUrl = gift.getAnimation_url();
                        if (animationUrl != null && !animationUrl.equals("")) {
                            giftsvgaview = (SVGAImageView) findViewById(R.id.gift_svga);
                            SvgaUtil svgaUtil = new SvgaUtil(context, giftsvgaview);
                            svgaUtil.initAnimator();
                            svgaUtil.parseSvgaByUrl(animationUrl);
                        }
                    }

                } catch (Exception ex) {
                    MyMsgShow.showMsg(ex, TAG + "startSvga");
                }
            }
        });
    }

    @Override
    protected void onEarningsClick() {
        // All the room dialogs share the dialog command id, so a second tap in quick succession
        // opens nothing.
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            LiveroomContributionListDialog liveroomContributionListDialog = new LiveroomContributionListDialog(context, UserInfo.uid, R.style.gift_dialog_style);
            liveroomContributionListDialog.show();
            liveroomContributionListDialog.getWindow().setLayout(-1, -2);
            liveroomContributionListDialog.getWindow().setDimAmount(0f);
            liveroomContributionListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    /**
     * Both red-dot methods hop to the UI thread, so UDP callbacks can call them directly.
     */
    public void showMsgRedDot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvMsgRedDot.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideMsgRedDot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvMsgRedDot.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Notices for other rooms are dropped; matching ones become a type 2 system chat line.
     */
    public void receiveNotice(int liveid, String str) {
        if (liveid == roomid) {
            Map map = new HashMap();
            map.put("type", 2);
            map.put("nickname", "温馨提示");
            map.put("body", "：" + str);
            Msglist.put(map, true);
        }
    }

    /**
     * Hands the update to handler so the adapter is replaced on the main thread.
     */
    public void changeTopUsers(Map map) {
        Message message = handler.obtainMessage();
        message.what = 2002;
        message.obj = map;
        handler.sendMessage(message);
    }

    /**
     * Failed results are dropped without queuing anything.
     */
    public void addWinList(ResultMsg rm) {
        if (rm.isSuccess()) {
            Map map = DTH.getMap(rm.getContent());
            gifthandlerList.add(map);
        }
    }


    /**
     * 显示红包开启动画
     */
    public void showWinicon() {
        // Plays the open animation once: finishing or repeating stops it. A tap stops it and
        // claims the packet through getRedPackage.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                svgaRedPacketOpen.setVisibility(View.VISIBLE);
                svgaRedPacketOpen.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                        MyLog.e("setCallback","onPause");
                    }

                    @Override
                    public void onFinished() {
                        stopRedPacketOpen();
                    }

                    @Override
                    public void onRepeat() {
                        stopRedPacketOpen();
                    }

                    @Override
                    public void onStep(int i, double v) {

                    }
                });

                SVGAParser parser = new SVGAParser(context);
                parser.parse("redpacketopen.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaRedPacketOpen.setImageDrawable(drawable);
                        svgaRedPacketOpen.startAnimation();
                    }

                    @Override
                    public void onError() {
                        stopRedPacketOpen();
                    }
                });

                svgaRedPacketOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopRedPacketOpen();
                        getRedPackage();
                    }
                });
            }
        });
    }

    /**
     * Hides the view only while it is animating.
     */
    private void stopRedPacketOpen() {
        if (svgaRedPacketOpen.isAnimating()) {
            svgaRedPacketOpen.stopAnimation();
            svgaRedPacketOpen.setVisibility(View.GONE);
        }
    }

    /**
     * 打开红包接口
     */
    public void getRedPackage() {
        // Runs the claim request synchronously from the tap; on success the amount v is shown on
        // the closing panel, which the collect button hides.
        ResultMsg rm = RequestConnectionUtil.openLiveWin();

        if (rm.success) {
            Map map = DTH.getMap(rm.getContent());
            int v = DTH.getInt(map.get("v"));
            rlRedPacketClose.setVisibility(View.VISIBLE);
            SVGAParser parser = new SVGAParser(context);
            tvRedPacketCount.setText(v + "");

            parser.parse("redpacketclose.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaRedPacketClose.setImageDrawable(drawable);
                    svgaRedPacketClose.startAnimation();
                }

                @Override
                public void onError() {

                }
            });

            tvRedPacketGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlRedPacketClose.setVisibility(View.GONE);
                }
            });
        }
    }

    public void addWinNotifyList(ResultMsg rm) {
        if (rm.isSuccess()) {
            Map map = DTH.getMap(rm.getContent());
            // State 1 routes the entry to giftRunnable's second display branch.
            map.put("state", 1);
            gifthandlerList.add(map);
        }
    }

    public void inComingView() {
        // Needs rlAudienceIncoming, which userJoin binds before calling this.
        rlAudienceIncoming.setVisibility(View.VISIBLE);
        rlAudienceIncoming.setAnimation(AnimationUtil.VIP());
    }

    public void livemsgViewShowLast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the last index, e.g. 5 messages give position 4, and 0 when the list
                // is empty.
                int count = Msglist.getCount();
                if (count > 0) {
                    count--;
                } else {
                    count = 0;
                }
                liveMessageView.scrollToPosition(count);
            }
        });
    }

    public void rvGiftWinShowLast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = giftWinlist.getCount();
                if (count > 0) {
                    count--;
                } else {
                    count = 0;
                }
                rvGiftWin.scrollToPosition(count);
            }
        });
    }

    private void showDanmu(int uid, String uface, String body) {
        // The current size is passed in before adding, so the danmu view lays out against its
        // measured bounds.
        dvDanMu.setHeight(dvDanMu.getHeight());
        dvDanMu.setWidth(dvDanMu.getWidth());
        DanmuBean danmuBean = new DanmuBean();
        danmuBean.setUid(uid);
        danmuBean.setFace(uface);
        danmuBean.setBody(body);
        dvDanMu.add(danmuBean);
    }

    @Override
    protected void onPkBtnClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            if (isMic) {
                DialogUtil.showToastTop(this, "请结束连麦后再进行PK");
                return;
            }
            // The PK list only opens when no PK bar is showing.
            if (View.INVISIBLE == pkLayout.getVisibility()) {
                PkListDialog pkListDialog = new PkListDialog(this, roomid, R.style.gift_dialog_style);
                pkListDialog.show();
                pkListDialog.getWindow().setLayout(-1, -2);
                pkListDialog.getWindow().setDimAmount(0f);
                pkListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
        }
    }

    public void getPkrequest(int pkrequestapplyid, String pkrequestnickname, String pkrequestuface,
            int pkrequestviplevel, int pkrequestcharmlevel) {
        // Requests arriving during a PK or mic session are ignored without reply.
        if (isPk) {
            return;
        }
        if (isMic) {
            return;
        }
        this.pkrequestapplyid = pkrequestapplyid;
        this.pkrequestnickname = pkrequestnickname;
        this.pkrequestuface = pkrequestuface;
        this.pkrequestviplevel = pkrequestviplevel;
        this.pkrequestcharmlevel = pkrequestcharmlevel;
        handler.sendEmptyMessage(2030);
    }

    public void pkSwitchChannel(ResultMsg rm) {
        Map map = DTH.getMap(rm.getContent());
        // Only an agreeing answer starts the PK; this anchor is then the applying side and joins
        // with the token received here.
        if (DTH.getBool(map.get("isagree"))) {
            pkStatusApplyUid = DTH.getInt(map.get("apply_uid"));
            pkStatusAcceptUid = DTH.getInt(map.get("accept_uid"));
            push = DTH.getStr(map.get("mult_push"));
            pili_roomtoken = DTH.getStr(map.get("pili_roomtoken"));
            handler.sendEmptyMessage(2033);
        }
    }

    public void toStopPk() {
        // Posts the shared PK teardown only when a PK is running.
        if (isPk) {
            handler.sendEmptyMessage(2032);
        }
    }

    public void changePkView(Map pkstatusMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status pushes that arrive outside a PK are ignored. The first one shows the bar
                // and starts pkTimerunnable; later ones only overwrite the time and status it
                // counts from.
                if (!isPk) {
                    return;
                }
                pkStatusApplyUid = DTH.getInt(pkstatusMap.get("apply_uid"));
                pkStatusAcceptUid = DTH.getInt(pkstatusMap.get("accept_uid"));
                int status = DTH.getInt(pkstatusMap.get("status"));
                int pktime = DTH.getInt(pkstatusMap.get("pktime"));
                int punishTime = DTH.getInt(pkstatusMap.get("pk_punish_time"));
                long applyIncome = DTH.getInt(pkstatusMap.get("apply_income"));
                long acceptIncome = DTH.getInt(pkstatusMap.get("accept_income"));
                int win = DTH.getInt(pkstatusMap.get("win"));
                long totalIncome = applyIncome + acceptIncome;
                pkStatus = status;
                if (View.INVISIBLE == pkLayout.getVisibility()) {
                    pkLayout.setVisibility(View.VISIBLE);
                    pkTimehandler.postDelayed(pkTimerunnable, 1000);
                }
                if (UserInfo.uid == pkStatusApplyUid) {
                    //己方占比,限制在10%~90%
                    int percent;
                    // Own share in whole percent, clamped to 10 to 90: incomes 300 and 100 give
                    // 75, so 810 px of a 1080 px bar; 1000 and 10 give 99, clamped to 90; both
                    // zero give 50.
                    if (totalIncome != 0) {
                        long ratio = 100L * applyIncome / totalIncome;
                        percent = ratio > 90 ? 90 : ratio < 10 ? 10 : (int) ratio;
                    } else {
                        percent = 50;
                    }
                    int leftWidth = width * percent / 100;
                    int rightWidth = width - leftWidth;
                    pknvLive.setPKCount(leftWidth, rightWidth, applyIncome, acceptIncome);
                    if (status == 0) {
                        pkStatusString = "PK进行中";
                        pkStatusTime = pktime;
                        tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pktime));
                    }
                    if (status == 1) {
                        pkStatusString = "惩罚进行中";
                        pkStatusTime = punishTime;
                        tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(punishTime));
                        ivPkleftResult.setVisibility(View.VISIBLE);
                        ivPkrightResult.setVisibility(View.VISIBLE);
                        // From the applying side, win 2 puts the win badge on the left (own) side
                        // and win 1 on the right; the accepting branch mirrors this, so 1 means
                        // the accepting side won, 2 the applying side, and 3 a draw.
                        if (win == 1) {
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }
                        if (win == 2) {
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }
                        if (win == 3) {
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.draw));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.draw));
                        }
                    }
                } else if (UserInfo.uid == pkStatusAcceptUid) {
                    int percent;
                    if (totalIncome != 0) {
                        long ratio = 100L * acceptIncome / totalIncome;
                        percent = ratio > 90 ? 90 : ratio < 10 ? 10 : (int) ratio;
                    } else {
                        percent = 50;
                    }
                    int leftWidth = width * percent / 100;
                    int rightWidth = width - leftWidth;
                    pknvLive.setPKCount(leftWidth, rightWidth, acceptIncome, applyIncome);
                    if (status == 0) {
                        pkStatusString = "PK进行中";
                        pkStatusTime = pktime;
                        tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pktime));
                    }
                    if (status == 1) {
                        pkStatusString = "惩罚进行中";
                        pkStatusTime = punishTime;
                        tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(punishTime));
                        ivPkleftResult.setVisibility(View.VISIBLE);
                        ivPkrightResult.setVisibility(View.VISIBLE);
                        if (win == 1) {
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }
                        if (win == 2) {
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.win));
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.lose));
                        }
                        if (win == 3) {
                            ivPkleftResult.setImageDrawable(getDrawable(R.drawable.draw));
                            ivPkrightResult.setImageDrawable(getDrawable(R.drawable.draw));
                        }
                    }
                }
            }
        });
    }

    public void changePkTop(ResultMsg pktopuserRM) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Own contributors go to the red slots and the opponent's to the blue ones, at
                // most four each; a shorter list leaves the remaining slots as they were.
                Map map = DTH.getMap(pktopuserRM.getContent());
                if (map == null) {
                    return;
                }
                List applyList = DTH.getList(map.get("apply_uindex"));
                List acceptList = DTH.getList(map.get("accept_uindex"));
                //己方榜单显示在红色一侧,对方榜单显示在蓝色一侧
                List redList;
                List blueList;
                if (UserInfo.uid == pkStatusApplyUid) {
                    redList = applyList;
                    blueList = acceptList;
                } else if (UserInfo.uid == pkStatusAcceptUid) {
                    redList = acceptList;
                    blueList = applyList;
                } else {
                    return;
                }
                ImageView[] redViews = {ivPkred1, ivPkred2, ivPkred3, ivPkred4};
                ImageView[] blueViews = {ivPkblue1, ivPkblue2, ivPkblue3, ivPkblue4};
                if (redList != null && redList.size() > 0) {
                    for (int i = 0; i < redList.size() && i < redViews.length; i++) {
                        Map userMap = DTH.getMap(redList.get(i));
                        String uface = DTH.getStr(userMap.get("uface"));
                        int uid = DTH.getInt(userMap.get("uid"));
                        ImageCacheHelper.showImageByThread(redViews[i], ImageCacheHelper.getUserFaceKey(uid),
                                StringUtil.jointOssImg(uface), 2, Constants.DefaultUserFace);
                    }
                }
                if (blueList != null && blueList.size() > 0) {
                    for (int i = 0; i < blueList.size() && i < blueViews.length; i++) {
                        Map userMap = DTH.getMap(blueList.get(i));
                        String uface = DTH.getStr(userMap.get("uface"));
                        int uid = DTH.getInt(userMap.get("uid"));
                        ImageCacheHelper.showImageByThread(blueViews[i], ImageCacheHelper.getUserFaceKey(uid),
                                StringUtil.jointOssImg(uface), 2, Constants.DefaultUserFace);
                    }
                }
            }
        });
    }

    public void showMicView(int applyUid, int acceptUid, String uface, int vipLevel, int charmlevel) {
        // The uids are stored before the UI hop so toEndMic has them even before the banner is
        // shown.
        MicApplyUid = applyUid;
        MicAcceptUid = acceptUid;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isMic is set here, before 2034 joins the RTC room, so a PK request arriving in
                // between is already refused.
                isMic = true;
                clayoutMic.setVisibility(View.VISIBLE);
                fvvMicFace.setUserFace(applyUid, uface, 80f);
                fvvMicFace.setHeadFrame(vipLevel);
                new SVGAParser(StartLiveTencentActivity.this).parse("lianmai.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaMic.setImageDrawable(drawable);
                        svgaMic.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
                fvvMicFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                            liveroomMicEndDialog = new LiveroomMicEndDialog(context, applyUid, uface, vipLevel, R.style.gift_dialog_style);
                            liveroomMicEndDialog.show();
                            liveroomMicEndDialog.SetListener(new LiveroomMicEndDialog.Listener() {
                                @Override
                                public void EndMic() {
                                    toEndMic();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void toEndMic() {
        // On success the session is torn down through hideMicView; a failure shows the server
        // message and leaves the session running.
        ResultMsg rm = RequestConnectionUtil.endMic(roomid, MicApplyUid, MicAcceptUid);
        if (rm.success) {
            DialogUtil.showToastTop(this, "挂断成功");
            hideMicView();
        } else {
            DialogUtil.showToastTop(this, rm.msg);
        }
    }

    public void hideMicView() {
        if (isMic) {
            handler.sendEmptyMessage(2041);
        }
    }

    public void AgreeMic(String push) {
        // The merge job publishes to this URL, so it must be set before 2034 starts the engine.
        this.push = push;
        handler.sendEmptyMessage(2034);
    }

    @Override
    protected void onMoreBtnClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            DialogUtil.showLiveroomMoreOpDialog(this, new LiveroomUserMoreOpDialog.OnGridItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Menu positions: 0 beauty, 1 mirror, 2 switch camera, 3 share.
                    if (position == 0) {//美颜
                        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                            DialogUtil.closeLiveroomMoreOpDialog();
                            DialogUtil.showLiveroomBeautyDialog(context, mFaceBeautyModule);
                        }
                    } else if (position == 1) {//镜像
                        StartLiveTencentActivity.this.onMirrorClick();
                    } else if (position == 2) {//切换摄像头
                        StartLiveTencentActivity.this.onSwitchCameraClick();
                    } else if (position == 3) {//分享
                        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog") && !showfamilyList) {
                            new LiveroomShareDialog(StartLiveTencentActivity.this, activity, roomid, UserInfo.uid,
                                    UserInfo.nickname, R.style.gift_dialog_style).show();
                        }
                        DialogUtil.closeLiveroomMoreOpDialog();
                    }
                }
            });
        }
    }

    @Override
    protected void onShareBtnClick() {
        // Opens the private message dialog with the room state: 1 for mic, 2 for PK, 0 otherwise,
        // with mic checked first.
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog") && !showfamilyList) {
            hideMsgRedDot();
            //0普通,1连麦中,2PK中
            int liveState = 0;
            if (isMic) {
                liveState = 1;
            } else if (isPk) {
                liveState = 2;
            }
            new LiveroomPrivateMessageDialog(this, roomid, liveState, R.style.gift_dialog_style).show();
        }
    }

    @Override
    protected void onStopLiveBtnClick() {
        // As with the PK end button, closing the room is wired to onCancelClick.
        if (!showfamilyList) {
            DialogUtil.showMsgConfirmCancelDialog(context, "确认结束直播", "确认", "取消");
            DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                @Override
                public void onCancelClick(MsgConfirmCancelDialog confirmCancelDialog) {
                    callCloseRoom();
                    confirmCancelDialog.dismiss();
                }

                @Override
                public void onConfirmClick(MsgConfirmCancelDialog confirmCancelDialog) {
                    confirmCancelDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onRankClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            LiveroomCharmListDialog liveroomCharmListDialog = new LiveroomCharmListDialog(context, activity, roomid, 0,
                    anchorLevel, R.style.gift_dialog_style);
            liveroomCharmListDialog.show();
            liveroomCharmListDialog.getWindow().setLayout(-1, -2);
            liveroomCharmListDialog.getWindow().setDimAmount(0f);
            liveroomCharmListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    public void updateSuperList(Map map) {
        // Hands the rank map to handler's 2004 case for display on the main thread.
        Message message = handler.obtainMessage();
        message.what = 2004;
        message.obj = map;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The anchor's header opens their own profile; the audience count opens the viewer list.
        if (id == R.id.layout_anchor_info) {
            if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                new LiveUserInfoDialog(this, UserInfo.uid, 1, roomid, R.style.gift_dialog_style).show();
            }
        } else if (id == R.id.tv_audience_count && !NoDoubleClickUtils.isDoubleClickByCmdId("dialog") && !showfamilyList) {
            new LiveroomUserlistDialog(this, 1, roomid, R.style.gift_dialog_style).show();
        }
    }

    @Override
    protected void onEditInfoClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            EditInfoDialog editInfoDialog = new EditInfoDialog(this, R.style.gift_quentity_style, roomid);
            editInfoDialog.setCanceledOnTouchOutside(true);
            editInfoDialog.show();
        }
    }

    @Override
    protected void onSwitchCameraClick() {
        mCameraRenderer.switchCamera();
    }

    @Override
    protected void onMirrorClick() {
        mCameraRenderer.changeMirror();
    }

    @Override
    protected void onFamilyListClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            new LiveroomFamilyListDialog(context, activity, UserInfo.uid, 1, R.style.family_dialog_style).show();
        }
    }

    public void userquit(Map map) {
        // Hands the map to handler's 2003 case, which refreshes the count and audience strip.
        Message message = handler.obtainMessage();
        message.what = 2003;
        message.obj = map;
        handler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cover flow: gallery 1011 goes to CropActivity 1012, which looks up the uploaded file by
        // Constants.LIVE_RANDOM_NUM; camera 1013 goes to the system crop, whose result
        // getImageToView saves and uploads. 601 returns from location settings.
        switch (requestCode) {
            case RESULT_REQUEST_CODE://裁剪完成
                if (data != null) {
                    getImageToView(data);
                }
                break;
            case 601://定位设置返回
                if (GPSUtils.getInstance(this).isLocationProviderEnabled()) {
                    getLocationSendToServer();
                }
                break;
            case 1011://相册选图
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The deprecated _data column can be missing on newer Android;
                            // failures are shown as a message, leaving the cover unchanged.
                            String imagePath = cursor.getString(cursor.getColumnIndex("_data"));
                            Intent cropIntent = new Intent(this, CropActivity.class);
                            cropIntent.putExtra("path", imagePath);
                            cropIntent.putExtra("stype", "live");
                            startActivityForResult(cropIntent, 1012);
                        }
                    } catch (Exception e) {
                        MyMsgShow.showMsg(e, TAG + ":onActivityResult");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            case 1012: {//裁剪页返回,上传封面
                new OssUtil(this);
                OssUtil.initOss(0);
                // The crop result is found by the name in Constants.LIVE_RANDOM_NUM; only a
                // non-empty result is saved as the cover and unlocks starting.
                String file = OssUtil.isFile(Constants.LIVE_RANDOM_NUM);
                if (file != null && !file.equals("")) {
                    SpUtil.put(context, "livecover.jpg", file);
                    new AsynImageLoader().showImageByAsynTask(ivLiveCover, file);
                    changeStartLive();
                }
                break;
            }
            case 1013://拍照返回
                if (resultCode == RESULT_OK) {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    tempFile = new File(path, "livecover.jpg");
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;
            default:
                break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop for a 1:1 area returned inline as a 340x340 bitmap under the data
        // extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    public void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            // nextInt(99) gives 0 to 98, e.g. uid 42 and 7 give u_42_live_7.jpg; the name is kept
            // in Constants.LIVE_RANDOM_NUM.
            int randomNum = new Random().nextInt(99);
            String fileName = "u_" + UserInfo.uid + "_live_" + randomNum + ".jpg";
            Constants.LIVE_RANDOM_NUM = fileName;
            try {
                String sdCardPath = getSDCardPath();
                File dir = new File(sdCardPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File imageFile = new File(sdCardPath + File.separator + fileName);
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                    // Written as JPEG at quality 90, then uploaded synchronously; the returned URL
                    // becomes the saved cover.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                }
                new OssUtil(this);
                OssUtil.initOss(0);
                String coverUrl = OssUtil.upload(fileName, imageFile.getAbsolutePath());
                SpUtil.put(context, "livecover.jpg", coverUrl);
                new AsynImageLoader().showImageByAsynTask(ivLiveCover, coverUrl);
                changeStartLive();
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showToastTop(context, "封面上传失败");
            }
        }
    }

    private String getSDCardPath() {
        // Returns the external storage root when it is mounted.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
                : null).toString();
    }

    public void getLocation() {
        // With the provider off, the dialog opens location settings with code 601, and
        // onActivityResult tries again when the user returns.
        if (GPSUtils.getInstance(this).isLocationProviderEnabled()) {
            getLocationSendToServer();
        } else {
            DialogUtil.showMsgConfirmCancelDialog(this, "位置服务未开启,是否打开", "取消", "去开启");
            DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                @Override
                public void onCancelClick(MsgConfirmCancelDialog confirmCancelDialog) {
                    confirmCancelDialog.dismiss();
                }

                @Override
                public void onConfirmClick(MsgConfirmCancelDialog confirmCancelDialog) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivityForResult(intent, 601);
                    confirmCancelDialog.dismiss();
                }
            });
        }
    }

    private void getLocationSendToServer() {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
        // Without fine-location permission it asks with code 602; onRequestPermissionsResult calls
        // back here when granted. Longitude is sent before latitude.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 602);
        } else {
            Location location = GPSUtils.getInstance(this).getLocation();
            if (location != null) {
                RequestConnectionUtil.setlnglat(Double.toString(location.getLongitude()),
                        Double.toString(location.getLatitude()));
                DialogUtil.showToastTop(this, "当前城市" + GPSUtils.getInstance(this).getLocality());
                ivLocation.setImageResource(R.drawable.svg_dingwei2);
            } else {
                DialogUtil.showToastTop(this, "获取位置失败");
            }
        }
    }

    public void setStatusBarFullTransparent() {
        // From API 21 the layout extends under a transparent status bar; API 19 and 20 get the
        // translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

    @Override
    protected void onGetLocationClick() {
        getLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and denied is -1, so a result of 0 or more means granted.
        if (requestCode == 602 && grantResults.length > 0 && grantResults[0] >= 0) {
            getLocationSendToServer();
        }
    }

    /**
     * Beauty settings open from the layoutBeautify listener and from position 0 of the more menu.
     */
    @Override
    protected void onBeautifyBtnClick() {
    }

    public void startliveTime() {
    }

    public void stopliveTime() {
    }

}
