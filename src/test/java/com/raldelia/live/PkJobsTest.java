/*
 * Runs end-to-end PK and link-mic scenarios against the servers started by the base class, once
 * for each video mode (sdkType 1 and 2). Each scenario opens the anchor's or audience's screen
 * through BroadcastJobsTest helpers. It acts as the second user through Account.call or ask on the
 * app's own request calls, and puts that user's device into the RTC room as a Peer. Assertions
 * read both the app's views and dialogs and the server's room state: RTC room members, their
 * subscriptions, and merge or stream jobs keyed "m_" or "s_" plus a live id. Each of those reads
 * is polled through waitFor while the main looper runs.
 */
package com.raldelia.live;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.RtcEngineTest.Peer;
import com.raldelia.live.BroadcastJobsTest.Account;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.dialog.GetPkRequestDialog;
import com.raldelia.live.view.dialog.LiveroomMicEndDialog;
import com.raldelia.live.view.dialog.LiveroomMicStartDialog;
import com.raldelia.live.view.dialog.LiveroomMicWaitingDialog;
import com.raldelia.live.view.dialog.LiveroomPkListSetDialog;
import com.raldelia.live.view.dialog.LiveroomPrivateMessageDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.PkListDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.raldelia.live.BroadcastJobsTest.anchor;
import static com.raldelia.live.BroadcastJobsTest.goLive;
import static com.raldelia.live.BroadcastJobsTest.job;
import static com.raldelia.live.BroadcastJobsTest.rtcRoom;
import static com.raldelia.live.BroadcastJobsTest.sleep;
import static com.raldelia.live.BroadcastJobsTest.startScreen;
import static com.raldelia.live.BroadcastJobsTest.takeCover;
import static com.raldelia.live.BroadcastJobsTest.tapFor;
import static com.raldelia.live.BroadcastJobsTest.topUp;
import static com.raldelia.live.BroadcastJobsTest.viewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 34-37: PK and link-mic, in both video modes. Both run through the tree's own RTC engine; the
 * other side is a second user driven by the app's own request calls, its device by the same engine.
 */
public class PkJobsTest extends LiveTestBase {

    /** The other user's device in the RTC room of this live, with the token the backend gives it. */
    private static Peer device(Account a, int liveid, QNSourceType video) {
        // The room name is "live_" plus the live id, and the token is issued for the account's
        // uid, so the peer shows up in rtcRoom under that uid as its playerid. The mic test passes
        // null as the video source and then waits for one published track instead of two.
        return new Peer(a.nickname, video).join(rtc.roomToken("standin", "live_" + liveid, String.valueOf(a.uid)));
    }

    /**
     * The uid the app is currently logged in as, as text, so it can be compared with RTC playerids
     * and with peer event strings such as "joined <uid>".
     */
    private static String me() {
        return String.valueOf(UserInfo.uid);
    }

    /**
     * A missing room (rtcRoom returns null) gives an empty list, not an exception.
     */
    private static List<String> users(int liveid) {
        List<String> ids = new ArrayList<>();
        JSONObject room = rtcRoom(liveid);
        for (int i = 0; room != null && i < room.getJSONArray("users").size(); i++) {
            ids.add(room.getJSONArray("users").getJSONObject(i).getString("playerid"));
        }
        // Sorting makes the result independent of join order, so it can be compared by equals with
        // sorted(...).
        Collections.sort(ids);
        return ids;
    }

    private static List<String> sorted(String... ids) {
        // Sorts a copy, so the caller's varargs array is left in its order.
        List<String> l = new ArrayList<>(Arrays.asList(ids));
        Collections.sort(l);
        return l;
    }

