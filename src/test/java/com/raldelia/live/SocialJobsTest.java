/*
 * Drives the app's social screens end to end under Robolectric against the shared `server`. The
 * screens covered are other users' pages, follows, friends, blocks, contacts, private chat and
 * notices. Each test registers extra users with other(), sets up follows, friend requests or
 * blocks through RequestConnectionUtil, then opens the main screen through launch() and clicks
 * through the UI as a user would. Requests made as another user go through as(), which swaps only
 * the static UserInfo.token, so UserInfo.uid keeps naming the launched user inside the lambda.
 * Chat tests add a Peer, a second UDP client that sends chat frames and collects decoded replies
 * on a socket of its own. Assertions check on-screen text and the server lists or local SQLite
 * rows after each step.
 */
package com.raldelia.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MyInteractiveNoticeActivity;
import com.raldelia.live.activity.MyMessageActivity;
import com.raldelia.live.activity.MyMessageMaillistActivity;
import com.raldelia.live.activity.MyStartedToRemindActivity;
import com.raldelia.live.activity.MySystemNoticeActivity;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.adapter.MsgAdapter;
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.udp.BaseUdp;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SqliteUtil;
import com.raldelia.live.view.dialog.MsgIOSConfirmCancelDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38-47: other users' pages, relations, contacts, private chat and notices. */
public class SocialJobsTest extends LiveTestBase {

    /** Another user, registered through the app's own request calls: {uid, token}. */
    private static Object[] other(String tell) {
        // Confirms the server answers, then signs the number up with register(). The content map
        // yields the new user's uid and token, returned as a two-element array that as() and Peer
        // read by position: 0 is the uid, 1 the token.
        assertTrue(MyApp.getServerInfo().isSuccess());
        Map m = DTH.getMap(register(tell).getContent());
        return new Object[]{DTH.getInt(m.get("uid")), DTH.getStr(m.get("token"))};
    }

    /** Runs one of the app's request calls as another user. */
    private static ResultMsg as(Object[] user, Supplier<ResultMsg> call) {
        // Keeps the launched user's token so the call runs with the other user's. The finally
        // block restores it even when the call throws, so later requests in the test act as the
        // launched user again. UserInfo.uid is not swapped, which is why a lambda such as
        // attentionUser(UserInfo.uid, true) makes the other user act on the launched one.
        String own = UserInfo.token;
        UserInfo.token = (String) user[1];
        try {
            return call.get();
        } finally {
            UserInfo.token = own;
        }
    }

    private static MainActivity launch(String tell) {
        // Same server check as other(), run before the main screen opens.
        assertTrue(MyApp.getServerInfo().isSuccess());
        return launchLoggedIn(tell);
    }

    private static View page(MainActivity main, int index) {
        // The index follows the pager's order. The tests below use 2 for the messages tab and 3
        // for the My tab.
        return main.bottomNavViewPagerAdapter.getItem(index).getView();
    }

    /** Taps row i of a list as the user would. */
    private static View row(ListView list, int i) {
        // The row is built fresh from the adapter, so the click reaches only a listener the
        // adapter set on the row view itself. The ListView's own item-click listener is not called
        // by this.
        View v = list.getAdapter().getView(i, null, list);
        v.performClick();
        return v;
    }

    /** Main → My tab → fans (stype 2) or follows (stype 1) counter → contacts. */
    private static MyMessageMaillistActivity contactsFromMyTab(MainActivity main, int counter) {
        // Switches to the My tab and runs the looper before reading page 3's view. In the tests,
        // R.id.ll_my_follow leads to the fans list being shown and R.id.ll_my_attention to the
        // follows list. The contacts activity started by the click is then returned.
        main.findViewById(R.id.tv_tab_my).performClick();
        idle(0);
        page(main, 3).findViewById(counter).performClick();
        return follow(main, MyMessageMaillistActivity.class);
    }

    // ---------------------------------------------------------------- job 38

