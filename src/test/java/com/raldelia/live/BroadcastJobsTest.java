/*
 * Drives the broadcasting screens end to end for the two video modes that the server's live SDK
 * type selects: mode 1 opens one start screen class, mode 2 opens StartLiveActivity and its room
 * state is checked through rtc.roomState. Each job is a private method run once per mode by two
 * tests with different phone prefixes, so their users never clash. The anchor acts through the UI,
 * while fans are Account objects that send requests as themselves by swapping UserInfo.token
 * around each call. The shared path runs startScreen, takeCover, goLive, then viewer and topUp to
 * bring a fan and income into the room.
 */
package com.raldelia.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MyBeautySettingActivity;
import com.raldelia.live.activity.StartLiveActivity;
import com.raldelia.live.activity.StartLiveTencentActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;
import com.raldelia.live.view.dialog.LiveroomBeautyDialog;
import com.raldelia.live.view.dialog.LiveroomShareDialog;
import com.raldelia.live.view.dialog.LiveroomUserMoreOpDialog;
import com.raldelia.live.view.dialog.LiveroomUserlistDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MyEndLiveStarDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-33: broadcasting, in both video modes (1 Tencent pusher, 2 the tree's own RTC engine). */
public class BroadcastJobsTest extends LiveTestBase {

    /** A registered user acting on another device: its requests go out with its own token. */
    static final class Account {
        /**
         * liveid and roomToken are filled only by anchor().
         */
        int uid, liveid;
        String token, nickname, roomToken;

        /**
         * Like ask, but fails the test with the server's message unless the answer is a success.
         */
        ResultMsg call(Supplier<ResultMsg> request) {
            ResultMsg rm = ask(request);
            assertTrue(rm.getMsg(), rm.isSuccess());
            return rm;
        }

        /** The request's answer, success or not. */
        ResultMsg ask(Supplier<ResultMsg> request) {
            // The app's requests take their token from UserInfo.token, so this account's token is
            // swapped in for the call and the previous one restored in finally, even if the
            // request throws.
            String saved = UserInfo.token;
            UserInfo.token = token;
            try {
                return request.get();
            } finally {
                UserInfo.token = saved;
            }
        }
    }

    static Account signUp(String tell) {
        // The server info must load before registering.
        assertTrue(MyApp.getServerInfo().isSuccess());
        Map<?, ?> login = DTH.getMap(register(tell).getContent());
        Account a = new Account();
        a.uid = DTH.getInt(login.get("uid"));
        a.token = DTH.getStr(login.get("token"));
        a.nickname = DTH.getStr(login.get("nickname"));
        return a;
    }

    /** Another anchor goes live with the broadcast screen's own request call. */
    static Account anchor(String tell) {
        Account a = signUp(tell);
        // Creates the room through the same request the broadcast screen uses; the answer holds
        // liveid and the room token.
        Map<?, ?> room = DTH.getMap(a.call(() -> RequestConnectionUtil.createRoom("", a.nickname + "的直播", 0)).getContent());
        a.liveid = DTH.getInt(room.get("liveid"));
        a.roomToken = DTH.getStr(room.get("pili_roomtoken"));
        return a;
    }

    /** The user pays a recharge (goods 4: 1980 coins); only the test may mark it paid. */
    static void topUp(Account a) {
        a.call(() -> RequestConnectionUtil.alipayBuygoods(4));
        List<String> orders = server.getOrderIds(a.uid);
        // The last order id is taken as the one just made; an empty list throws here.
        assertTrue(server.creditPaidOrder(orders.get(orders.size() - 1)));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view that opens a dialog (the room lets one dialog open per second) and returns the dialog. */
    static <D extends Dialog> D tapFor(View button, Class<D> type) {
        // Waits out the room's one-second limit on opening dialogs before tapping.
        sleep(1100);
        button.performClick();
        idle(0);
        D d = shown(type);
        // shown may give null, which is turned into a failure naming the dialog class.
        assertNotNull(type.getSimpleName() + " not shown", d);
        assertTrue(d.isShowing());
        return d;
    }

    /** Taps row pos of a list, as its adapter makes and binds the row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void tapRow(RecyclerView list, int pos) {
        RecyclerView.Adapter ad = list.getAdapter();
        // A holder is created and bound for pos directly, so the tap works whether or not the list
        // has laid out that row.
        RecyclerView.ViewHolder row = ad.createViewHolder(list, ad.getItemViewType(pos));
        ad.bindViewHolder(row, pos);
        row.itemView.performClick();
        idle(0);
    }

    /** The RTC stand-in's room of this live, or null. */
    static JSONObject rtcRoom(int liveid) {
        // The room name is live_ plus the live id, so live 57 is live_57; only the first room in
        // the answer is used.
        JSONArray rooms = rtc.roomState("live_" + liveid).getJSONArray("rooms");
        return rooms.isEmpty() ? null : rooms.getJSONObject(0);
    }

    static JSONObject job(int liveid, String id) {
        JSONObject room = rtcRoom(liveid);
        // Searches the room's jobs by id; the result is null when there is no room or no job with
        // that id.
        for (int i = 0; room != null && i < room.getJSONArray("jobs").size(); i++) {
            if (id.equals(room.getJSONArray("jobs").getJSONObject(i).getString("id"))) {
                return room.getJSONArray("jobs").getJSONObject(i);
            }
        }
        return null;
    }

    static void grantCameraAndMic(Activity a) {
        // Camera and audio for capture, storage for the cover picture.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The start-live entry of the home screen, in the given video mode. */
    static Activity startScreen(int sdkType, String tell, boolean granted) {
        // The mode is set on the server and reloaded into the app before login, so the start tab
        // opens the matching screen.
        server.setLiveSdkType(sdkType);
        assertTrue(MyApp.getServerInfo().isSuccess());
        MainActivity main = launchLoggedIn(tell);
        if (granted) {
            grantCameraAndMic(main);
        }
        main.findViewById(R.id.tv_tab_startlive).performClick();
        Class<? extends Activity> type = sdkType == 1 ? StartLiveTencentActivity.class : StartLiveActivity.class;
        return follow(main, type);
    }

    /** Cover by camera: the shot comes back, the system crop returns the picture, the screen uploads it. */
    static void takeCover(Activity screen) {
        // Storage must read as mounted for the cover flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.iv_live_cover).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choose);
        // Item 1 of the chooser is the camera.
        shadowOf(choose).clickOnItem(1);
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns the camera shot with no data; the screen then asks for the system crop.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 340x340 bitmap in the data extra, which the screen uploads as
        // the cover.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    /** Title, start, and the 3-2-1 countdown; the live layout shows. In mode 2 the forward job to the push URL runs. */
    static int goLive(Activity screen, String title) {
        ((EditText) screen.findViewById(R.id.et_title)).setText(title);
        // The two screens use different ids for the start button.
        screen.findViewById(screen instanceof StartLiveTencentActivity ? R.id.tv_start_live : R.id.btn_start_live).performClick();
        // The live layout replaces the setup layout at once, before the countdown.
        assertTrue(visible(screen, R.id.layout_view2));
        assertFalse(visible(screen, R.id.layout_view1));
        // 3500 ms covers the 3-2-1 countdown, after which its label is gone.
        idle(3500);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_countdown).getVisibility());
        // The live id is read from the anchor's profile on the server, not from the screen.
        int liveid = DTH.getInt(DTH.getMap(RequestConnectionUtil.viewUserInfo(UserInfo.uid).getContent()).get("anchor_liveid"));
        if (screen instanceof StartLiveActivity) {
            // In mode 2 the forward job id is s_ plus the live id, so live 57 gives s_57.
            waitFor(() -> job(liveid, "s_" + liveid) != null);
        }
        return liveid;
    }

    /** A viewer enters the anchor's room with the audience screen's own request call. */
    static Account viewer(String tell, int anchorUid) {
        Account v = signUp(tell);
        // Live id 0 with the anchor's uid, as the audience screen calls joinRoom.
        v.call(() -> RequestConnectionUtil.joinRoom(0, anchorUid));
        return v;
    }

    // ---------------------------------------------------------------- 29. prepare and start

    private void prepareAndStart(int sdkType, String p) throws Exception {
        // The anchor's number is the prefix plus 1, the fan's the prefix plus 2.
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        // The uploaded cover's URL is kept under the key livecover.jpg.
        String cover = (String) SpUtil.get(screen, "livecover.jpg", "");
        // The URL lies under the test server's oss path for this user, and fetching it answers
        // HTTP 200.
        assertTrue(cover, cover.startsWith(server.getBaseUrl() + "/oss/u_" + UserInfo.uid + "_live_"));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(cover).openConnection()).getResponseCode());
        int liveid = goLive(screen, "今晚唱歌");
        assertEquals(UserInfo.nickname, text(screen, R.id.tv_anchor_name));
        Account fan = signUp(p + "2");
        // A fan joining sees the title and cover set on the screen.
        Map<?, ?> room = DTH.getMap(fan.call(() -> RequestConnectionUtil.joinRoom(0, UserInfo.uid)).getContent());
        assertEquals(liveid, DTH.getInt(room.get("liveid")));
        assertEquals("今晚唱歌", room.get("title"));
        assertEquals(cover, room.get("img"));
        waitFor(() -> "1".equals(text(screen, R.id.tv_audience_count)));
        if (sdkType == 2) {
            JSONObject forward = job(liveid, "s_" + liveid);
            // Mode 2 forwards to the local RTMP URL for this room, which holds two tracks.
            assertTrue(forward.getString("publishUrl").startsWith("rtmp://127.0.0.1:1935/live/room_" + liveid));
            assertEquals(2, rtcRoom(liveid).getJSONArray("tracks").size());
        } else {
            // Mode 1 creates no RTC room at all.
            assertNull(rtcRoom(liveid));
        }
    }

    @Test
    public void prepareAndStartTencent() throws Exception {
        prepareAndStart(1, "1380000001");
    }

    @Test
    public void prepareAndStartRtc() throws Exception {
        prepareAndStart(2, "1380000002");
    }

    @Test
    public void startNeedsCoverAndPermissions() {
        Activity screen = startScreen(1, "13800000031", false);
        screen.findViewById(R.id.iv_live_cover).performClick();
        assertTrue(topToast("缺少必要的权限"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        screen.findViewById(R.id.tv_start_live).performClick();
        idle(0);
        assertTrue(topToast("请上传封面后再开播"));
        assertFalse(visible(screen, R.id.layout_view2));
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---------------------------------------------------------------- 30. anchor tools while live

    private static void cameras() {
        // Two cameras, back and front, both at 270 degrees, replace any camera info left by
        // earlier tests.
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private void anchorTools(int sdkType, String p) {
        cameras();
        Activity screen = startScreen(sdkType, p + "1", true);
        // The screen opens the front camera first; the switch button then opens the back one.
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        screen.findViewById(R.id.ll_switch_camera).performClick();
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK);
        screen.findViewById(R.id.ll_mirror).performClick();
        takeCover(screen);
        goLive(screen, "");
        Account fan = viewer(p + "2", UserInfo.uid);
        waitFor(() -> "1".equals(text(screen, R.id.tv_audience_count)));

        LiveroomBeautyDialog beauty = tapFor(screen.findViewById(R.id.layout_beautify), LiveroomBeautyDialog.class);
        // Row 2 of the beauty list with the seek bar at 80 stores 0.8 under sBlurLevel.
        tapRow(beauty.findViewById(R.id.recycle_view), 2);
        ((SeekBar) beauty.findViewById(R.id.seekbar)).setProgress(80);
        assertEquals(0.8f, DTH.getFloat(SpUtil.get(screen, "sBlurLevel", 0f)), 0.001f);
        beauty.dismiss();

        LiveroomUserMoreOpDialog more = tapFor(screen.findViewById(R.id.iv_more), LiveroomUserMoreOpDialog.class);
        GridView ops = more.findViewById(R.id.view_more_operations_grid);
        // The more menu has four entries; position 2 switches back to the front camera and
        // position 3 opens sharing and closes the menu.
        assertEquals(4, ops.getAdapter().getCount());
        ops.performItemClick(null, 2, 2);
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        ops.performItemClick(null, 1, 1);
        // Waits out the one-dialog-per-second limit before sharing opens a dialog.
        sleep(1100);
        ops.performItemClick(null, 3, 3);
        assertNotNull(shown(LiveroomShareDialog.class));
        assertFalse(more.isShowing());
        shown(LiveroomShareDialog.class).dismiss();

        LiveUserInfoDialog card = tapFor(screen.findViewById(R.id.layout_anchor_info), LiveUserInfoDialog.class);
        assertEquals(UserInfo.nickname, text(card, R.id.tv_userinfo_nickname));
        card.dismiss();

        LiveroomUserlistDialog audience = tapFor(screen.findViewById(R.id.tv_audience_count), LiveroomUserlistDialog.class);
        ListView list = audience.findViewById(R.id.lv_audiencelist);
        // The list is polled until its adapter holds the one fan.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with no recycled view builds the row straight from the adapter.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(fan.nickname, ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void anchorToolsWhileLiveTencent() {
        anchorTools(1, "1380000004");
    }

    @Test
    public void anchorToolsWhileLiveRtc() {
        anchorTools(2, "1380000005");
    }

    // ---------------------------------------------------------------- 31. end and summary

    private void endAndSummary(int sdkType, String p) {
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        Account fan = viewer(p + "2", UserInfo.uid);
        // The fan is given coins, follows the anchor and sends one gift 2; the summary later shows
        // 10, one viewer and one new fan.
        topUp(fan);
        fan.call(() -> RequestConnectionUtil.attentionUser(UserInfo.uid, true));
        fan.call(() -> RequestConnectionUtil.sendGift(liveid, UserInfo.uid, 2, 1));

        // Back asks with one message, and cancel keeps the broadcast going.
        screen.onBackPressed();
        MsgConfirmCancelDialog ask = shown(MsgConfirmCancelDialog.class);
        assertEquals("是否结束直播", text(ask, R.id.tv_tip_msg));
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());

        // The exit button asks with another message, and there tv_cancel ends the live.
        screen.findViewById(R.id.iv_exit).performClick();
        ask = shown(MsgConfirmCancelDialog.class);
        assertEquals("确认结束直播", text(ask, R.id.tv_tip_msg));
        ask.findViewById(R.id.tv_cancel).performClick();
        idle(0);
        MyEndLiveStarDialog end = shown(MyEndLiveStarDialog.class);
        assertNotNull(end);
        assertEquals(UserInfo.nickname, text(end, R.id.tv_endlive_nickname));
        assertEquals("10", text(end, R.id.tv_endlive_money));
        assertEquals("1", text(end, R.id.tv_endlive_lookpeople));
        assertEquals("1", text(end, R.id.tv_endlive_addfans));
        end.findViewById(R.id.btn_endlive).performClick();
        assertTrue(screen.isFinishing());
        // Joining the ended room is refused with the broadcast-ended message.
        assertEquals("主播已下播", RequestConnectionUtil.joinRoom(liveid, UserInfo.uid).getMsg());
        if (sdkType == 2) {
            // In mode 2 the RTC room goes away once the live ends.
            waitFor(() -> rtcRoom(liveid) == null);
        }
    }

    @Test
    public void endBroadcastAndSeeSummaryTencent() {
        endAndSummary(1, "1380000006");
    }

    @Test
    public void endBroadcastAndSeeSummaryRtc() {
        endAndSummary(2, "1380000007");
    }

    // ---------------------------------------------------------------- 32. red packet

    private void redPacket(int sdkType, String p) {
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        // Anchor balance before the red packet, to measure what opening it pays.
        long before = DTH.getLong(RequestConnectionUtil.getBalance().getContent());
        Account fan = viewer(p + "2", UserInfo.uid);
        topUp(fan);
        // Ten of gift 4 is sent twice; the assert message ties the red packet to income reaching
        // 1000, which only the second batch does.
        fan.call(() -> RequestConnectionUtil.sendGift(liveid, UserInfo.uid, 4, 10));
        idle(500);
        assertFalse("no red packet before the income reaches 1000", visible(screen, R.id.svga_redpacket_open));
        fan.call(() -> RequestConnectionUtil.sendGift(liveid, UserInfo.uid, 4, 10));
        waitFor(() -> visible(screen, R.id.svga_redpacket_open));
        screen.findViewById(R.id.svga_redpacket_open).performClick();
        idle(0);
        // Opening the packet pays the anchor exactly 10.
        assertEquals(before + 10, DTH.getLong(RequestConnectionUtil.getBalance().getContent()));
        // Only mode 1 shows the closing panel with the amount and its collect button.
        if (sdkType == 1) {
            assertTrue(visible(screen, R.id.rl_redpacket_close));
            assertEquals("10", text(screen, R.id.tv_redpacket_count));
            screen.findViewById(R.id.tv_redpacket_get).performClick();
            assertFalse(visible(screen, R.id.rl_redpacket_close));
        }
    }

    @Test
    public void openRedPacketTencent() {
        redPacket(1, "1380000008");
    }

    @Test
    public void openRedPacketRtc() {
        redPacket(2, "1380000009");
    }

    // ---------------------------------------------------------------- 33. beauty presets outside the room

    private static MyBeautySettingActivity openBeautySettings(MainActivity main) {
        main.findViewById(R.id.tv_tab_my).performClick();
        idle(100);
        main.findViewById(R.id.layout_my_beautyss).performClick();
        return follow(main, MyBeautySettingActivity.class);
    }

    @Test
    public void setBeautyPresetsAndUseThemLive() {
        server.setLiveSdkType(1);
        assertTrue(MyApp.getServerInfo().isSuccess());
        MainActivity main = launchLoggedIn("13800000101");
        main.findViewById(R.id.tv_tab_my).performClick();
        idle(100);
        main.findViewById(R.id.layout_my_beautyss).performClick();
        // Without camera permission the tap only starts the permission request, and no settings
        // screen follows it.
        assertEquals("no camera permission: it is asked for and the settings stay closed",
                "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        grantCameraAndMic(main);
        // Same one-second wait as tapFor before the next tap.
        sleep(1100);
        MyBeautySettingActivity settings = openBeautySettings(main);
        settings.findViewById(R.id.tv_face_shape).performClick();
        idle(0);
        // Face shape row 0 at 20 stores 0.2 under sCheekThinning; filter row 2 at 70 stores
        // xiaoqingxin1 and 0.7.
        tapRow(settings.findViewById(R.id.recycle_view), 0);
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(20);
        assertEquals("20", text(settings, R.id.tv_seekbar_num));
        settings.findViewById(R.id.tv_liveroom_filter).performClick();
        idle(0);
        tapRow(settings.findViewById(R.id.recycle_view), 2);
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(70);
        assertEquals(0.2f, DTH.getFloat(SpUtil.get(settings, "sCheekThinning", 0f)), 0.001f);
        assertEquals("xiaoqingxin1", SpUtil.get(settings, "FilterName", ""));
        assertEquals(0.7f, DTH.getFloat(SpUtil.get(settings, "FilterLevel", 0f)), 0.001f);
        settings.findViewById(R.id.iv_bset_back).performClick();
        assertTrue(settings.isFinishing());

        sleep(1100);
        main.findViewById(R.id.tv_tab_startlive).performClick();
        Activity screen = follow(main, StartLiveTencentActivity.class);
        // The room's beauty dialog reads the saved preset, so the same face shape row shows the
        // seek bar at 20.
        LiveroomBeautyDialog beauty = tapFor(screen.findViewById(R.id.layout_beautify), LiveroomBeautyDialog.class);
        beauty.findViewById(R.id.tv_face_shape).performClick();
        idle(0);
        tapRow(beauty.findViewById(R.id.recycle_view), 0);
        idle(0);
        assertEquals(20, ((SeekBar) beauty.findViewById(R.id.seekbar)).getProgress());
    }
}
