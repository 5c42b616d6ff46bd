/*
 * Runs the anchor's side of a live broadcast: a setup screen for cover, title, location and
 * beauty, then a live screen streamed through the RTC engine once createRoom succeeds. Camera
 * frames enter as an external video track via CameraRenderer; tracks are published on each
 * connect, and onLocalPublished starts a forward job for a single stream or a merge job for PK or
 * co-host. Room switches go through leaveRoom and onRoomLeft, steered by isPk, isPkEnd,
 * isSingleLive and isStopping, which must be set before leaving. Public entry points post UI work
 * to the main thread, often via numbered handler messages. Self-re-posting runnables drive the
 * live timer with status reports, the PK countdown and the gift queue.
 */
package com.raldelia.live.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.LiveAnchorBaseActivity;
import com.raldelia.live.adapter.HorizontalRecyclerListAdapter;
import com.raldelia.live.adapter.LiveRoomMessageAdapter;
import com.raldelia.live.adapter.LiveroomFamilyListAdapter;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.LiveReceiveGiftBean;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.connect.udp.PushServiceUDP;
import com.raldelia.live.connect.udp.UdpResponseMsg;
import com.raldelia.live.custom.CameraRenderer;
import com.raldelia.live.fragment.HomeFragment;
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
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.Live_chat_msglist;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.OssUtil;
import com.raldelia.live.util.PermissionUtil;
import com.raldelia.live.util.QNConfig;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.ShareUtil;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.util.SvgaUtil;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.ClearScreenLayout;
import com.raldelia.live.view.CountDownTextViewHelper;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.dialog.EditInfoDialog;
import com.raldelia.live.view.dialog.GetPkRequestDialog;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;
import com.raldelia.live.view.dialog.LiveroomCharmListDialog;
import com.raldelia.live.view.dialog.LiveroomContributionListDialog;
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
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.model.QNStretchMode;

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
 * Receives the RTC engine's callbacks (room state, publishing, merge and forward job results,
 * errors) as its QNRTCEngineEventListener, and accelerometer readings as its SensorEventListener;
 * the engine is created with this instance in initQNRTCEngine and the sensor listener is
 * registered in onResume and onStartLiveBtnClick.
 */
public class StartLiveActivity extends LiveAnchorBaseActivity implements QNRTCEngineEventListener, SensorEventListener {
    private static final String TAG = "StartLiveFrag";
    /**
     * Both fields hold this same instance; inner runnables, dialogs and listeners use them where a
     * bare this would refer to the anonymous class.
     */
    private Activity activity = this;
    private Context context = this;
    /**
     * Seconds since going live, advanced once per tick of liveTimerunnable and shown in tvLiveTime
     * as hours, minutes and seconds.
     */
    private int liveTime = 0;
    private int roomid = 0;
    /**
     * serverTiming counts seconds since the last status report and is reset to 0 whenever handler
     * message 2006 runs; serverFailCount counts consecutive reports that failed with a negative
     * code and is reset by any successful report.
     */
    private int serverTiming = 0, serverFailCount = 0;
    private RecyclerView liveMessageView;
    private RecyclerView rvGiftWin;
    private Live_gift_winlist giftWinlist = new Live_gift_winlist();
    private Live_chat_msglist Msglist = new Live_chat_msglist();
    private RequestOptions options;
    /**
     * Queue of announcement entries consumed from the head by giftRunnable; addWinList and
     * addWinNotifyList append to it, the latter tagging each entry with state 1 so it takes the
     * second display path.
     */
    private List gifthandlerList = new ArrayList();
    private Handler giftHandler = new Handler();
    /**
     * Token for the PK room, set by pkSwitchChannel; onRoomLeft joins this room instead of
     * reopening the own room while isPk is true and the token is non-empty.
     */
    private String pili_roomtoken = "";
    /**
     * Uids of the PK applicant and accepter. They are compared with UserInfo.uid to decide which
     * income and which contributor list count as our side, and which side rejoins its room or
     * restarts forwarding when the PK ends; handler message 2032 sets both back to 0.
     */
    private int pkStatusApplyUid = 0;
    private int pkStatusAcceptUid = 0;
    /**
     * Seconds left in the current PK phase; pkTimerunnable counts it down and changePkView
     * overwrites it with the server's pktime or pk_punish_time.
     */
    private int pkStatusTime = 300;
    /**
     * Phase of the PK: 0 while it runs and 1 during the punishment, matching the labels
     * changePkView shows. The starting value 2 is neither, so if pkTimerunnable reached zero
     * before any server update it would take the branch that reports the end of the PK.
     */
    private int pkStatus = 2;
    private int showNum = 0;
    /**
     * isPk is true from agreeing to or being granted a PK until message 2032 resets it;
     * onRoomLeft, onLocalPublished, onCreateMergeJobSuccess and onRemotePublished all branch on
     * it.
     */
    private boolean isPk = false;
    /**
     * Set only on the applicant side when a PK ends, just before leaving the PK room, so that
     * onRoomLeft rejoins the own room; onRoomLeft clears it again so only that one leave triggers
     * the rejoin.
     */
    private boolean isPkEnd = false;
    /**
     * True while a co-host session runs; it makes getPkrequest drop requests, makes the PK button
     * refuse, and makes onRemotePublished and onLocalPublished start a merge job.
     */
    private boolean isMic = false;
    /**
     * The end-co-host dialog currently open, kept so hideMicView can dismiss it when the session
     * ends from the other side.
     */
    private LiveroomMicEndDialog liveroomMicEndDialog = null;
    private int MicApplyUid;
    private int MicAcceptUid;
    /**
     * Selects the video source in initLocalTrackInfoList: 0 builds a camera track, 4 an
     * external-input track that is handed to CameraRenderer; any other value builds no video track
     * at all.
     */
    private int mCaptureMode = 4;
    /**
     * Incremented by every getPushUrl call, so each forward or merge job created publishes with a
     * new serialnum query value.
     */
    private int mSerialNum = 0;
    /**
     * Token for the anchor's own room, taken from createRoom; the first join, the rejoin after a
     * PK and the retries in onError all use it.
     */
    private String roomToken = "";
    /**
     * True while the family panel is slid into view; sharing from the more menu, the audience
     * list, the private-message dialog and the stop button ignore taps until it is closed again.
     */
    private boolean showfamilyList = false;
    /**
     * Image bytes fetched by doGetWinGifData; they are handed to LiveGiftAnimPresenter when it is
     * created at the first gift, so they are still null then if the download had not finished or
     * had failed.
     */
    private byte[] ImgData_winning;

    /**
     * Each time the window regains focus, for example after a dialog or another screen closes, the
     * StartLiveActivity entry is removed from NoDoubleClickUtils so that an earlier record cannot
     * swallow the next tap.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("StartLiveActivity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setFitSystemWindow reads the first child of android.R.id.content, so a content view must
        // already be in place when it runs here; init then binds views by id, so it has to come
        // after that as well.
        super.onCreate(savedInstanceState);
        // 修改状态栏
        setStatusBarFullTransparent();
        //设置根布局的参数
        setFitSystemWindow(true);

        init();

        StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Resuming the camera renderer and registering the accelerometer are undone in onPause;
     * mSensorManager is null when initQNRTCEngine found no face renderer, and orientation tracking
     * then stays off.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCameraRenderer.onResume();
        // 注册方向传感器
        if (mSensorManager != null) {
            Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消方向传感器注册
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if(mCameraRenderer != null){
            mCameraRenderer.onPause();
        }
    }

    /**
     * Removes all three repeating runnables first so none of them touches views or the engine
     * afterwards. Running merge and forward jobs are stopped by id before the engine is destroyed,
     * and mEngine is set to null so a second pass skips the block; when a job object was never
     * created, null is passed as its id.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        giftHandler.removeCallbacks(giftRunnable);
        liveTimehandler.removeCallbacks(liveTimerunnable);
        pkTimehandler.removeCallbacks(pkTimerunnable);
        if (mEngine != null) {
            if (isPk || isMic) {
                // 释放合流任务
                mEngine.stopMergeStream(mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
                isPk = false;
                isMic = false;
            }
            if (isSingleLive) {
                // 释放单流转推任务
                mEngine.stopForwardJob(mForwardJob == null ? null : mForwardJob.getForwardJobId());
                isSingleLive = false;
            }

            // 销毁七牛实时音视频服务
            mEngine.destroy();
            mEngine = null;
        }

    }

    /**
     * Only acts once createRoom has provided a push address. Status 2 is reported through message
     * 2006 and the one-second live timer is posted again; stopliveTime is the mirror, reporting
     * status 1 and removing the timer.
     */
    public void startliveTime() {
        if (push != null && !push.equals("")) {
            Message msg1 = handler.obtainMessage();
            msg1.what = 2006;
            msg1.obj = 2;
            liveTimehandler.postDelayed(liveTimerunnable, 1000);
            handler.sendMessage(msg1);
        }
    }