    @Test
    public void otherUsersPageOpensFromMyFans() {
        Object[] b = other("13500000002");
        MainActivity main = launch("13500000001");
        // b follows the launched user, so b is the only fan and therefore row 0 of the fans list.
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        MyMessageMaillistActivity contacts = contactsFromMyTab(main, R.id.ll_my_follow);
        ListView fans = contacts.findViewById(R.id.lv_msg_fans);
        assertEquals(View.VISIBLE, fans.getVisibility());
        row(fans, 0);
        OtherPeopleActivity page = follow(contacts, OtherPeopleActivity.class);
        // The nickname is the fixed prefix followed by the uid, as on every freshly registered
        // user here. The attention counter reads 1 because b follows exactly one user, the
        // launched one.
        assertEquals("用户" + b[0], text(page, R.id.tv_otherpage_nickname));
        assertEquals("" + b[0], text(page, R.id.tv_otherpage_id));
        assertEquals("1", text(page, R.id.tv_otherpage_attention));
        // The bottom bar shows on another user's page. otherPageWithoutUserOrForMyself checks that
        // it is hidden on one's own page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_otherpage_bottom).getVisibility());
        // The copy action must put exactly the uid text on the system clipboard and confirm with a
        // toast.
        page.findViewById(R.id.tv_otherpage_idcopy).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("" + b[0], clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", lastToast());
    }

    @Test
    public void tapOnOtherPageDoesNotCloseIt() {
        Object[] b = other("13500000044");
        MainActivity main = launch("13500000043");
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        // a finger moves a few pixels between down and up on an ordinary tap
        long t = SystemClock.uptimeMillis();
        // Down at (200, 400) and up 80 ms later at (203, 401), a drift of 3 and 1 pixels. This
        // must still count as a tap and leave the activity not finishing.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 203, 401, 0));
        assertFalse(page.isFinishing());
    }

    // ---------------------------------------------------------------- job 39

    @Test
    public void followAndUnfollowOnOtherPage() {
        Object[] b = other("13500000004");
        MainActivity main = launch("13500000003");
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        TextView btn = page.findViewById(R.id.tv_otherpage_addfollw);
        // The launched user does not yet follow b, so the button toggles. The first click follows
        // and the second unfollows, and each state is checked against the server's attentionList:
        // first 1 entry, then 0.
        btn.performClick();
        assertEquals("已关注", btn.getText().toString());
        assertEquals(1, DTH.getList(RequestConnectionUtil.attentionList().getContent()).size());
        btn.performClick();
        assertEquals("+关注", btn.getText().toString());
        assertEquals(0, DTH.getList(RequestConnectionUtil.attentionList().getContent()).size());
    }

    private static OtherPeopleActivity openFromFans(MainActivity main) {
        // Callers must first make the other user follow the launched user, so that row 0 of the
        // fans list is that user.
        MyMessageMaillistActivity contacts = contactsFromMyTab(main, R.id.ll_my_follow);
        row(contacts.findViewById(R.id.lv_msg_fans), 0);
        return follow(contacts, OtherPeopleActivity.class);
    }

    @Test
    public void followRefusedByBlockerShowsServerMessage() {
        Object[] b = other("13500000006");
        MainActivity main = launch("13500000005");
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        int me = UserInfo.uid;
        // b blocks the launched user only after the page is open, so the button still offers to
        // follow. The click must show the server's refusal text as a toast and leave the label
        // unchanged.
        assertTrue(as(b, () -> RequestConnectionUtil.blackUser(me, 1)).success);
        TextView btn = page.findViewById(R.id.tv_otherpage_addfollw);
        btn.performClick();
        assertEquals("对方已将你拉黑，无法关注", lastToast());
        assertEquals("+关注", btn.getText().toString());
    }

    // ---------------------------------------------------------------- job 40

    @Test
    public void friendRequestAgreedInContactsThenDeletedOnPage() {
        Object[] b = other("13500000008");
        MainActivity main = launch("13500000007");
        int me = UserInfo.uid;
        // b applies to befriend the launched user, so the apply tab of the contacts screen holds
        // exactly one entry.
        assertTrue(as(b, () -> RequestConnectionUtil.applyAddFriends(me)).success);
        MyMessageMaillistActivity contacts = contactsFromMyTab(main, R.id.ll_my_follow);
        contacts.findViewById(R.id.tv_ml_apply).performClick();
        idle(500);
        ListView applies = contacts.findViewById(R.id.lv_msg_apply);
        assertEquals(View.VISIBLE, applies.getVisibility());
        assertEquals(1, applies.getAdapter().getCount());
        // Agreeing removes the request from the apply adapter straight away, and the friends tab
        // then lists b as its only row.
        applies.getAdapter().getView(0, null, applies).findViewById(R.id.tv_msg_agree).performClick();
        assertEquals(0, applies.getAdapter().getCount());
        contacts.findViewById(R.id.tv_ml_friend).performClick();
        idle(500);
        ListView friends = contacts.findViewById(R.id.lv_msg_friend);
        assertEquals(1, friends.getAdapter().getCount());
        row(friends, 0);
        OtherPeopleActivity page = follow(contacts, OtherPeopleActivity.class);
        TextView btn = page.findViewById(R.id.tv_otherpage_addfriend);
        assertEquals("删除好友", btn.getText().toString());
        // On a friend's page the button deletes. It asks through a confirm dialog first, and
        // confirming must toast, reset the label and leave the server's friends list empty.
        btn.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除好友", text(confirm.getWindow().getDecorView(), R.id.tv_tip_msg));
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals("删除好友成功", lastToast());
        assertEquals("+好友", btn.getText().toString());
        assertEquals(0, DTH.getList(RequestConnectionUtil.friendsList().getContent()).size());
    }

    @Test
    public void friendRequestFromPageOnlyOnce() {
        Object[] b = other("13500000010");
        MainActivity main = launch("13500000009");
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        // The first tap sends a request, and b's own applyFriendsList, read with b's token, then
        // holds one entry. The second tap must answer with the already-sent toast instead.
        page.findViewById(R.id.tv_otherpage_addfriend).performClick();
        assertEquals("申请好友添加成功，等待对方同意", lastToast());
        assertEquals(1, DTH.getList(as(b, RequestConnectionUtil::applyFriendsList).getContent()).size());
        page.findViewById(R.id.tv_otherpage_addfriend).performClick();
        assertEquals("已发送过好友申请，请等待对方同意", lastToast());
    }

    // ---------------------------------------------------------------- job 41 (and 39, 42 from the lists)

    @Test
    public void contactsListsAndTheirRowButtons() {
        // Three other users fill three lists. The launched user follows b and blocks d, and c
        // follows the launched user, so follows, fans and blacklist each start with one row.
        Object[] b = other("13500000012"), c = other("13500000013"), d = other("13500000014");
        MainActivity main = launch("13500000011");
        int me = UserInfo.uid;
        assertTrue(RequestConnectionUtil.attentionUser((Integer) b[0], true).success);
        assertTrue(RequestConnectionUtil.blackUser((Integer) d[0], 1).success);
        assertTrue(as(c, () -> RequestConnectionUtil.attentionUser(me, true)).success);
        MyMessageMaillistActivity contacts = contactsFromMyTab(main, R.id.ll_my_attention);

        ListView follows = contacts.findViewById(R.id.lv_msg_attention);
        assertEquals(View.VISIBLE, follows.getVisibility());
        View bRow = follows.getAdapter().getView(0, null, follows);
        assertEquals("用户" + b[0], text(bRow, R.id.tv_msg_nickname));
        // Unfollowing from a row asks first. The dialog text ends with b's uid, and confirming
        // empties the follows adapter.
        bRow.findViewById(R.id.tv_msg_attention).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否取消关注用户" + b[0], text(confirm.getWindow().getDecorView(), R.id.tv_tip_msg));
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals(0, follows.getAdapter().getCount());

        contacts.findViewById(R.id.tv_ml_fans).performClick();
        idle(500);
        ListView fans = contacts.findViewById(R.id.lv_msg_fans);
        // Switching to the fans tab hides the follows list, so only one list is visible at a time.
        assertEquals(View.GONE, follows.getVisibility());
        TextView back = fans.getAdapter().getView(0, null, fans).findViewById(R.id.tv_msg_follow);
        assertEquals("回关", back.getText().toString());
        // c's row offers to follow back, and the click flips it to the mutual label.
        // attentionList's first entry is then c, since b was unfollowed above.
        back.performClick();
        assertEquals("互相关注", back.getText().toString());
        assertEquals(c[0], DTH.getInt(DTH.getMap(DTH.getList(RequestConnectionUtil.attentionList().getContent()).get(0)).get("uid")));

        contacts.findViewById(R.id.tv_ml_blacklist).performClick();
        idle(500);
        ListView black = contacts.findViewById(R.id.lv_msg_black);
        assertEquals(1, black.getAdapter().getCount());
        // The unblock button on d's row removes the row and empties the server blacklist.
        black.getAdapter().getView(0, null, black).findViewById(R.id.tv_msg_black).performClick();
        assertEquals(0, black.getAdapter().getCount());
        assertEquals(0, DTH.getList(RequestConnectionUtil.blackList().getContent()).size());
    }

    // ---------------------------------------------------------------- jobs 42, 43

    @Test
    public void blockThenUnblockFromMoreSheet() {
        Object[] b = other("13500000016");
        MainActivity main = launch("13500000015");
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        // The more icon opens a sheet whose shield item toggles. The first click blocks and the
        // second unblocks, each checked by toast, label and the server's blacklist size.
        page.findViewById(R.id.iv_otherpage_dialog).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView shield = sheet.findViewById(R.id.tv_otherset_shielding);
        shield.performClick();
        assertEquals("拉黑成功", lastToast());
        assertEquals("已拉黑", shield.getText().toString());
        assertEquals(1, DTH.getList(RequestConnectionUtil.blackList().getContent()).size());
        shield.performClick();
        assertEquals("解除拉黑成功", lastToast());
        assertEquals("拉黑", shield.getText().toString());
        assertEquals(0, DTH.getList(RequestConnectionUtil.blackList().getContent()).size());
    }

    @Test
    public void reportFromMoreSheet() throws InterruptedException {
        Object[] b = other("13500000018");
        MainActivity main = launch("13500000017");
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        page.findViewById(R.id.iv_otherpage_dialog).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Sleeps in wall-clock time, not looper time, so more than a second passes between showing
        // the sheet and tapping report.
        Thread.sleep(1100);
        sheet.findViewById(R.id.tv_otherset_report).performClick();
        // Tapping report shows a list of reasons. Tapping the first reason opens a confirm dialog,
        // and confirming submits the report.
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView list = reasons.findViewById(R.id.lv_toreport);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("骚扰谩骂", text(first, R.id.tv_reportlist_stitle));
        first.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认举报该用户？", text(confirm.getWindow().getDecorView(), R.id.tv_tip_msg));
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals("举报提交成功", lastToast());
    }

    @Test
    public void otherPageWithoutUserOrForMyself() {
        // The first open has no uid extra and happens before any login, and it must fail with a
        // toast. Opened logged in with one's own uid, the page then hides the bottom bar and the
        // more icon.
        open(OtherPeopleActivity.class, new Intent());
        assertEquals("获取主页失败", lastToast());
        MainActivity main = launch("13500000021");
        OtherPeopleActivity own = open(OtherPeopleActivity.class, new Intent(main, OtherPeopleActivity.class).putExtra("uid", UserInfo.uid));
        assertEquals(View.GONE, own.findViewById(R.id.layout_otherpage_bottom).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.iv_otherpage_dialog).getVisibility());
    }

