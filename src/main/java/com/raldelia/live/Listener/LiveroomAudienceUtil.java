/*
 * Static state for an audience live-room screen. It keeps a chat message list and a prize-win
 * list, adds typed map entries to them, and passes the registered AudienceListener the index of
 * the newest entry. setAudienceListener must run first: it stores the activity, context and
 * listener and creates fresh lists, and the list methods read Msglist and giftWinlist without null
 * checks. It also fetches a countdown GIF over HTTP, plays a win sound and vibration, queues win
 * payloads in gifthandlerList, and shows dialogs through a main-thread Handler.
 */
package com.raldelia.live.Listener;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.gift.Live_gift_winlist;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.Live_chat_msglist;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.dialog.GiftFirstChargeDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

public class LiveroomAudienceUtil {

    /**
     * Activity, context and listener come from the latest setAudienceListener call and are
     * replaced on every call.
     */
    static Activity activity;
    static Context context;
    static AudienceListener audienceListener;
    /**
     * Set by the download in DoGetEvenPointData and rewound by ResetGifDrawable; it stays null
     * until a download decodes.
     */
    static GifDrawable gifDrawable = null;
    public static int giftTime = 0;//礼物倒计时
    public static int isSound = -1;
    /**
     * Created by initMediaPlayer, and null when preparation failed; PlayWinningVoice skips the
     * sound while it is null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Raw list of payload maps added by addWinList and addWinNotifyList.
     */
    public static List gifthandlerList = new ArrayList();//中奖消息处理

    //初始化方法
    public static void setAudienceListener(Activity ac, Context ctx, AudienceListener listener) {
        activity = ac;
        context = ctx;
        audienceListener = listener;
        // Msglist starts out null, so the first call only creates it; later calls empty the old
        // list before they drop it.
        if (Msglist == null) {
            //如果msglist是null,创建一个新对象
            Msglist = new Live_chat_msglist();
        } else {
            //如果不是null,则抹去旧的列表，再创建新的列表对象
            MsgEmpty();
            Msglist = new Live_chat_msglist();
        }
        if (giftWinlist == null) {
            //如果giftWinlist是null,创建一个新对象
            giftWinlist = new Live_gift_winlist();
        } else {
            //如果不是null,则抹去旧的列表，再创建新的列表对象
            GiftMsgEmpty();
            giftWinlist = new Live_gift_winlist();
        }
        // gifthandlerList is only created here and never cleared, so queued win payloads carry
        // over across calls.
        if (gifthandlerList == null) {
            //如果是null,创建一个新的列表对象
            gifthandlerList = new ArrayList();
        }
    }

    //------------------------------------------------------------------------------------------------------
    public static Live_chat_msglist Msglist;

    /**
     * Only user chat passes false as the second argument to put. System, named and room-entry
     * messages pass true.
     */
    public static void MsgType1(String name, String nump, int uid, int Liveid, int Viplevel, int richeslevel, int charmLevel, int mBeautyNumLevel) {//用户发言
        //0.type 1.昵称 2.发言内容 3.uid 4.直播id 5.vip等级 6.财富等级 7.魅力等级 8.靓号等级
        Map map = new HashMap();
        map.put("type", 1);
        map.put("nickname", name);
        // The body gets a leading full-width colon so it reads after the nickname; MsgType4 uses
        // leading spaces instead.
        map.put("body", "：" + nump);
        map.put("uid", uid);
        map.put("liveid", Liveid);
        map.put("viplevel", Viplevel);
        map.put("richeslevel", richeslevel);
        map.put("charmlevel", charmLevel);
        map.put("beautyNumlevel", mBeautyNumLevel);
        Msglist.put(map, false);
    }

    public static void MsgType2(String nump) {//系统提示
        Map map = new HashMap();
        map.put("type", 2);
        map.put("nickname", "系统提示");
        map.put("body", "：" + nump);
        Msglist.put(map, true);
    }

    public static void MsgType3(String name, String nump) {//带昵称的提示消息
        Map map = new HashMap();
        map.put("type", 3);
        map.put("nickname", name);
        map.put("body", "：" + nump);
        Msglist.put(map, true);
    }

    public static void MsgType4(String name, int Viplevel, int richeslevel, int mBeautyNumLevel) {//进入直播间
        Map map = new HashMap();
        map.put("type", 4);
        map.put("nickname", name);
        map.put("viplevel", Viplevel);
        map.put("richeslevel", richeslevel);
        map.put("beautyNumlevel", mBeautyNumLevel);
        map.put("body", "  进入了直播间");
        Msglist.put(map, true);
    }

    //获取消息列表
    public static List GetMsgList() {
        return Msglist.GetList();
    }

    //获取消息的数量
    public static int GetMsgCount() {
        return Msglist.getCount();
    }

    //清空消息列表
    public static void MsgEmpty() {
        Msglist.removeAll();
    }