    private static JSONArray subscribed(int liveid, String user) {
        // A user not in the room yields an empty array, so a waitFor on its size keeps polling
        // instead of failing.
        JSONArray users = rtcRoom(liveid).getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            if (user.equals(users.getJSONObject(i).getString("playerid"))) {
                return users.getJSONObject(i).getJSONArray("subscribed");
            }
        }
        return new JSONArray();
    }

    /** Waits for the merge job of the room with layouts for n tracks and returns it. */
    private static JSONObject merge(int roomLive, String id, int n) {
        // Each poll reads the job afresh, up to twice, and the return reads it once more. Two
        // publishers with two tracks each give 4 layouts; an anchor with two tracks plus a
        // one-track guest gives 3.
        waitFor(() -> job(roomLive, id) != null && job(roomLive, id).getJSONObject("layouts").size() == n);
        return job(roomLive, id);
    }

    /** The row of a list whose item view shows this text under the given id. */
    private static View row(ListView list, int id, String value) {
        // Builds a fresh item view for each position (no convertView) and returns the first whose
        // TextView under id shows exactly value. That view is not a child of the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (value.equals(((TextView) v.findViewById(id)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row showing " + value);
    }

    /**
     * Counts every entry of that type in the shown-dialog list, so a second dialog of the same
     * type raises the count to 2.
     */
    private static int count(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }

    /** Answers the confirm dialog with the given message by its first button (the one that acts). */
    private static void confirm(String msg) {
        // Takes the newest confirm dialog, checks its message, then clicks tv_cancel, which is the
        // acting button here despite its id. idle(0) runs the work the click posted.
        MsgConfirmCancelDialog ask = shown(MsgConfirmCancelDialog.class);
        assertEquals(msg, BroadcastJobsTest.text(ask, R.id.tv_tip_msg));
        ask.findViewById(R.id.tv_cancel).performClick();
        idle(0);
    }

    // ---------------------------------------------------------------- 34. invite, preferences

    private void invitePk(int sdkType, String p) {
        // Anchor A (phone p+"1") goes live, while anchor b (p+"2") is live with a device
        // publishing two tracks before A opens the PK list.
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        Account b = anchor(p + "2");
        Peer other = device(b, b.liveid, QNSourceType.VIDEO_EXTERNAL).await("published 2");

        PkListDialog list = tapFor(screen.findViewById(R.id.iv_pk), PkListDialog.class);
        // Fails unless b is listed by nickname on the list's first tab; the tap on the second
        // title then switches tabs, and b's row there is found by uid.
        row(list.findViewById(R.id.lv_pklist), R.id.tv_pklist_nickname, b.nickname);
        list.findViewById(R.id.tv_pklist_tuijian_title).performClick();
        TextView invite = row(list.findViewById(R.id.lv_pklist), R.id.pklist_uid, String.valueOf(b.uid)).findViewById(R.id.tv_pklist_applypk);
        assertEquals("邀请", invite.getText().toString());
        // measure(0, 0) passes UNSPECIFIED specs, so the button reports its natural height. It
        // must reach 48 dp, e.g. 72 px at density 1.5.
        invite.measure(0, 0);
        assertTrue(invite.getMeasuredHeight() >= 48 * invite.getResources().getDisplayMetrics().density);
        invite.performClick();
        assertEquals("已邀请", invite.getText().toString());
        list.dismiss();

        // b accepts as itself; A's screen learns of it from the server, hence the wait on the PK
        // status bar and timer text.
        b.call(() -> RequestConnectionUtil.agreePk(b.liveid, UserInfo.uid, true));
        waitFor(() -> visible(screen, R.id.layout_pk_status) && text(screen, R.id.tv_pk_time).startsWith("PK进行中"));
        assertTrue(visible(screen, R.id.iv_pkend));
        // A's engine joins b's room and subscribes to both of b's tracks, so the room then holds
        // exactly A and b.
        other.await("joined " + me()).await("subscribed " + me() + " 2");
        assertEquals(sorted(me(), String.valueOf(b.uid)), users(b.liveid));
        // The merge job lives in b's room under A's live id and holds four layouts, two tracks
        // from each side.
        JSONObject mix = merge(b.liveid, "m_" + liveid, 4);
        assertEquals(180, mix.getJSONObject("layouts").getJSONObject(other.local.get(1).getTrackId()).getIntValue("x"));
        assertEquals(2, subscribed(b.liveid, me()).size());

        screen.findViewById(R.id.iv_pkend).performClick();
        confirm("确认结束PK");
        waitFor(() -> !visible(screen, R.id.layout_pk_status) && visible(screen, R.id.iv_pk));
        other.await("userleft " + me());
        // Mode 1 checks that the merge job in b's room is removed; mode 2 instead checks that A's
        // own "s_" stream job reappears.
        if (sdkType == 1) {
            waitFor(() -> job(b.liveid, "m_" + liveid) == null);
        } else {
            waitFor(() -> job(liveid, "s_" + liveid) != null);
        }

        PkListDialog again = tapFor(screen.findViewById(R.id.iv_pk), PkListDialog.class);
        again.findViewById(R.id.tv_pklist_history_title).performClick();
        // The history tab reflects the one PK just ended, with no win.
        assertEquals("胜场: 0/1", BroadcastJobsTest.text(again, R.id.tv_pklist_wins));
        sleep(1100);
        again.findViewById(R.id.iv_pklist_other).performClick();
        LiveroomPkListSetDialog prefs = shown(LiveroomPkListSetDialog.class);
        assertNotNull(prefs);
        // The same button is tapped twice: the first tap closes invitations, and b's apply returns
        // the refusal message. The second tap reopens them, and the stranger switch then limits
        // PKs to friends, giving a different refusal. b.ask returns the result so its message can
        // be checked.
        prefs.findViewById(R.id.btn_pk_invite).performClick();
        assertTrue(topToast("已关闭"));
        assertEquals("对方暂不接受PK", b.ask(() -> RequestConnectionUtil.applyPk(UserInfo.uid, b.liveid)).getMsg());
        prefs.findViewById(R.id.btn_pk_invite).performClick();
        prefs.findViewById(R.id.btn_pk_stranger_invite).performClick();
        assertEquals("对方只接受好友的PK邀请", b.ask(() -> RequestConnectionUtil.applyPk(UserInfo.uid, b.liveid)).getMsg());
        other.leave();
    }

    @Test
    public void inviteAnotherAnchorToPkAndSetPreferencesTencent() {
        invitePk(1, "1380000011");
    }

    @Test
    public void inviteAnotherAnchorToPkAndSetPreferencesRtc() {
        invitePk(2, "1380000012");
    }

    // ---------------------------------------------------------------- 35. receive an invitation and fight

    private static boolean shows(Activity a, int id, int drawable) {
        // True only when the view is visible and its drawable was created from exactly that
        // resource id, as recorded by the drawable's shadow.
        ImageView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE && v.getDrawable() != null
                && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable;
    }

    private void receivePk(int sdkType, String p) {
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        // The fan watches A's live and is topped up so it can pay for the gift sent during the PK.
        Account fan = viewer(p + "3", UserInfo.uid);
        topUp(fan);
        Account b = anchor(p + "2");
        b.call(() -> RequestConnectionUtil.applyPk(UserInfo.uid, b.liveid));
        waitFor(() -> shown(GetPkRequestDialog.class) != null);
        GetPkRequestDialog ask = shown(GetPkRequestDialog.class);
        assertEquals(b.nickname, BroadcastJobsTest.text(ask, R.id.tv_pkrequest_name));
        // Agreeing closes the invitation dialog at once, before any server reply is awaited.
        ask.findViewById(R.id.btn_pkrequest_agree).performClick();
        assertFalse(ask.isShowing());
        // Here b's device joins A's room, the reverse of invitePk, where A joined b's room.
        Peer applicant = device(b, liveid, QNSourceType.VIDEO_EXTERNAL).await("published 2");
        waitFor(() -> visible(screen, R.id.layout_pk_status) && text(screen, R.id.tv_pk_time).startsWith("PK进行中"));
        applicant.await("subscribed " + me() + " 2");
        merge(liveid, "m_" + liveid, 4);
        // In mode 2 A's own stream job is dropped while the merge job runs.
        if (sdkType == 2) {
            waitFor(() -> job(liveid, "s_" + liveid) == null);
        }

        Account c = anchor(p + "4");
        // A third anchor's invitation is pushed straight to A. After time to arrive, a count of 1
        // shows that no second invitation dialog was opened.
        server.push(UserInfo.uid, "p_applypk", Map.of("apply_uid", c.uid, "apply_info", Map.of("nickname", c.nickname)));
        sleep(500);
        idle(100);
        assertEquals("an invitation during a PK is ignored", 1, count(GetPkRequestDialog.class));

        // In mode 2 the gift's value shows on A's side of the income bar before time runs on.
        fan.call(() -> RequestConnectionUtil.sendGift(liveid, UserInfo.uid, 2, 1));
        if (sdkType == 2) {
            waitFor(() -> "我方 10".equals(text(screen, R.id.tv_pk_income)));
        }
        // Advances the main looper's clock by 300 s in one step, so the PK's countdown ends
        // without real waiting; a further 100 s below ends the penalty phase.
        idle(300_000);
        waitFor(() -> text(screen, R.id.tv_pk_time).startsWith("惩罚进行中"));
        if (sdkType == 1) {
            // Mode 1 shows the result as images on both sides; mode 2 shows it as text.
            assertTrue(shows(screen, R.id.iv_pkleft_result, R.drawable.win));
            assertTrue(shows(screen, R.id.iv_pkright_result, R.drawable.lose));
        } else {
            assertEquals("胜利", text(screen, R.id.tv_pk_win));
        }
        idle(100_000);
        waitFor(() -> !visible(screen, R.id.layout_pk_status) && visible(screen, R.id.iv_pk));
        if (sdkType == 1) {
            applicant.await("userleft " + me());
        } else {
            waitFor(() -> job(liveid, "s_" + liveid) != null && job(liveid, "m_" + liveid) == null);
        }
        // Read under A's login, so the win counted is A's.
        Map<?, ?> score = DTH.getMap(RequestConnectionUtil.pkScore().getContent());
        assertEquals(1, DTH.getInt(score.get("wincount")));
        applicant.leave();
    }

    @Test
    public void receivePkInvitationAndFightItTencent() {
        receivePk(1, "1380000013");
    }

    @Test
    public void receivePkInvitationAndFightItRtc() {
        receivePk(2, "1380000014");
    }

    // ---------------------------------------------------------------- 36. link mic as audience

    /** The audience screen of this anchor's room, entered from the hot list. */
    private static Activity enterRoom(int sdkType, String tell, Account host) {
        // The sdk type is set on the server before server info is fetched, so the app reads the
        // mode it should use.
        server.setLiveSdkType(sdkType);
        assertTrue(MyApp.getServerInfo().isSuccess());
        MainActivity main = launchLoggedIn(tell);
        BroadcastJobsTest.grantCameraAndMic(main);
        GridView grid = main.findViewById(R.id.gv_hot_live);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicks every hot-list item whose uid is the host's. If none matches, nothing starts
            // and follow fails.
            if (DTH.getInt(DTH.getMap(grid.getAdapter().getItem(i)).get("uid")) == host.uid) {
                grid.performItemClick(null, i, i);
            }
        }
        // follow also asserts that the started screen is the audience screen of this mode.
        Class<? extends Activity> type = sdkType == 1 ? LiveTencentActivity.class : LiveAudienceActivity.class;
        return follow(main, type);
    }

    /** The audience's mic entry: its own button (mode 1) or the first item of the "more" menu (mode 2). */
    private static void tapMic(Activity room) {
        sleep(1100);
        if (room instanceof LiveTencentActivity) {
            room.findViewById(R.id.iv_mic).performClick();
        } else {
            room.findViewById(R.id.iv_more).performClick();
            // Mode 2 opens a list dialog from the "more" button and picks its first item through
            // the latest alert dialog's shadow.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        idle(0);
    }

    private static int micApplies(Account host) {
        // Runs as the host, since the pending mic list is the anchor's view of applications.
        return DTH.getList(host.call(() -> RequestConnectionUtil.getMicList(host.liveid)).getContent()).size();
    }

    private void linkMicAsAudience(int sdkType, String p) {
        Account b = anchor(p + "1");
        Peer host = device(b, b.liveid, QNSourceType.VIDEO_EXTERNAL).await("published 2");
        Activity room = enterRoom(sdkType, p + "2", b);
        tapMic(room);
        // The first request goes through the start dialog, then the waiting dialog. Withdrawing
        // empties the host's list, and the second tap alone brings the count back to 1 with no
        // start-dialog click.
        shown(LiveroomMicStartDialog.class).findViewById(R.id.layout_micstart).performClick();
        LiveroomMicWaitingDialog waiting = shown(LiveroomMicWaitingDialog.class);
        assertNotNull(waiting);
        assertTrue(topToast("连麦申请成功，请稍后等待主播处理"));
        assertEquals(1, micApplies(b));
        waiting.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(topToast("取消连麦成功"));
        assertEquals(0, micApplies(b));
        tapMic(room);
        assertEquals(1, micApplies(b));

        b.call(() -> RequestConnectionUtil.agreeMic(b.liveid, UserInfo.uid));
        waitFor(() -> visible(room, R.id.layout_mic));
        // The host's peer sees the audience join and subscribe to one of its tracks. The server's
        // view then needs time to list two subscriptions, hence the wait.
        host.await("joined " + me()).await("subscribed " + me() + " 1");
        waitFor(() -> subscribed(b.liveid, me()).size() == 2);
        assertEquals(sorted(me(), String.valueOf(b.uid)), users(b.liveid));

        sleep(1100);
        // Hanging up goes from the mic face through the end dialog and the confirm dialog;
        // afterwards only the host remains in its RTC room.
        room.findViewById(R.id.fvv_mic_face).performClick();
        shown(LiveroomMicEndDialog.class).findViewById(R.id.btn_micend_close).performClick();
        confirm("是否要取消连麦");
        waitFor(() -> topToast("挂断成功") && !visible(room, R.id.layout_mic));
        host.await("userleft " + me());
        assertEquals(Collections.singletonList(String.valueOf(b.uid)), users(b.liveid));
        host.leave();
    }

    @Test
    public void linkMicAsAudienceTencent() {
        linkMicAsAudience(1, "1380000015");
    }

    @Test
    public void linkMicAsAudienceRtc() {
        linkMicAsAudience(2, "1380000016");
    }

    // ---------------------------------------------------------------- 37. accept and hang up a link-mic

    private static View applicant(Activity screen, Account who) {
        // Leaves the messages dialog open on the mic tab and returns the applicant's row; the
        // second use below dismisses it explicitly.
        LiveroomPrivateMessageDialog msgs = tapFor(screen.findViewById(R.id.iv_msg), LiveroomPrivateMessageDialog.class);
        msgs.findViewById(R.id.tv_anchormsg_mic_title).performClick();
        return row(msgs.findViewById(R.id.lv_micapply), R.id.pklist_uid, String.valueOf(who.uid));
    }

    private void acceptAndHangUpMic(int sdkType, String p) {
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        Account c = viewer(p + "2", UserInfo.uid);
        c.call(() -> RequestConnectionUtil.applyMic(UserInfo.uid));
        // The unread dot has a different view id in each mode.
        waitFor(() -> visible(screen, sdkType == 1 ? R.id.tv_msg_reddot : R.id.iv_msg_reddot));

        // The accept button reuses the id used for PK invite buttons in list rows.
        applicant(screen, c).findViewById(R.id.tv_pklist_applypk).performClick();
        assertTrue(topToast("连麦成功"));
        waitFor(() -> visible(screen, R.id.layout_mic));
        // The guest publishes one track and subscribes to both of A's, so the merge has 3 layouts
        // and the guest's track gets width 0.
        Peer guest = device(c, liveid, null).await("published 1").await("subscribed " + me() + " 2");
        JSONObject mix = merge(liveid, "m_" + liveid, 3);
        assertEquals(0, mix.getJSONObject("layouts").getJSONObject(guest.local.get(0).getTrackId()).getIntValue("w"));
        if (sdkType == 2) {
            waitFor(() -> job(liveid, "s_" + liveid) == null);
        }

        sleep(1100);
        // While a mic link is up, both a PK and a second mic acceptance are refused with toasts.
        screen.findViewById(R.id.iv_pk).performClick();
        assertTrue(topToast("请结束连麦后再进行PK"));
        Account d = viewer(p + "3", UserInfo.uid);
        d.call(() -> RequestConnectionUtil.applyMic(UserInfo.uid));
        applicant(screen, d).findViewById(R.id.tv_pklist_applypk).performClick();
        assertTrue(topToast("当前连麦中，请挂断当前连麦后开启新的连麦"));
        shown(LiveroomPrivateMessageDialog.class).dismiss();

        sleep(1100);
        screen.findViewById(R.id.fvv_mic_face).performClick();
        shown(LiveroomMicEndDialog.class).findViewById(R.id.btn_micend_close).performClick();
        confirm("是否要取消连麦");
        waitFor(() -> topToast("挂断成功") && !visible(screen, R.id.layout_mic));
        // Only mode 1 waits for the guest's peer to see A leave.
        if (sdkType == 1) {
            guest.await("userleft " + me());
        }
        guest.leave();
    }

    @Test
    public void acceptAndHangUpLinkMicTencent() {
        acceptAndHangUpMic(1, "1380000017");
    }

    @Test
    public void acceptAndHangUpLinkMicRtc() {
        acceptAndHangUpMic(2, "1380000018");
    }

    @Test
    public void micAgreedFromAnotherDeviceAndEndedByTheViewerTencent() {
        // The mic is agreed by a request call, not through the screen, so the screen must react to
        // the server's push alone; the viewer then ends it the same way.
        Activity screen = startScreen(1, "13800000191", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        Account c = viewer("13800000192", UserInfo.uid);
        c.call(() -> RequestConnectionUtil.applyMic(UserInfo.uid));
        assertTrue(RequestConnectionUtil.agreeMic(liveid, c.uid).isSuccess());
        waitFor(() -> visible(screen, R.id.layout_mic));
        c.call(() -> RequestConnectionUtil.endMic(liveid, c.uid, UserInfo.uid));
        waitFor(() -> !visible(screen, R.id.layout_mic));
    }
}