    // ---------------------------------------------------------------- job 44

    /** A second device of another user: the app's own UDP client and frames on a socket of its own. */
    private static final class Peer implements AutoCloseable {
        /**
         * A UDP client separate from the app's chat service, so the server sees two clients.
         */
        final BaseUdp udp = new BaseUdp();
        /**
         * A copy-on-write list lets got() iterate while the listener keeps adding, without a
         * ConcurrentModificationException.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        final Object[] user;

        Peer(Object[] user) {
            this.user = user;
            udp.startConnect(0);
            // Keeps only frames that ByteInfoUtil.processData decodes with success, storing each
            // content as parsed JSON. A heartbeat goes out as soon as the peer is built, before
            // any say().
            udp.setReceiveMsgListener((b, from, port) -> {
                ResultMessage<String> m = ByteInfoUtil.processData(b);
                if (m != null && m.success) {
                    received.add(JSON.parseObject(m.content));
                }
            });
            send("c_heartbeat", new JSONObject());
        }

        void send(String dotype, JSONObject data) {
            // Every frame carries the peer's token and uid inside data. The request wraps dotype
            // and data as a string, and generateRequest frames it with a command id that GetCmdid
            // derives from the peer's uid. The frame goes to the server's chat port on the
            // loopback address.
            data.put("token", user[1]);
            data.put("uid", user[0]);
            String req = JSONObject.toJSONString(new RequestMsg(dotype, data.toString()), true);
            udp.sendMsg(ByteInfoUtil.generateRequest(req, ByteInfoUtil.GetCmdid((Integer) user[0])), "127.0.0.1", server.getChatPort());
        }

        boolean got(String body) {
            for (JSONObject m : received) {
                // Only c_p_c2c_msg frames count. Their data field is itself a JSON string, parsed
                // again to compare the body. Tests poll this through waitFor until the app's
                // message reaches the peer.
                if ("c_p_c2c_msg".equals(m.getString("dotype")) && body.equals(JSON.parseObject(m.getString("data")).getString("body"))) {
                    return true;
                }
            }
            return false;
        }

        void say(int to, String body) {
            // Builds a c_c2c_server_msg to uid `to` with msgtype 1 and the given body, signed by
            // send() as the peer.
            JSONObject m = new JSONObject();
            m.put("touid", to);
            m.put("msgtype", 1);
            m.put("body", body);
            send("c_c2c_server_msg", m);
        }

        @Override
        public void close() {
            // Closing the client lets each chat test's try-with-resources stop the peer even when
            // an assertion fails.
            udp.closeConnect();
        }
    }

    /** A touch at window point (x, y), delivered to v as the window would. */
    private static void touch(View v, int action, float x, float y) {
        // MotionEvent coordinates are relative to the view that receives them, so the window point
        // is shifted by v's position in the window. For example, with v at (0, 200), window point
        // (40, 260) reaches v as (40, 60). The event comes from MotionEvent's pool and goes back
        // with recycle() after dispatch.
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tapRow(RecyclerView list, View row) {
        Rect r = new Rect();
        row.getGlobalVisibleRect(r);
        // Taps the RecyclerView itself, 20 by 10 pixels inside the row's visible rectangle. This
        // way touch handling on the list decides what the tap does, rather than a click on the row
        // view.
        touch(list, MotionEvent.ACTION_DOWN, r.left + 20, r.top + 10);
        touch(list, MotionEvent.ACTION_UP, r.left + 20, r.top + 10);
    }

    @Test
    public void privateChatWithAnotherDevice() {
        Object[] b = other("13500000023");
        MainActivity main = launch("13500000022");
        int me = UserInfo.uid, them = (Integer) b[0];
        try (Peer peer = new Peer(b)) {
            // The peer's message must first create one conversation in the local chat index and
            // then light the messages tab's red dot, before anything is opened.
            peer.say(me, "你好");
            waitFor(() -> SqliteUtil.queryChatIndex(main).size() == 1);
            View dot = main.findViewById(R.id.tv_tab_msg_reddot);
            waitFor(() -> dot.getVisibility() == View.VISIBLE);
            main.findViewById(R.id.tv_tab_message).performClick();
            // Opening the tab and idling over two seconds clears the dot. The first row shows b's
            // default nickname, the message and its own unread dot.
            idle(2100);
            assertEquals(View.GONE, dot.getVisibility());
            RecyclerView list = page(main, 2).findViewById(R.id.rl_mymsg_list);
            View first = list.getChildAt(0);
            assertEquals("用户" + them, text(first, R.id.tv_anchor_receives_name));
            assertEquals("你好", text(first, R.id.tv_anchor_receives_content));
            assertEquals(View.VISIBLE, first.findViewById(R.id.iv_msg_reddot).getVisibility());
            // Opening the conversation shows one message in history and sets that conversation's
            // state to 1 in the chat index.
            tapRow(list, first);
            MyMessageActivity chat = follow(main, MyMessageActivity.class);
            RecyclerView history = chat.findViewById(R.id.rl_private_letter);
            assertEquals(1, history.getAdapter().getItemCount());
            assertEquals(1, SqliteUtil.queryChatIndex(main).get(0).get("state"));

            EditText input = chat.findViewById(R.id.et_letter_input);
            input.setText("你好呀");
            // Sending clears the input, and the peer must receive the body. A second peer message
            // makes three items in history and three stored rows. Row 1 is the outgoing one,
            // marked with sign 0.
            chat.findViewById(R.id.btn_letter_send).performClick();
            assertEquals("", input.getText().toString());
            waitFor(() -> peer.got("你好呀"));
            peer.say(me, "在吗");
            waitFor(() -> history.getAdapter().getItemCount() == 3);
            List<HashMap> stored = SqliteUtil.queryChatuid(chat, them);
            assertEquals(3, stored.size());
            assertEquals(0, stored.get(1).get("sign"));
            assertEquals("你好呀", stored.get(1).get("body"));
            assertEquals("在吗", stored.get(2).get("body"));

            chat.findViewById(R.id.iv_letter_back).performClick();
            assertTrue(chat.isFinishing());
            idle(2100);
            first = list.getChildAt(0);
            Rect r = new Rect();
            first.getGlobalVisibleRect(r);
            // Swipes left from 5 pixels inside the row's right edge: ten moves of 30 pixels, then
            // up 300 pixels left of the start. This must bring the hidden delete area ll_hidden
            // into view, and tapping its centre removes the conversation from the index and the
            // list.
            float right = r.right - 5, y = r.top + 10;
            touch(list, MotionEvent.ACTION_DOWN, right, y);
            for (int step = 1; step <= 10; step++) {
                touch(list, MotionEvent.ACTION_MOVE, right - step * 30, y);
            }
            touch(list, MotionEvent.ACTION_UP, right - 300, y);
            idle(500);
            Rect del = new Rect();
            assertTrue(first.findViewById(R.id.ll_hidden).getGlobalVisibleRect(del));
            touch(list, MotionEvent.ACTION_DOWN, del.centerX(), del.centerY());
            touch(list, MotionEvent.ACTION_UP, del.centerX(), del.centerY());
            assertEquals(0, SqliteUtil.queryChatIndex(main).size());
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void reusedChatRowDropsTextOfEarlierMessage() {
        MainActivity main = launch("13500000033");
        // Both items have sign 1 and differ in type, and the second body is empty. One holder is
        // bound to the first item, then rebound to the second. Its receive text must end empty and
        // not keep the earlier text.
        HashMap said = new HashMap(Map.of("sign", 1, "type", 1, "body", "你好"));
        HashMap other = new HashMap(Map.of("sign", 1, "type", 2, "body", ""));
        MsgAdapter adapter = new MsgAdapter(main, List.of(said, other), "", 1);
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        MsgAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.receive_msg));
    }

    @Test
    public void letterFromOtherPageRefusedKeepsText() {
        Object[] b = other("13500000025");
        MainActivity main = launch("13500000024");
        int me = UserInfo.uid;
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(me, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        // The block comes after the page is open, so the private message button is still offered.
        assertTrue(as(b, () -> RequestConnectionUtil.blackUser(me, 1)).success);
        // The send path is exercised only once ChatServiceUDP reports it is running.
        waitFor(() -> ChatServiceUDP.isRunning);
        page.findViewById(R.id.tv_otherpage_privatemsg).performClick();
        Dialog letter = ShadowDialog.getLatestDialog();
        // With empty input the send does nothing visible. ShadowToast returns null because no
        // toast has been shown in this test.
        letter.findViewById(R.id.btn_letter_send).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        EditText input = letter.findViewById(R.id.et_letter_input);
        input.setText("在吗");
        letter.findViewById(R.id.btn_letter_send).performClick();
        // Once the server refuses the block, its text appears as a toast. The typed text stays in
        // the input and no conversation is stored locally.
        idle(0);
        assertEquals("对方已将你拉黑，无法发送", ShadowToast.getTextOfLatestToast());
        assertEquals("在吗", input.getText().toString());
        assertEquals(0, SqliteUtil.queryChatIndex(main).size());
    }

    // ---------------------------------------------------------------- jobs 42, 43 from chat details

    @Test
    public void chatDetailsBlockAndReport() throws Exception {
        Object[] b = other("13500000027");
        MainActivity main = launch("13500000026");
        int them = (Integer) b[0];
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(UserInfo.uid, true)).success);
        OtherPeopleActivity page = openFromFans(main);
        waitFor(() -> ChatServiceUDP.isRunning);
        page.findViewById(R.id.tv_otherpage_privatemsg).performClick();
        Dialog letter = ShadowDialog.getLatestDialog();
        ((EditText) letter.findViewById(R.id.et_letter_input)).setText("你好");
        // Sends a first letter from the other page so a conversation exists. It then closes the
        // dialog and finishes the page before returning to the main screen.
        letter.findViewById(R.id.btn_letter_send).performClick();
        letter.findViewById(R.id.iv_letter_back).performClick();
        page.finish();

        main.findViewById(R.id.tv_tab_message).performClick();
        idle(2100);
        RecyclerView list = page(main, 2).findViewById(R.id.rl_mymsg_list);
        View first = list.getChildAt(0);
        assertEquals("你好", text(first, R.id.tv_anchor_receives_content));
        tapRow(list, first);
        MyMessageActivity chat = follow(main, MyMessageActivity.class);
        chat.findViewById(R.id.iv_letter_chatdetails).performClick();
        idle(0);
        View details = chat.getSupportFragmentManager().findFragmentByTag("myMessageChatdetailFragment").getView();
        // b is only a fan, not a friend, so the delete-friend button is hidden. Turning on the
        // block switch calls the server, and b becomes the first blacklist entry.
        assertEquals(View.GONE, details.findViewById(R.id.btn_chatdetails_breakfriend).getVisibility());
        ((CompoundButton) details.findViewById(R.id.switch_chatdetails_black)).setChecked(true);
        assertEquals("拉黑成功", lastToast());
        assertEquals(them, DTH.getInt(DTH.getMap(DTH.getList(RequestConnectionUtil.blackList().getContent()).get(0)).get("uid")));

        details.findViewById(R.id.layout_chatdetails_report).performClick();
        idle(0);
        ListView kinds = chat.getSupportFragmentManager().findFragmentByTag("myMessageReportFragment").getView().findViewById(R.id.lv_report);
        // Row 2 of the report kinds leads to the reason fragment, whose label ends with that
        // kind's text.
        row(kinds, 2);
        idle(0);
        View reason = chat.getSupportFragmentManager().findFragmentByTag("myMessageReportRegulationsFragment").getView();
        assertEquals("举报理由:诈骗", text(reason, R.id.tv_pl_report));
        // Without storage permission the add-picture click only toasts. Once the permission is
        // granted, the same click starts the album picker for a result.
        reason.findViewById(R.id.iv_privateletter_report_addpicture).performClick();
        assertEquals("缺少必要的权限", lastToast());
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reason.findViewById(R.id.iv_privateletter_report_addpicture).performClick();
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Inserts an image into the shadow media store and writes three bytes at its DATA path, so
        // a real file exists behind the Uri. Delivering that Uri as the picker's result sets the
        // report path, whose name must contain violation_ followed by both uids.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "report.jpg");
        Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor c = chat.getContentResolver().query(picked, null, null, null, null)) {
            c.moveToFirst();
            File shot = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            shot.getParentFile().mkdirs();
            Files.write(shot.toPath(), new byte[]{1, 2, 3});
        }
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(MyMessageActivity.getReportPath(), MyMessageActivity.getReportPath().contains("violation_" + UserInfo.uid + "_" + them + "_"));
        ((EditText) reason.findViewById(R.id.et_pl_report)).setText("冒充客服要转账");
        reason.findViewById(R.id.tv_privateletter_report_submit).performClick();
        assertEquals("举报提交成功", lastToast());
        // the next report has no picture of its own and sends none
        idle(0);
        // Picking row 2 again opens a fresh reason fragment for the next report.
        row(chat.getSupportFragmentManager().findFragmentByTag("myMessageReportFragment").getView().findViewById(R.id.lv_report), 2);
        idle(0);
        assertEquals("", MyMessageActivity.getReportPath());
    }