    public void stopliveTime() {
        if (push != null && !push.equals("")) {
            Message msg1 = handler.obtainMessage();
            msg1.what = 2006;
            msg1.obj = 1;
            handler.sendMessage(msg1);
            liveTimehandler.removeCallbacks(liveTimerunnable);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Turns gravity along the screen axes into one of four face-tracking orientations. When
        // neither axis exceeds 3 m/s² the device is close to flat and the last orientation is
        // kept. Example: vx = -8, vy = 2 gives |vx| > |vy| and vx < 0, so 180; vx = 1, vy = 9.5
        // gives 90.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //加速度传感器参数
            float vx = event.values[0];
            float vy = event.values[1];

            int orientation = 0;
            if (Math.abs(vx) > 3 || Math.abs(vy) > 3) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    orientation = (vx > 0) ? 0 : 180;
                } else {
                    orientation = (vy > 0) ? 90 : 270;
                }
                fuRenderer.onDeviceOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; only the
        // onConfirmClick path goes through callCloseRoom, which closes the room on the server
        // before finishing.
        DialogUtil.showMsgConfirmCancelDialog(context, "是否结束直播", "否", "是");
        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {

            @Override
            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                callCloseRoom();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Views are bound before initData and the listeners use them, and the engine is created before
     * initLocalTrackInfoList because that method builds its tracks from mEngine and hands the
     * video track to mCameraRenderer.
     */
    private void init() {
        // 初始化界面
        initView();
        initData();
        // The reminder preference defaults to true when it was never stored.
        Boolean isNoWifi = DTH.getBool(SpUtil.get(this, "isNoWifiRemind", true), true);
        if (isNoWifi) {
            ConnectivityUtils.isWifiConnected(this);
        }
        chatUdpListener();
        // 初始化七牛SDK
        initQNRTCEngine();
        // 初始化本地推流的音视频轨道
        initLocalTrackInfoList();
    }

    /**
     * Sets up the chat and gift-win lists, the family list and the anchor header.
     * initFamilyListClick uses its request result directly, so this method waits for the server;
     * on failure that call shows the message and leaves the family list without an adapter.
     */
    private void initData() {
        try {
            // Created now, but its UDP listener is only attached in onStartLiveBtnClick after the
            // room exists.
            udpResponseMsg = new UdpResponseMsg(this, this);
            // Built once: circular crop with the logo as placeholder and error image, no fade-in.
            if (options == null) {
                options = new RequestOptions();
                options = RequestOptions.bitmapTransform(new CircleCrop())
                        .placeholder(R.drawable.logo_side)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.drawable.logo_side)
                        .dontAnimate();
            }
            //初始化聊天视图
            liveMessageView = (RecyclerView) findViewById(R.id.view_msg_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            liveMessageView.setLayoutManager(linearLayoutManager);
            LiveRoomMessageAdapter adapter = new LiveRoomMessageAdapter(this, Msglist.GetList());
            liveMessageView.setAdapter(adapter);
            //初始化中奖视图
            rvGiftWin = (RecyclerView) findViewById(R.id.rv_gift_win_list);
            LinearLayoutManager gift_win_LinearLayoutManager = new LinearLayoutManager(this);
            rvGiftWin.setLayoutManager(gift_win_LinearLayoutManager);
            // The gift-win adapter is only created when absent, so a repeated initData keeps the
            // existing one.
            if(liveGiftWinAdapter==null){
                liveGiftWinAdapter=new LiveRoomMessageAdapter(this,giftWinlist.GetList());
            }
            rvGiftWin.setAdapter(liveGiftWinAdapter);

            //初始化家族列表
            initFamilyListClick();

            tvAnchorName.setText(UserInfo.nickname);
            tvAnchorUid.setText(UserInfo.uid + "");
            tvAudienceCount.setText(0 + "");
            fvvAnchorAvatar.setUserFace(UserInfo.uid, UserInfo.uface, 60);
            fvvAnchorAvatar.setHeadFrame(UserInfo.vip_level);
        } catch (Exception e) {
            MyLog.e("initData", e.getMessage());
        }
    }

    private void initView() {
        try {
            layoutView1 = (ViewGroup) findViewById(R.id.layout_view1);
            layoutView2 = (ViewGroup) findViewById(R.id.layout_view2);
            layoutView2.setVisibility(View.GONE);
            pkLayout = (LinearLayout) findViewById(R.id.layout_pk_status);
            tvpkTime = (TextView) findViewById(R.id.tv_pk_time);
            ivPk = (ImageView) findViewById(R.id.iv_pk);
            ivPkEnd = (ImageView) findViewById(R.id.iv_pkend);
            pbIncome = (ProgressBar) findViewById(R.id.pb_pk_income);
            tvIncome = (TextView) findViewById(R.id.tv_pk_income);
            tvRankName = (TextView) findViewById(R.id.tv_rank_name);
            layRank = (LinearLayout) findViewById(R.id.lay_rank);
            tvLiveTime = (TextView) findViewById(R.id.tv_livetime);
            tvOppositeIncome = (TextView) findViewById(R.id.tv_pk_opposite_income);
            tvWin = (TextView) findViewById(R.id.tv_pk_win);
            ivPkRedFirst = (ImageView) findViewById(R.id.iv_pkred_first);
            ivPkRedSecond = (ImageView) findViewById(R.id.iv_pkred_second);
            ivPkRedThird = (ImageView) findViewById(R.id.iv_pkred_third);
            ivPkBlueFirst = (ImageView) findViewById(R.id.iv_pkblue_first);
            ivPkBlueSecond = (ImageView) findViewById(R.id.iv_pkblue_second);
            ivPkBlueThird = (ImageView) findViewById(R.id.iv_pkblue_third);
            tvAnchorName = (TextView) findViewById(R.id.tv_anchor_name);
            tvAnchorUid = (TextView) findViewById(R.id.tv_anchor_id);
            tvAudienceCount = (TextView) findViewById(R.id.tv_audience_count);
            ivLiveCover = (ImageView) findViewById(R.id.iv_live_cover);
            fvvAnchorAvatar = (FaceVipView) findViewById(R.id.fvv_anchor_avatar);
            layoutBeautify = (ViewGroup) findViewById(R.id.layout_beautify);
            layoutMic = (LinearLayout) findViewById(R.id.layout_mic);
            gavGift = (GiftAnnouncementView) findViewById(R.id.gav_gift_view);
            svgaRedPacketOpen = (SVGAImageView) findViewById(R.id.svga_redpacket_open);
            llGiftWin = (LinearLayout) findViewById(R.id.ll_gift_win);
            layoutOp = (LinearLayout) findViewById(R.id.layout_op);
            gift_group_1=(RelativeLayout) findViewById(R.id.gift_group_1);
            mLocalWindow = (QNSurfaceView) findViewById(R.id.local_surface_view);
            remoteVideoView = (QNSurfaceView) findViewById(R.id.remote_video_view);
            ivFuRenderPreview = (ImageView) findViewById(R.id.iv_furender_preview);
            fvvMicFace = (FaceVipView) findViewById(R.id.fvv_mic_face);
            ivMsgRedDot = (ImageView) findViewById(R.id.iv_msg_reddot);
            tvContributionCount = (TextView) findViewById(R.id.tv_contribution_count);
            ivMicroBlog = (ImageView) findViewById(R.id.iv_microblog);
            ivWechatMoments = (ImageView) findViewById(R.id.iv_wechatmoments);
            tvCountdown = (TextView) findViewById(R.id.tv_countdown);
            ivWeChat = (ImageView) findViewById(R.id.iv_wechat);
            ivQQ = (ImageView) findViewById(R.id.iv_qq);
            ivQZone = (ImageView) findViewById(R.id.iv_qzone);
            lvFamilyList = (ListView) findViewById(R.id.lv_familylist);
            tvFamilyName = (TextView) findViewById(R.id.tv_family_name);
            ivFamilyImg = (ImageView) findViewById(R.id.iv_family_img);
            layFamilyList = (LinearLayout) findViewById(R.id.layout_family);
            rlFamily = (RelativeLayout) findViewById(R.id.rl_family);

            // Real metrics include the system bars, so mSmallWidth is exactly half the physical
            // screen width, e.g. 540 px on a 1080 px screen; onRemotePublished gives each of the
            // two PK video windows this width.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            mSmallWidth = dm.widthPixels / 2;

            // Only reacts while the PK status bar is visible. The onCancelClick callback is the
            // one that reports endPk with reason 2 and then ends the PK locally through toStopPk,
            // which posts message 2032.
            ivPkEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pkLayout.getVisibility() == View.VISIBLE) {
                        DialogUtil.showMsgConfirmCancelDialog(context, "确认结束PK", "确认", "取消");
                        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {

                            @Override
                            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                                RequestConnectionUtil.endPk(2,pkStatusApplyUid,pkStatusAcceptUid);
                                toStopPk();
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
            // Each share button passes the same room id, uid and nickname; only the ShareUtil
            // target method differs.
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
            // The beauty dialog edits the same mFaceBeautyModule that initFaceParameter configured
            // from the saved values.
            layoutBeautify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showLiveroomBeautyDialog(context,mFaceBeautyModule);
                }
            });

            etTitle = (EditText) findViewById(R.id.et_title);
            recyclerView = (RecyclerView) findViewById(R.id.list_audience);
            LinearLayoutManager linearlayout = new LinearLayoutManager(this);
            linearlayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearlayout);
            // The cover URL is stored under the preference key livecover.jpg; getImageToView and
            // request 1012 overwrite that key after an upload, and onStartLiveBtnClick reads it
            // again for createRoom.
            String liveUrl = (String) SpUtil.get(this, "livecover.jpg", Constants.DEFAULT_LIVEIMG);
            new AsynImageLoader().showImageByAsynTask(ivLiveCover, liveUrl);
            // Started here, during setup, so the image bytes are usually present by the time the
            // first gift arrives.
            doGetWinGifData();
        } catch (Exception e) {
            MyMsgShow.showDebug("StartLiveFrag.initView." + e.getMessage());
        }
    }

    /**
     * Both listeners are handed to static setters on ChatServiceUDP and EditInfoDialog rather than
     * to an instance; the chat listener filters by the current roomid.
     */
    public void chatUdpListener() {
        ChatServiceUDP.setReceiveMsgListener(new ChatServiceUDP.ReceiveMsgListener() {
            @Override
            public void onMsgReceived(ResponseMsg responseMsg, int channelType) {
                String dotype = responseMsg.getDotype();
                // The payload is parsed before the dotype switch, so it is parsed for every
                // message type, including private messages that never read it.
                JSONObject jsonObject = JSON.parseObject(responseMsg.getData());
                switch (dotype) {
                    case "c_p_live_msg":
                        //记录消息数据
                        String nickname = jsonObject.getString("nickname");
                        String body = jsonObject.getString("body");
                        int uid = jsonObject.getIntValue("uid");
                        int liveid = jsonObject.getInteger("liveid");
                        int vip_level = jsonObject.getIntValue("vip_level");
                        int riches_level = jsonObject.getIntValue("riches_level");
                        int charmLevel = jsonObject.getIntValue("charm_level");
                        int gnumberLevel = jsonObject.getIntValue("gnumber_level");
                        // Chat from other rooms is dropped; before going live roomid is 0, so no
                        // real room matches.
                        if (liveid == roomid) {
                            Map msg_Builder = new HashMap();
                            msg_Builder.put("type", 1);
                            msg_Builder.put("nickname", nickname);
                            // The full-width colon is prepended here so the adapter can print
                            // nickname and body side by side; the local sendMsg and notice paths
                            // do the same.
                            msg_Builder.put("body", "：" + body);
                            msg_Builder.put("uid", uid);
                            msg_Builder.put("liveid", liveid);
                            msg_Builder.put("viplevel", vip_level);
                            msg_Builder.put("richeslevel", riches_level);
                            msg_Builder.put("charmlevel", charmLevel);
                            msg_Builder.put("beautyNumlevel", gnumberLevel);
                            //将数据添加到消息列表
                            Msglist.put(msg_Builder, false);
                        }
                        break;
                    // A private message only raises the red dot; its content is not read here.
                    case "c_p_c2c_msg":
                        showMsgRedDot();
                        break;
                }
            }
        });

        // Echoes the anchor's own chat line into the local list using the levels fetched in
        // onStartLiveBtnClick; richesLevel and charmLevel are still null if that user-info request
        // failed. Danmu input is ignored.
        EditInfoDialog.setEditInfoListener(new EditInfoDialog.EditInfoListener() {
            @Override
            public void sendMsg(String msg) {
                Map msg_Builder = new HashMap();
                msg_Builder.put("type", 1);
                msg_Builder.put("nickname", UserInfo.nickname);
                msg_Builder.put("body", "：" + msg);
                msg_Builder.put("uid", UserInfo.uid);
                msg_Builder.put("liveid", roomid);
                msg_Builder.put("viplevel", UserInfo.vip_level);
                msg_Builder.put("richeslevel", richesLevel);
                msg_Builder.put("charmlevel", charmLevel);
                //将数据添加到消息列表
                Msglist.put(msg_Builder, true);
            }

            @Override
            public void sendDanmu(String danmu) {
            }
        });
    }

    /**
     * Fetches the winning image asynchronously. A network failure is ignored and a non-200 status
     * stores nothing, leaving ImgData_winning null; the body is read on the OkHttp callback thread
     * and the response is closed after the status check.
     */
    public void doGetWinGifData() {
        OkHttpClient client = new OkHttpClient();//创建OkHttpClient对象。
        Request request = new Request.Builder().url(Constants.GIFT_WINNING_URL)//创建一个Request
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    byte[] responseData = response.body().bytes();//得到从网上获取资源，转换成我们想要的类型
                    ImgData_winning = responseData;
                }
                response.close();
            }
        });
    }

    /**
     * All work runs on the UI thread. roomid > 0 means a room was created: after a successful
     * closeRoom the stream is stopped and the summary dialog stays up, finishing only when its
     * EndLive fires; after a failed request the server message is shown and the screen finishes at
     * once. Without a room it just stops and finishes. Any exception is shown as a message and the
     * screen stays open.
     */
    public void callCloseRoom() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (roomid > 0) {
                        ResultMsg rm = RequestConnectionUtil.closeRoom(roomid);
                        if (rm.success) {
                            tostop();
                            Map resultMap = DTH.getMap(rm.getContent());
                            MyEndLiveStarDialog myEndLiveStarDialog = new MyEndLiveStarDialog(context, resultMap, R.style.gift_dialog_style);
                            myEndLiveStarDialog.show();
                            myEndLiveStarDialog.SetListener(new MyEndLiveStarDialog.Listener() {
                                @Override
                                public void EndLive() {
                                    finish();
                                }
                            });
                        } else {
                            tostop();
                            MyMsgShow.showMsg(rm.msg);
                            finish();
                        }
                    } else {
                        tostop();
                        finish();
                    }
                } catch (Exception e) {
                    MyMsgShow.showMsg(e, "StartLiveFragcallCloseRoom");
                }
            }
        });
    }

    /**
     * Builds the arrival banner and a type-4 chat line for a joining viewer. The four branches
     * depend on whether vip_level and gnumber_level are zero; the banner views are looked up on
     * each call because only this method uses them.
     */
    public void userJoin(Map userinfoMap) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                rlAudienceIncoming = findViewById(R.id.rl_audience_incoming);
                fvvIncomingUface = findViewById(R.id.fvv_incoming_uface);
                rlayIncomingLiangnum = findViewById(R.id.rlayout_incoming_liangnum);
                tvIncomingLiangnum = findViewById(R.id.tv_incoming_liangnum);
                rlIncomingCome = findViewById(R.id.rlayout_incomingmsg_come);
                tvInComingNickname = findViewById(R.id.tv_incoming_nickname);
                tvInComingTime = findViewById(R.id.tv_incoming_time);
                ivInComingViplevel = findViewById(R.id.iv_incoming_vplevel);

                int uid = DTH.getInt(userinfoMap.get("uid"));
                String uface = DTH.getStr(userinfoMap.get("uface"));
                String nickname = DTH.getStr(userinfoMap.get("nickname"));
                int viplevel = DTH.getInt(userinfoMap.get("vip_level"));
                int richeslevel = DTH.getInt(userinfoMap.get("riches_level"));
                String bno = DTH.getStr(userinfoMap.get("gnumber"));
                int beautyNumlevel = DTH.getInt(userinfoMap.get("gnumber_level"));

                // Example: vip_level 0 and gnumber_level 0 hides the banner, adds only the chat
                // line and returns, so no countdown starts.
                if (viplevel == 0 && beautyNumlevel == 0) {
                    //无等级无靓号
                    rlAudienceIncoming.setVisibility(View.GONE);
                    Map msg_Builder = new HashMap();
                    msg_Builder.put("type", 4);
                    msg_Builder.put("nickname", nickname);
                    msg_Builder.put("viplevel", viplevel);
                    msg_Builder.put("richeslevel", richeslevel);
                    msg_Builder.put("beautyNumlevel", beautyNumlevel);
                    msg_Builder.put("body", "  进入了直播间");
                    //将数据添加到消息列表
                    Msglist.put(msg_Builder, true);
                    return;
                }
                // With a special number but no level the number box is shown and the level badge
                // keeps its space in the layout but is hidden (INVISIBLE).
                if (viplevel == 0 && beautyNumlevel != 0) {
                    //有靓号无等级
                    inComingView();
                    rlAudienceIncoming.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip3_bg_left_fillet));
                    rlayIncomingLiangnum.setVisibility(View.VISIBLE);
                    tvIncomingLiangnum.setText(bno);
                    rlIncomingCome.setVisibility(View.VISIBLE);
                    ivInComingViplevel.setVisibility(View.INVISIBLE);
                }
                // A level matching none of the five constants leaves the badge with whatever
                // background it had from an earlier arrival.
                if (viplevel != 0 && beautyNumlevel == 0) {
                    //有等级无靓号
                    if (viplevel == Constants.VIP_BRONZE) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo1));
                    }
                    if (viplevel == Constants.VIP_SILVER) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo2));
                    }
                    if (viplevel == Constants.VIP_GOLD) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo3));
                    }
                    if (viplevel == Constants.VIP_PLATINUM) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo4));
                    }
                    if (viplevel == Constants.VIP_DIAMONDS) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo5));
                    }
                    inComingView();
                    rlAudienceIncoming.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip2_bg_left_fillet));
                    rlayIncomingLiangnum.setVisibility(View.GONE);
                    rlIncomingCome.setVisibility(View.VISIBLE);
                    ivInComingViplevel.setVisibility(View.VISIBLE);
                }
                // Level and number together: both the badge and the number box are shown on the
                // vip1 background; the three visible variants differ only in background and in
                // which of the two boxes show.
                if (viplevel != 0 && beautyNumlevel != 0) {
                    //有等级有靓号
                    if (viplevel == Constants.VIP_BRONZE) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo1));
                    }
                    if (viplevel == Constants.VIP_SILVER) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo2));
                    }
                    if (viplevel == Constants.VIP_GOLD) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo3));
                    }
                    if (viplevel == Constants.VIP_PLATINUM) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo4));
                    }
                    if (viplevel == Constants.VIP_DIAMONDS) {
                        ivInComingViplevel.setBackground(getResources().getDrawable(R.drawable.viplevel_logo5));
                    }
                    inComingView();
                    rlAudienceIncoming.setBackground(getResources().getDrawable(R.drawable.layout_incoming_vip1_bg_left_fillet));
                    rlayIncomingLiangnum.setVisibility(View.VISIBLE);
                    tvIncomingLiangnum.setText(bno);
                    rlIncomingCome.setVisibility(View.VISIBLE);
                    ivInComingViplevel.setVisibility(View.VISIBLE);
                }
                tvInComingNickname.setText(nickname);
                fvvIncomingUface.setUserFace(uid, uface, 70);
                fvvIncomingUface.setHeadFrame(viplevel);

                // A one-element array so the anonymous listener can read a flag a plain local
                // could not be reassigned through; while it stays false the banner hides when the
                // countdown finishes.
                final boolean[] keepIncoming = {false};
                CountDownTextViewHelper tvHelper = new CountDownTextViewHelper(tvInComingTime, "0", 4, 1
                );
                tvHelper.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
                    @Override
                    public void finish() {
                        if (!keepIncoming[0]) {
                            rlAudienceIncoming.setVisibility(View.GONE);
                        }
                    }
                });
                tvHelper.start();

                // Every visible-banner case also adds the same chat line as the hidden case.
                Map msg_Builder = new HashMap();
                msg_Builder.put("type", 4);
                msg_Builder.put("nickname", nickname);
                msg_Builder.put("viplevel", viplevel);
                msg_Builder.put("richeslevel", richeslevel);
                msg_Builder.put("beautyNumlevel", beautyNumlevel);
                msg_Builder.put("body", "  进入了直播间");
                //将数据添加到消息列表
                Msglist.put(msg_Builder, true);
            }
        });
    }

    /**
     * The heartbeat timers are reset with true here and with false in onStartLiveBtnClick. Only
     * the live timer is removed; the gift and PK runnables are not touched here.
     */
    public void tostop() {
        try {
            PushServiceUDP.resetHeartbeatTimer(true);
            ChatServiceUDP.resetHeartbeatTimer(true);
            // 离开房间（必须要掉的方法）
            isStopping = true;
            if (mEngine != null) {
                // Leaving the room triggers onRoomLeft. With no PK in progress that would show the
                // "stream disconnected" dialog, but isStopping suppresses it.
                mEngine.leaveRoom();
            }
            liveTimehandler.removeCallbacks(liveTimerunnable);
        } catch (Exception e) {
            MyMsgShow.showMsg("StartLiveFrag:tostop" + e.getMessage());
        }
    }

    /**
     * Handles one received gift on the UI thread. An unknown gift id returns before anything
     * changes, including the earnings text. Otherwise the combo animation is shown through
     * LiveGiftAnimPresenter, and gifts whose animation_type is 2 with a non-empty animation URL
     * also play a full-screen SVGA.
     */
    public void startSvga(final Map map) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    int giftId = DTH.getInt(map.get("giftid"));
                    int giftCount = DTH.getInt(map.get("giftcount"));
                    String anchorEarnings = DTH.getStr(map.get("anchor_earnings"));
                    Map send_usermap = DTH.getMap(map.get("send_user"));
                    Map winningMap = DTH.getMap(map.get("winning"));
                    int uid = DTH.getInt(send_usermap.get("uid"));
                    String nickname = DTH.getStr(send_usermap.get("nickname"));
                    String uface = DTH.getStr(send_usermap.get("uface"), Constants.DEFAULT_UFACE);
                    int multiple = DTH.getInt(winningMap.get("multiple"));
                    int wlevel = DTH.getInt(winningMap.get("wlevel"));
                    GiftGroupBean.GiftsBean gitBean = Gifts.getGiftItem(giftId);
                    if (gitBean == null) {
                        return;
                    }
                    tvContributionCount.setText(StringUtil.moneyToString(anchorEarnings));
                    LiveReceiveGiftBean model = new LiveReceiveGiftBean();
                    model.setUid(uid);
                    model.setNickname(nickname);
                    model.setUface(uface);
                    model.setGiftId(giftId);
                    model.setGiftCount(giftCount);
                    model.setMultiple(multiple);
                    model.setWlevel(wlevel);

                    // The presenter is created at the first gift; setGiftGroupHeight measures
                    // on-screen view positions and heights, which read 0 before layout, so doing
                    // it here uses the laid-out live screen.
                    if (mLiveGiftAnimPresenter == null) {
                        //设置中间聊天部分高度
                        setGiftGroupHeight();
                        mLiveGiftAnimPresenter = new LiveGiftAnimPresenter(activity,context,gift_group_1,ImgData_winning);
                    }
                    mLiveGiftAnimPresenter.showGiftAnim(model);

                    if (gitBean.getAnimation_type() == 2) {
                        String a_url = gitBean.getAnimation_url();
                        if (a_url != null && !a_url.equals("")) {
                            giftsvgaview = findViewById(R.id.gift_svga);
                            // A new SvgaUtil is built for every such gift, all drawing into the
                            // same gift_svga view.
                            SvgaUtil svgaUtil = new SvgaUtil(context, giftsvgaview);
                            svgaUtil.initAnimator();
                            svgaUtil.parseSvgaByUrl(a_url);
                        }
                    }
                } catch (Exception e) {
                    MyMsgShow.showMsg(e, "StartLiveFragstartSvga");
                }
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from the UDP listener or any other thread.
     */
    public void showMsgRedDot() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                ivMsgRedDot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Server notices for this room become type-2 chat lines under the fixed title 温馨提示 (friendly
     * reminder); notices for other rooms are ignored.
     */
    public void receiveNotice(int liveid, String notice) {
        if (liveid == roomid) {

            Map msg_Builder = new HashMap();
            msg_Builder.put("type", 2);
            msg_Builder.put("nickname", "温馨提示");
            msg_Builder.put("body", "：" + notice);
            //将数据添加到消息列表
            this.Msglist.put(msg_Builder, true);
        }
    }

    /**
     * Hands the map to message 2002 so the count text and top-user list are updated on the thread
     * that owns handler.
     */
    public void changeTopUsers(Map map) {
        Message msg = handler.obtainMessage();
        msg.what = 2002;
        msg.obj = map;
        handler.sendMessage(msg);
    }

    /**
     * Failed results are dropped; a successful content map is queued as is, without a state key of
     * its own.
     */
    public void addWinList(ResultMsg rms) {
        if (rms.isSuccess()) {
            Map map2 = DTH.getMap(rms.getContent());
            gifthandlerList.add(map2);
        }
    }

    /**
     * Plays the open-red-packet animation from the redpacketopen.svga asset; a parse error hides
     * the view instead. Tapping it stops the animation and claims the packet through
     * getRedPackage.
     */
    public void showWinicon() {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                svgaRedPacketOpen.setVisibility(View.VISIBLE);
                SVGAParser svgaParser = new SVGAParser(context);
                svgaParser.parse("redpacketopen.svga", new SVGAParser.ParseCompletion() {
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaRedPacketOpen.setImageDrawable(drawable);
                        svgaRedPacketOpen.startAnimation();
                    }

                    public void onError() {
                        svgaRedPacketOpen.stopAnimation();
                        svgaRedPacketOpen.setVisibility(View.GONE);
                    }
                });
                svgaRedPacketOpen.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        svgaRedPacketOpen.stopAnimation();
                        getRedPackage();
                    }
                });
            }
        });
    }

    /**
     * Sends openLiveWin, then plays redpacketclose.svga in the same view; a parse error here
     * leaves the view as it was.
     */
    public void getRedPackage() {
        RequestConnectionUtil.openLiveWin();
        svgaRedPacketOpen.setVisibility(View.VISIBLE);
        SVGAParser svgaParser = new SVGAParser(context);
        svgaParser.parse("redpacketclose.svga", new SVGAParser.ParseCompletion() {
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaRedPacketOpen.setImageDrawable(drawable);
                svgaRedPacketOpen.startAnimation();
            }

            public void onError() {
            }
        });
    }

    /**
     * Queues a successful notice with state 1, which giftRunnable shows through changeAll2 with
     * its uid, uface and v fields.
     */
    public void addWinNotifyList(ResultMsg rms) {
        if (rms.isSuccess()) {
            Map map = DTH.getMap(rms.getContent());
            map.put("state", 1);
            gifthandlerList.add(map);
        }
    }

    public void hideMsgRedDot() {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                ivMsgRedDot.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Refused while a co-host session runs. The PK list only opens when the status bar is
     * INVISIBLE, the state message 2032 leaves it in, so nothing opens while a PK is on screen.
     */
    @Override
    protected void onPkBtnClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            if (isMic) {
                DialogUtil.showToastTop(this, "请结束连麦后再进行PK");
                return;
            }
            if (View.INVISIBLE == pkLayout.getVisibility()) {
                PkListDialog pkListDialog = new PkListDialog(this, roomid, R.style.gift_dialog_style);
                pkListDialog.show();
                pkListDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pkListDialog.getWindow().setDimAmount(0f);
                pkListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
        }
    }

    /**
     * Pending incoming PK request, written by getPkrequest and read by message 2030 when it builds
     * the request dialog.
     */
    private int pkrequestapplyid;
    private String pkrequestnickname;
    private String pkrequestuface;
    private int pkrequestviplevel;
    private int pkrequestcharmlevel;

    /**
     * Requests arriving during a PK or co-host session are dropped silently; otherwise the details
     * are stored and the dialog is shown through message 2030.
     */
    public void getPkrequest(final int applyid, final String applynickname, final String applyuface, int pkrequestviplevel, int pkrequestcharmlevel) {
        if (isPk) {
            return;
        }
        if (isMic) {
            return;
        }
        this.pkrequestapplyid = applyid;
        this.pkrequestnickname = applynickname;
        this.pkrequestuface = applyuface;
        this.pkrequestviplevel = pkrequestviplevel;
        this.pkrequestcharmlevel = pkrequestcharmlevel;
        handler.sendEmptyMessage(2030);
    }

    /**
     * Only an agreeing answer changes anything. isPk and the PK room token are set before startPK
     * leaves the current room, because onRoomLeft reads exactly these to decide to join the PK
     * room.
     */
    public void pkSwitchChannel(ResultMsg rms) {
        Map map2 = DTH.getMap(rms.getContent());
        Boolean isagree = DTH.getBool(map2.get("isagree"));
        if (isagree) {
            isPk = true;
            pkStatusApplyUid = DTH.getInt(map2.get("apply_uid"));
            pkStatusAcceptUid = DTH.getInt(map2.get("accept_uid"));
            pili_roomtoken = DTH.getStr(map2.get("pili_roomtoken"));
            startPK();
        }
    }

    /**
     * Swaps the PK button for the end-PK button and leaves the room; the actual switch to the PK
     * room happens in onRoomLeft.
     */
    public void startPK() {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPkEnd.setVisibility(View.VISIBLE);
                ivPk.setVisibility(View.GONE);
                mEngine.leaveRoom();
            }
        });
    }

    /**
     * Ends the PK through message 2032; the handler checks isPk again, so a repeated call between
     * posting and handling does nothing more.
     */
    public void toStopPk() {
        if (isPk == true) {
            handler.sendEmptyMessage(2032);
        }
    }

    /**
     * Applies a server PK status update on the UI thread, ignored unless isPk. The first update
     * makes the status bar visible and starts pkTimerunnable; later ones find it visible, so only
     * one countdown runnable is posted. A uid matching neither side updates only pkStatus and the
     * bar visibility.
     */
    public void changePkView(final Map map) {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (isPk == true) {
                    pkStatusApplyUid = DTH.getInt(map.get("apply_uid"));
                    pkStatusAcceptUid = DTH.getInt(map.get("accept_uid"));
                    int status = DTH.getInt(map.get("status"));
                    int pktime = DTH.getInt(map.get("pktime"));
                    int pk_punish_time = DTH.getInt(map.get("pk_punish_time"));
                    long apply_income = DTH.getInt(map.get("apply_income"));
                    long accept_income = DTH.getInt(map.get("accept_income"));
                    int win = DTH.getInt(map.get("win"));
                    long allincome = apply_income + accept_income;

                    pkStatus = status;
                    if (View.INVISIBLE == pkLayout.getVisibility()) {
                        pkLayout.setVisibility(View.VISIBLE);
                        pkTimehandler.postDelayed(pkTimerunnable, 1000);
                    }

                    // Our share of the total income drives the progress bar, clamped to 10..90.
                    // Example: apply_income 300 and accept_income 100 give the applicant 30000 /
                    // 400 = 75 and the accepter 10000 / 400 = 25; 1000 against 10 gives 99, shown
                    // as 90; with no income at all both sides see 50.
                    if (UserInfo.uid == pkStatusApplyUid) {
                        tvIncome.setText("我方 " + apply_income);
                        tvOppositeIncome.setText(accept_income + " 对方");
                        int pro = 0;
                        if (allincome != 0) {
                            long allpro = apply_income * 100;
                            pro = Integer.parseInt(String.valueOf(allpro / allincome));
                            if (pro > 90) {
                                pro = 90 - 0;
                            }
                            if (pro < 10) {
                                pro = 10 - 0;
                            }
                        } else {
                            pro = 50 - 0;
                        }
                        pbIncome.setProgress(pro);

                        if (status == 0) {
                            tvWin.setText("");

                            pkStatusString = "PK进行中";
                            pkStatusTime = pktime;
                            tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pktime));
                        }

                        if (status == 1) {
                            pkStatusString = "惩罚进行中";
                            pkStatusTime = pk_punish_time;
                            tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pk_punish_time));
                            // The applicant shows win 1 as 失败 (lost) and win 2 as 胜利 (won); the
                            // accepter branch shows them the other way round, and 3 is a draw on
                            // both sides.
                            if (win == 1) {
                                tvWin.setText("失败");
                            }
                            if (win == 2) {
                                tvWin.setText("胜利");
                            }
                            if (win == 3) {
                                tvWin.setText("平局");
                            }
                        }
                    } else if (UserInfo.uid == pkStatusAcceptUid) {
                        tvIncome.setText("我方 " + accept_income);
                        tvOppositeIncome.setText(apply_income + " 对方");
                        int pro = 0;
                        if (allincome != 0) {
                            long allpro = accept_income * 100;
                            pro = Integer.parseInt(String.valueOf(allpro / allincome));
                            if (pro > 90) {
                                pro = 90 - 0;
                            }
                            if (pro < 10) {
                                pro = 10 - 0;
                            }
                        } else {
                            pro = 50 - 0;
                        }
                        pbIncome.setProgress(pro);

                        if (status == 0) {
                            pkStatusString = "PK进行中";
                            pkStatusTime = pktime;
                            tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pktime));
                        }

                        if (status == 1) {
                            pkStatusString = "惩罚进行中";
                            pkStatusTime = pk_punish_time;
                            tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pk_punish_time));
                            if (win == 1) {
                                tvWin.setText("胜利");
                            }
                            if (win == 2) {
                                tvWin.setText("失败");
                            }
                            if (win == 3) {
                                tvWin.setText("平局");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills three contributor seats per side. Our own list always goes into the red seats and the
     * opponent's into the blue ones: the applicant reads apply_uindex for red, the accepter reads
     * accept_uindex for red. Lists longer than three use only their first three entries, and seats
     * without an entry keep their previous image until message 2032 resets them to sofas.
     */
    public void changePkTop(final ResultMsg pktopuserRM) {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map map = DTH.getMap(pktopuserRM.getContent());
                if (map == null) {
                    return;
                }
                List apply_uindexlist = DTH.getList(map.get("apply_uindex"));
                List accept_uindexlist = DTH.getList(map.get("accept_uindex"));
                if (UserInfo.uid == pkStatusApplyUid) {
                    if (apply_uindexlist != null && apply_uindexlist.size() > 0) {
                        Map apply_uindexmap = DTH.getMap(apply_uindexlist.get(0));
                        String uface = DTH.getStr(apply_uindexmap.get("uface"));
                        int uid = DTH.getInt(apply_uindexmap.get("uid"));
                        ImageCacheHelper.showImageByThread(ivPkRedFirst, ImageCacheHelper.getUserFaceKey(uid), StringUtil.jointOssImg(uface), 2, Constants.DefaultUserFace);

                        if (apply_uindexlist.size() > 1) {
                            Map apply_uindexmap2 = DTH.getMap(apply_uindexlist.get(1));
                            String uface2 = DTH.getStr(apply_uindexmap2.get("uface"));
                            int uid2 = DTH.getInt(apply_uindexmap2.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkRedSecond, ImageCacheHelper.getUserFaceKey(uid2), StringUtil.jointOssImg(uface2), 2, Constants.DefaultUserFace);
                        }

                        if (apply_uindexlist.size() > 2) {
                            Map apply_uindexmap3 = DTH.getMap(apply_uindexlist.get(2));
                            String uface3 = DTH.getStr(apply_uindexmap3.get("uface"));
                            int uid3 = DTH.getInt(apply_uindexmap3.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkRedThird, ImageCacheHelper.getUserFaceKey(uid3), StringUtil.jointOssImg(uface3), 2, Constants.DefaultUserFace);
                        }
                    }
                    if (accept_uindexlist != null && accept_uindexlist.size() > 0) {
                        Map apply_uindexmap = DTH.getMap(accept_uindexlist.get(0));
                        String uface = DTH.getStr(apply_uindexmap.get("uface"));
                        int uid = DTH.getInt(apply_uindexmap.get("uid"));
                        ImageCacheHelper.showImageByThread(ivPkBlueFirst, ImageCacheHelper.getUserFaceKey(uid), StringUtil.jointOssImg(uface), 2, Constants.DefaultUserFace);

                        if (accept_uindexlist.size() > 1) {
                            Map apply_uindexmap2 = DTH.getMap(accept_uindexlist.get(1));
                            String uface2 = DTH.getStr(apply_uindexmap2.get("uface"));
                            int uid2 = DTH.getInt(apply_uindexmap2.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkBlueSecond, ImageCacheHelper.getUserFaceKey(uid2), StringUtil.jointOssImg(uface2), 2, Constants.DefaultUserFace);
                        }

                        if (accept_uindexlist.size() > 2) {
                            Map apply_uindexmap3 = DTH.getMap(accept_uindexlist.get(2));
                            String uface3 = DTH.getStr(apply_uindexmap3.get("uface"));
                            int uid3 = DTH.getInt(apply_uindexmap3.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkBlueThird, ImageCacheHelper.getUserFaceKey(uid3), StringUtil.jointOssImg(uface3), 2, Constants.DefaultUserFace);
                        }
                    }
                } else if (UserInfo.uid == pkStatusAcceptUid) {

                    if (accept_uindexlist != null && accept_uindexlist.size() > 0) {
                        Map apply_uindexmap = DTH.getMap(accept_uindexlist.get(0));
                        String uface = DTH.getStr(apply_uindexmap.get("uface"));
                        int uid = DTH.getInt(apply_uindexmap.get("uid"));
                        ImageCacheHelper.showImageByThread(ivPkRedFirst, ImageCacheHelper.getUserFaceKey(uid), StringUtil.jointOssImg(uface), 2, Constants.DefaultUserFace);

                        if (accept_uindexlist.size() > 1) {
                            Map apply_uindexmap2 = DTH.getMap(accept_uindexlist.get(1));
                            String uface2 = DTH.getStr(apply_uindexmap2.get("uface"));
                            int uid2 = DTH.getInt(apply_uindexmap2.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkRedSecond, ImageCacheHelper.getUserFaceKey(uid2), StringUtil.jointOssImg(uface2), 2, Constants.DefaultUserFace);
                        }

                        if (accept_uindexlist.size() > 2) {
                            Map apply_uindexmap3 = DTH.getMap(accept_uindexlist.get(2));
                            String uface3 = DTH.getStr(apply_uindexmap3.get("uface"));
                            int uid3 = DTH.getInt(apply_uindexmap3.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkRedThird, ImageCacheHelper.getUserFaceKey(uid3), StringUtil.jointOssImg(uface3), 2, Constants.DefaultUserFace);
                        }
                    }
                    if (apply_uindexlist != null && apply_uindexlist.size() > 0) {
                        Map apply_uindexmap = DTH.getMap(apply_uindexlist.get(0));
                        String uface = DTH.getStr(apply_uindexmap.get("uface"));
                        int uid = DTH.getInt(apply_uindexmap.get("uid"));
                        ImageCacheHelper.showImageByThread(ivPkBlueFirst, ImageCacheHelper.getUserFaceKey(uid), StringUtil.jointOssImg(uface), 2, Constants.DefaultUserFace);

                        if (apply_uindexlist.size() > 1) {
                            Map apply_uindexmap2 = DTH.getMap(apply_uindexlist.get(1));
                            String uface2 = DTH.getStr(apply_uindexmap2.get("uface"));
                            int uid2 = DTH.getInt(apply_uindexmap2.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkBlueSecond, ImageCacheHelper.getUserFaceKey(uid2), StringUtil.jointOssImg(uface2), 2, Constants.DefaultUserFace);
                        }

                        if (apply_uindexlist.size() > 2) {
                            Map apply_uindexmap3 = DTH.getMap(apply_uindexlist.get(2));
                            String uface3 = DTH.getStr(apply_uindexmap3.get("uface"));
                            int uid3 = DTH.getInt(apply_uindexmap3.get("uid"));
                            ImageCacheHelper.showImageByThread(ivPkBlueThird, ImageCacheHelper.getUserFaceKey(uid3), StringUtil.jointOssImg(uface3), 2, Constants.DefaultUserFace);
                        }
                    }
                }
            }
        });
    }

    /**
     * The uids are stored at once for toEndMic; the isMic flag and view work are set on the UI
     * thread. Tapping the guest's face opens the end dialog, whose EndMic callback calls toEndMic.
     */
    public void showMicView(final int apply_uid, final int accept_uid, final String uface, final int vip_level, final int beautyNum_level) {
        this.MicApplyUid = apply_uid;
        this.MicAcceptUid = accept_uid;
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                isMic = true;
                layoutMic.setVisibility(View.VISIBLE);
                fvvMicFace.setUserFace(apply_uid, uface, 80);
                fvvMicFace.setHeadFrame(vip_level);
                fvvMicFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                            liveroomMicEndDialog = new LiveroomMicEndDialog(context, apply_uid, uface, vip_level, R.style.gift_dialog_style);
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

    /**
     * Waits for the endMic response; only a successful one hides the co-host view, otherwise the
     * server message is shown and the session stays.
     */
    public void toEndMic() {
        ResultMsg rms = RequestConnectionUtil.endMic(roomid, MicApplyUid, MicAcceptUid);
        if (rms.success) {
            DialogUtil.showToastTop(this, "挂断成功");
            hideMicView();
        } else {
            DialogUtil.showToastTop(this, rms.msg);
        }
    }


    /**
     * isMic is cleared before posting, so repeated calls hide only once; an open end dialog is
     * dismissed with the view.
     */
    public void hideMicView() {
        if (isMic) {
            isMic = false;
            StartLiveActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (liveroomMicEndDialog != null && liveroomMicEndDialog.isShowing()) {
                        liveroomMicEndDialog.dismiss();
                        liveroomMicEndDialog = null;
                    }

                    layoutMic.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Only sets the flag; the co-host view itself appears through showMicView.
     */
    public void AgreeMic() {
        isMic = true;
    }

    /**
     * Creates the room with the stored cover (defaulting to DEFAULT_LIVEIMG) and the trimmed
     * title, then switches from the setup layout to the live layout. isSingleLive is set before
     * joinRoom so that onLocalPublished starts the forward job once the tracks are published. A
     * failed request shows the server message; any exception shows a generic retry message.
     */
    @Override
    protected void onStartLiveBtnClick() {
        try {
            String title = DTH.getStr(etTitle.getText()).trim();
            ResultMsg rm = RequestConnectionUtil.createRoom(DTH.getStr(SpUtil.get(this, "livecover.jpg", Constants.DEFAULT_LIVEIMG), Constants.DEFAULT_LIVEIMG), title, 0);
            if (rm.success) {
                Map resultMap = DTH.getMap(rm.getContent());
                roomid = DTH.getInt(resultMap.get("liveid"));
                push = DTH.getStr(resultMap.get("push"));
                String anchor_earnings = DTH.getStr(resultMap.get("anchor_earnings"));
                String join_msg = DTH.getStr(resultMap.get("join_msg"));
                roomToken = DTH.getStr(resultMap.get("pili_roomtoken"));
                userInfoRm = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
                // uMap stays null when the user-info request fails, and the levels are then left
                // unset.
                Map uMap = null;

                if (userInfoRm.success) {
                    uMap = DTH.getMap(userInfoRm.getContent());
                }
                if (uMap != null) {
                    richesMap = DTH.getMap(uMap.get("riches"));
                    richesLevel = DTH.getStr(richesMap.get("slevel"));

                    charmMap = DTH.getMap(uMap.get("charm"));
                    charmLevel = DTH.getStr(charmMap.get("slevel"));
                }
                if (join_msg != null && !join_msg.equals("")) {
                    Map msg1_Builder = new HashMap();
                    msg1_Builder.put("type", 2);
                    msg1_Builder.put("nickname", "系统提示");
                    msg1_Builder.put("body", "：" + join_msg);
                    Msglist.put(msg1_Builder, true);
                }

                // A non-empty gnumber replaces the uid shown under the name; an anchor_level above
                // 0 shows the rank box, otherwise it stays hidden but keeps its space.
                Map anchor_map = DTH.getMap(resultMap.get("anchor"));
                String b_numstr = DTH.getStr(anchor_map.get("gnumber"));
                anchorLevel = DTH.getInt(anchor_map.get("anchor_level"));

                if (!b_numstr.equals("")) {
                    tvAnchorUid.setText(b_numstr);
                }
                if (anchorLevel > 0) {
                    layRank.setVisibility(View.VISIBLE);
                } else {
                    layRank.setVisibility(View.INVISIBLE);
                }

                isSingleLive = true;
                MyLog.e("QNRTCEngine", "第一次joinRoom的token:" + roomToken);
                mEngine.joinRoom(roomToken);
                ivFuRenderPreview.setVisibility(View.GONE);
                mCameraRenderer.changeLiveStarts(true);
                // Registers the accelerometer here as well as in onResume.
                if (mSensorManager != null) {
                    Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
                tvContributionCount.setText(StringUtil.moneyToString(anchor_earnings));
                // giftRunnable starts immediately and then re-posts itself; the live timer's first
                // tick comes one second later.
                giftHandler.postDelayed(giftRunnable, 0);
                PushServiceUDP.resetHeartbeatTimer(false);
                ChatServiceUDP.resetHeartbeatTimer(false);
                layoutView1.setVisibility(View.GONE);
                layoutView2.setVisibility(View.VISIBLE);
                udpResponseMsg.addReceiveUdpListener();
                liveTimehandler.postDelayed(liveTimerunnable, 1000);
                tvCountdown.setVisibility(View.VISIBLE);
                // Countdown overlay: the value runs 3, 2, 1, 0 linearly over 3000 ms, about one
                // step per second, and the text hides once 0 is reached.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(3, 0);
                valueAnimator.setDuration(3000);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = DTH.getInt(animator.getAnimatedValue());
                        tvCountdown.setText(value + "");
                        if (value == 0) {
                            tvCountdown.setVisibility(View.GONE);
                        }
                    }
                });
                valueAnimator.start();
                // The clear-screen gesture is set up only after the live layout has been made
                // visible.
                clearScreen();
            } else {
                DialogUtil.showToastTop(this, rm.msg);
            }
        } catch (Exception ex) {
            DialogUtil.showToastTop(this, "开始直播失败，请退出重试");
        }
    }

    /**
     * Grid positions map to beauty (0), mirror (1), camera switch (2) and sharing (3); sharing
     * does not open while the family panel is shown, but the grid is closed either way.
     */
    @Override
    protected void onMoreBtnClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            DialogUtil.showLiveroomMoreOpDialog(this, new LiveroomUserMoreOpDialog.OnGridItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                                DialogUtil.closeLiveroomMoreOpDialog();
                                DialogUtil.showLiveroomBeautyDialog(context,mFaceBeautyModule);
                            }
                            break;
                        case 1:
                            onMirrorClick();
                            break;
                        case 2:
                            onSwitchCameraClick();
                            break;
                        case 3:
                            if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog") && !showfamilyList) {
                                LiveroomShareDialog liveroomShareDialog = new LiveroomShareDialog(StartLiveActivity.this, activity, roomid, UserInfo.uid, UserInfo.nickname, R.style.gift_dialog_style);
                                liveroomShareDialog.show();
                            }
                            DialogUtil.closeLiveroomMoreOpDialog();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only records the double-click guard; the body has no action.
     */
    @Override
    protected void onTasksBtnClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            //页面1//视频底部任务
        }
    }

    /**
     * Opens the private-message dialog and clears the red dot. Its type is 1 in a co-host session,
     * 2 in a PK and 0 otherwise; co-host wins when both flags are set.
     */
    @Override
    protected void onShareBtnClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog") && !showfamilyList) {
            hideMsgRedDot();
            int type = 0;
            if (isMic) {
                type = 1;
            } else if (isPk) {
                type = 2;
            }
            LiveroomPrivateMessageDialog liveroomPrivateMessageDialog = new LiveroomPrivateMessageDialog(this, roomid, type, R.style.gift_dialog_style);
            liveroomPrivateMessageDialog.show();
        }
    }

    /**
     * Ignored while the family panel is open. As with the end-PK prompt, onCancelClick is the
     * callback that closes the room.
     */
    @Override
    protected void onStopLiveBtnClick() {
        if (!showfamilyList) {
            DialogUtil.showMsgConfirmCancelDialog(context, "确认结束直播", "确认", "取消");
            DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                @Override
                public void onCancelClick(MsgConfirmCancelDialog dialog) {
                    callCloseRoom();
                    dialog.dismiss();
                }

                @Override
                public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Passes anchorLevel from createRoom to the charm-list dialog; it is 0 before going live.
     */
    @Override
    protected void onRankClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            //页面1//点击排名
            LiveroomCharmListDialog liveroomCharmListDialog = new LiveroomCharmListDialog(
                    StartLiveActivity.this.context, StartLiveActivity.this.activity, roomid, 0, anchorLevel, R.style.gift_dialog_style);
            liveroomCharmListDialog.show();
            liveroomCharmListDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            liveroomCharmListDialog.getWindow().setDimAmount(0f);
            liveroomCharmListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    /**
     * Routes rank data to message 2004 so the rank text is set on the handler's thread.
     */
    public void updateSuperList(Map map) {
        Message msg = handler.obtainMessage();
        msg.what = 2004;
        msg.obj = map;
        handler.sendMessage(msg);
    }

    /**
     * Opens the contribution list for the anchor's own uid.
     */
    @Override
    protected void onEarningsClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            //页面1//点击贡献排名
            LiveroomContributionListDialog liveroomContributionListDialog = new LiveroomContributionListDialog(
                    context, UserInfo.uid, R.style.gift_dialog_style);
            liveroomContributionListDialog.show();
            liveroomContributionListDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            liveroomContributionListDialog.getWindow().setDimAmount(0f);
            liveroomContributionListDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    /**
     * super handles the base class clicks first; only the anchor-info block and the audience count
     * are handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.layout_anchor_info: {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    //页面1//点击主播信息
                    LiveUserInfoDialog userInfoDialog = new LiveUserInfoDialog(this, UserInfo.uid, 1, roomid, R.style.gift_dialog_style);
                    userInfoDialog.show();
                }
                break;
            }
            case R.id.tv_audience_count: {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog") && !showfamilyList) {
                    LiveroomUserlistDialog liveroomUserlistDialog = new LiveroomUserlistDialog(this, 1, roomid, R.style.gift_dialog_style);
                    liveroomUserlistDialog.show();
                }
                break;
            }
        }
    }

    /**
     * Stops the stream and finishes without sending closeRoom, unlike callCloseRoom.
     */
    @Override
    protected void onCloseClick() {
        tostop();
        finish();
    }

    /**
     * The MANAGE_EXTERNAL_STORAGE request is asynchronous and its onGranted does nothing, so
     * whether the chooser appears depends on PermissionUtil.checkPermission at this moment, not on
     * the answer to that request.
     */
    @Override
    protected void onChooseLiveCoverClick() {
        if (PermissionUtil.writePermission(this)) {
            XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    if (never) {
                        DialogUtil.showToastTop(StartLiveActivity.this.context, "被永久拒绝授权，请手动授予存储权限");
                        XXPermissions.startPermissionActivity(StartLiveActivity.this.activity, permissions);
                    } else {
                        DialogUtil.showToastTop(StartLiveActivity.this.context, "获取存储权限失败");
                    }
                }
            });
            if (PermissionUtil.checkPermission(this)) {
                final String[] item = {"从相册选择图片", "拍照", "取消"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The == comparisons match because item holds the same interned string
                        // literals that are compared against; labels built at run time would not
                        // match these branches.
                        if (item[which] == "从相册选择图片") {
                            Intent picture = new Intent(Intent.ACTION_PICK, null);
                            picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                            // The gallery result comes back as request 1011 and is sent on to
                            // CropActivity, which answers as 1012.
                            activity.startActivityForResult(picture, 1011);
                            dialog.dismiss();
                        }
                        if (item[which] == "拍照") {
                            // The camera writes to livecover.jpg under the public DCIM folder;
                            // request 1013 rebuilds the same path to crop it.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            tempFile = new File(path, "livecover.jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                            activity.startActivityForResult(intent, 1013);
                            dialog.dismiss();
                        }
                        if (item[which] == "取消") {
                            dialog.dismiss();
                        }
                    }
                });
                builder.create().show();
            } else {
                DialogUtil.showToastTop(this, "缺少必要的权限");
            }
        } else {
            DialogUtil.showToastTop(this, "缺少必要的权限");
        }
    }

    @Override
    protected void onEditInfoClick() {
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
            //页面1//点击编辑信息
            EditInfoDialog et = new EditInfoDialog(this, R.style.gift_quentity_style, roomid);
            et.setCanceledOnTouchOutside(true);
            et.show();
        }
    }

    @Override
    protected void onBeautifyBtnClick() {
    }

    @Override
    protected void onSwitchCameraClick() {
        mCameraRenderer.switchCamera();
    }

    @Override
    protected void onMirrorClick() {
        mCameraRenderer.changeMirror();
    }

    /**
     * Creates the engine with the front camera, software codec, 1500 kbps video and 960×544 at 15
     * fps for preview and encoding. External video input is enabled because the default capture
     * mode 4 builds a VIDEO_EXTERNAL track; the renderer gets the engine here and the track in
     * initLocalTrackInfoList.
     */
    private void initQNRTCEngine() {
        QNHandler = new Handler();

        int mPreviewWidth = QNConfig.DEFAULT_RESOLUTION[2][0];
        int mPreviewHeight = QNConfig.DEFAULT_RESOLUTION[2][1];
        int mPreviewFps = QNConfig.DEFAULT_FPS[1];
        int mEncodeKbps = QNConfig.DEFAULT_BITRATE[1];

        QNVideoFormat mVideoPreviewFormat = new QNVideoFormat(960, 544, 15);
        QNVideoFormat mVideoEncodeFormat = new QNVideoFormat(960, 544, 15);

        QNRTCSetting setting = new QNRTCSetting();
        setting.setCameraID(QNRTCSetting.CAMERA_FACING_ID.FRONT)
                .setHWCodecEnabled(false)
                .setMaintainResolution(false)
                .setVideoBitrate(1500 * 1000)
                .setLowAudioSampleRateEnabled(true)
                .setAEC3Enabled(false)
                .setVideoEncodeFormat(mVideoEncodeFormat)
                .setExternalVideoInputEnabled(true)
                .setVideoPreviewFormat(mVideoPreviewFormat);

        mEngine = QNRTCEngine.createEngine(getApplicationContext(), setting, this);

        mCameraRenderer = new CameraRenderer(this, mEngine, ivFuRenderPreview);

        fuRenderer = mCameraRenderer.getFURenderer();

        mFaceBeautyModule = fuRenderer.getFaceBeautyModule();

        initFaceParameter();

        // The sensor manager is only obtained when a face renderer exists; onResume, onPause and
        // onStartLiveBtnClick all skip the sensor when it is null.
        if (fuRenderer != null) {
            //陀螺仪相关
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
    }

    /**
     * Reads each saved beauty value with its default, applies it to the face-beauty module, and
     * copies it into the static BeautyParameterModel fields. Example: with nothing saved, the
     * filter is fennen2 at level 0.5, so the module gets that filter and sFilterFenNen becomes
     * 0.5.
     */
    private void initFaceParameter() {
        float sBlurLevel = DTH.getFloat(SpUtil.get(this, "sBlurLevel", 0.5f));
        float sColorLevel = DTH.getFloat(SpUtil.get(this, "sColorLevel", 0.6f));
        float sRedLevel = DTH.getFloat(SpUtil.get(this, "sRedLevel", 0.3f));
        float sEyeBright = DTH.getFloat(SpUtil.get(this, "sEyeBright", 0.0f));
        float sToothWhiten = DTH.getFloat(SpUtil.get(this, "sToothWhiten", 0.0f));
        float sEyeEnlarging = DTH.getFloat(SpUtil.get(this, "sEyeEnlarging", 0.65f));
        float sCheekThinning = DTH.getFloat(SpUtil.get(this, "sCheekThinning", 0.5f));
        float sCheekV = DTH.getFloat(SpUtil.get(this, "sCheekV", 0.5f));
        float sCheekNarrow = DTH.getFloat(SpUtil.get(this, "sCheekNarrow", 0.0f));
        float sCheekSmall = DTH.getFloat(SpUtil.get(this, "sCheekSmall", 0.0f));

        float sIntensityChin = DTH.getFloat(SpUtil.get(this, "sIntensityChin", 0.3f));
        float sIntensityForehead = DTH.getFloat(SpUtil.get(this, "sIntensityForehead", 0.3f));
        float sIntensityNose = DTH.getFloat(SpUtil.get(this, "sIntensityNose", 0.5f));
        float sIntensityMouth = DTH.getFloat(SpUtil.get(this, "sIntensityMouth", 0.4f));
        float sRemovePouchStrength = DTH.getFloat(SpUtil.get(this, "sRemovePouchStrength", 0.0f));
        float sRemoveNasolabialFoldsStrength = DTH.getFloat(SpUtil.get(this, "sRemoveNasolabialFoldsStrength", 0.0f));
        float sIntensitySmile = DTH.getFloat(SpUtil.get(this, "sIntensitySmile", 0.0f));
        float sIntensityCanthus = DTH.getFloat(SpUtil.get(this, "sIntensityCanthus", 0.0f));
        float sIntensityPhiltrum = DTH.getFloat(SpUtil.get(this, "sIntensityPhiltrum", 0.5f));
        float sIntensityLongNose = DTH.getFloat(SpUtil.get(this, "sIntensityLongNose", 0.5f));
        float sIntensityEyeSpace = DTH.getFloat(SpUtil.get(this, "sIntensityEyeSpace", 0.5f));
        float sIntensityEyeRotate = DTH.getFloat(SpUtil.get(this, "sIntensityEyeRotate", 0.5f));
        String FILTER_NAME = DTH.getStr(SpUtil.get(this, "FilterName", "fennen2"));
        float FILTER_LEVEL = DTH.getFloat(SpUtil.get(this, "FilterLevel", 0.5f));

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
        mFaceBeautyModule.setFilterName(FILTER_NAME);
        mFaceBeautyModule.setFilterLevel(FILTER_LEVEL);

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

        // The filter level is stored only in the slot for the saved filter name; a name outside
        // these cases still reaches the module but sets no slot.
        switch (FILTER_NAME) {
            case "origin":
                BeautyParameterModel.sFilterOrigin = FILTER_LEVEL;
                break;
            case "fennen2":
                BeautyParameterModel.sFilterFenNen = FILTER_LEVEL;
                break;
            case "mitao1":
                BeautyParameterModel.sFilterMimTao = FILTER_LEVEL;
                break;
            case "bailiang1":
                BeautyParameterModel.sFilterBaiLiang = FILTER_LEVEL;
                break;
            case "xiaoqingxin1":
                BeautyParameterModel.sFilterXiaoQingXin = FILTER_LEVEL;
                break;
            case "ziran1":
                BeautyParameterModel.sFilterZiRan = FILTER_LEVEL;
                break;
            case "nuansediao1":
                BeautyParameterModel.sFilterNuanSeDiao = FILTER_LEVEL;
                break;
            case "gexing1":
                BeautyParameterModel.sFilterGeXing = FILTER_LEVEL;
                break;
            case "lengsediao1":
                BeautyParameterModel.sFilterLengSeDiao = FILTER_LEVEL;
                break;
            case "heibai1":
                BeautyParameterModel.sFilterHeiBai = FILTER_LEVEL;
                break;
            case "zhiganhui1":
                BeautyParameterModel.sFilterZhiGanHui = FILTER_LEVEL;
                break;
        }
    }

    /**
     * Builds the published track list: the master audio track first, then one video track chosen
     * by mCaptureMode, and binds the video track to the local preview. Any exception is only
     * logged, leaving the list with whatever was added before it.
     */
    private void initLocalTrackInfoList() {
        try {
            QNVideoFormat mVideoPreviewFormat = new QNVideoFormat(960, 544, 15);
            this.mLocalTrackList = new ArrayList<QNTrackInfo>();
            this.mLocalAudioTrack = mEngine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.AUDIO)
                    .setMaster(true)
                    .create();
            // Every callback method returns 0 and leaves the buffers untouched.
            QNLocalAudioPacketCallback audioPacketCallback = new QNLocalAudioPacketCallback() {

                @Override
                public int onEncrypt(ByteBuffer buffer, int length, ByteBuffer encryptedBuffer) {
                    return 0;
                }

                @Override
                public int onSetMaxEncryptSize(int length) {
                    return 0;
                }

                @Override
                public int onPutExtraData(ByteBuffer buffer, int length) {
                    return 0;
                }
            };
            mEngine.setLocalAudioPacketCallback(mLocalAudioTrack, audioPacketCallback);
            this.mLocalTrackList.add(this.mLocalAudioTrack);
            switch (mCaptureMode) {
                case 0:
                    this.mLocalVideoTrack = mEngine.createTrackInfoBuilder()
                            .setSourceType(QNSourceType.VIDEO_CAMERA)
                            .setVideoPreviewFormat(mVideoPreviewFormat)
                            .setVideoEncodeFormat(mVideoPreviewFormat)
                            .setBitrate(1000 * 1000)
                            .setMaster(true)
                            .setTag("camera")
                            .create();
                    // The renderer receives the same video track in both capture modes.
                    if(mCameraRenderer != null){
                        mCameraRenderer.setQNTrackInfo(mLocalVideoTrack);
                    }
                    this.mLocalTrackList.add(this.mLocalVideoTrack);
                    break;
                case 4:
                    this.mLocalVideoTrack = mEngine.createTrackInfoBuilder()
                            .setSourceType(QNSourceType.VIDEO_EXTERNAL)
                            .setVideoPreviewFormat(mVideoPreviewFormat)
                            .setVideoEncodeFormat(mVideoPreviewFormat)
                            .setBitrate(1000 * 1000)
                            .setMaster(true)
                            .setTag("camera")
                            .create();
                    if(mCameraRenderer != null){
                        mCameraRenderer.setQNTrackInfo(mLocalVideoTrack);

                    }
                    this.mLocalTrackList.add(this.mLocalVideoTrack);
                    break;
            }

            // The local preview is bound here; the remote view is only bound in onRemotePublished
            // during a PK.
            mEngine.setRenderWindow(mLocalVideoTrack, mLocalWindow);
        } catch (Exception e) {
            MyLog.e("initLocalTrackInfoList", e.getMessage());
        }
    }

    /**
     * Creates the single-stream forward job, reusing one job object with the id s_<roomid>; each
     * call takes a fresh publish URL, so its serial number differs from the previous job's.
     */
    private void ForwardJob() {
        if (mForwardJob == null) {
            mForwardJob = new QNForwardJob();
        }
        mForwardJob.setForwardJobId("s_" + roomid);
        mForwardJob.setPublishUrl(getPushUrl());
        mForwardJob.setAudioTrack(mLocalAudioTrack);
        mForwardJob.setVideoTrack(mLocalVideoTrack);
        mEngine.createForwardJob(mForwardJob);
    }

    /**
     * Creates the merge job with id m_<roomid> on a 360×640 canvas at 25 fps and 1000 kbps within
     * 800..1200 kbps, aspect-fill; the track layout is applied only in onCreateMergeJobSuccess.
     */
    private void MergeJob() {
        if (mCurrentMergeJob == null) {
            mCurrentMergeJob = new QNMergeJob();
        }
        mCurrentMergeJob.setMergeJobId("m_" + roomid);
        mCurrentMergeJob.setPublishUrl(getPushUrl());

        mCurrentMergeJob.setWidth(360);
        mCurrentMergeJob.setHeight(640);
        mCurrentMergeJob.setBitrate(1000 * 1000);
        mCurrentMergeJob.setMinBitrate(800 * 1000);
        mCurrentMergeJob.setMaxBitrate(1200 * 1000);
        mCurrentMergeJob.setFps(25);
        mCurrentMergeJob.setStretchMode(QNStretchMode.ASPECT_FILL);

        //开启合流转推
        mEngine.createMergeJob(mCurrentMergeJob);
    }

    /**
     * Side-by-side PK layout on the 360×640 canvas: local video at x 0 and remote at x 180, each
     * 180×220 from y 110, so together they span the full width between y 110 and 330. Local audio
     * is added without geometry; every remote track gets the video geometry whatever its kind, and
     * nothing is sent when no option was built.
     */
    private void setPkMergeStreamLayouts() {
        trackOptions = new ArrayList<QNMergeTrackOption>();

        // 主播连麦、PK，合流中，app需要控制视频、音频的宽、高
        if (!mLocalTrackList.isEmpty()) {
            for (int i = 0; i < mLocalTrackList.size(); i++) {
                QNTrackInfo trackInfo = mLocalTrackList.get(i);
                if (trackInfo.isVideo()) {
                    QNMergeTrackOption videoTrackOption = new QNMergeTrackOption();
                    videoTrackOption.setTrackId(trackInfo.getTrackId());

                    videoTrackOption.setX(0);
                    videoTrackOption.setY(110);
                    videoTrackOption.setWidth(180);
                    videoTrackOption.setHeight(220);
                    videoTrackOption.setSupportSEI(true);

                    trackOptions.add(videoTrackOption);
                }

                if (trackInfo.isAudio()) {
                    QNMergeTrackOption audioTrackOption = new QNMergeTrackOption();
                    audioTrackOption.setTrackId(trackInfo.getTrackId());
                    trackOptions.add(audioTrackOption);
                }
            }
        }

        // 主播连麦、PK，合流中，app需要控制视频、音频的宽、高
        if (!mRemoteTrackList.isEmpty()) {
            for (int i = 0; i < mRemoteTrackList.size(); i++) {
                QNTrackInfo remoteTrackInfo = mRemoteTrackList.get(i);
                QNMergeTrackOption remoteVideoTrackOption = new QNMergeTrackOption();
                remoteVideoTrackOption.setTrackId(remoteTrackInfo.getTrackId());
                remoteVideoTrackOption.setX(180);
                remoteVideoTrackOption.setY(110);
                remoteVideoTrackOption.setWidth(180);
                remoteVideoTrackOption.setHeight(220);
                trackOptions.add(remoteVideoTrackOption);
            }
        }

        if (!trackOptions.isEmpty()) {
            mEngine.setMergeStreamLayouts(trackOptions, mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
        }
    }

    /**
     * Co-host layout: every local track covers the whole 360×640 canvas and every remote track is
     * added with a zero-sized window, so only the anchor's picture fills the mix while the remote
     * tracks are still listed.
     */
    private void setMicMergeStreamLayouts() {
        trackOptions = new ArrayList<QNMergeTrackOption>();

        // 主播连麦、PK，合流中，app需要控制视频、音频的宽、高
        if (!mLocalTrackList.isEmpty()) {
            for (int i = 0; i < mLocalTrackList.size(); i++) {
                QNTrackInfo trackInfo = mLocalTrackList.get(i);

                QNMergeTrackOption Option = new QNMergeTrackOption();
                Option.setTrackId(trackInfo.getTrackId());

                Option.setX(0);
                Option.setY(0);
                Option.setWidth(360);
                Option.setHeight(640);
                trackOptions.add(Option);
            }
        }

        // 主播连麦、PK，合流中，app需要控制视频、音频的宽、高
        if (!mRemoteTrackList.isEmpty()) {
            for (int i = 0; i < mRemoteTrackList.size(); i++) {

                QNTrackInfo remoteTrackInfo = mRemoteTrackList.get(i);
                QNMergeTrackOption remoteVideoTrackOption = new QNMergeTrackOption();
                remoteVideoTrackOption.setTrackId(remoteTrackInfo.getTrackId());
                remoteVideoTrackOption.setX(0);
                remoteVideoTrackOption.setY(0);
                remoteVideoTrackOption.setWidth(0);
                remoteVideoTrackOption.setHeight(0);
                trackOptions.add(remoteVideoTrackOption);
            }
        }

        if (!trackOptions.isEmpty()) {
            mEngine.setMergeStreamLayouts(trackOptions, mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
        }
    }

    /**
     * Appends an increasing serialnum to the push address with the right separator. Example: a
     * push without a question mark gives push?serialnum=1 on the first call; one already holding a
     * query such as a?x=1 gives a?x=1&serialnum=2 on the second.
     */
    private String getPushUrl() {
        mSerialNum++;
        if (push.contains("?")) {
            return push + "&serialnum=" + mSerialNum;
        } else {
            return push + "?serialnum=" + mSerialNum;
        }
    }

    @Override
    public void onRoomStateChanged(QNRoomState state) {
        // Tracks are published on every CONNECTED state, including after each room switch, since
        // leaving a room drops the earlier publication.
        switch (state) {
            case IDLE:
                MyLog.d(TAG, "onRoomStateChanged:初始化");
                break;
            case CONNECTING:
                MyLog.d(TAG, "onRoomStateChanged:正在连接");
                break;
            case CONNECTED:
                MyLog.d(TAG, "onRoomStateChanged:连接成功");
                mEngine.publishTracks(mLocalTrackList);
                break;
            case RECONNECTING:
                DialogUtil.showToastTop(context, "视频连接失败，正在重连");
                break;
            case RECONNECTED:
                DialogUtil.showToastTop(context, "视频连接失败，重连成功");
                break;
        }
    }

    @Override
    public void onMessageReceived(QNCustomMessage message) {
    }

    /**
     * Leaving is used to switch rooms. During a PK with a token it joins the PK room; after a PK
     * ended on the applicant side it rejoins its own room. Any other leave not caused by tostop is
     * treated as a lost stream, and the anchor is asked to close.
     */
    @Override
    public void onRoomLeft() {
        // Requires both the flag and a token, so a PK flagged true before pkSwitchChannel supplied
        // a token falls through to the later branches.
        if (isPk == true && !pili_roomtoken.equals("")) {
            isSingleLive = false;
            MyLog.e("QNRTCEngine", "onRoomLeft:" + roomToken);
            mEngine.joinRoom(pili_roomtoken);
        } else if (isPkEnd == true) {
            isSingleLive = true;
            isPkEnd = false;
            mEngine.joinRoom(roomToken);
        } else if (!isStopping) {
            DialogUtil.showMsgOkDialog(context, "温馨提示", "视频流已断开，请重新开播", "我知道了");
            DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                @Override
                public void showMsgOkClick(MsgOkDialog dialog) {
                    callCloseRoom();
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onRemoteUserJoined(String remoteUserId, String userData) {
    }

    @Override
    public void onSubscribed(String remoteUserId, List<QNTrackInfo> list) {
    }

    @Override
    public void onSubscribedProfileChanged(String remoteUserId, List<QNTrackInfo> list) {
    }

    @Override
    public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> list) {
    }

    @Override
    public void onRemoteUserReconnecting(String remoteUserId) {
        MyLog.d(TAG, "远端用户: " + remoteUserId + " 重连中");
    }

    @Override
    public void onRemoteUserReconnected(String remoteUserId) {
        MyLog.d(TAG, "远端用户: " + remoteUserId + " 重连成功");
    }

    /**
     * Any remote user leaving ends both a PK and a co-host session locally; each call does nothing
     * when its flag is already off.
     */
    @Override
    public void onRemoteUserLeft(String remoteUserId) {
        toStopPk();
        hideMicView();
    }

    /**
     * When a remote video arrives during a PK, the local preview moves to the left half and the
     * remote view to the right half, both 300 dp tall and 90 dp from the top, each mSmallWidth
     * wide.
     */
    @Override
    public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
        for (QNTrackInfo trackInfo : trackInfoList) {
            if (trackInfo.isVideo() && isPk) {
                RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                localLayoutParams.height = ScaleUtils.dip2px(this, 300);
                localLayoutParams.width = mSmallWidth;
                localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                localLayoutParams.topMargin = ScaleUtils.dip2px(this, 90);
                mLocalWindow.setLayoutParams(localLayoutParams);

                remoteVideoView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams remoteLayoutParams = (RelativeLayout.LayoutParams) remoteVideoView.getLayoutParams();
                remoteLayoutParams.height = ScaleUtils.dip2px(this, 300);
                remoteLayoutParams.width = mSmallWidth;
                remoteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                remoteLayoutParams.topMargin = ScaleUtils.dip2px(this, 90);
                remoteVideoView.setLayoutParams(remoteLayoutParams);
                mEngine.setRenderWindow(trackInfo, remoteVideoView);
            }
        }
        // Replaces rather than extends the remote list, so the merge layouts use only the tracks
        // of the latest publish event.
        this.mRemoteTrackList = trackInfoList;

        // The accepter starts a merge job here, and so does a co-host session; the applicant's
        // merge starts from onLocalPublished after it joins the PK room.
        if (UserInfo.uid == pkStatusAcceptUid) {
            MergeJob();                         //主播连麦、PK，此时是直播间合流（控制合流窗口及相关布局）
        }

        if (isMic) {
            MergeJob();                         //主播连麦、PK，此时是直播间合流（控制合流窗口及相关布局）
        }
    }

    @Override
    public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
    }

    /**
     * Starts statistics, then the stream job matching the mode: forwarding for a single-stream
     * broadcast, merging for PK or co-host.
     */
    @Override
    public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
        mEngine.enableStatistics();
        if (isSingleLive) {
            ForwardJob();
        }
        if (isPk || isMic) {
            MergeJob();
        }
    }

    @Override
    public void onKickedOut(String userId) {
        // 可在此监听事件进行页面跳转
        finish();
    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport report) {
        // Only reports for the local user, or without a user id, are used. Video figures are
        // cached as text for the next status report: videoBitrate 1200000 becomes 1200kbps, and
        // width 960 with height 544 gives 960*544. Until the first video report the three strings
        // stay null.
        if (report.userId == null || report.userId.equals(String.valueOf(UserInfo.uid))) {
            if (QNTrackKind.AUDIO.equals(report.trackKind)) {
                int audioBitrate = report.audioBitrate / 1000; //kbps
                int audioPacketLostRate = report.audioPacketLostRate; //0~100%
            } else if (QNTrackKind.VIDEO.equals(report.trackKind)) {
                fps = report.frameRate + "";
                bitrate = report.videoBitrate / 1000 + "kbps";
                pixel = report.width + "*" + report.height;
                int videoBitrate = report.videoBitrate / 1000; //kbps
                int videoPacketLostRate = report.videoPacketLostRate; //0~100%
                int width = report.width;
                int height = report.height;
                int frameRate = report.frameRate;
            }
        }
    }

    /**
     * Only logs rtt, network grade and loss rate per remote track, taking video loss for video
     * tracks and audio loss for all others.
     */
    @Override
    public void onRemoteStatisticsUpdated(List<QNStatisticsReport> reportList) {
        int lostRate = 0;
        for (QNStatisticsReport report : reportList) {
            if (report.trackKind.equals(QNTrackKind.VIDEO)) {
                lostRate = report.videoPacketLostRate;
            } else {
                lostRate = report.audioPacketLostRate;
            }
            MyLog.i(TAG, "remote user " + report.userId + " rtt " + report.rtt + " grade " + report.networkGrade + " track " + report.trackId + " kind " + report.trackKind.name() + " lostRate " + lostRate
            );
        }
    }

    /**
     * Once the merge job exists, the layout for the current mode is applied and PK video is tagged
     * PK in its SEI. A still-running forward job is then stopped and isSingleLive cleared, leaving
     * the merge job as the only stream job.
     */
    @Override
    public void onCreateMergeJobSuccess(String mixStreamId) {
        if (isPk) {
            setPkMergeStreamLayouts();
            mEngine.setLocalVideoSEI(mLocalTrackList, "PK", 100);
        }
        if (isMic) {
            setMicMergeStreamLayouts();
        }

        if (isSingleLive) {
            mEngine.stopForwardJob(mForwardJob == null ? null : mForwardJob.getForwardJobId());
            isSingleLive = false;
            if (isPk) {
                mEngine.setLocalVideoSEI(mLocalTrackList, "PK", 100);
            }
        }
    }

    /**
     * mCurrentMergeJob stays set after the first merge, so from then on every successful forward
     * job restores the full-screen local preview, hides the remote view and stops the merge stream
     * by id. The local video is tagged ZB in every case.
     */
    @Override
    public void onCreateForwardJobSuccess(String forwardJobId) {
        isSingleLive = true;
        if (mCurrentMergeJob != null) {
            remoteVideoView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            localLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            localLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            localLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            localLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            localLayoutParams.rightMargin = 0;
            localLayoutParams.topMargin = 0;
            mLocalWindow.setLayoutParams(localLayoutParams);
            mEngine.stopMergeStream(mCurrentMergeJob == null ? null : mCurrentMergeJob.getMergeJobId());
        }
        mEngine.setLocalVideoSEI(mLocalTrackList, "ZB", 100);

    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice routing) {
    }

    /**
     * Codes are handled by the meaning their toasts state. Expired-token and auth-fail codes
     * rejoin the own room at once, while the reconnect code waits one second on QNHandler first. A
     * publish failure rejoins when the room is not connected and republishes the local tracks when
     * it is.
     */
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
                MyLog.e("TOKEN_EXPIRED的token:", roomToken);
                break;
            case 10004:
                DialogUtil.showToastTop(this, "即将重连，请注意网络质量！");
                QNHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEngine.joinRoom(roomToken);
                    }
                }, 1000);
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
            case 20111:
                MyLog.e("QNRTCEngine", "ERROR_AUTH_FAIL的token:" + roomToken);
                mEngine.joinRoom(roomToken);
                break;
            case 20500:
                if (mEngine.getRoomState() != QNRoomState.CONNECTED && mEngine.getRoomState() != QNRoomState.RECONNECTED) {
                    DialogUtil.showToastTop(this, "发布失败，请加入房间发布: " + description);
                    MyLog.e("QNRTCEngine", "PUBLISH_FAIL的token:" + roomToken);
                    mEngine.joinRoom(roomToken);
                } else {
                    DialogUtil.showToastTop(this, "发布失败: " + description);
                    mEngine.publishTracks(mLocalTrackList);
                }
                break;
            case 20503:
                DialogUtil.showToastTop(this, "请检查摄像头权限，或者被占用");
                break;
            default:
                DialogUtil.showToastTop(this, "errorCode:" + errorCode + " description:" + description);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sets gift_group_1's height to the gap between the bottom of gavGift and the top of
     * llGiftWin, both in window coordinates. Example: gavGift at y 200 with height 120 ends at
     * 320; llGiftWin at y 900 gives a height of 580 px.
     */
    public void setGiftGroupHeight(){
        //设置中间聊天部分的高度
        int[] location = new int[] { 0, 0 };
        gavGift.getLocationInWindow(location);
        int gavLocationX = location[0];
        int gavLocationY = location[1];
        int h1 = gavLocationY + gavGift.getHeight();
        int w1 = gavGift.getWidth();

        int[] location1 = new int[] { 0, 0 };
        llGiftWin.getLocationInWindow(location1);
        int msgLocationX = location1[0];
        int msgLocationY = location1[1];
        int hmsg = llGiftWin.getHeight();
        int wmsg = llGiftWin.getWidth();

        ViewGroup.LayoutParams params = gift_group_1.getLayoutParams();
        params.height = msgLocationY - h1;

        gift_group_1.setLayoutParams(params);
    }

    /**
     * Toggles the family panel by sliding rlFamily over 500 ms. Only the exact end positions
     * count: fully hidden means translationX equals the panel width, fully shown means 0, so taps
     * during an animation do nothing. Example: a 600 px panel hidden at 600 animates to 0 and
     * swaps the arrow icon when done.
     */
    @Override
    protected void onFamilyListClick() {
        if (rlFamily.getTranslationX() == layFamilyList.getWidth()) {
            showfamilyList = true;
            ValueAnimator textAnimator = ValueAnimator.ofFloat(layFamilyList.getWidth(), 0);
            textAnimator.setDuration(500);
            textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float x = (float) animator.getAnimatedValue();
                    rlFamily.setTranslationX(x);
                }

            });
            textAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivFamilyImg.setImageDrawable(context.getDrawable(R.drawable.svg_qianjin_white_2));
                }
            });
            textAnimator.start();
        }
        if (rlFamily.getTranslationX() == 0) {
            showfamilyList = false;
            ValueAnimator textAnimator = ValueAnimator.ofFloat(0, layFamilyList.getWidth());
            textAnimator.setDuration(500);
            textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float x = (float) animator.getAnimatedValue();
                    rlFamily.setTranslationX(x);
                }

            });
            textAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivFamilyImg.setImageDrawable(context.getDrawable(R.drawable.svg_houtui_white));
                }
            });
            textAnimator.start();
        }
    }


    /**
     * Loads the family name and its live list for the side panel; the adapter is built from the
     * raw lives list with flag 1.
     */
    public void initFamilyListClick() {
        ResultMsg rm = RequestConnectionUtil.roomShortcutlives(UserInfo.uid);
        if (!rm.success) {
            DialogUtil.showToastTop(context, rm.msg);
            return;
        }
        Map resultMap = DTH.getMap(rm.getContent());
        String family_name = DTH.getStr(resultMap.get("name"));
        List livelists = DTH.getList(resultMap.get("lives"));
        tvFamilyName.setText(family_name);
        liveroomFamilyListAdapter = new LiveroomFamilyListAdapter(context, livelists, 1);
        lvFamilyList.setAdapter(liveroomFamilyListAdapter);
    }

    /**
     * On every touch down, the keyboard is closed when KeyBoardUtil judges the tap to be outside
     * the focused field, and a tap outside the panel closes the family panel; the event is always
     * passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideKeyboard(view, ev)) {
                KeyBoardUtil.closeKeyboard(view);// 隐藏键盘
            }
            shortcut_livesForTouch(ev.getX());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the panel only when it is fully shown and the tap lies left of it. Example: with
     * layoutView2 1080 px wide and a 600 px panel, any tap at x below 480 closes it.
     */
    private void shortcut_livesForTouch(float x) {
        if (x < layoutView2.getWidth() - layFamilyList.getWidth()) {
            if (rlFamily.getTranslationX() == 0) {
                showfamilyList = false;
                ValueAnimator textAnimator = ValueAnimator.ofFloat(0, layFamilyList.getWidth());
                textAnimator.setDuration(500);
                textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float v = (float) animator.getAnimatedValue();
                        rlFamily.setTranslationX(v);
                    }

                });
                textAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ivFamilyImg.setImageDrawable(context.getDrawable(R.drawable.svg_houtui_white));
                    }
                });
                textAnimator.start();
            }
        }
    }

    /**
     * Scrolls to the last message, or to position 0 for an empty list.
     */
    public void livemsgViewShowLast() {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                int size = Msglist.getCount();
                if (size > 0) {
                    index = size - 1;
                }
                liveMessageView.scrollToPosition(index);
            }
        });
    }

    public void rvGiftWinShowLast() {
        StartLiveActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                int size = giftWinlist.getCount();
                if (size > 0) {
                    index = size - 1;
                }
                rvGiftWin.scrollToPosition(index);
            }
        });
    }

    /**
     * Shows the arrival banner with the VIP entry animation; callers then choose its background
     * and which boxes show.
     */
    public void inComingView() {
        rlAudienceIncoming.setVisibility(View.VISIBLE);
        rlAudienceIncoming.setAnimation(AnimationUtil.VIP());
    }

    /**
     * Viewer departures go through message 2003, which formats the count with
     * StringUtil.intToString.
     */
    public void userquit(Map map) {
        Message msg = handler.obtainMessage();
        msg.what = 2003;
        msg.obj = map;
        handler.sendMessage(msg);
    }

    /**
     * Chains the cover flow: a gallery pick (1011) opens CropActivity, whose return as 1012 looks
     * up the uploaded file; a camera shot (1013) opens the system crop, which returns as
     * RESULT_REQUEST_CODE; 601 returns from location settings and retries only if a provider is
     * now on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    getImageToView(data);
                }
                break;
            case 601:
                if (GPSUtils.getInstance(this).isLocationProviderEnabled()) {
                    getLocationSendToServer();
                }
                break;
            case 1011:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The file path is read from the _data column of the picked image's
                            // row.
                            String imagePath = cursor.getString(cursor.getColumnIndex("_data"));
                            Intent cropIntent = new Intent(this, CropActivity.class);
                            cropIntent.putExtra("path", imagePath);
                            cropIntent.putExtra("stype", "live");
                            startActivityForResult(cropIntent, 1012);
                        }
                    } catch (Exception e) {
                        MyMsgShow.showMsg(e, "StartLiveFragonActivityResult");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            // Runs whatever resultCode CropActivity returned; the cover changes only when
            // OssUtil.isFile yields a non-empty value for the name in Constants.LIVE_RANDOM_NUM.
            case 1012:
                new OssUtil(this);
                OssUtil.initOss(0);
                String file = OssUtil.isFile(Constants.LIVE_RANDOM_NUM);
                if (file != null && !file.equals("")) {
                    SpUtil.put(context, "livecover.jpg", file);
                    new AsynImageLoader().showImageByAsynTask(ivLiveCover, file);
                }
                break;
            case 1013:
                if (resultCode == RESULT_OK) {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    tempFile = new File(path, "livecover.jpg");
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;
        }
    }

    /**
     * Requests a square crop scaled to 340×340 with the bitmap returned inline in the data extra
     * that getImageToView reads.
     */
    public void startPhotoZoom(Uri uri) {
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

    /**
     * Saves the cropped bitmap as JPEG at quality 90 under a random name, uploads it and stores
     * the returned URL as the cover. The number is 0..98, so names repeat: uid 123 drawing 7 gives
     * u_123_live_7.jpg, overwriting an earlier file of that name. The name also goes into
     * Constants.LIVE_RANDOM_NUM; errors are only printed.
     */
    public void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            int randomNum = new Random().nextInt(99);
            String fileName = "u_" + UserInfo.uid + "_live_" + randomNum + ".jpg";
            Constants.LIVE_RANDOM_NUM = fileName;
            try {
                String sdCardPath = getSDCardPath();
                File dir = new File(sdCardPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File coverFile = new File(sdCardPath + File.separator + fileName);
                if (!coverFile.exists()) {
                    coverFile.createNewFile();
                }
                FileOutputStream stream = new FileOutputStream(coverFile);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                } finally {
                    stream.close();
                }
                new OssUtil(this);
                OssUtil.initOss(0);
                String coverUrl = OssUtil.upload(fileName, coverFile.getAbsolutePath());
                SpUtil.put(context, "livecover.jpg", coverUrl);
                new AsynImageLoader().showImageByAsynTask(ivLiveCover, coverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the external storage root when it is mounted.
     */
    private String getSDCardPath() {
        File sdDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir.toString();
    }

    /**
     * Registers the live layout and the PK status bar as views the clear-screen layout hides, and
     * passes the chat and gift-win lists to AddExpRect.
     */
    public void clearScreen() {
        new ClearScreenLayout(this);
        ClearScreenLayout clearScreenLayout = (ClearScreenLayout) findViewById(R.id.ClearScreenLayout_startLive);
        RelativeLayout liveView = (RelativeLayout) findViewById(R.id.layout_view2);
        RelativeLayout pkStatusView = (RelativeLayout) findViewById(R.id.Rlayout_pk_status_StartLive);
        clearScreenLayout.addClearViews(liveView);
        clearScreenLayout.addClearViews(pkStatusView);
        clearScreenLayout.AddExpRect(liveMessageView);
        clearScreenLayout.AddExpRect(rvGiftWin);
    }

    /**
     * Sends the location right away when a provider is on; otherwise offers the location settings,
     * whose return as request 601 retries.
     */
    public void getLocation() {
        if (GPSUtils.getInstance(this).isLocationProviderEnabled()) {
            getLocationSendToServer();
        } else {
            DialogUtil.showMsgConfirmCancelDialog(this, "位置服务未开启,是否打开", "取消", "去开启");
            DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                @Override
                public void onCancelClick(MsgConfirmCancelDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivityForResult(intent, 601);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Without fine-location permission it asks with request 602 and returns;
     * onRequestPermissionsResult calls back here once granted. Longitude is sent before latitude.
     */
    private void getLocationSendToServer() {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 602);
        } else {
            Location location = GPSUtils.getInstance(this).getLocation();
            if (location != null) {
                RequestConnectionUtil.setlnglat(Double.toString(location.getLongitude()), Double.toString(location.getLatitude()));
                DialogUtil.showToastTop(this, "当前城市" + GPSUtils.getInstance(this).getLocality());
            } else {
                DialogUtil.showToastTop(this, "获取位置失败");
            }
        }
    }

    @Override
    protected void onGetLocationClick() {
        getLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a first result of 0 or more
        // means granted and the location is fetched again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 授权被中断时结果数组为空
        if (requestCode == 602 && grantResults.length > 0 && grantResults[0] >= 0) {
            getLocationSendToServer();
        }
    }

    private void addViewMatchParent(FrameLayout parent, View view) {
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Refreshes the home tab through MainActivity's singleton when its current fragment is a
     * HomeFragment.
     */
    private void refreshMainActivity() {
        Fragment fragment = MainActivity.getInstance().bottomNavViewPagerAdapter.getInstantFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refresh();
        }
    }

    /**
     * Latest local frame rate, bitrate and resolution as text, filled by onStatisticsUpdated and
     * sent with every status report.
     */
    private String fps;
    private String bitrate;
    private String pixel;

    private UdpResponseMsg udpResponseMsg;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread. Codes: 2002 and 2003 audience count and top users, 2004 rank
     * text, 2005 rank fetch, 2006 status report, 2030 PK request dialog, 2032 end of PK.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2002:
                    Map resultMap = DTH.getMap(message.obj);
                    String strCount = DTH.getStr(resultMap.get("count"));
                    List top_users = DTH.getList(resultMap.get("top_users"));
                    tvAudienceCount.setText(strCount);
                    adapter = new HorizontalRecyclerListAdapter(context, top_users, 1, roomid);
                    recyclerView.setAdapter(adapter);
                    break;
                case 2003:
                    Map resultMap2 = DTH.getMap(message.obj);
                    String strCount2 = StringUtil.intToString(DTH.getInt(resultMap2.get("count")));
                    List top_users2 = DTH.getList(resultMap2.get("top_users"));
                    tvAudienceCount.setText(strCount2);
                    adapter = new HorizontalRecyclerListAdapter(context, top_users2, 1, roomid);
                    recyclerView.setAdapter(adapter);
                    break;
                // The status sent is 0 for the periodic report, 2 from startliveTime and 1 from
                // stopliveTime. A reply with status 1 closes the room, and any showmsg is toasted.
                // A failure with a negative code shows the close dialog exactly at the second in a
                // row, later ones only toast until a success resets the count; other failures show
                // the server message and close on OK.
                case 2006:
                    int status = DTH.getInt(message.obj);
                    serverTiming = 0;
                    ResultMsg rms = RequestConnectionUtil.liveUpInfo(fps, bitrate, pixel, status);
                    if (rms.isSuccess()) {
                        serverFailCount = 0;
                        Map map = DTH.getMap(rms.getContent());
                        // An empty content map ends handling without closing or toasting.
                        if (map == null) {
                            return;
                        }
                        int state = DTH.getInt(map.get("status"));
                        String showMsg = DTH.getStr(map.get("showmsg"));
                        if (!showMsg.equals("")) {
                            DialogUtil.showToastTop(context, showMsg);
                        }
                        if (state == 1) {
                            callCloseRoom();
                        }
                    } else {
                        if (rms.code < 0) {
                            DialogUtil.showToastTop(context, "与服务器连接失败!");
                            serverFailCount++;
                            if (serverFailCount == 2) {
                                DialogUtil.showMsgOkDialog(context, "温馨提示", "与服务器连接失败，请关播重开!", "我知道了");
                                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                                    @Override
                                    public void showMsgOkClick(MsgOkDialog dialog) {
                                        callCloseRoom();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            DialogUtil.showMsgOkDialog(context, "温馨提示", rms.msg, "我知道了");
                            DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                                @Override
                                public void showMsgOkClick(MsgOkDialog dialog) {
                                    callCloseRoom();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    break;
                case 2005:

                    // Fetches the anchor's rank and passes it back through updateSuperList as
                    // message 2004.
                    ResultMsg rm = RequestConnectionUtil.platformAnchorTopAnchorInfo(roomid);
                    if (rm.success) {
                        Map map = DTH.getMap(rm.getContent());
                        updateSuperList(map);
                    }
                    break;
                case 2004:
                    Map rankMap = DTH.getMap(message.obj);
                    if (rankMap != null) {
                        // An anchor_topindex of 0 shows 未上榜 (not ranked); any other value n shows
                        // 第n名, e.g. 3 gives 第3名.
                        int my_top_index = DTH.getInt(rankMap.get("anchor_topindex"));
                        if (my_top_index == 0) {
                            tvRankName.setText("未上榜");
                        } else {
                            tvRankName.setText("第" + my_top_index + "名");
                        }
                    }
                    break;
                case 2030:
                    GetPkRequestDialog getPkRequestDialog = new GetPkRequestDialog(context, roomid, pkrequestapplyid, pkrequestnickname, pkrequestuface, pkrequestviplevel, pkrequestcharmlevel, R.style.gift_dialog_style);
                    getPkRequestDialog.show();
                    getPkRequestDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    getPkRequestDialog.getWindow().setGravity(Gravity.CENTER);
                    getPkRequestDialog.getWindow().setDimAmount(0f);
                    getPkRequestDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    // Agreeing only sets isPk, marks this anchor as the accepter and swaps the
                    // buttons; no room switch happens here.
                    getPkRequestDialog.setAgreePkClickListener(new GetPkRequestDialog.AgreePkClickListener() {
                        @Override
                        public void agreePkClick(String push) {
                            isPk = true;
                            pkStatusAcceptUid = UserInfo.uid;
                            ivPkEnd.setVisibility(View.VISIBLE);
                            ivPk.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 2032:
                    // Resets the PK bar, seats and timer, then restores a single stream. The
                    // applicant flags isPkEnd and leaves the PK room so onRoomLeft rejoins the own
                    // room; the accepter stays and starts forwarding, and that job's success stops
                    // the merge stream. Both uids are cleared last because the two checks above
                    // need them.
                    if (isPk == true) {
                        isPk = false;
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_pk_status);
                        linearLayout.setVisibility(View.INVISIBLE);
                        pkTimehandler.removeCallbacks(pkTimerunnable);
                        tvIncome.setText("我方 0");
                        tvOppositeIncome.setText("0 对方");
                        pbIncome.setProgress(50);
                        pbIncome.setMax(100);
                        tvWin.setText("");

                        pkStatusString = "PK进行中";
                        ivPkRedFirst.setImageDrawable(getDrawable(R.drawable.redsofa));
                        ivPkRedSecond.setImageDrawable(getDrawable(R.drawable.redsofa));
                        ivPkRedThird.setImageDrawable(getDrawable(R.drawable.redsofa));
                        ivPkBlueFirst.setImageDrawable(getDrawable(R.drawable.bluesofa));
                        ivPkBlueSecond.setImageDrawable(getDrawable(R.drawable.bluesofa));
                        ivPkBlueThird.setImageDrawable(getDrawable(R.drawable.bluesofa));

                        pkLayout.setVisibility(View.INVISIBLE);
                        ivPkEnd.setVisibility(View.GONE);
                        ivPk.setVisibility(View.VISIBLE);

                        if (UserInfo.uid == pkStatusApplyUid) {
                            isPkEnd = true;
                            mEngine.leaveRoom();
                        }
                        if (UserInfo.uid == pkStatusAcceptUid) {
                            ForwardJob();
                        }
                        pkStatusApplyUid = 0;
                        pkStatusAcceptUid = 0;
                    }
                    break;
            }
        }
    };
    /**
     * Both handlers are created on the main thread too, so the runnables they post run there.
     */
    private Handler pkTimehandler = new Handler();
    private Handler liveTimehandler = new Handler();
    /**
     * Ticks once per second. At zero in the PK phase it reports the punishment start and begins
     * 100 seconds of punishment; at zero in any other phase it reports endPk with reason 1 and
     * posts the end. It always re-posts itself, and message 2032 and onDestroy remove it. Example:
     * 1 becomes 0 in phase 0, so phase 1 starts with 100 seconds.
     */
    Runnable pkTimerunnable = new Runnable() {
        public void run() {
            pkStatusTime--;
            if (pkStatusTime > 0) {
                tvpkTime.setText(pkStatusString + TimeUtil.getMinuteSecondTime(pkStatusTime));
            } else {
                if (pkStatus == 0) {
                    RequestConnectionUtil.inPkPunish();
                    pkStatusTime = 100;
                    pkStatus = 1;
                    pkStatusString = "惩罚进行中";
                } else {
                    pkStatusTime = 0;
                    RequestConnectionUtil.endPk(1, pkStatusApplyUid, pkStatusAcceptUid);
                    toStopPk();
                }
            }
            pkTimehandler.postDelayed(this, 1000);
        }
    };
    /**
     * Adds one second to both counters. A periodic report (status 0) goes out on the tick where
     * serverTiming first exceeds LIVE_UPINF_INTERVAL; message 2006 resets it to 0 before the next
     * tick, so with an interval of N a report goes out every N+1 seconds.
     */
    Runnable liveTimerunnable = new Runnable() {
        public void run() {
            liveTime++;
            serverTiming++;
            String time = TimeUtil.getHourMinuteSecondTime(liveTime);
            tvLiveTime.setText("时长 " + time);
            if (serverTiming > Constants.LIVE_UPINF_INTERVAL) {
                /*主播周期*/
                Message msg1 = handler.obtainMessage();
                msg1.what = 2006;
                msg1.obj = 0;
                handler.sendMessage(msg1);
            }
            liveTimehandler.postDelayed(this, 1000);
        }
    };
    /**
     * Shows queued announcements one at a time. Empty queue: poll again in 1 s. View hidden: show
     * the head entry, state 0 through changeAll and state 1 through changeAll2, then wait 2 s.
     * View visible: fade it out, hide it, drop the head and wait 2 s. Each entry therefore stays
     * at the head while shown, about 2 s, with a 2 s gap before the next.
     */
    Runnable giftRunnable = new Runnable() {
        public void run() {
            if (gifthandlerList == null || gifthandlerList.size() == 0) {
                giftHandler.postDelayed(this, 1000);
            } else {
                if (gavGift.getVisibility() == View.INVISIBLE) {
                    Map listitem = DTH.getMap(gifthandlerList.get(0));
                    int win_state = DTH.getInt(listitem.get("state"));
                    if (win_state == 0) {
                        String nickname = DTH.getStr(listitem.get("nickname"));
                        int multiple = DTH.getInt(listitem.get("multiple"));
                        int giftid = DTH.getInt(listitem.get("giftid"));
                        // When changeAll fails, the entry is dropped and the loop checks the queue
                        // again a second later.
                        if (!gavGift.changeAll(nickname, multiple, giftid)) {
                            gifthandlerList.remove(0);
                            giftHandler.postDelayed(this, 1000);
                            return;
                        }
                        gavGift.setVisibility(View.VISIBLE);
                        gavGift.setAnimation(AnimationUtil.VIP());
                        giftHandler.postDelayed(this, 2000);
                    }
                    // An entry whose state is neither 0 nor 1 is never removed and nothing is
                    // re-posted, so it stops the loop.
                    if (win_state == 1) {
                        int uid = DTH.getInt(listitem.get("uid"));
                        String uface = DTH.getStr(listitem.get("uface"));
                        int v = DTH.getInt(listitem.get("v"));
                        gavGift.changeAll2(uid, uface, v);
                        gavGift.setVisibility(View.VISIBLE);
                        gavGift.setAnimation(AnimationUtil.VIP());
                        giftHandler.postDelayed(this, 2000);
                    }
                } else {
                    gavGift.startAnimation(AnimationUtil.alphaAnimation());
                    gavGift.setVisibility(View.INVISIBLE);
                    giftHandler.postDelayed(this, 2000);
                    gifthandlerList.remove(0);
                }
            }
        }
    };
    /**
     * Appends one more dot every 500 ms to the calibrating text; after the sixth dot it hides the
     * text instead of re-posting.
     */
    private Runnable mCalibratingRunnable = new Runnable() {
        @Override
        public void run() {
            showNum++;
            StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.expression_calibrating));
            for (int i = 0; i < showNum; i++) {
                builder.append(".");
            }
            isCalibratingText.setText(builder);
            if (showNum < 6) {
                isCalibratingText.postDelayed(mCalibratingRunnable, 500);
            } else {
                isCalibratingText.setVisibility(View.INVISIBLE);
            }
        }
    };

    private FURenderer fuRenderer;

    /**
     * Half the physical screen width in pixels, set in initView and used for each PK video window.
     */
    private int mSmallWidth;
    private QNRTCEngine mEngine;
    private CameraRenderer mCameraRenderer;
    private QNTrackInfo mLocalAudioTrack;
    private QNTrackInfo mLocalVideoTrack;
    private QNMergeJob mCurrentMergeJob;
    private QNForwardJob mForwardJob;
    /**
     * Remote tracks from the latest onRemotePublished, read by both merge layouts.
     */
    private List<QNTrackInfo> mRemoteTrackList;
    /**
     * Local audio and video tracks, published on each CONNECTED state and referenced by the merge
     * layouts and SEI calls.
     */
    private List<QNTrackInfo> mLocalTrackList;
    private QNSurfaceView mLocalWindow, remoteVideoView;
    private List<QNMergeTrackOption> trackOptions;
    /**
     * Main-thread handler used to delay the rejoin after the reconnect error.
     */
    private Handler QNHandler;
    private FaceBeautyModule mFaceBeautyModule;
    /**
     * Push address from createRoom; null or empty means no room yet, which startliveTime and
     * stopliveTime check before acting.
     */
    private String push;
    private SensorManager mSensorManager;

    /**
     * Caches the first child of the content frame on first use and applies fitsSystemWindows to
     * it.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

    /**
     * From API 21 the status bar is transparent and content is laid out behind it; on 19 and 20
     * the translucent-status flag is used instead; older versions are left unchanged.
     */
    public void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {//21表示5.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {//19表示4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * DCIM folder and livecover.jpg file shared between starting the camera and handling request
     * 1013.
     */
    private File path;
    private File tempFile;
    FaceVipView fvvIncomingUface;
    TextView tvInComingNickname;
    TextView tvInComingTime;
    RelativeLayout rlayIncomingLiangnum;
    TextView tvIncomingLiangnum;
    RelativeLayout rlIncomingCome;
    RelativeLayout rlAudienceIncoming;
    ImageView ivInComingViplevel;
    /**
     * Request code of the system crop started in startPhotoZoom.
     */
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Result of the user-info request made when going live; only the riches and charm slevel
     * values below are kept from it.
     */
    private ResultMsg userInfoRm;

    Map richesMap;
    String richesLevel;

    Map charmMap;
    String charmLevel;
    private int anchorLevel;

    /**
     * True while the own-room forward job is wanted or running: set before the first join, on
     * rejoining after a PK and when a forward job succeeds; cleared when a merge job takes over,
     * on joining the PK room and in onDestroy.
     */
    private boolean isSingleLive;
    /**
     * Set by tostop and not cleared, so any later room leave that is not a PK switch skips the
     * disconnection dialog.
     */
    private boolean isStopping;
    private View contentViewGroup;
    private EditText etTitle;
    private TextView tvCountdown;
    private SVGAImageView giftsvgaview;
    private SVGAImageView svgaRedPacketOpen;
    private TextView tvContributionCount;
    private ListView lvFamilyList;
    private LinearLayout layFamilyList;
    private RelativeLayout rlFamily;
    private ImageView ivFamilyImg;
    private TextView tvFamilyName;
    private LiveroomFamilyListAdapter liveroomFamilyListAdapter;
    private LiveRoomMessageAdapter liveGiftWinAdapter;
    private ViewGroup layoutView1;
    private ViewGroup layoutView2;
    private RecyclerView recyclerView;
    private HorizontalRecyclerListAdapter adapter;
    private ImageView ivLiveCover;
    private TextView tvAnchorName;
    private TextView tvAnchorUid;
    private TextView tvAudienceCount;
    private FaceVipView fvvAnchorAvatar;
    private ViewGroup layoutBeautify;
    private LinearLayout layoutMic;
    private GiftAnnouncementView gavGift;
    private RelativeLayout gift_group_1;
    private LiveGiftAnimPresenter mLiveGiftAnimPresenter;
    private LinearLayout llGiftWin;
    private LinearLayout layoutOp;
    private LinearLayout pkLayout;
    private ProgressBar pbIncome;
    private TextView tvIncome;
    private TextView tvOppositeIncome;
    private TextView tvWin;
    private ImageView ivPkRedFirst;
    private ImageView ivPkRedSecond;
    private ImageView ivPkRedThird;
    private ImageView ivPkBlueFirst;
    private ImageView ivPkBlueSecond;
    private ImageView ivPkBlueThird;
    private TextView tvLiveTime;
    LinearLayout layRank;
    TextView tvRankName;
    ImageView ivPk;
    ImageView ivPkEnd;
    TextView tvpkTime;
    ImageView ivMsgRedDot;
    /**
     * Prefix of the PK countdown text, switched between the running and punishment labels by
     * changePkView, pkTimerunnable and message 2032.
     */
    String pkStatusString;
    FaceVipView fvvMicFace;
    ImageView ivFuRenderPreview;
    ImageView ivMicroBlog;
    ImageView ivWechatMoments;
    ImageView ivWeChat;
    ImageView ivQQ;
    ImageView ivQZone;
}
