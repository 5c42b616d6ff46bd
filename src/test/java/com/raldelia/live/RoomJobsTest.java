package com.raldelia.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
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
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.dialog.TopToastDialog;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-28: interaction inside a live room, in both video modes (1 Tencent screens, 2 the tree's own player). */
public class RoomJobsTest extends LiveTestBase {
    private static int phones = 0;
    private String anchorToken;
    private int anchorUid, liveId;
    private DatagramSocket anchorChat;

    private static String nextTell() {
        return String.format("1340%07d", ++phones);
    }

    @After
    public void closeAnchorChat() {
        if (anchorChat != null) {
            anchorChat.close();
        }
    }

    /** An anchor (a second registered user) goes live with the request call the broadcast screen makes. */
    private void anchorGoesLive(int sdkType) {
        server.setLiveSdkType(sdkType);
        assertTrue(MyApp.getServerInfo().isSuccess());
        Map anchor = DTH.getMap(register(nextTell()).getContent());
        anchorToken = DTH.getStr(anchor.get("token"));
        anchorUid = DTH.getInt(anchor.get("uid"));
        UserInfo.token = anchorToken;
        ResultMsg room = RequestConnectionUtil.createRoom(Constants.DEFAULT_LIVEIMG, "一起聊天", 0);
        UserInfo.token = null;
        assertTrue(room.getMsg(), room.isSuccess());
        liveId = DTH.getInt(DTH.getMap(room.getContent()).get("liveid"));
    }

    /** The audience user taps the anchor's room in the home list. */
    private Activity tapRoom(MainActivity main) {
        GridView grid = main.findViewById(R.id.gv_hot_live);
        int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (DTH.getInt(DTH.getMap(grid.getAdapter().getItem(i)).get("liveid")) == liveId) {
                    pos[0] = i;
                }
            }
            return pos[0] >= 0;
        });
        grid.performItemClick(grid.getAdapter().getView(pos[0], null, grid), pos[0], pos[0]);
        Class<? extends Activity> screen = Constants.LIVE_SDK_TYPE == 1 ? LiveTencentActivity.class : LiveAudienceActivity.class;
        Activity live = follow(main, screen);
        waitFor(() -> chatLines(live).stream().anyMatch(l -> l.contains("进入了直播间")));
        return live;
    }

    /** The anchor goes live; the audience user starts the app and enters the room from the home list. */
    private Activity enterRoom(int sdkType) {
        anchorGoesLive(sdkType);
        return tapRoom(launchLoggedIn(nextTell()));
    }

    /** The anchor's side of the chat channel: a UDP socket that has sent its heartbeat. */
    private void anchorOnChat() throws Exception {
        anchorChat = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        anchorChat.setSoTimeout(5000);
        JSONObject q = new JSONObject();
        q.put("token", anchorToken);
        anchorSend("c_heartbeat", q);
    }

    private void anchorSend(String dotype, JSONObject q) throws Exception {
        byte[] frame = ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg(dotype, q.toString()), true));
        anchorChat.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), server.getChatPort()));
    }

    /** The next frame of this type that reaches the anchor (its data object). */
    private JSONObject anchorReceives(String dotype) throws Exception {
        byte[] buf = new byte[65535];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                anchorChat.receive(p);
            } catch (SocketTimeoutException e) {
                throw new AssertionError("anchor got no " + dotype);
            }
            byte[] b = java.util.Arrays.copyOf(p.getData(), p.getLength());
            JSONObject msg = JSON.parseObject(ByteInfoUtil.getValidData(b));
            if (dotype.equals(msg.getString("dotype"))) {
                return JSON.parseObject(msg.getString("data"));
            }
        }
    }

    /** The chat lines of the room as the message list draws them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> chatLines(Activity room) {
        RecyclerView rv = room.findViewById(R.id.view_msg_list);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_liveroom_message)).getText().toString());
        }
        return out;
    }

    /** Texts of the top toasts shown so far. */
    private static List<String> toasts() {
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

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(0);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Buys the smallest coin package through the app's request call; the test then confirms the payment. */
    private static void topUpPaid() {
        assertTrue(RequestConnectionUtil.wxpayBuyGoods(1).isSuccess());
        List<String> orders = server.getOrderIds(UserInfo.uid);
        assertTrue(server.creditPaidOrder(orders.get(orders.size() - 1)));
    }

    /** What a view draws (text drawn on its canvas). */
    private static String drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(c);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
            text.append(shadowOf(c).getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- 21
    @Test
    public void chatLineAndBarrageGoToTheRoom() throws Exception {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            anchorOnChat();
            room.findViewById(type == 1 ? R.id.lay_info : R.id.et_info).performClick();
            Dialog input = latestDialog();
            TextView text = input.findViewById(R.id.message_input);
            text.setText("大家好");
            userPause();
            input.findViewById(R.id.send_message_btn).performClick();
            JSONObject got = anchorReceives("c_p_live_msg");
            assertEquals("大家好", got.getString("body"));
            assertEquals(1, got.getIntValue("msgtype"));
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.endsWith("：大家好")));
            JSONObject reply = new JSONObject();
            reply.put("token", anchorToken);
            reply.put("liveid", liveId);
            reply.put("msgtype", 1);
            reply.put("body", "欢迎欢迎");
            anchorSend("c_live_server_msg", reply);
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.endsWith("：欢迎欢迎")));

            // A barrage costs coins: with no balance the server refuses it and the text stays.
            userPause();
            room.findViewById(type == 1 ? R.id.lay_info : R.id.et_info).performClick();
            Dialog barrage = latestDialog();
            ((android.widget.Switch) barrage.findViewById(R.id.sw_message)).setChecked(true);
            TextView bText = barrage.findViewById(R.id.message_input);
            assertEquals("开启弹幕，1金币/条", bText.getHint().toString());
            bText.setText("全场最佳");
            userPause();
            barrage.findViewById(R.id.send_message_btn).performClick();
            idle(0);
            assertTrue(toasts().contains("余额不足，无法发送弹幕"));
            assertTrue(barrage.isShowing());
            assertEquals("全场最佳", bText.getText().toString());
            topUpPaid();
            userPause();
            barrage.findViewById(R.id.send_message_btn).performClick();
            got = anchorReceives("c_p_live_msg");
            assertEquals(5, got.getIntValue("msgtype"));
            assertEquals("全场最佳", got.getString("body"));
            assertTrue(!barrage.isShowing());
            View danmu = room.findViewById(R.id.dv_danmuView);
            waitFor(() -> drawn(danmu).contains("全场最佳"));
        }
    }

    // ---------------------------------------------------------------- 22
    @Test
    public void followTheAnchorFromTheRoom() throws Exception {
        for (int type = 1; type <= 2; type++) {
            anchorGoesLive(type);
            MainActivity main = launchLoggedIn(nextTell());
            Activity room = tapRoom(main);
            anchorOnChat();
            TextView follow = room.findViewById(R.id.tv_follow);
            assertEquals(View.VISIBLE, follow.getVisibility());
            follow.performClick();
            idle(100);
            assertTrue(toasts().contains("关注主播成功"));
            assertEquals("已关注", follow.getText().toString());
            waitFor(() -> chatLines(room).stream().anyMatch(l -> l.contains("关注了直播间")));
            assertEquals(UserInfo.nickname + " 关注了直播间", anchorReceives("c_p_live_msg").getString("body"));
            idle(1000);
            assertEquals(View.GONE, follow.getVisibility());

            // Back in the room later, the anchor is already followed: no follow button.
            room.onBackPressed();
            userPause();
            Activity again = tapRoom(main);
            assertEquals(View.GONE, again.findViewById(R.id.tv_follow).getVisibility());
        }
    }

    // ---------------------------------------------------------------- 23
    /** Opens the gift panel of the room and returns its view. */
    private static View giftPanel(Activity room) {
        waitFor(() -> Gifts.GetgiftGroupLists() != null && Gifts.GetgiftGroupLists().size() > 0);
        room.findViewById(R.id.iv_gift).performClick();
        idle(0);
        DialogFragment panel = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("liveroomGiftDialog");
        return panel.getView();
    }

    /** The dialog shown last, once it is a prompt with this text. */
    private static Dialog prompt(String text) {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.tv_tip_msg) != null
                && text.equals(((TextView) latestDialog().findViewById(R.id.tv_tip_msg)).getText().toString()));
        return latestDialog();
    }

    @Test
    public void sendGiftsWithCountAndCombo() {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            View panel = giftPanel(room);
            TextView wealth = panel.findViewById(R.id.tv_gift_wealth);
            assertEquals("0", wealth.getText().toString());
            // No coins yet: the first gift (preselected) is refused and the app offers a top-up.
            panel.findViewById(R.id.tv_gift_send).performClick();
            prompt("发送失败,您的余额不足").findViewById(R.id.tv_cancel).performClick();

            topUpPaid();
            GridView gifts = panel.findViewById(R.id.gridview);
            gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
            assertEquals("10", ((TextView) gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.tv_gift_count)).getText().toString());
            panel.findViewById(R.id.tv_gift_send).performClick();
            waitFor(() -> "50".equals(wealth.getText().toString()));
            View lian = panel.findViewById(R.id.btn_send_lian);
            assertEquals(View.VISIBLE, lian.getVisibility());
            assertEquals(View.VISIBLE, room.findViewById(R.id.lay_even_point).getVisibility());
            assertEquals("10", ((TextView) room.findViewById(R.id.tv_contribution_count)).getText().toString());

            lian.performClick();
            waitFor(() -> "40".equals(wealth.getText().toString()));
            assertEquals("40", ((TextView) room.findViewById(R.id.tv_evenpoint_balance)).getText().toString());
            // The room's combo bubble sends the same gift again.
            room.findViewById(R.id.lay_even_point).performClick();
            waitFor(() -> "30".equals(((TextView) room.findViewById(R.id.tv_evenpoint_balance)).getText().toString()));
            assertEquals("30", ((TextView) room.findViewById(R.id.tv_contribution_count)).getText().toString());
            idle(6000);
            assertEquals(View.GONE, lian.getVisibility());
        }
    }

    // ---------------------------------------------------------------- 24
    @Test
    public void quickTopUpMakesAnUnpaidOrder() {
        for (int type = 1; type <= 2; type++) {
            Activity room = enterRoom(type);
            View panel = giftPanel(room);
            userPause();
            if (type == 1) {
                panel.findViewById(R.id.tv_gift_topup).performClick();
            } else {
                // Entered from the refused gift: "去充值".
                panel.findViewById(R.id.tv_gift_send).performClick();
                prompt("发送失败,您的余额不足").findViewById(R.id.tv_confirm).performClick();
            }
            Dialog charge = latestDialog();
            assertEquals("余额:0", ((TextView) charge.findViewById(R.id.tv_firstcharge_balance)).getText().toString());
            charge.findViewById(R.id.tv_firstchargr_confirm).performClick();
            assertTrue(toasts().contains("请选择充值方式"));
            assertTrue(server.getOrderIds(UserInfo.uid).isEmpty());

            GridView goods = charge.findViewById(R.id.gv_recharge_goods);
            goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
            charge.findViewById(R.id.tv_wechat_payment).performClick();
            assertEquals(View.VISIBLE, charge.findViewById(R.id.iv_wechat_payment_check).getVisibility());
            charge.findViewById(R.id.tv_firstchargr_confirm).performClick();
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
            assertTrue(toasts().contains("请先安装应用app"));
            assertEquals("http://weixin.qq.com/download",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(room.getPackageManager()).installPackage(weChat);
            userPause();
            room.findViewById(R.id.iv_share).performClick();
            latestDialog().findViewById(R.id.layout_share_wechatmoments).performClick();
            ShareAction shared = ShareAction.getLastShare();
            assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.getPlatform());
            assertEquals(server.getBaseUrl() + "/share?liveid=" + liveId + "&anchor_uid=" + anchorUid + "&from=" + UserInfo.uid,
                    shared.getMedia().toUrl());
            assertEquals("我正在观看" + ((TextView) room.findViewById(R.id.tv_anchor_name)).getText() + "的直播",
                    shared.getMedia().getDescription());
            shadowOf(room.getPackageManager()).removePackage("com.tencent.mm");
        }
    }
}