    /** The peer's message arrives; main → messages tab → that conversation → chat screen. */
    private static MyMessageActivity chatWith(MainActivity main, Peer peer) {
        // Assumes no earlier conversation, so the peer's greeting is the only entry and row 0 of
        // the list.
        peer.say(UserInfo.uid, "你好");
        waitFor(() -> SqliteUtil.queryChatIndex(main).size() == 1);
        main.findViewById(R.id.tv_tab_message).performClick();
        idle(2100);
        RecyclerView list = page(main, 2).findViewById(R.id.rl_mymsg_list);
        tapRow(list, list.getChildAt(0));
        return follow(main, MyMessageActivity.class);
    }

    @Test
    public void chatDetailsDeleteFriendClosesConfirmAndHidesButton() {
        Object[] b = other("13500000051");
        MainActivity main = launch("13500000050");
        int me = UserInfo.uid;
        // b applies and the launched user agrees with 1, making them friends so the chat details
        // show the delete-friend button.
        assertTrue(as(b, () -> RequestConnectionUtil.applyAddFriends(me)).success);
        assertTrue(RequestConnectionUtil.agreeFriendAdd((Integer) b[0], 1).success);
        try (Peer peer = new Peer(b)) {
            MyMessageActivity chat = chatWith(main, peer);
            chat.findViewById(R.id.iv_letter_chatdetails).performClick();
            idle(0);
            View details = chat.getSupportFragmentManager().findFragmentByTag("myMessageChatdetailFragment").getView();
            View btn = details.findViewById(R.id.btn_chatdetails_breakfriend);
            assertEquals(View.VISIBLE, btn.getVisibility());
            btn.performClick();
            idle(0);
            // shown() finds the displayed dialog by class. Confirming must toast, dismiss the
            // dialog and hide the button.
            MsgIOSConfirmCancelDialog confirm = shown(MsgIOSConfirmCancelDialog.class);
            confirm.findViewById(R.id.tv_chatdetails_del).performClick();
            assertEquals("删除好友成功", lastToast());
            assertFalse(confirm.isShowing());
            assertEquals(View.GONE, btn.getVisibility());
        }
    }