    //通知观众聊天信息已改变
    public static void MsgChange() {
        if (audienceListener != null) {
            int position = 0;
            if (GetMsgCount() > 0) position = GetMsgCount() - 1;
            audienceListener.MessageChange(position);
        }
    }
    //------------------------------------------------------------------------------------------------------

    //获取礼物倒计时的gifdrawable数据
    public static void DoGetEvenPointData() {

        //创建一个OKhttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request = new Request.Builder().url(Constants.GIFT_COUNT_DOWN_IMG).build();
        //new call对象
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Responses other than 200 are closed without calling the listener.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    byte[] data = response.body().bytes();
                    try {
                        // If decoding throws, gifDrawable keeps its earlier value, which may be
                        // null, and the listener still receives that value.
                        gifDrawable = new GifDrawable(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // audienceListener is not null-checked here, so setAudienceListener must have
                    // run before the request completes.
                    audienceListener.LoadLinkImage(gifDrawable);
                }
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }

        });
    }

    //重置倒计时及gif的drawable
    public static void ResetGifDrawable() {
        // Restarts the countdown at Constants.GIFT_COUNT_DOWN_TIME, and rewinds the GIF to its
        // first frame only if one has loaded.
        giftTime = Constants.GIFT_COUNT_DOWN_TIME;
        if (gifDrawable != null)
            gifDrawable.reset();
    }

    //播放中奖声音
    public static void PlayWinningVoice(Activity act, Context context) {

        // Reads the stored "isSound" preference, default true. This local shadows the static
        // isSound field.
        boolean isSound = DTH.getBool(SpUtil.get(context, "isSound", true), true);
        // A player that is already playing is not restarted, so wins in quick succession do not
        // cut off the current sound.
        if (isSound && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

        // Vibration is controlled by its own preference, separate from the sound.
        boolean isVibrator = DTH.getBool(SpUtil.get(context, "isVibrator", true), true);
        if (isVibrator)
            starVibrate(act);
    }

    public static Live_gift_winlist giftWinlist = null;
    //------------------------------------------------------------------------------------------------------

    public static List GetGiftList() {
        return giftWinlist.GetList();
    }

    /**
     * Win messages start with a space rather than a colon.
     */
    public static void GiftMsgType5(String nump) {//中奖消息
        Map map = new HashMap();
        map.put("type", 5);
        map.put("nickname", "中奖消息");
        map.put("body", " " + nump);
        giftWinlist.put(map, true);
    }

    //获取消息的数量
    public static int GetGiftMsgCount() {
        return giftWinlist.getCount();
    }

    //清空消息列表
    public static void GiftMsgEmpty() {
        giftWinlist.removeAll();
    }

    //通知观众礼物中奖信息已改变
    public static void GiftMsgChange() {
        if (audienceListener != null) {
            int position = 0;
            if (GetGiftMsgCount() > 0) position = GetGiftMsgCount() - 1;
            audienceListener.GiftMsgChange(position);
        }
    }
    //------------------------------------------------------------------------------------------------------

    //中奖弹幕数据处理
    public static void addWinList(ResultMsg resultMsg) {

        // Failed results are dropped. Successful content is parsed into a map with DTH.getMap and
        // queued.
        if (resultMsg.isSuccess()) {
            Map map = DTH.getMap(resultMsg.getContent());
            gifthandlerList.add(map);
        }
    }

    //中奖未领取提醒数据处理
    public static void addWinNotifyList(ResultMsg resultMsg) {

        if (resultMsg.isSuccess()) {
            Map map = DTH.getMap(resultMsg.getContent());
            // Marks the entry with state 1, which addWinList does not set.
            map.put("state", 1);
            gifthandlerList.add(map);
        }
    }

    //---------------------------------------提示弹出框------------------------------------
    public static Handler mHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // msg.obj carries the failure reason, which is appended to the prompt.
                case 3://发送失败时，提示去充值
                    DialogUtil.showMsgConfirmCancelDialog(context, "发送失败," + DTH.getStr(msg.obj), "关闭", "去充值");
                    DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                        @Override
                        public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                            dialog.dismiss();
                            // The top-up dialog opens only when NoDoubleClickUtils does not report
                            // a repeated click for the "dialog" id.
                            if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                                GiftFirstChargeDialog giftFirstChargeDialog = new GiftFirstChargeDialog(context, activity, R.style.gift_dialog_style);
                                giftFirstChargeDialog.show();
                            }
                        }

                        @Override
                        public void onCancelClick(MsgConfirmCancelDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case 4://顶部提示
                    DialogUtil.showToastTop(context, DTH.getStr(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    //------------------------------------------------------------------------------------------------------
    public static void initMediaPlayer() {
        // prepare() loads the win sound synchronously. On any exception the player is released and
        // set to null, and PlayWinningVoice then plays no sound.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(Constants.WINNING_VOICE);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    //设置震动
    public static void starVibrate(Activity act) {
        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 1000 ms.
        vibrator.vibrate(1000);
    }

}
