/*
 * Drives whole live-room scenarios through the app's real screens, dialogs and request calls,
 * mostly once per SDK type (1 and 2) in one test method. In each pass an anchor account goes live,
 * either through createRoom in anchorGoesLive or through the app's own start-live screen in
 * goLiveFromApp. A fresh viewer then launches the app, enters that room from the home grid, and
 * taps views the way a user would. Other accounts act through `as`, which sends requests with
 * their own token, and the anchor's chat client is a loopback UDP socket that sends and reads
 * framed requests on the server's chat port. The fields anchorToken, anchorUid and liveId are
 * written by the go-live helpers and read by nearly every other helper, so a go-live helper must
 * run first in each pass.
 */
package com.raldelia.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MySystemNoticeActivity;
import com.raldelia.live.activity.StartLiveActivity;
import com.raldelia.live.activity.StartLiveTencentActivity;
import com.raldelia.live.adapter.LiveroomGiftAdapter;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.SqliteUtil;
import com.raldelia.live.view.dialog.TopToastDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-28: interaction inside a live room, in both video modes (1 Tencent screens, 2 the tree's own player). */
public class RoomJobsTest extends LiveTestBase {
    /**
     * Static, so the count carries across test methods in one JVM and every registration in the
     * class gets a phone number not used before.
     */
    private static int phones = 0;
    /**
     * Token of the account that goes live in anchorGoesLive; anchorSend, anchorWrites and the `as`
     * calls made as the anchor sign with it.
     */
    private String anchorToken;
    private int anchorUid, liveId;
    /**
     * The anchor's chat socket; it is opened by anchorOnChat and closed after each test, and stays
     * null in tests that never open it.
     */
    private DatagramSocket anchorChat;

    /**
     * Pre-increments the counter and pads it to seven digits after "1340", so the first call gives
     * "13400000001" and the second "13400000002"; past 9999999 the string just gets longer.
     */
    private static String nextTell() {
        return String.format("1340%07d", ++phones);
    }

    /**
     * Runs after every test so the socket's port is released even when an assertion fails midway;
     * anchorOnChat also calls it before opening a new socket.
     */
    @After
    public void closeAnchorChat() {
        if (anchorChat != null) {
            anchorChat.close();
        }
    }

    /** An anchor (a second registered user) goes live with the request call the broadcast screen makes. */
    private void anchorGoesLive(int sdkType) {
        // Clears the record of shown dialogs, so toasts() and latestDialog() in this pass see
        // nothing from an earlier pass of the loop.
        ShadowDialog.reset();
        // The mode is set on the server first and server info is fetched again right after, so the
        // rest of the pass runs against the new mode.
        server.setLiveSdkType(sdkType);
        assertTrue(MyApp.getServerInfo().isSuccess());
        Map anchor = DTH.getMap(register(nextTell()).getContent());
        anchorToken = DTH.getStr(anchor.get("token"));
        anchorUid = DTH.getInt(anchor.get("uid"));
        // createRoom signs with the global UserInfo.token, so the anchor's token is swapped in for
        // this one call only and the viewer's token is put back right after.
        String own = UserInfo.token;
        UserInfo.token = anchorToken;
        ResultMsg room = RequestConnectionUtil.createRoom(Constants.DEFAULT_LIVEIMG, "一起聊天", 0);
        UserInfo.token = own;
        assertTrue(room.getMsg(), room.isSuccess());
        // The room id is read from the createRoom reply; tapRoom matches grid items against it and
        // the `as` calls pass it on.
        liveId = DTH.getInt(DTH.getMap(room.getContent()).get("liveid"));
    }

    /** The audience user taps the anchor's room in the home list. */
    private Activity tapRoom(MainActivity main) {
        GridView grid = main.findViewById(R.id.gv_hot_live);
        // A one-element array so the lambda can write the found index; -1 means not yet found.
        int[] pos = {-1};
        // Polls until the grid's adapter is loaded and holds the anchor's room; if several items
        // share the id, the last one wins.
        waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (DTH.getInt(DTH.getMap(grid.getAdapter().getItem(i)).get("liveid")) == liveId) {
                    pos[0] = i;
                }
            }
            return pos[0] >= 0;
        });
        // A fresh item view is built from the adapter for the click, so the room needs no visible
        // on-screen cell.
        grid.performItemClick(grid.getAdapter().getView(pos[0], null, grid), pos[0], pos[0]);
        // SDK type 1 opens a different audience activity than type 2, and follow expects the one
        // matching the current mode.
        Class<? extends Activity> screen = Constants.LIVE_SDK_TYPE == 1 ? LiveTencentActivity.class : LiveAudienceActivity.class;
        Activity live = follow(main, screen);
        // The room counts as entered only once the entry line appears in the chat list, which also
        // shows that the chat channel reaches this screen.
        waitFor(() -> chatLines(live).stream().anyMatch(l -> l.contains("进入了直播间")));
        return live;
    }

    /** The anchor goes live; the audience user starts the app and enters the room from the home list. */
    private Activity enterRoom(int sdkType) {
        anchorGoesLive(sdkType);
        return tapRoom(launchLoggedIn(nextTell()));
    }

    /** A request of another user's device (its own token), sent the way the app sends requests. */
    private static ResultMsg as(String token, String dotype, Object... kv) {
        // Passing true gives fastjson an insertion-ordered map, so "token" is written first and
        // the pairs follow in the order they were given.
        JSONObject q = new JSONObject(true);
        q.put("token", token);
        // Reads kv as key/value pairs; an odd trailing key has no value and is skipped, e.g.
        // ("liveid", 5, "x") puts only liveid.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Each key must be a String, or the cast throws ClassCastException.
            q.put((String) kv[i], kv[i + 1]);
        }
        // Wraps the data as text inside a RequestMsg with the dotype, serialised with the same
        // flag anchorSend uses, and returns the server's reply as a ResultMsg.
        return RequestConnectionUtil.getConnection(JSONObject.toJSONString(new RequestMsg(dotype, q.toString()), true));
    }

    /** The anchor's side of the chat channel: a UDP socket that has sent its heartbeat. */
    private void anchorOnChat() throws Exception {
        closeAnchorChat();
        // Port 0 lets the system pick a free local port on loopback, so tests running one after
        // another never clash over a fixed port.
        anchorChat = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Five seconds bounds each receive in anchorReceives, so a missing frame fails the test
        // instead of hanging it.
        anchorChat.setSoTimeout(5000);
        JSONObject q = new JSONObject();
        q.put("token", anchorToken);
        // The heartbeat signed with the anchor token is the first frame sent from this socket;
        // anchorReceives only runs after it has gone out.
        anchorSend("c_heartbeat", q);
    }

    private void anchorSend(String dotype, JSONObject q) throws Exception {
        // The JSON is framed by ByteInfoUtil.generateRequest; anchorReceives unwraps frames coming
        // back with ByteInfoUtil.getValidData.
        byte[] frame = ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg(dotype, q.toString()), true));
        anchorChat.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), server.getChatPort()));
    }

    /** The next frame of this type that reaches the anchor (its data object). */
    private JSONObject anchorReceives(String dotype) throws Exception {
        // 65535 bytes holds any UDP payload; one buffer is reused for every packet read in the
        // loop.
        byte[] buf = new byte[65535];
        // Frames of other types are read and dropped until a matching one arrives; each single
        // receive may time out after five seconds.
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                anchorChat.receive(p);
            } catch (SocketTimeoutException e) {
                throw new AssertionError("anchor got no " + dotype);
            }
            // Cuts the copy to this packet's length, since the shared buffer may still hold bytes
            // of a longer earlier packet.
            byte[] b = java.util.Arrays.copyOf(p.getData(), p.getLength());
            JSONObject msg = JSON.parseObject(ByteInfoUtil.getValidData(b));
            if (dotype.equals(msg.getString("dotype"))) {
                // The frame's "data" field is itself JSON text, so it is parsed a second time.
                return JSON.parseObject(msg.getString("data"));
            }
        }
    }

    /** The chat lines of the room as the message list draws them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> chatLines(Activity room) {
        // Reads the message list through its adapter rather than its on-screen children, so lines
        // scrolled out of view are included too.
        RecyclerView rv = room.findViewById(R.id.view_msg_list);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        // An absent adapter yields an empty list, which lets waitFor keep polling before the list
        // is set up.
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // Each position gets a freshly created and bound holder, so the text is exactly what
            // binding that item produces.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_liveroom_message)).getText().toString());
        }
        return out;
    }

    /** Texts of the top toasts shown so far. */
    private static List<String> toasts() {
        // Scans every dialog shown since the last ShadowDialog.reset, dismissed ones included, so
        // the same toast text can be counted more than once.
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TopToastDialog) {
                out.add(((TextView) d.findViewById(R.id.tv_toasttop_body)).getText().toString());
            }
        }
        return out;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Room buttons share a one-second guard against double taps; a user's next tap comes later. */
    private static void userPause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Buys the smallest coin package through the app's request call; the test then confirms the payment. */
    private static void topUpPaid() {
        // Orders the package for the current UserInfo account, i.e. the viewer, not the anchor.
        assertTrue(RequestConnectionUtil.wxpayBuyGoods(1).isSuccess());
        // The last id in the server's list is taken as the order just made; creditPaidOrder then
        // marks it paid, which brings the balance to 60 (see the gift test).
        List<String> orders = server.getOrderIds(UserInfo.uid);
        assertTrue(server.creditPaidOrder(orders.get(orders.size() - 1)));
    }

    /** What a view draws (text drawn on its canvas). */
    private static String drawn(View v) {
        // Math.max(1, …) keeps the bitmap at least 1x1, because a view that was never laid out has
        // zero size and createBitmap rejects zero.
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(c);
        StringBuilder text = new StringBuilder();
        // Appends every drawText call made on the canvas in order, so a danmu item drawn anywhere
        // on the view shows up in the string.
        for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
            text.append(shadowOf(c).getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- 21
    @Test
    public void chatLineAndBarrageGoToTheRoom() throws Exception {
        // Each pass switches the SDK type and creates a new anchor and viewer, so state from type
        // 1 does not carry into type 2.
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            anchorOnChat();
            // The type 1 screen opens the input from lay_info and the type 2 screen from et_info;
            // both open the same input dialog.
            room.findViewById(type == 1 ? R.id.lay_info : R.id.et_info).performClick();
            Dialog input = latestDialog();
            TextView text = input.findViewById(R.id.message_input);
            text.setText("大家好");
            // Without this pause the send tap falls inside the one-second guard after the tap that
            // opened the dialog.
            userPause();
            input.findViewById(R.id.send_message_btn).performClick();
            // The viewer's line reaches the anchor's socket as c_p_live_msg with msgtype 1, a
            // plain chat line.
            JSONObject got = anchorReceives("c_p_live_msg");
            assertEquals("大家好", got.getString("body"));
            assertEquals(1, got.getIntValue("msgtype"));
            // Lines are drawn as nickname, full-width colon, then the body, hence the endsWith
            // check on "：大家好".
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.endsWith("：大家好")));
            JSONObject reply = new JSONObject();
            reply.put("token", anchorToken);
            reply.put("liveid", liveId);
            reply.put("msgtype", 1);
            reply.put("body", "欢迎欢迎");
            // The anchor's own line travels through the chat socket and must appear in the
            // viewer's list like any other line.
            anchorSend("c_live_server_msg", reply);
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.endsWith("：欢迎欢迎")));

            // A barrage costs coins: with no balance the server refuses it and the text stays.
            userPause();
            room.findViewById(type == 1 ? R.id.lay_info : R.id.et_info).performClick();
            Dialog barrage = latestDialog();
            ((Switch) barrage.findViewById(R.id.sw_message)).setChecked(true);
            TextView bText = barrage.findViewById(R.id.message_input);
            assertEquals("开启弹幕，1金币/条", bText.getHint().toString());
            bText.setText("全场最佳");
            userPause();
            barrage.findViewById(R.id.send_message_btn).performClick();
            // idle(0) runs queued main-thread work so the refusal's toast gets shown before it is
            // checked.
            idle(0);
            assertTrue(toasts().contains("余额不足，无法发送弹幕"));
            // On refusal the dialog stays open and keeps the typed text, so the same send button
            // can be tapped again after the top-up.
            assertTrue(barrage.isShowing());
            assertEquals("全场最佳", bText.getText().toString());
            // With 60 coins credited the same send now goes out, as msgtype 5 rather than 1.
            topUpPaid();
            userPause();
            barrage.findViewById(R.id.send_message_btn).performClick();
            got = anchorReceives("c_p_live_msg");
            assertEquals(5, got.getIntValue("msgtype"));
            assertEquals("全场最佳", got.getString("body"));
            assertTrue(!barrage.isShowing());
            View danmu = room.findViewById(R.id.dv_danmuView);
            // The barrage text is drawn on the danmu view's canvas rather than set on a TextView,
            // so drawn() reads it from the draw calls.
            waitFor(() -> drawn(danmu).contains("全场最佳"));

            // Muted by the anchor, the user cannot open the input any more.
            assertTrue(as(anchorToken, "set_forbidmsg", "liveid", liveId, "set_uid", UserInfo.uid, "forbidmsg", 1).isSuccess());
            // The mute reaches the viewer as a top toast without the viewer doing anything.
            waitFor(() -> toasts().contains("你已被管理员禁言，解禁后可继续发言"));
            userPause();
            room.findViewById(type == 1 ? R.id.lay_info : R.id.et_info).performClick();
            // Two copies: one from the mute notice, one from the blocked tap on the input; the
            // count works because toasts() keeps dismissed dialogs.
            assertEquals(2, toasts().stream().filter("你已被管理员禁言，解禁后可继续发言"::equals).count());
            // The latest dialog is the toast, which shows the input dialog did not open.
            assertTrue(latestDialog() instanceof TopToastDialog);
        }
    }

    // ---------------------------------------------------------------- 22
    @Test
    public void followTheAnchorFromTheRoom() throws Exception {
        // main is kept in a local so the same home screen can enter the room a second time later
        // in the pass.
        for (int type = 1; type <= 2; type++) {
            anchorGoesLive(type);
            MainActivity main = launchLoggedIn(nextTell());
            Activity room = tapRoom(main);
            anchorOnChat();
            TextView follow = room.findViewById(R.id.tv_follow);
            assertEquals(View.VISIBLE, follow.getVisibility());
            follow.performClick();
            // Lets the follow request finish and its toast and button text update before they are
            // checked.
            idle(100);
            assertTrue(toasts().contains("关注主播成功"));
            assertEquals("已关注", follow.getText().toString());
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.contains("关注了直播间")));
            // The follow also goes out as a room message whose body is the viewer's nickname
            // followed by " 关注了直播间".
            assertEquals(UserInfo.nickname + " 关注了直播间", anchorReceives("c_p_live_msg").getString("body"));
            // The button first turns to the followed text and is hidden only after about a second,
            // so the check waits 1000 ms.
            idle(1000);
            assertEquals(View.GONE, follow.getVisibility());

            // Back in the room later, the anchor is already followed: no follow button.
            room.onBackPressed();
            // Pauses before the second grid tap so it is not swallowed as a double tap.
            userPause();
            Activity again = tapRoom(main);
            // Visibility on re-entry comes from the follow stored on the server, not from the
            // first room screen.
            assertEquals(View.GONE, again.findViewById(R.id.tv_follow).getVisibility());
        }
    }

    // ---------------------------------------------------------------- 23
    /** Opens the gift panel of the room and returns its view. */
    private static View giftPanel(Activity room) {
        // The gift list is loaded into static state in Gifts; the panel needs it before it can
        // show any gifts.
        waitFor(() -> Gifts.GetgiftGroupLists() != null && Gifts.GetgiftGroupLists().size() > 0);
        room.findViewById(R.id.iv_gift).performClick();
        // Lets the fragment transaction commit so the dialog fragment can be found by its tag; if
        // it is not shown, the lookup returns null and getView throws.
        idle(0);
        DialogFragment panel = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("liveroomGiftDialog");
        return panel.getView();
    }

    /** The dialog shown last, once it is a prompt with this text. */
    private static Dialog prompt(String text) {
        // Polls until the newest dialog is showing and has a tv_tip_msg with exactly this text, so
        // a dialog still opening or a different prompt does not match.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.tv_tip_msg) != null
                && text.equals(((TextView) latestDialog().findViewById(R.id.tv_tip_msg)).getText().toString()));
        return latestDialog();
    }

    /** The gift the backend last recorded this user sending. */
    private static String lastGiftSent() {
        // Reads gift_sname from the first row of the sent-gift list, so the list is taken to be
        // newest first.
        return DTH.getStr(DTH.getMap(DTH.getList(RequestConnectionUtil.giftsSend("", "", 0).getContent()).get(0)).get("gift_sname"));
    }

    @Test
    public void sendGiftsWithCountAndCombo() {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            View panel = giftPanel(room);
            TextView wealth = panel.findViewById(R.id.tv_gift_wealth);
            // A new viewer starts at 0 coins.
            assertEquals("0", wealth.getText().toString());
            // No coins yet: the first gift (preselected) is refused and the app offers a top-up.
            panel.findViewById(R.id.tv_gift_send).performClick();
            // Cancel closes the top-up prompt without opening the payment dialog.
            prompt("发送失败,您的余额不足").findViewById(R.id.tv_cancel).performClick();

            topUpPaid();
            // Nothing tapped: the highlighted first gift goes out, one of it.
            panel.findViewById(R.id.tv_gift_send).performClick();
            // 60 credited minus 1 for one 玫瑰 gives 59, so this gift costs one coin.
            waitFor(() -> "59".equals(wealth.getText().toString()));
            assertEquals("玫瑰", lastGiftSent());
            // The combo button appears after a send, in place of the send button.
            View lian = panel.findViewById(R.id.btn_send_lian);
            assertEquals(View.VISIBLE, lian.getVisibility());
            GridView gifts = panel.findViewById(R.id.gridview);
            // Tapping the already selected first gift raises its count, and the cell then shows
            // 10.
            gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
            assertEquals("10", ((TextView) gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.tv_gift_count)).getText().toString());
            lian.performClick();
            // The combo send uses the count of 10: 59 − 10 = 49.
            waitFor(() -> "49".equals(wealth.getText().toString()));
            assertEquals(View.VISIBLE, room.findViewById(R.id.lay_even_point).getVisibility());
            // The room's contribution total adds up what this viewer sent: 1 + 10 = 11.
            assertEquals("11", ((TextView) room.findViewById(R.id.tv_contribution_count)).getText().toString());

            lian.performClick();
            waitFor(() -> "39".equals(wealth.getText().toString()));
            // The combo bubble in the room shows the same balance as the panel, 49 − 10 = 39.
            assertEquals("39", ((TextView) room.findViewById(R.id.tv_evenpoint_balance)).getText().toString());
            // The room's combo bubble sends the same gift again.
            room.findViewById(R.id.lay_even_point).performClick();
            // The bubble repeats the last send, count 10 included: 39 − 10 = 29, and the
            // contribution becomes 11 + 10 + 10 = 31.
            waitFor(() -> "29".equals(((TextView) room.findViewById(R.id.tv_evenpoint_balance)).getText().toString()));
            assertEquals("31", ((TextView) room.findViewById(R.id.tv_contribution_count)).getText().toString());
            // Six seconds is past the combo countdown, after which the combo button hides.
            idle(6000);
            assertEquals(View.GONE, lian.getVisibility());

            // Another gift, tapped once, goes out once.
            gifts.performItemClick(gifts.getAdapter().getView(1, null, gifts), 1, 1);
            // Without a combo running, the send button is back; 爱心 costs 10 coins, so 29 − 10 =
            // 19.
            panel.findViewById(R.id.tv_gift_send).performClick();
            waitFor(() -> "19".equals(wealth.getText().toString()));
            assertEquals("爱心", lastGiftSent());
        }
    }

    @Test
    public void queuedGiftsOfOneSenderShowTheirSummedCount() {
        // Only SDK type 1 is checked here; the slots read below belong to that screen.
        Activity room = enterRoom(1);
        // Waits for the gift list before any gift is sent, so incoming gifts can be matched to
        // their data on arrival.
        waitFor(() -> Gifts.GetgiftGroupLists() != null && Gifts.GetgiftGroupLists().size() > 0);
        List<BroadcastJobsTest.Account> senders = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four more viewers of this anchor, each given coins so their sends are accepted.
            senders.add(BroadcastJobsTest.viewer(nextTell(), anchorUid));
            BroadcastJobsTest.topUp(senders.get(i));
        }
        // Three senders take the three slots; the fourth one's two sends wait merged in the queue.
        int[] counts = {1, 1, 1, 1, 10};
        for (int i = 0; i < counts.length; i++) {
            int count = counts[i];
            // Each send runs under that sender's account and uses the same gift id, 1.
            senders.get(Math.min(i, 3)).call(() -> RequestConnectionUtil.sendGift(liveId, anchorUid, 1, count));
        }
        View slot = room.findViewById(R.id.gift_group_1);
        // Waits until slot 1 shows the fourth sender, i.e. until the queue has moved on to its
        // merged entry.
        waitFor(() -> slot.findViewById(R.id.tv_nickname) != null && senders.get(3).nickname.equals(text(slot, R.id.tv_nickname)));
        assertEquals("11", text(slot, R.id.tv_gift_count));
        // the room ends, so later tests still find theirs on the first page of the home list
        assertTrue(as(anchorToken, "closeroom", "liveid", liveId).isSuccess());
    }

    @Test
    public void giftPanelComesBackWorkingAfterRotation() {
        // SDK type 2 only; recreate rebuilds the activity the way a rotation does.
        Activity room = enterRoom(2);
        giftPanel(room);
        room = recreate(room);
        // After recreation the fragment manager restores the panel under the same tag, and its
        // dialog must be showing again.
        DialogFragment again = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("liveroomGiftDialog");
        assertTrue(again.getDialog().isShowing());
        View panel = again.getView();
        // The restored grid must have its gifts again, four of them, not an empty adapter.
        assertEquals(4, ((GridView) panel.findViewById(R.id.gridview)).getAdapter().getCount());
        topUpPaid();
        panel.findViewById(R.id.tv_gift_send).performClick();
        // One 玫瑰 from 60 coins leaves 59, which shows the restored panel's send still works.
        waitFor(() -> "59".equals(((TextView) panel.findViewById(R.id.tv_gift_wealth)).getText().toString()));
        assertEquals("玫瑰", lastGiftSent());
        assertTrue(as(anchorToken, "closeroom", "liveid", liveId).isSuccess());
    }

    @Test
    public void giftPanelOpenedAgainKeepsItsOwnComboButton() {
        // SDK type 2 only; the panel is opened, closed and opened again in one room.
        Activity room = enterRoom(2);
        View first = giftPanel(room);
        topUpPaid();
        first.findViewById(R.id.tv_gift_send).performClick();
        // The first send starts the first panel's combo countdown.
        waitFor(() -> "59".equals(text(first, R.id.tv_gift_wealth)));
        ((DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("liveroomGiftDialog")).dismiss();
        idle(0);
        userPause();
        View second = giftPanel(room);
        // Two seconds pass before the second panel sends, so the two countdowns end at different
        // times.
        idle(2000);
        second.findViewById(R.id.tv_gift_send).performClick();
        // 59 − 1 = 58, sent from the second panel.
        waitFor(() -> "58".equals(text(second, R.id.tv_gift_wealth)));
        // the first panel's combo countdown ends; the second one's still runs
        idle(3500);
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_send_lian).getVisibility());
        // While its own combo runs, the second panel keeps the send button hidden and the combo
        // button shown.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_gift_send).getVisibility());
        assertTrue(as(anchorToken, "closeroom", "liveid", liveId).isSuccess());
    }

    @Test
    public void selectedGiftKeepsItsAnimationWhileLaterCellsDraw() {
        // Builds two gifts in memory, so the adapter is tested without a room or server.
        List<GiftGroupBean.GiftsBean> list = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            GiftGroupBean.GiftsBean gift = new GiftGroupBean.GiftsBean();
            gift.setId(id);
            gift.setSname("礼物" + id);
            gift.setRequired_points("10");
            list.add(gift);
        }
        LiveroomGiftAdapter adapter = new LiveroomGiftAdapter(RuntimeEnvironment.getApplication(), list);
        // Selects position 0 before any view exists, so building cell 0 starts the selection
        // animation.
        adapter.setSeclection(0, "1", false);
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        View selected = adapter.getView(0, null, grid);
        // Building another cell must not reset the animation already set on the selected cell.
        adapter.getView(1, null, grid);
        // START_ON_FIRST_FRAME is the start time of an animation not yet started over by a later
        // reset; getAnimation must not be null here.
        assertEquals(Animation.START_ON_FIRST_FRAME, selected.findViewById(R.id.gift_image).getAnimation().getStartTime());
    }

    // ---------------------------------------------------------------- 24
    @Test
    public void quickTopUpMakesAnUnpaidOrder() {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            View panel = giftPanel(room);
            userPause();
            // Type 1 opens the top-up from the panel's own button, type 2 from the refused gift's
            // prompt, so both ways in are covered.
            if (type == 1) {
                panel.findViewById(R.id.tv_gift_topup).performClick();
            } else {
                // Entered from the refused gift: "去充值".
                panel.findViewById(R.id.tv_gift_send).performClick();
                prompt("发送失败,您的余额不足").findViewById(R.id.tv_confirm).performClick();
            }
            Dialog charge = latestDialog();
            // The fresh viewer has no coins, so the dialog shows a balance of 0.
            assertEquals("余额:0", ((TextView) charge.findViewById(R.id.tv_firstcharge_balance)).getText().toString());
            // Confirming before a payment method is chosen only shows a toast and creates no
            // order.
            charge.findViewById(R.id.tv_firstchargr_confirm).performClick();
            assertTrue(toasts().contains("请选择充值方式"));
            assertTrue(server.getOrderIds(UserInfo.uid).isEmpty());

            GridView goods = charge.findViewById(R.id.gv_recharge_goods);
            // Picks the second package in the grid, then the payment method.
            goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
            charge.findViewById(R.id.tv_wechat_payment).performClick();
            assertEquals(View.VISIBLE, charge.findViewById(R.id.iv_wechat_payment_check).getVisibility());
            charge.findViewById(R.id.tv_firstchargr_confirm).performClick();
            // Confirming with both chosen creates exactly one order on the server.
            assertEquals(1, server.getOrderIds(UserInfo.uid).size());
            // WeChat does not pay without its app: the order stays unpaid and no coins arrive.
            assertEquals("0", DTH.getStr(RequestConnectionUtil.getBalance().getContent()));
        }
    }

    // ---------------------------------------------------------------- 25
    @Test
    public void shareTheRoomToWeChat() {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            // Without WeChat on the phone the app asks to install it and opens its download page.
            room.findViewById(R.id.iv_share).performClick();
            latestDialog().findViewById(R.id.layout_share_wechat).performClick();
            // With the package not installed, the app shows a toast and starts a view intent for a
            // download page.
            assertTrue(toasts().contains("请先安装应用app"));
            assertEquals("http://weixin.qq.com/download",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // Registers a package under that name, so the app sees the app as installed.
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(room.getPackageManager()).installPackage(weChat);
            // The second share tap comes after the first, so it needs the pause.
            userPause();
            room.findViewById(R.id.iv_share).performClick();
            latestDialog().findViewById(R.id.layout_share_wechatmoments).performClick();
            ShareAction shared = ShareAction.getLastShare();
            assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.getPlatform());
            // The shared link is built from the server base URL with the live id, anchor uid and
            // the sharing viewer's uid as query parameters.
            assertEquals(server.getBaseUrl() + "/share?liveid=" + liveId + "&anchor_uid=" + anchorUid + "&from=" + UserInfo.uid,
                    shared.getMedia().toUrl());
            // The description takes the anchor name from the room header.
            assertEquals("我正在观看" + ((TextView) room.findViewById(R.id.tv_anchor_name)).getText() + "的直播",
                    shared.getMedia().getDescription());
            // WeChat here takes no share: the user is told it failed.
            assertEquals("分享失败：没有能接收分享的应用", ShadowToast.getTextOfLatestToast());
            // Removes the package so the next pass starts with it not installed.
            shadowOf(room.getPackageManager()).removePackage("com.tencent.mm");
        }
    }

    // ---------------------------------------------------------------- 26
    /** Opens the room's report sheet: its own button on the Tencent screen, "更多 > 举报" on the other. */
    private static Dialog reportSheet(Activity room) {
        // Reads the global mode that anchorGoesLive set for this pass.
        if (Constants.LIVE_SDK_TYPE == 1) {
            room.findViewById(R.id.iv_report).performClick();
        } else {
            room.findViewById(R.id.iv_more).performClick();
            // On type 2 the more button opens an AlertDialog list whose second item is the report
            // entry.
            ListView items = ((AlertDialog) latestDialog()).getListView();
            assertEquals("举报", items.getAdapter().getItem(1));
            items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        }
        return latestDialog();
    }

    private static View reportRow(Dialog sheet, int position) {
        // Builds a fresh row view from the adapter for the position, so rows off screen can be
        // used too.
        ListView rows = sheet.findViewById(R.id.lv_toreport);
        return rows.getAdapter().getView(position, null, rows);
    }

    @Test
    public void reportTheRoom() {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            // Row 0 is the first report reason; tapping it asks for confirmation before anything
            // is sent.
            View porn = reportRow(reportSheet(room), 0);
            assertEquals("色情低俗", ((TextView) porn.findViewById(R.id.tv_liveroom_report_stitle)).getText().toString());
            porn.performClick();
            prompt("确认举报该主播间").findViewById(R.id.tv_confirm).performClick();
            // One success toast so far; the second report below raises it to two.
            assertEquals(1, toasts().stream().filter("举报提交成功"::equals).count());

            // "其他" asks for a reason in words: not empty, at most 300 characters.
            userPause();
            // Row 4 is the last reason, the one that needs text.
            View other = reportRow(reportSheet(room), 4);
            assertEquals("其他", ((TextView) other.findViewById(R.id.tv_liveroom_report_stitle)).getText().toString());
            other.performClick();
            Dialog reason = latestDialog();
            // An empty reason is not sent; a toast asks for one.
            reason.findViewById(R.id.tv_reportother_send).performClick();
            assertTrue(toasts().contains("请填写举报原因"));
            EditText body = reason.findViewById(R.id.et_reportother_body);
            // Fills the input with 300 copies of one character: a 300-char array of '\0' with
            // every '\0' replaced.
            body.setText(new String(new char[300]).replace('\0', '长'));
            body.setSelection(300);
            // Inserts a 301st character at the cursor; the input keeps its length at 300 and shows
            // a toast instead.
            body.getText().insert(body.getSelectionStart(), "多");
            assertEquals(300, body.getText().length());
            assertTrue(toasts().contains("请输入300个字符以内"));
            // The counter shows the current length out of the 300 limit.
            assertEquals("300/300", ((TextView) reason.findViewById(R.id.tv_reportother_num)).getText().toString());
            body.setText("主播长时间离开镜头");
            reason.findViewById(R.id.tv_reportother_send).performClick();
            // A filled reason is sent, giving the second success toast, and the dialog closes.
            assertEquals(2, toasts().stream().filter("举报提交成功"::equals).count());
            assertTrue(!reason.isShowing());
        }
    }

    // ---------------------------------------------------------------- 27
    /** Opens a viewer's card from the room's audience list. */
    private static Dialog viewerCard(Activity room, String nickname) {
        // Pauses before each tap because this helper is often called right after another tap.
        userPause();
        room.findViewById(R.id.tv_audience_count).performClick();
        ListView rows = latestDialog().findViewById(R.id.lv_audiencelist);
        // Finds the viewer by the name on each row; the avatar on that row opens the user card.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (nickname.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                userPause();
                row.findViewById(R.id.fvv_user_avatar).performClick();
                return latestDialog();
            }
        }
        // Fails the test when no row carries the nickname, rather than returning null.
        throw new AssertionError(nickname + " not in the audience list");
    }

    /** Taps the management entry of a user card and returns the admin sheet. */
    private static Dialog adminSheet(Dialog card) {
        // The management entry must be visible; it is hidden for users without rights on this
        // card.
        View manage = card.findViewById(R.id.iv_userinfo_management);
        assertEquals(View.VISIBLE, manage.getVisibility());
        userPause();
        manage.performClick();
        return latestDialog();
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as not shown.
     */
    private static boolean shows(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void roomAdminMutesAndKicksAViewer() {
        for (int type = 1; type <= 2; type++) {
            anchorGoesLive(type);
            // A second viewer joins through a direct request, not the UI, so it is in the audience
            // list before the app user enters.
            Map viewer = DTH.getMap(register(nextTell()).getContent());
            String vToken = DTH.getStr(viewer.get("token")), vNick = DTH.getStr(viewer.get("nickname"));
            assertTrue(as(vToken, "joinroom", "liveid", liveId, "anchor_uid", anchorUid).isSuccess());
            // The app user is a third account, not the viewer that joined by request.
            Activity room = tapRoom(launchLoggedIn(nextTell()));
            // A plain viewer gets no management entry on another viewer's card.
            Dialog card = viewerCard(room, vNick);
            // A plain viewer's card has no management entry.
            assertEquals(View.GONE, card.findViewById(R.id.iv_userinfo_management).getVisibility());
            card.dismiss();

            // The anchor makes the app user a room admin; the app learns of it by a toast while in
            // the room.
            assertTrue(as(anchorToken, "set_admin", "liveid", liveId, "set_uid", UserInfo.uid, "isadmin", 1).isSuccess());
            waitFor(() -> toasts().contains("恭喜你成为房间管理员"));
            Dialog sheet = adminSheet(viewerCard(room, vNick));
            for (int id : new int[]{R.id.tv_administrators, R.id.tv_administrators_management, R.id.tv_administrators_kickout,
                    R.id.tv_administrators_nowords, R.id.tv_administrators_reports, R.id.tv_administrators_black}) {
                assertTrue(shows(sheet, id));
            }
            // A room admin gets every management action but closing the room.
            assertTrue(!shows(sheet, R.id.tv_administrators_closeroom));
            sheet.findViewById(R.id.tv_administrators_nowords).performClick();
            // The mute is announced as a chat line ending in the viewer's name and a mute note.
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.endsWith("：" + vNick + " 被禁言")));
            // The muted viewer's own send is refused with a message rather than a crash.
            assertEquals("您已被禁言", as(vToken, "c_live_server_msg", "liveid", liveId, "msgtype", 1, "body", "在吗").getMsg());

            // The management list shows the muted viewer; its button lifts the mute.
            userPause();
            sheet = adminSheet(viewerCard(room, vNick));
            userPause();
            // Opens the management lists from the admin sheet; the muted tab lists this viewer
            // only.
            sheet.findViewById(R.id.tv_administrators_management).performClick();
            Dialog lists = latestDialog();
            lists.findViewById(R.id.tv_management_nosay_title).performClick();
            ListView muted = lists.findViewById(R.id.lv_management_nosaylist);
            assertEquals(1, muted.getAdapter().getCount());
            // The row's button lifts the mute, after which the viewer can send again.
            muted.getAdapter().getView(0, null, muted).findViewById(R.id.tv_attention).performClick();
            assertTrue(toasts().contains("成功撤销" + vNick + "的禁言"));
            assertTrue(as(vToken, "c_live_server_msg", "liveid", liveId, "msgtype", 1, "body", "在吗").isSuccess());

            userPause();
            adminSheet(viewerCard(room, vNick)).findViewById(R.id.tv_administrators_kickout).performClick();
            assertTrue(toasts().contains("踢出成功"));
            // After the kick, joining again is refused with a message.
            assertEquals("您已被踢出该直播间", as(vToken, "joinroom", "liveid", liveId, "anchor_uid", anchorUid).getMsg());
        }
    }

    @Test
    public void superAdminClosesTheRoom() {
        for (int type = 1; type <= 2; type++) {
            anchorGoesLive(type);
            String tell = nextTell();
            // Server info is fetched before registering, so registering runs against the current
            // server setup.
            assertTrue(MyApp.getServerInfo().isSuccess());
            // The account is made super admin on the server before the app logs in with it.
            server.setSuperman(DTH.getInt(DTH.getMap(register(tell).getContent()).get("uid")), true);
            MainActivity main = launchLoggedIn(tell);
            Activity room = tapRoom(main);
            userPause();
            // Tapping the anchor's header opens the anchor's card, from which the admin sheet
            // opens.
            room.findViewById(R.id.layout_anchor_info).performClick();
            Dialog sheet = adminSheet(latestDialog());
            assertTrue(shows(sheet, R.id.tv_administrators_closeroom));
            assertTrue(shows(sheet, R.id.tv_administrators_management));
            // A super admin can close the room and open management, but this sheet has no kick
            // entry.
            assertTrue(!shows(sheet, R.id.tv_administrators_kickout));
            sheet.findViewById(R.id.tv_administrators_closeroom).performClick();
            // Closing the room finishes the viewer's room screen.
            assertTrue(room.isFinishing());
            // Joining the closed room is refused with the anchor-offline message.
            assertEquals("主播已下播", RequestConnectionUtil.joinRoom(liveId, anchorUid).getMsg());
        }
    }

    /** The app user goes live from the home screen's start-live entry: camera cover, title, start. */
    private Activity goLiveFromApp(int type) {
        server.setLiveSdkType(type);
        assertTrue(MyApp.getServerInfo().isSuccess());
        MainActivity main = launchLoggedIn(nextTell());
        // Granting these permissions up front lets the start screen go on without asking for them.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.tv_tab_startlive).performClick();
        Class<? extends Activity> start = type == 1 ? StartLiveTencentActivity.class : StartLiveActivity.class;
        Activity screen = follow(main, start);
        // External storage reported as mounted lets the camera-cover path go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.iv_live_cover).performClick();
        // Item 1 of the latest AlertDialog's list is picked; the cover then comes from the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera result comes back as OK with no data, after which the screen starts a crop.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
        // The crop result carries a 340x340 bitmap under the "data" extra, taken as the cover.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ((EditText) screen.findViewById(R.id.et_title)).setText("来聊天");
        // Type 1 and type 2 start screens use different start buttons.
        screen.findViewById(type == 1 ? R.id.tv_start_live : R.id.btn_start_live).performClick();
        // Gives the start request and any delayed work 3.5 seconds to finish.
        idle(3500);
        // The app user is the anchor now, so the shared fields point at this account's room.
        anchorUid = UserInfo.uid;
        // The new live id is read from the anchor's user info under anchor_liveid.
        liveId = DTH.getInt(DTH.getMap(RequestConnectionUtil.viewUserInfo(anchorUid).getContent()).get("anchor_liveid"));
        return screen;
    }

    @Test
    public void anchorAnswersRequestsAndNamesAnAdmin() {
        for (int type = 1; type <= 2; type++) {
            // goLiveFromApp does not reset the dialog record, so it is done here.
            ShadowDialog.reset();
            Activity screen = goLiveFromApp(type);
            Map viewer = DTH.getMap(register(nextTell()).getContent());
            String vToken = DTH.getStr(viewer.get("token")), vNick = DTH.getStr(viewer.get("nickname"));
            int vUid = DTH.getInt(viewer.get("uid"));
            assertTrue(as(vToken, "joinroom", "liveid", 0, "anchor_uid", anchorUid).isSuccess());
            // A friend request and a mic request from the viewer, so both tabs of the anchor's
            // centre have one entry.
            assertTrue(as(vToken, "apply_add_friends", "accept_uid", anchorUid).isSuccess());
            assertTrue(as(vToken, "applymic", "touid", anchorUid).isSuccess());

            // The anchor's message centre also has the mic and friend request tabs.
            userPause();
            screen.findViewById(R.id.iv_msg).performClick();
            Dialog centre = latestDialog();
            // Opening the mic tab shows its list with the single request.
            centre.findViewById(R.id.tv_anchormsg_mic_title).performClick();
            ListView mics = centre.findViewById(R.id.lv_micapply);
            assertEquals(View.VISIBLE, mics.getVisibility());
            assertEquals(1, mics.getAdapter().getCount());
            centre.findViewById(R.id.tv_anchormsg_friendapplication_title).performClick();
            ListView friends = centre.findViewById(R.id.lv_friendapply);
            View apply = friends.getAdapter().getView(0, null, friends);
            assertEquals(vNick, ((TextView) apply.findViewById(R.id.tv_msg_nickname)).getText().toString());
            // Agreeing removes the request from the list and adds the viewer as the first friend.
            apply.findViewById(R.id.tv_msg_agree).performClick();
            assertEquals(0, friends.getAdapter().getCount());
            assertEquals(vUid, DTH.getInt(DTH.getMap(DTH.getList(RequestConnectionUtil.friendsList().getContent()).get(0)).get("uid")));
            centre.dismiss();

            // The anchor names the viewer room admin from the viewer's card.
            Dialog sheet = adminSheet(viewerCard(screen, vNick));
            // On the anchor's own sheet kicking out is offered.
            assertTrue(shows(sheet, R.id.tv_administrators_kickout));
            // Naming the viewer admin closes the sheet; the server's admin list for the room then
            // has the viewer first.
            sheet.findViewById(R.id.tv_administrators).performClick();
            assertTrue(!sheet.isShowing());
            List admins = DTH.getList(RequestConnectionUtil.liveAdminUsers(liveId).getContent());
            assertEquals(vUid, DTH.getInt(DTH.getMap(admins.get(0)).get("uid")));
        }
    }

    // ---------------------------------------------------------------- 28
    private void anchorWrites(String body) throws Exception {
        // The anchor writes to the app user over the chat socket as a private message.
        JSONObject pm = new JSONObject();
        pm.put("token", anchorToken);
        pm.put("touid", UserInfo.uid);
        pm.put("msgtype", 1);
        pm.put("body", body);
        anchorSend("c_c2c_server_msg", pm);
        // The server answers on the same socket with a c_c2c_server_msg_r frame whose success flag
        // must be true.
        assertTrue(anchorReceives("c_c2c_server_msg_r").getBooleanValue("success"));
    }

    @Test
    public void privateMessagesAndNoticesInTheRoom() throws Exception {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            anchorOnChat();
            // The paid top-up is what leaves the official notice opened below.
            topUpPaid();
            // The anchor's name is taken from the room header so the message centre rows can be
            // matched against it.
            String anchorNick = ((TextView) room.findViewById(R.id.tv_anchor_name)).getText().toString();
            anchorWrites("私信你好");
            // The incoming private message adds one row to the local SQLite chat index.
            waitFor(() -> SqliteUtil.queryChatIndex(room).size() == 1);

            room.findViewById(R.id.iv_msg).performClick();
            Dialog centre = latestDialog();
            // A viewer's message centre hides the mic and friend request tabs that the anchor's
            // centre has.
            assertEquals(View.GONE, centre.findViewById(R.id.tv_anchormsg_mic_title).getVisibility());
            assertEquals(View.GONE, centre.findViewById(R.id.tv_anchormsg_friendapplication_title).getVisibility());
            ListView chats = centre.findViewById(R.id.lv_anchormsg);
            View chat = chats.getAdapter().getView(0, null, chats);
            assertEquals(anchorNick, ((TextView) chat.findViewById(R.id.tv_anchor_receives_name)).getText().toString());
            assertEquals("私信你好", ((TextView) chat.findViewById(R.id.tv_anchor_receives_content)).getText().toString());
            // The paid recharge left an official notice.
            centre.findViewById(R.id.layout_anchormsg_officalnotice).performClick();
            // The notice row opens the system notice activity.
            assertEquals(MySystemNoticeActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

            userPause();
            // Tapping the chat row opens the conversation, which already holds the anchor's
            // message.
            chat.performClick();
            Dialog letter = latestDialog();
            assertEquals(anchorNick, ((TextView) letter.findViewById(R.id.tv_letter_nickname)).getText().toString());
            RecyclerView talk = letter.findViewById(R.id.rl_private_letter);
            assertEquals(1, talk.getAdapter().getItemCount());
            // An empty send adds nothing, so the count stays at 1.
            letter.findViewById(R.id.btn_letter_send).performClick();
            assertEquals(1, talk.getAdapter().getItemCount());
            ((TextView) letter.findViewById(R.id.et_letter_input)).setText("收到，谢谢");
            letter.findViewById(R.id.btn_letter_send).performClick();
            // The typed reply reaches the anchor's socket as c_p_c2c_msg, and the talk grows to 2.
            assertEquals("收到，谢谢", anchorReceives("c_p_c2c_msg").getString("body"));
            assertEquals(2, talk.getAdapter().getItemCount());
            anchorWrites("不客气");
            // The anchor's answer arrives while the conversation is open and becomes the third
            // item.
            waitFor(() -> talk.getAdapter().getItemCount() == 3);

            // The settings sheet of the centre: ignore messages.
            letter.dismiss();
            userPause();
            room.findViewById(R.id.iv_msg).performClick();
            userPause();
            // The settings entry of the message centre opens a sheet with the ignore switch.
            latestDialog().findViewById(R.id.iv_anchormsg_other).performClick();
            Switch ignore = latestDialog().findViewById(R.id.switch_msgignore);
            assertEquals("消息免打扰", ignore.getText().toString());
            // Toggling from whatever state the switch starts in, and checking both stores against
            // that new state.
            boolean on = !ignore.isChecked();
            ignore.performClick();
            // The default passed is the opposite of the expected value, so the check fails unless
            // the preference was written.
            assertEquals(on, SpUtil.get(room, "isNoMsg", !on));
            // The same setting is stored on the server under key "4" as "1" or "0".
            assertEquals(on ? "1" : "0", DTH.getMap(RequestConnectionUtil.usersettingGet("4").getContent()).get("4"));

            // Clearing all messages empties the chats; the notice row stays on offer.
            Dialog set = latestDialog();
            // Clearing all messages empties the local chat index.
            set.findViewById(R.id.tv_clearall).performClick();
            assertEquals(0, SqliteUtil.queryChatIndex(room).size());
            set.dismiss();
            userPause();
            room.findViewById(R.id.iv_msg).performClick();
            // The official notice row is still offered after the clear.
            assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.layout_anchormsg_officalnotice).getVisibility());
            latestDialog().dismiss();
        }
    }

    @Test
    public void conversationOpensAfterTappingTheMessagesTab() throws Exception {
        // SDK type 1 only.
        Activity room = enterRoom(1);
        anchorOnChat();
        anchorWrites("私信你好");
        waitFor(() -> SqliteUtil.queryChatIndex(room).size() == 1);
        room.findViewById(R.id.iv_msg).performClick();
        Dialog centre = latestDialog();
        // The all-messages tab is tapped first; the row tapped after it must still open the
        // conversation.
        centre.findViewById(R.id.tv_anchormsg_allmsg_title).performClick();
        ListView chats = centre.findViewById(R.id.lv_anchormsg);
        userPause();
        chats.getAdapter().getView(0, null, chats).performClick();
        // A letter dialog has a nickname view, which shows the conversation is the dialog that
        // opened.
        assertTrue(latestDialog().findViewById(R.id.tv_letter_nickname) != null);
    }
}