    @Test
    public void chatPagesKeepThePeerWhenRecreated() {
        Object[] b = other("13500000053");
        MainActivity main = launch("13500000052");
        int them = (Integer) b[0];
        try (Peer peer = new Peer(b)) {
            // Each recreate() rebuilds the activity, and the test goes on with the new instance.
            // The peer's nickname, the history and whichever fragment was on top must all come
            // back: details, report kinds or report reason.
            MyMessageActivity chat = recreate(chatWith(main, peer));
            idle(0);
            assertEquals("用户" + them, text(chat, R.id.tv_letter_nickname));
            assertEquals(1, ((RecyclerView) chat.findViewById(R.id.rl_private_letter)).getAdapter().getItemCount());
            chat.findViewById(R.id.iv_letter_chatdetails).performClick();
            idle(0);
            chat = recreate(chat);
            idle(0);
            View details = chat.getSupportFragmentManager().findFragmentByTag("myMessageChatdetailFragment").getView();
            ((CompoundButton) details.findViewById(R.id.switch_chatdetails_black)).setChecked(true);
            assertEquals("拉黑成功", lastToast());
            details.findViewById(R.id.layout_chatdetails_report).performClick();
            idle(0);
            chat = recreate(chat);
            idle(0);
            row(chat.getSupportFragmentManager().findFragmentByTag("myMessageReportFragment").getView().findViewById(R.id.lv_report), 2);
            idle(0);
            chat = recreate(chat);
            idle(0);
            View reason = chat.getSupportFragmentManager().findFragmentByTag("myMessageReportRegulationsFragment").getView();
            assertEquals("举报理由:诈骗", text(reason, R.id.tv_pl_report));
            reason.findViewById(R.id.tv_privateletter_report_submit).performClick();
            assertEquals("举报提交成功", lastToast());
        }
    }

