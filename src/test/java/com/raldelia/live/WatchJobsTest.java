/*
 * Drives the app end to end as an audience member against a local server. Helper accounts sign up
 * and go live by calling the request layer under their own tokens, while the logged-in viewer
 * launches the home screen, taps a room and is followed into the watching screen that the server's
 * video mode selects. Each scenario is written once as a private method that takes the mode and a
 * number prefix, and one test per mode runs it; the prefix plus a final digit gives each account a
 * fresh number. The watched activity is kept in a static field so the @After hook can back out of
 * it, and rows, dialogs and gestures are read or driven through the real views.
 */
package com.raldelia.live;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.dialog.EditInfoDialog;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;
import com.raldelia.live.view.dialog.LiveroomCharmListDialog;
import com.raldelia.live.view.dialog.LiveroomContributionListDialog;
import com.raldelia.live.view.dialog.LiveroomFamilyListDialog;
import com.raldelia.live.view.dialog.LiveroomUserlistDialog;
import com.raldelia.live.view.dialog.MyEndLiveAudienceDialog;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-20: watching a room as audience, in both video modes (1 Tencent player, 2 the tree's own player). */
public class WatchJobsTest extends LiveTestBase {

    /** A registered user acting on another device: its requests go out with its own token. */
    static final class Account {
        /**
         * Server-side identity of the account. liveid stays 0 until goLive opens a room for it.
         */
        int uid, liveid;
        /**
         * token is what call swaps in for each request; nickname is the name the room screens
         * show, so assertions compare against it.
         */
        String token, nickname;

        /**
         * Runs one request with UserInfo.token set to this account's token and fails the test with
         * the server's message unless the result is a success. The finally block restores the
         * viewer's token even when the request or the assertion throws, so later calls of the
         * logged-in viewer still go out as the viewer.
         */
        ResultMsg call(Supplier<ResultMsg> request) {
            String saved = UserInfo.token;
            UserInfo.token = token;
            try {
                ResultMsg rm = request.get();
                assertTrue(rm.getMsg(), rm.isSuccess());
                return rm;
            } finally {
                UserInfo.token = saved;
            }
        }
    }

    /**
     * Loads the server info first, then registers a new number and reads uid, token and nickname
     * from the registration's login map. The account has no room yet.
     */
    private static Account signUp(String tell) {
        assertTrue(MyApp.getServerInfo().isSuccess());
        Map<?, ?> login = DTH.getMap(register(tell).getContent());
        Account a = new Account();
        a.uid = DTH.getInt(login.get("uid"));
        a.token = DTH.getStr(login.get("token"));
        a.nickname = DTH.getStr(login.get("nickname"));
        return a;
    }

    /** A second user starts a live with the broadcast screen's own request call. */
    private static Account goLive(String tell) {
        Account a = signUp(tell);
        // The room title is the nickname plus a fixed suffix; watchAndLeave later looks for
        // exactly that title among the room's chat lines.
        ResultMsg rm = a.call(() -> RequestConnectionUtil.createRoom("", a.nickname + "的直播", 0));
        a.liveid = DTH.getInt(DTH.getMap(rm.getContent()).get("liveid"));
        return a;
    }

    /** The anchor passes the face verification of the certification screen (anchor_level 1). */
    private static void certify(Account a) {
        // Builds an 18-character card number: a fixed 14-digit prefix, then the last three digits
        // of the uid zero-padded (uid 1234 gives 234, uid 7 gives 007), then one check character.
        // The check character is picked from the 11-character string by the weighted digit sum
        // modulo 11, so a remainder of 2 picks X.
        String body = "11010119900307" + String.format("%03d", a.uid % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        String card = body + "10X98765432".charAt(sum % 11);
        ResultMsg info = a.call(() -> RequestConnectionUtil.getAlipayCertifyinfo(0, "张主播", card, "FACE", "raldelia://cert"));
        // The certify_id from the first call is an argument of the second call, so the two calls
        // must run in this order.
        String certifyId = DTH.getStr(DTH.getMap(info.getContent()).get("certify_id"));
        a.call(() -> RequestConnectionUtil.certificationThird("张主播", card, 0, certifyId));
    }

    /**
     * Mode 1 maps to the first activity class; any other value, 2 included, maps to
     * LiveAudienceActivity.
     */
    private static Class<? extends Activity> screen(int sdkType) {
        return sdkType == 1 ? LiveTencentActivity.class : LiveAudienceActivity.class;
    }

    /** The home screen's hot list, once loaded. */
    private static GridView hotList(MainActivity main) {
        GridView grid = main.findViewById(R.id.gv_hot_live);
        // Waits until at least one room is listed. That does not mean a given anchor's room is
        // among them, which tapRoom checks separately.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /**
     * Returns the position of the first item whose uid equals the anchor's, or -1 when none does,
     * an empty adapter included.
     */
    private static int indexOf(GridView grid, Account anchor) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (DTH.getInt(DTH.getMap(grid.getAdapter().getItem(i)).get("uid")) == anchor.uid) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the cell of this anchor's room in a grid of rooms. */
    private static void tapRoom(GridView grid, Account anchor) {
        int i = indexOf(grid, anchor);
        assertTrue("no room of " + anchor.nickname + " in the list", i >= 0);
        // Passes a null view with the position as both position and id, so the grid's item-click
        // listener runs as if the cell had been tapped.
        grid.performItemClick(null, i, i);
    }

    private static Activity enterFromHotList(String tell, int sdkType, Account anchor) {
        // The mode has to be set before the app is launched, because the screen followed below is
        // chosen from the same mode.
        server.setLiveSdkType(sdkType);
        MainActivity main = launchLoggedIn(tell);
        // the home screen has opened its push channel (room events reach the viewer from here on)
        waitFor(() -> server.push(UserInfo.uid, "p_heartbeat", Map.of()));
        tapRoom(hotList(main), anchor);
        // Storing the followed activity lets leaveRoom close it even if an assertion fails later
        // in the test.
        watching = follow(main, screen(sdkType));
        return watching;
    }

    /**
     * The room currently watched. It is static because the static helpers set it, and only one
     * room is tracked at a time.
     */
    private static Activity watching;

    /** The viewer leaves the room it watches, so no test finds a viewer of an earlier one. */
    @After
    public void leaveRoom() {
        // Backs out only if the room is still open, since a scenario may already have finished it,
        // for example by leaving through the end dialog. The field is cleared either way.
        if (watching != null && !watching.isFinishing()) {
            watching.onBackPressed();
        }
        watching = null;
    }

    /** The texts of a list's rows, bound as the list binds them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String lines(Activity a, int id) {
        // Builds and binds a fresh view holder for every adapter position instead of reading the
        // list's children, so rows the list has not laid out are included. The result is every
        // row's texts, one per line, or an empty string when the list has no adapter.
        RecyclerView rv = a.findViewById(id);
        RecyclerView.Adapter ad = rv.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; ad != null && i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(vh, i);
            collect(vh.itemView, out);
        }
        return out.toString();
    }

    /**
     * Depth-first walk. A TextView, and so any subclass such as a button or edit field, adds its
     * text and a newline, and its children are not visited. A group is walked in child order, and
     * any other view adds nothing.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a button that opens a dialog; the room lets one dialog open per second. */
    private static <D extends Dialog> D tapForDialog(Activity room, int button, Class<D> type) {
        try {
            // 1100 ms keeps each tap just over the one-second gap between dialogs, so a dialog
            // opened right after the previous one is not refused. An interrupt becomes a test
            // failure.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        room.findViewById(button).performClick();
        idle(0);
        // The next assertion turns a missing dialog into a failure that names the dialog type.
        D d = shown(type);
        assertNotNull(type.getSimpleName() + " not shown", d);
        assertTrue(d.isShowing());
        return d;
    }

    /** A finger drags the room up by half a screen: the next room of the list. */
    private static void swipeUp(Activity room) {
        View layout = room.findViewById(R.id.ClearScreenLayout_watchLive);
        // Starts at the horizontal centre, 80% down the layout, and ends 20% down. With a
        // 1000-pixel layout that is 800 to 200, a drag of 600 pixels upward.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f, to = layout.getHeight() * 0.2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart split the drag evenly. With y = 800 and to = 200 they reach 680,
        // 560, 440, 320 and 200, and the up event follows at 60 ms.
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - (y - to) * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
        idle(300);
    }

    /**
     * Counts the room's users as the server reports them to the anchor. The counts of 1 right
     * after entering show that the viewer is counted and the anchor is not.
     */
    private static int roomUsers(Account anchor) {
        return DTH.getList(anchor.call(() -> RequestConnectionUtil.getRoomUsers(anchor.liveid)).getContent()).size();
    }

    // ---------------------------------------------------------------- 16. enter, watch, leave

    private void watchAndLeave(int sdkType, String p) {
        goLive(p + "3"); // another room, offered when leaving
        // The live opened just above exists only so that the end-of-watch dialog has a room to
        // recommend other than this one.
        Account a = goLive(p + "1");
        Activity room = enterFromHotList(p + "2", sdkType, a);
        assertEquals(a.nickname, text(room, R.id.tv_anchor_name));
        assertEquals("ID:" + a.uid, text(room, R.id.tv_anchor_id));
        // These values appear some time after entering, so they are polled together. An audience
        // of 1 is the viewer alone.
        waitFor(() -> lines(room, R.id.view_msg_list).contains("欢迎来到直播间") && "1".equals(text(room, R.id.tv_audience_count))
                && "未上榜".equals(text(room, R.id.tv_rank_name)));
        assertTrue(lines(room, R.id.view_msg_list).contains(a.nickname + "的直播"));
        // The server agrees with the screen: one user, the viewer.
        assertEquals(1, roomUsers(a));
        Account c = signUp(p + "4");
        // A third account joins through the request layer. The viewer learns of it only through
        // the room's events, which raise the count to 2 and put c's name in the chat.
        c.call(() -> RequestConnectionUtil.joinRoom(a.liveid, a.uid));
        waitFor(() -> "2".equals(text(room, R.id.tv_audience_count)) && lines(room, R.id.view_msg_list).contains(c.nickname));
        assertNotNull("the exit button shows a picture", ((ImageView) room.findViewById(R.id.iv_exit)).getDrawable());
        // Exiting is not immediate: the exit button first opens the recommendation dialog.
        room.findViewById(R.id.iv_exit).performClick();
        MyEndLiveAudienceDialog offer = shown(MyEndLiveAudienceDialog.class);
        assertEquals("看看以下推荐主播", text(offer, R.id.tv_endlive_title));
        assertTrue(offer.findViewById(R.id.btn_endlive_returnlive).isShown());
        // The room being left is not among the offered rooms.
        assertEquals(-1, indexOf(offer.findViewById(R.id.gv_endlive_otherrooms), a));
        // Choosing home finishes the room. The server then still counts one user, which is c,
        // because the viewer's leave has been reported.
        offer.findViewById(R.id.btn_endlive_backhome).performClick();
        assertTrue(room.isFinishing());
        assertEquals(1, roomUsers(a));
    }

    /**
     * Each mode runs the same scenario with its own prefix, so the accounts of the two runs
     * differ.
     */
    @Test
    public void watchRoomFromHotListAndLeaveTencent() {
        watchAndLeave(1, "1330000001");
    }

    @Test
    public void watchRoomFromHotListAndLeaveRtc() {
        watchAndLeave(2, "1330000002");
    }

    @Test
    public void enteringARoomThatJustEndedSaysSoAndCloses() {
        Account a = goLive("13300000031");
        server.setLiveSdkType(1);
        MainActivity main = launchLoggedIn("13300000032");
        GridView grid = hotList(main);
        // The hot list was loaded while the room was live, so the tap hits a cell for a room that
        // has just closed. The watching screen must finish at once and show the toast.
        a.call(() -> RequestConnectionUtil.closeRoom(a.liveid));
        tapRoom(grid, a);
        Activity room = follow(main, LiveTencentActivity.class);
        assertTrue(room.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("主播已下播"));
    }

    // ---------------------------------------------------------------- 17. switch rooms in place

    @Test
    public void switchRoomsBySwipeFamilyListAndAfterAnchorEndsTencent() {
        Account a = goLive("13300000041");
        Account b = goLive("13300000042");
        // Both anchors are live. The viewer starts in b's room, and the upward swipe must land in
        // a's room as the next room of the list.
        Activity room = enterFromHotList("13300000043", 1, b);
        assertEquals(b.nickname, text(room, R.id.tv_anchor_name));
        swipeUp(room);
        waitFor(() -> a.nickname.equals(text(room, R.id.tv_anchor_name)));
        // Switching in place must leave b's room on the server (0 users) and join a's room (1
        // user) without closing the activity.
        assertEquals(0, roomUsers(b));
        assertEquals(1, roomUsers(a));

        // b's row is clicked through a row view freshly created by getView, so the click listener
        // attached to the row itself handles it, not the list's item click.
        LiveroomFamilyListDialog family = tapForDialog(room, R.id.layout_family_img, LiveroomFamilyListDialog.class);
        ListView lives = family.findViewById(R.id.lv_familylist);
        for (int i = 0; i < lives.getAdapter().getCount(); i++) {
            if (DTH.getInt(DTH.getMap(lives.getAdapter().getItem(i)).get("uid")) == b.uid) {
                lives.getAdapter().getView(i, null, lives).performClick();
            }
        }
        waitFor(() -> b.nickname.equals(text(room, R.id.tv_anchor_name)));

        // When b ends its live while being watched, the end dialog appears with the ended-anchor
        // title. Picking a there switches in place, so the activity stays open and a again counts
        // one user.
        b.call(() -> RequestConnectionUtil.closeRoom(b.liveid));
        waitFor(() -> shown(MyEndLiveAudienceDialog.class) != null);
        MyEndLiveAudienceDialog end = shown(MyEndLiveAudienceDialog.class);
        assertEquals("主播已下播 看看以下推荐主播", text(end, R.id.tv_endlive_title));
        tapRoom(end.findViewById(R.id.gv_endlive_otherrooms), a);
        waitFor(() -> a.nickname.equals(text(room, R.id.tv_anchor_name)));
        assertFalse(room.isFinishing());
        assertEquals(1, roomUsers(a));
    }

    @Test
    public void switchRoomsBySwipeAndAfterAnchorEndsRtc() {
        Account a = goLive("13300000051");
        Account b = goLive("13300000052");
        Activity room = enterFromHotList("13300000053", 2, b);
        assertEquals(b.nickname, text(room, R.id.tv_anchor_name));
        swipeUp(room);
        waitFor(() -> a.nickname.equals(text(room, R.id.tv_anchor_name)));
        assertEquals(0, roomUsers(b));

        // Here the anchor watched after the swipe ends its live. Picking b in the dialog takes the
        // viewer back, and b's count returns to 1.
        a.call(() -> RequestConnectionUtil.closeRoom(a.liveid));
        waitFor(() -> shown(MyEndLiveAudienceDialog.class) != null);
        tapRoom(shown(MyEndLiveAudienceDialog.class).findViewById(R.id.gv_endlive_otherrooms), b);
        waitFor(() -> b.nickname.equals(text(room, R.id.tv_anchor_name)));
        assertEquals(1, roomUsers(b));
    }

    @Test
    public void viewerMutedInOneRoomCanChatInTheNextRtc() {
        Account a = goLive("13300000161");
        Account b = goLive("13300000162");
        Activity room = enterFromHotList("13300000163", 2, b);
        // b's room mutes the viewer with flag 1, and the notice arrives as a top toast.
        b.call(() -> RequestConnectionUtil.setForbidmsg(b.liveid, UserInfo.uid, 1));
        waitFor(() -> topToast("你已被管理员禁言，解禁后可继续发言"));
        swipeUp(room);
        waitFor(() -> a.nickname.equals(text(room, R.id.tv_anchor_name)));
        // In a's room the input still opens the chat dialog, so the mute stayed with the earlier
        // room.
        room.findViewById(R.id.et_info).performClick();
        assertNotNull(shown(EditInfoDialog.class));
    }

    @Test
    public void choosingTheRoomAlreadyWatchedKeepsIt() {
        Account a = goLive("13300000131");
        Activity room = enterFromHotList("13300000132", 1, a);
        Account c = signUp("13300000133");
        c.call(() -> RequestConnectionUtil.joinRoom(a.liveid, a.uid));
        waitFor(() -> lines(room, R.id.view_msg_list).contains(c.nickname));
        // the operators ask the viewer to leave; the offered rooms include the one being watched
        assertTrue(server.push(UserInfo.uid, "p_event", Map.of("stype", 3, "sbody", "")));
        waitFor(() -> shown(MyEndLiveAudienceDialog.class) != null);
        // Picking the room already watched must not reload it. The pause gives a reload, if one
        // were started, time to clear the chat before the check. The server still counts both the
        // viewer and c.
        tapRoom(shown(MyEndLiveAudienceDialog.class).findViewById(R.id.gv_endlive_otherrooms), a);
        idle(500);
        assertTrue("still the same room, chat kept", lines(room, R.id.view_msg_list).contains(c.nickname));
        assertEquals(2, roomUsers(a));
    }

    // ---------------------------------------------------------------- 18. who is in the room, rankings

    private void audienceAndRankings(int sdkType, String p) {
        Account a = goLive(p + "1");
        // Certifying before entering gives the anchor the level that the rank button needs, which
        // is asserted below.
        certify(a);
        Activity room = enterFromHotList(p + "2", sdkType, a);
        waitFor(() -> "1".equals(text(room, R.id.tv_audience_count)));
        assertTrue("certified anchor has the rank button", visible(room, R.id.lay_rank));
        // the viewer tops up (paid order) and sends the anchor a gift
        RequestConnectionUtil.alipayBuygoods(1);
        List<String> orders = server.getOrderIds(UserInfo.uid);
        assertTrue(server.creditPaidOrder(orders.get(orders.size() - 1)));
        assertTrue(RequestConnectionUtil.sendGift(a.liveid, a.uid, 2, 1).isSuccess());

        LiveroomUserlistDialog users = tapForDialog(room, R.id.tv_audience_count, LiveroomUserlistDialog.class);
        ListView list = users.findViewById(R.id.lv_audiencelist);
        // The audience list holds only the viewer.
        assertEquals(1, list.getAdapter().getCount());
        users.dismiss();

        LiveroomContributionListDialog contribution = tapForDialog(room, R.id.layout_contribution, LiveroomContributionListDialog.class);
        // The single gift makes the viewer the first contributor of the day, and the user count
        // reads 1.
        assertEquals(UserInfo.nickname, text(contribution, R.id.tv_dayfirst_name));
        assertEquals("1", text(contribution, R.id.tv_contributionlist_usernum));
        contribution.dismiss();

        LiveroomCharmListDialog charm = tapForDialog(room, R.id.lay_rank, LiveroomCharmListDialog.class);
        assertEquals(a.nickname, text(charm, R.id.tv_superrank_charmnickname));
        // The charm rank reads as 第, then digits, then 名, and the room's rank label must change to
        // exactly the same text.
        String rank = text(charm, R.id.tv_superrank_uprank);
        assertTrue(rank, rank.matches("第\\d+名"));
        waitFor(() -> rank.equals(text(room, R.id.tv_rank_name)));
    }

    @Test
    public void roomWithoutGiftsShowsNoRankingData() {
        Activity room = enterFromHotList("13300000142", 1, goLive("13300000141"));
        // Without certify the rank button stays hidden, and with no gifts the contribution dialog
        // shows its empty picture and the unranked label.
        assertFalse("rank button only for a certified anchor", visible(room, R.id.lay_rank));
        LiveroomContributionListDialog contribution = tapForDialog(room, R.id.layout_contribution, LiveroomContributionListDialog.class);
        assertTrue(contribution.findViewById(R.id.iv_contributionlist_nodata).isShown());
        assertEquals("未上榜", text(contribution, R.id.tv_contributionlist_usernum));
    }

    @Test
    public void seeAudienceAndRoomRankingsTencent() {
        audienceAndRankings(1, "1330000006");
    }

    @Test
    public void seeAudienceAndRoomRankingsRtc() {
        audienceAndRankings(2, "1330000007");
    }

    // ---------------------------------------------------------------- 19. a user's card in the room

    private void userCard(int sdkType, String p) {
        Account a = goLive(p + "1");
        Activity room = enterFromHotList(p + "2", sdkType, a);
        LiveUserInfoDialog card = tapForDialog(room, R.id.layout_anchor_info, LiveUserInfoDialog.class);
        assertEquals(a.nickname, text(card, R.id.tv_userinfo_nickname));
        assertEquals("ID:" + a.uid, text(card, R.id.tv_userinfo_id));
        assertFalse("no room management for a plain viewer", card.findViewById(R.id.iv_userinfo_management).isShown());
        // Follow changes the button text at once, and add friend is confirmed by a toast. The
        // follow is then checked on the server through the isattention flag of viewUserInfo.
        card.findViewById(R.id.tv_userinfo_add_follow).performClick();
        assertEquals("已关注", text(card, R.id.tv_userinfo_add_follow));
        card.findViewById(R.id.tv_userinfo_add_friend).performClick();
        waitFor(() -> topToast("申请好友添加成功，等待对方同意"));
        Map<?, ?> seen = DTH.getMap(RequestConnectionUtil.viewUserInfo(a.uid).getContent());
        assertTrue(DTH.getBool(seen.get("isattention")));
        // The avatar starts OtherPeopleActivity. The test reads this from the shadow's record of
        // started activities instead of following it.
        card.findViewById(R.id.iv_userinfo_face).performClick();
        assertEquals(OtherPeopleActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // The mention button opens the chat dialog with the input prefilled as an at sign, the
        // nickname and a space.
        card.findViewById(R.id.tv_userinfo_aite).performClick();
        EditInfoDialog chat = shown(EditInfoDialog.class);
        assertNotNull(chat);
        assertEquals("@" + a.nickname + " ", text(chat, R.id.message_input));
    }

    @Test
    public void viewAnchorCardAndActOnItTencent() {
        userCard(1, "1330000008");
    }

    @Test
    public void viewAnchorCardAndActOnItRtc() {
        userCard(2, "1330000009");
    }

    @Test
    public void ownCardFromTheTopViewersHasNoActions() {
        Activity room = enterFromHotList("13300000102", 1, goLive("13300000101"));
        RecyclerView top = room.findViewById(R.id.list_audience);
        // The top-viewers strip is expected to hold one entry, the viewer itself.
        waitFor(() -> top.getAdapter() != null && top.getAdapter().getItemCount() == 1);
        // Measuring and laying out at exactly 600 by 100 makes the list create its child views.
        // Without a layout pass getChildAt(0) would be null.
        top.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 600, 100);
        top.getChildAt(0).performClick();
        LiveUserInfoDialog card = shown(LiveUserInfoDialog.class);
        assertNotNull(card);
        assertEquals(UserInfo.nickname, text(card, R.id.tv_userinfo_nickname));
        // On one's own card all four actions are disabled rather than hidden, while the management
        // icon is GONE.
        for (int id : new int[]{R.id.tv_userinfo_add_follow, R.id.tv_userinfo_add_friend, R.id.tv_userinfo_privatemsg, R.id.tv_userinfo_aite}) {
            assertFalse(card.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, card.findViewById(R.id.iv_userinfo_management).getVisibility());
    }

    // ---------------------------------------------------------------- 20. PK and link mic as audience

    private void pkAndMic(int sdkType, String p) {
        Account a = goLive(p + "1");
        Account b = goLive(p + "2");
        Account c = signUp(p + "3");
        // a, b and c are set up before the viewer enters a's room, and no PK panel shows yet.
        Activity room = enterFromHotList(p + "4", sdkType, a);
        assertEquals(a.nickname, text(room, R.id.tv_anchor_name));
        assertFalse(visible(room, R.id.layout_pk_status));

        // a applies and b agrees, each with its own token. The viewer then sees the panel with b
        // as the opponent and the in-progress timer text.
        a.call(() -> RequestConnectionUtil.applyPk(b.uid, a.liveid));
        b.call(() -> RequestConnectionUtil.agreePk(b.liveid, a.uid, true));
        waitFor(() -> visible(room, R.id.layout_pk_status) && b.nickname.equals(text(room, R.id.tv_pkother_name)));
        assertTrue(text(room, R.id.tv_pk_time).startsWith("PK进行中"));

        // 17: tapping the opponent's panel moves to the opponent's room, still in the PK
        room.findViewById(R.id.layout_pkother_anchor).performClick();
        waitFor(() -> b.nickname.equals(text(room, R.id.tv_anchor_name)));
        assertEquals(1, roomUsers(b));
        assertTrue(visible(room, R.id.layout_pk_status));

        // The punishment phase changes the timer text and shows the result icon. endPk, with the
        // arguments as given, hides the panel.
        b.call(RequestConnectionUtil::inPkPunish);
        waitFor(() -> text(room, R.id.tv_pk_time).startsWith("惩罚进行中") && visible(room, R.id.iv_pkleft_result));
        b.call(() -> RequestConnectionUtil.endPk(2, a.uid, b.uid));
        waitFor(() -> !visible(room, R.id.layout_pk_status));

        // c joins b's room and asks for the mic. Once b agrees, the viewer sees the mic layout,
        // and the layout hides again when b ends the link.
        c.call(() -> RequestConnectionUtil.joinRoom(b.liveid, b.uid));
        c.call(() -> RequestConnectionUtil.applyMic(b.uid));
        b.call(() -> RequestConnectionUtil.agreeMic(b.liveid, c.uid));
        waitFor(() -> visible(room, R.id.layout_mic));
        b.call(() -> RequestConnectionUtil.endMic(b.liveid, c.uid, b.uid));
        waitFor(() -> !visible(room, R.id.layout_mic));
    }

    @Test
    public void watchPkBattleAndMicLinkTencent() {
        pkAndMic(1, "1330000011");
    }

    @Test
    public void watchPkBattleAndMicLinkRtc() {
        pkAndMic(2, "1330000012");
    }
}
