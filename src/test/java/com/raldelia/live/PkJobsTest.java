package com.raldelia.live;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.raldelia.live.BroadcastJobsTest.anchor;
import static com.raldelia.live.BroadcastJobsTest.goLive;
import static com.raldelia.live.BroadcastJobsTest.job;
import static com.raldelia.live.BroadcastJobsTest.rtcRoom;
import static com.raldelia.live.BroadcastJobsTest.shown;
import static com.raldelia.live.BroadcastJobsTest.signUp;
import static com.raldelia.live.BroadcastJobsTest.sleep;
import static com.raldelia.live.BroadcastJobsTest.startScreen;
import static com.raldelia.live.BroadcastJobsTest.takeCover;
import static com.raldelia.live.BroadcastJobsTest.tapFor;
import static com.raldelia.live.BroadcastJobsTest.text;
import static com.raldelia.live.BroadcastJobsTest.topToast;
import static com.raldelia.live.BroadcastJobsTest.topUp;
import static com.raldelia.live.BroadcastJobsTest.viewer;
import static com.raldelia.live.BroadcastJobsTest.visible;
import static com.raldelia.live.BroadcastJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 34-37: PK and link-mic, in both video modes. Both run through the tree's own RTC engine; the
 * other side is a second user driven by the app's own request calls, its device by the same engine.
 */
public class PkJobsTest extends LiveTestBase {

    /** The other user's device in the RTC room of this live, with the token the backend gives it. */
    private static Peer device(Account a, int liveid, QNSourceType video) {
        return new Peer(a.nickname, video).join(rtc.roomToken("standin", "live_" + liveid, String.valueOf(a.uid)));
    }

    private static String me() {
        return String.valueOf(UserInfo.uid);
    }

    private static List<String> users(int liveid) {
        List<String> ids = new ArrayList<>();
        JSONObject room = rtcRoom(liveid);
        for (int i = 0; room != null && i < room.getJSONArray("users").size(); i++) {
            ids.add(room.getJSONArray("users").getJSONObject(i).getString("playerid"));
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<String> sorted(String... ids) {
        List<String> l = new ArrayList<>(java.util.Arrays.asList(ids));
        Collections.sort(l);
        return l;
    }

    private static JSONArray subscribed(int liveid, String user) {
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
        waitFor(() -> job(roomLive, id) != null && job(roomLive, id).getJSONObject("layouts").size() == n);
        return job(roomLive, id);
    }

    /** The row of a list whose item view shows this text under the given id. */
    private static View row(ListView list, int id, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (value.equals(((TextView) v.findViewById(id)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row showing " + value);
    }

    private static int count(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }

    /** Answers the confirm dialog with the given message by its first button (the one that acts). */
    private static void confirm(String msg) {
        MsgConfirmCancelDialog ask = shown(MsgConfirmCancelDialog.class);
        assertEquals(msg, BroadcastJobsTest.text(ask, R.id.tv_tip_msg));
        ask.findViewById(R.id.tv_cancel).performClick();
        idle(0);
    }

    // ---------------------------------------------------------------- 34. invite, preferences

    private void invitePk(int sdkType, String p) {
        Activity screen = startScreen(sdkType, p + "1", true);
        takeCover(screen);
        int liveid = goLive(screen, "");
        Account b = anchor(p + "2");
        Peer other = device(b, b.liveid, QNSourceType.VIDEO_EXTERNAL).await("published 2");

        PkListDialog list = tapFor(screen.findViewById(R.id.iv_pk), PkListDialog.class);
        assertTrue("no friend is live", list.findViewById(R.id.vnt_pklist_nofriendliving).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.tv_pklist_tuijian_title).performClick();
        TextView invite = row(list.findViewById(R.id.lv_pklist), R.id.pklist_uid, String.valueOf(b.uid)).findViewById(R.id.tv_pklist_applypk);
        invite.performClick();
        assertEquals("已邀请", invite.getText().toString());
        list.dismiss();

        b.call(() -> RequestConnectionUtil.agreePk(b.liveid, UserInfo.uid, true));
        waitFor(() -> visible(screen, R.id.layout_pk_status) && text(screen, R.id.tv_pk_time).startsWith("PK进行中"));
        assertTrue(visible(screen, R.id.iv_pkend));
        other.await("joined " + me()).await("subscribed " + me() + " 2");
        assertEquals(sorted(me(), String.valueOf(b.uid)), users(b.liveid));
        JSONObject mix = merge(b.liveid, "m_" + liveid, 4);
        assertEquals(180, mix.getJSONObject("layouts").getJSONObject(other.local.get(1).getTrackId()).getIntValue("x"));
        assertEquals(2, subscribed(b.liveid, me()).size());

        screen.findViewById(R.id.iv_pkend).performClick();
        confirm("确认结束PK");
        waitFor(() -> !visible(screen, R.id.layout_pk_status) && visible(screen, R.id.iv_pk));
        other.await("userleft " + me());
        waitFor(() -> job(b.liveid, "m_" + liveid) == null);
        if (sdkType == 2) {
            waitFor(() -> job(liveid, "s_" + liveid) != null);
        }

        PkListDialog again = tapFor(screen.findViewById(R.id.iv_pk), PkListDialog.class);
        again.findViewById(R.id.tv_pklist_history_title).performClick();
        assertEquals("胜场: 0/1", BroadcastJobsTest.text(again, R.id.tv_pklist_wins));
        sleep(1100);
        again.findViewById(R.id.iv_pklist_other).performClick();
        LiveroomPkListSetDialog prefs = shown(LiveroomPkListSetDialog.class);
        assertNotNull(prefs);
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
}