    // ---------------------------------------------------------------- jobs 45, 46

    @Test
    public void systemNoticeSurvivesTheScreenBeingRecreated() {
        MainActivity main = launch("13500000045");
        // Buys item 1 and has the server credit that order, which gives the launched user one
        // recharge notice.
        assertTrue(RequestConnectionUtil.alipayBuygoods(1).success);
        assertTrue(server.creditPaidOrder(server.getOrderIds(UserInfo.uid).get(0)));
        main.findViewById(R.id.tv_tab_message).performClick();
        page(main, 2).findViewById(R.id.layout_mymsg_notice).performClick();
        MySystemNoticeActivity notices = follow(main, MySystemNoticeActivity.class);
        row(notices.findViewById(R.id.lv_system_notice), 0);
        idle(0);
        // The screen is rebuilt while the notice body shows. The new instance must keep a
        // transparent status bar, a content root that fits system windows and the body fragment.
        notices = recreate(notices);
        idle(0);
        assertEquals(Color.TRANSPARENT, notices.getWindow().getStatusBarColor());
        assertTrue(((ViewGroup) notices.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
        View body = notices.getSupportFragmentManager().findFragmentByTag("mySystemNoticeBodyFragment").getView();
        assertEquals("充值成功", text(body, R.id.tv_noticebody_title));
    }

    @Test
    public void systemNoticeReadFromMessagesTab() throws InterruptedException {
        MainActivity main = launch("13500000028");
        assertTrue(RequestConnectionUtil.alipayBuygoods(1).success);
        assertTrue(server.creditPaidOrder(server.getOrderIds(UserInfo.uid).get(0)));
        Thread.sleep(1000); // a notice under a second old shows no time
        main.findViewById(R.id.tv_tab_message).performClick();
        page(main, 2).findViewById(R.id.layout_mymsg_notice).performClick();
        MySystemNoticeActivity notices = follow(main, MySystemNoticeActivity.class);
        ListView list = notices.findViewById(R.id.lv_system_notice);
        // The paid order yields exactly one notice, whose title, amount text and time label come
        // from the server.
        assertEquals(1, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("充值成功", text(first, R.id.tv_systemmsg_stitle));
        assertEquals("充值6元", text(first, R.id.tv_systemmsg_scrip));
        assertFalse(text(first, R.id.tv_systemmsg_stime).isEmpty());
        idle(0);
        View body = notices.getSupportFragmentManager().findFragmentByTag("mySystemNoticeBodyFragment").getView();
        assertEquals("充值成功", text(body, R.id.tv_noticebody_title));
        assertEquals(PixelFormat.OPAQUE, body.getBackground().getOpacity());
        assertEquals("您已成功充值60金币。", text(body, R.id.tv_noticebody_body).trim());
        // Back returns to the list fragment, where the opened notice's title now uses
        // colorEditingBlack60.
        body.findViewById(R.id.iv_noticebody_back).performClick();
        idle(0);
        ListView again = notices.getSupportFragmentManager().findFragmentByTag("mySystemNoticeFragment").getView().findViewById(R.id.lv_system_notice);
        TextView title = again.getAdapter().getView(0, null, again).findViewById(R.id.tv_systemmsg_stitle);
        assertEquals(notices.getResources().getColor(R.color.colorEditingBlack60), title.getCurrentTextColor());
    }

    @Test
    public void interactionNoticesNewestFirst() throws InterruptedException {
        Object[] b = other("13500000030");
        MainActivity main = launch("13500000029");
        int me = UserInfo.uid;
        // b follows, then applies as a friend, which gives two interaction notices. The newer
        // friend request is row 0.
        assertTrue(as(b, () -> RequestConnectionUtil.attentionUser(me, true)).success);
        assertTrue(as(b, () -> RequestConnectionUtil.applyAddFriends(me)).success);
        // Over a second passes so the time label is not empty, as with system notices.
        Thread.sleep(1000);
        main.findViewById(R.id.tv_tab_message).performClick();
        page(main, 2).findViewById(R.id.layout_mymsg_interactive).performClick();
        MyInteractiveNoticeActivity notices = follow(main, MyInteractiveNoticeActivity.class);
        ListView list = notices.findViewById(R.id.lv_interactive_notice);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("用户" + b[0] + "关注了你", text(list.getAdapter().getView(1, null, list), R.id.tv_interactmsg_nickname));
        View newest = row(list, 0);
        assertEquals("用户" + b[0] + "请求添加你为好友", text(newest, R.id.tv_interactmsg_nickname));
        assertFalse(text(newest, R.id.tv_interactmsg_stime).isEmpty());
        // Tapping the request starts the contacts screen with stype 2. Both notices stay in the
        // local interaction table.
        Intent next = shadowOf(notices).getNextStartedActivity();
        assertEquals(MyMessageMaillistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("stype", 0));
        assertEquals(2, SqliteUtil.queryInteractMsg(notices).size());
    }

    // ---------------------------------------------------------------- job 47

    @Test
    public void goLiveReminderSwitchedOffInContacts() {
        Object[] b = other("13500000032");
        MainActivity main = launch("13500000031");
        // Following b puts b in the go-live reminder list with its switch on.
        assertTrue(RequestConnectionUtil.attentionUser((Integer) b[0], true).success);
        main.findViewById(R.id.tv_tab_message).performClick();
        page(main, 2).findViewById(R.id.iv_mymsg_addressbook).performClick();
        MyMessageMaillistActivity contacts = follow(main, MyMessageMaillistActivity.class);
        contacts.findViewById(R.id.tv_maillist_broadcastreminder).performClick();
        MyStartedToRemindActivity reminders = follow(contacts, MyStartedToRemindActivity.class);
        ListView list = reminders.findViewById(R.id.lv_remind_list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("用户" + b[0], text(first, R.id.tv_remind_nickname));
        CompoundButton sw = first.findViewById(R.id.sw_remind);
        assertTrue(sw.isChecked());
        // Turning the switch off must set b's inform to 0 on the server. Clicking the row then
        // starts an activity carrying b's uid.
        sw.performClick();
        assertEquals(0, DTH.getInt(DTH.getMap(DTH.getList(RequestConnectionUtil.informLive().getContent()).get(0)).get("inform")));
        first.performClick();
        assertEquals(b[0], shadowOf(reminders).getNextStartedActivity().getIntExtra("uid", 0));
    }
}
