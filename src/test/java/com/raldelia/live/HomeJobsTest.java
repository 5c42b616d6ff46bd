/*
 * Exercises the home page's top tabs, the discovery page, search and the ranking screen against
 * rooms, follows and gifts that other registered users set up directly through the app's request
 * calls. Those users are Acct objects, and as swaps the static UserInfo.token to one of them
 * around a single call and restores it, while the screens under test run as the user that
 * launchLoggedIn logs in. Lists are read by asking each adapter for a fresh cell view, and started
 * screens are taken one by one from the shadow activity's queue of started Intents. Server-side
 * state such as the live SDK type or paid orders is set directly on the test server where a test
 * needs it.
 */
package com.raldelia.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.activity.RankActivity;
import com.raldelia.live.activity.SearchActivity;
import com.raldelia.live.activity.WebByTokenActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.fragment.BaseLazyFragment;
import com.raldelia.live.fragment.DiscoveryFragment;
import com.raldelia.live.fragment.FollowLiveFragment;
import com.raldelia.live.fragment.HomeFragment;
import com.raldelia.live.fragment.HotLiveFragment;
import com.raldelia.live.fragment.PkLiveFragment;
import com.raldelia.live.fragment.RisingLiveFragment;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.GPSUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-15: home lists, discovery, search and rankings, with rooms started by other registered users. */
public class HomeJobsTest extends LiveTestBase {

    /** The other users' apps find the server as every app does at its start, before they register. */
    @Before
    public void discoverServer() {
        // Runs before each test, ahead of any registration; a failure stops the test here instead
        // of inside a registration.
        assertTrue(MyApp.getServerInfo().isSuccess());
    }

    /** A registered user as the server answered its registration. */
    private static final class Acct {
        final int uid;
        final String token, nickname;

        Acct(String tell) {
            // The registration's content map gives the uid, token and nickname by which the tests
            // later find this user in lists and started Intents.
            Map m = DTH.getMap(register(tell).getContent());
            uid = DTH.getInt(m.get("uid"));
            token = DTH.getStr(m.get("token"));
            nickname = DTH.getStr(m.get("nickname"));
        }
    }

    /** Makes one of the app's request calls as another user, as that user's own app would. */
    private static ResultMsg as(Acct who, Supplier<ResultMsg> call) {
        // UserInfo.token is static and shared with the app under test, so it is swapped only for
        // the length of the call and restored in finally, even when the success check fails.
        String keep = UserInfo.token;
        UserInfo.token = who.token;
        try {
            ResultMsg rm = call.get();
            // Every call made as another user must succeed; the server's message becomes the
            // failure text.
            assertTrue(rm.msg, rm.success);
            return rm;
        } finally {
            UserInfo.token = keep;
        }
    }

    /** The anchor starts a live with the broadcast screen's request; returns the room's liveid. */
    private static int goLive(Acct anchor, String title) {
        // createRoom runs with the anchor's token, an empty first argument and 0 as the last; the
        // returned content holds the new room's liveid.
        return DTH.getInt(DTH.getMap(as(anchor, () -> RequestConnectionUtil.createRoom("", title, 0)).getContent()).get("liveid"));
    }

    /** The sender tops up (a paid order, credited as the payment service would), enters the room and sends lollipops (50 each). */
    private static void gift(Acct from, int liveid, int touid, int count) {
        // alipayBuygoods(2) creates an order; the newest of the sender's order ids is that order,
        // and crediting it gives the balance the gift is paid from.
        as(from, () -> RequestConnectionUtil.alipayBuygoods(2));
        List<String> orders = server.getOrderIds(from.uid);
        assertTrue(server.creditPaidOrder(orders.get(orders.size() - 1)));
        as(from, () -> RequestConnectionUtil.joinRoom(liveid, touid));
        // The sender joins the room before sending gift 4 count times; at 50 each, count 2 later
        // shows as 100 on the riches rank and count 1 as 50 on a PK side.
        as(from, () -> RequestConnectionUtil.sendGift(liveid, touid, 4, count));
    }

    private static HomeFragment home(MainActivity main) {
        // Page 0 of the bottom navigation adapter is the home page.
        return (HomeFragment) main.bottomNavViewPagerAdapter.getItem(0);
    }

    /** Taps a top tab of the home page and returns the page it shows. */
    private static <T extends BaseLazyFragment> T topTab(MainActivity main, int index, Class<T> type) {
        HomeFragment home = home(main);
        ((TabLayout) home.view.findViewById(R.id.tablayout_top)).getTabAt(index).select();
        idle(0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static String label(View v) {
        // Descends through first children until it reaches a TextView, so a container such as an
        // empty-state view or a counting header yields the text of its first text view.
        return v instanceof TextView ? ((TextView) v).getText().toString() : label(((ViewGroup) v).getChildAt(0));
    }

    private static String label(View root, int id) {
        return label(root.findViewById(id));
    }

    /** The last started screen: its class and the extra that names what it shows. */
    private static Intent started(Activity from, Class<?> type) {
        // The shadow hands out each started Intent once, so two calls in a row see two different
        // starts; the component's class name must match the expected screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Whether a dialog with this text was shown: the app's prompts and top toasts are dialogs. */
    private static boolean dialogShown(int textId, String text) {
        // Every dialog shown so far is searched for a view with the given id whose label matches
        // the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(textId);
            if (v != null && text.equals(label(v))) {
                return true;
            }
        }
        return false;
    }

    private static String cellText(AdapterView<?> grid, int pos, int textId) {
        // The cell is built from the adapter with no view to recycle, so its text comes from the
        // adapter's data at this moment, not from what is on screen.
        return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(textId)).getText().toString();
    }

    private static int indexOfCell(AdapterView<?> grid, int textId, String text) {
        // Returns -1 while the grid has no adapter yet or no cell matches, which lets waitFor poll
        // until the list has loaded.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (text.equals(cellText(grid, i, textId))) {
                return i;
            }
        }
        return -1;
    }

    private static void tapCell(AdapterView<?> grid, int pos) {
        // The position is passed as the row id as well.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    @Test
    public void hotRoomsListRefreshOpenAndBanner() throws Exception {
        Acct anchor = new Acct("13200000001");
        int liveid = goLive(anchor, "热门房间一");
        MainActivity main = launchLoggedIn("13200000002");
        HotLiveFragment hot = topTab(main, 0, HotLiveFragment.class);
        AdapterView<?> grid = hot.view.findViewById(R.id.gv_hot_live);
        // The list loads asynchronously, so the test polls until the first anchor's room appears.
        waitFor(() -> indexOfCell(grid, R.id.tv_info, "热门房间一") >= 0);

        // another anchor starts after the list was loaded: a pull-down brings the room in
        goLive(new Acct("13200000003"), "热门房间二");
        idle(400);
        SmartRefreshLayout refresh = hot.view.findViewById(R.id.refreshLayout);
        assertTrue(refresh.pullToRefresh());
        waitFor(() -> indexOfCell(grid, R.id.tv_info, "热门房间二") >= 0);
        idle(400);
        // one page only: loading more ends with "no more data"
        assertTrue(refresh.pullToLoadMore());
        // With both rooms already on the first page, loading more finds nothing and the layout is
        // marked as having no more data.
        waitFor(refresh::isNoMoreData);

        tapCell(grid, indexOfCell(grid, R.id.tv_info, "热门房间一"));
        // The tapped room starts LiveTencentActivity with its liveid and the anchor's uid as
        // extras.
        Intent room = started(main, LiveTencentActivity.class);
        assertEquals(liveid, room.getIntExtra("LIVEID", 0));
        assertEquals(anchor.uid, room.getIntExtra("ANCHORID", 0));

        WebView banner = hot.view.findViewById(R.id.wv_hot_shuffling);
        // The banner loads the configured address, and an event link on the server tapped inside
        // it opens WebByTokenActivity.
        assertEquals(Constants.BANNER_URL, shadowOf(banner).getLastLoadedUrl());
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, Constants.SERVER_HOST + "/event?newfrm=1");
        started(main, WebByTokenActivity.class);
    }

    @Test
    public void followedAnchorsShowLiveAndOffline() throws Exception {
        Acct onAir = new Acct("13200000011"), offAir = new Acct("13200000012");
        int liveid = goLive(onAir, "关注的房间");
        MainActivity main = launchLoggedIn("13200000013");
        // Both follows are made by the logged-in user before the tab is opened: one anchor on air
        // and one not.
        assertTrue(RequestConnectionUtil.attentionUser(onAir.uid, true).success);
        assertTrue(RequestConnectionUtil.attentionUser(offAir.uid, true).success);
        FollowLiveFragment follow = topTab(main, 1, FollowLiveFragment.class);
        // The headers count the followed anchors on and off air, one each; the test waits for the
        // list to arrive.
        waitFor(() -> "直播中(1)".equals(label(follow.view, R.id.tv_follow_on)));
        assertEquals("未开播(1)", label(follow.view, R.id.tv_follow_off));
        AdapterView<?> off = follow.view.findViewById(R.id.mygv_follow_off);
        // Offline anchors are shown by nickname, live ones by their room title.
        assertEquals(offAir.nickname, cellText(off, 0, R.id.tv_discovery_nickname_item));
        AdapterView<?> on = follow.view.findViewById(R.id.mygv_follow_on);
        assertEquals("关注的房间", cellText(on, 0, R.id.tv_info));
        tapCell(on, 0);
        assertEquals(liveid, started(main, LiveTencentActivity.class).getIntExtra("LIVEID", 0));
    }

    @Test
    public void followLoadMoreHandsThePlayerEachAnchorOnce() throws Exception {
        Acct onAir = new Acct("13200000014");
        goLive(onAir, "关注的房间");
        List<Acct> offAir = new ArrayList<>();
        // i from 10 to 29 registers 20 offline anchors, 13200000110 to 13200000129; with the live
        // anchor that makes 21 follows.
        for (int i = 10; i < 30; i++) {
            offAir.add(new Acct("132000001" + i));
        }
        // Live SDK type 2 makes a tapped room open LiveAudienceActivity with a list of rooms; the
        // finally block puts type 1 back for the other tests.
        server.setLiveSdkType(2);
        try {
            MainActivity main = launchLoggedIn("13200000015");
            assertTrue(RequestConnectionUtil.attentionUser(onAir.uid, true).success);
            for (Acct a : offAir) {
                assertTrue(RequestConnectionUtil.attentionUser(a.uid, true).success);
            }
            FollowLiveFragment follow = topTab(main, 1, FollowLiveFragment.class);
            // The first page brings 19 of the offline anchors, and loading more adds the 20th.
            waitFor(() -> "未开播(19)".equals(label(follow.view, R.id.tv_follow_off)));
            idle(400);
            assertTrue(((SmartRefreshLayout) follow.view.findViewById(R.id.refreshLayout)).pullToLoadMore());
            waitFor(() -> "未开播(20)".equals(label(follow.view, R.id.tv_follow_off)));
            tapCell(follow.view.findViewById(R.id.mygv_follow_on), 0);
            // The player gets 21 entries, one per followed anchor, so the second page added no
            // repeats.
            assertEquals(21, ((List<?>) started(main, LiveAudienceActivity.class).getSerializableExtra("LIVELIST")).size());
        } finally {
            server.setLiveSdkType(1);
        }
    }

    @Test
    public void followTabEmptyStates() throws Exception {
        Acct offAir = new Acct("13200000021");
        MainActivity main = launchLoggedIn("13200000022");
        FollowLiveFragment follow = topTab(main, 1, FollowLiveFragment.class);
        View none = follow.view.findViewById(R.id.vnt_follow_null);
        // With no follows only the empty note shows, and the live header is hidden.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("您还未关注主播", label(none));
        assertEquals(View.GONE, follow.view.findViewById(R.id.tv_follow_on).getVisibility());

        assertTrue(RequestConnectionUtil.attentionUser(offAir.uid, true).success);
        idle(400);
        assertTrue(((SmartRefreshLayout) follow.view.findViewById(R.id.refreshLayout)).pullToRefresh());
        idle(0);
        // One follow and nobody on air: the live count is 0 with its own empty note, and the
        // no-follows note is gone.
        assertEquals("直播中(0)", label(follow.view, R.id.tv_follow_on));
        assertEquals("您关注的主播没有开播", label(follow.view, R.id.vnt_follow_on));
        assertEquals(View.VISIBLE, follow.view.findViewById(R.id.vnt_follow_on).getVisibility());
        assertEquals(View.GONE, none.getVisibility());

        // a refresh whose list cannot load still ends
        UserInfo.token = "";
        idle(400);
        SmartRefreshLayout refresh = follow.view.findViewById(R.id.refreshLayout);
        assertTrue(refresh.pullToRefresh());
        idle(400);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void newcomerRoomsNewestFirst() throws Exception {
        goLive(new Acct("13200000031"), "新秀房间旧");
        // The 20 ms between the two rooms gives them distinct start times, so the newest-first
        // order is settled.
        Thread.sleep(20);
        Acct newest = new Acct("13200000032");
        int liveid = goLive(newest, "新秀房间新");
        MainActivity main = launchLoggedIn("13200000033");
        RisingLiveFragment rising = topTab(main, 2, RisingLiveFragment.class);
        AdapterView<?> grid = rising.view.findViewById(R.id.view_live_grid);
        // Both rooms must be on the grid before their order is read.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        assertEquals("新秀房间新", cellText(grid, 0, R.id.tv_info));
        assertEquals("新秀房间旧", cellText(grid, 1, R.id.tv_info));
        idle(400);
        SmartRefreshLayout refresh = rising.view.findViewById(R.id.refreshLayout);
        assertTrue(refresh.pullToLoadMore());
        waitFor(refresh::isNoMoreData);

        // Position 0 is the newest room, so its liveid and anchor go to the player.
        tapCell(grid, 0);
        Intent room = started(main, LiveTencentActivity.class);
        assertEquals(liveid, room.getIntExtra("LIVEID", 0));
        assertEquals(newest.uid, room.getIntExtra("ANCHORID", 0));
    }

    @Test
    public void pkBattlesShowBothSidesAndOpenEither() throws Exception {
        Acct left = new Acct("13200000041"), right = new Acct("13200000042"), fan = new Acct("13200000043");
        int leftLive = goLive(left, "PK左"), rightLive = goLive(right, "PK右");
        // The left anchor asks the right one for a PK from its own room, and the right one accepts
        // from its room, making a single battle.
        as(left, () -> RequestConnectionUtil.applyPk(right.uid, leftLive));
        as(right, () -> RequestConnectionUtil.agreePk(rightLive, left.uid, true));
        MainActivity main = launchLoggedIn("13200000044");
        PkLiveFragment pk = topTab(main, 3, PkLiveFragment.class);
        AdapterView<?> list = pk.view.findViewById(R.id.lv_live_pk);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(left.nickname, label(row, R.id.tv_pklive_leftnickname));
        assertEquals(right.nickname, label(row, R.id.tv_pklive_rightnickname));
        // With no income on either side the bar sits at 50.
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.pb_pklive)).getProgress());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_55).getVisibility());
        row.findViewById(R.id.iv_pklive_bgright).performClick();
        Intent room = started(main, LiveTencentActivity.class);
        assertEquals(rightLive, room.getIntExtra("LIVEID", 0));
        assertEquals(right.uid, room.getIntExtra("ANCHORID", 0));

        // back from the room a while later; a gift to the left anchor: the left side leads, the bar stops at 90 %
        Thread.sleep(1100);
        // One lollipop to the left anchor gives 50 on the left and nothing on the right, so the
        // bar stops at its 90 cap instead of 100.
        gift(fan, leftLive, left.uid, 1);
        idle(400);
        assertTrue(((SmartRefreshLayout) pk.view.findViewById(R.id.refreshLayout)).pullToRefresh());
        // The row is rebuilt from the adapter until the left income reads 50, then rebuilt again
        // for the bar and ladder checks.
        waitFor(() -> "50".equals(label(list.getAdapter().getView(0, null, list), R.id.tv_pklive_leftincome)));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(90, ((ProgressBar) row.findViewById(R.id.pb_pklive)).getProgress());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_pklive_left).getVisibility());
        // The left side's entry, now shown, opens the left room.
        row.findViewById(R.id.iv_ldder1).performClick();
        assertEquals(leftLive, started(main, LiveTencentActivity.class).getIntExtra("LIVEID", 0));
    }

    /** The location service as the device has it; GPSUtils is made anew as in a new app process. */
    private static ShadowLocationManager location(boolean on) throws Exception {
        // GPSUtils keeps a static instance; clearing it by reflection makes the next use build it
        // anew against the location service as set below.
        java.lang.reflect.Field f = GPSUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(on);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The network provider stays off in both cases, so any fix can only come from GPS.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    private static Location at(double lng, double lat) {
        // Builds a GPS fix at the given longitude and latitude, stamped with the current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void nearbyPeopleByDistanceAndGender() throws Exception {
        Acct near = new Acct("13200000051"), far = new Acct("13200000052");
        // The device sits at 116.4, 39.9; at that latitude a degree of longitude is about 111.3 km
        // × cos 39.9° ≈ 85 km, so near at +0.001 is about 85 m away, far at +0.02 about 1.7 km,
        // and the last two at +0.03 about 2.6 km.
        as(near, () -> RequestConnectionUtil.setlnglat("116.401", "39.9"));
        // far is the only woman among the located users.
        as(far, () -> RequestConnectionUtil.editUserInfo("usex", "女"));
        as(far, () -> RequestConnectionUtil.setlnglat("116.42", "39.9"));
        for (String tell : new String[]{"13200000054", "13200000055"}) {
            as(new Acct(tell), () -> RequestConnectionUtil.setlnglat("116.43", "39.9"));
        }
        location(true).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(116.4, 39.9));
        MainActivity main = launchLoggedIn("13200000053");
        main.findViewById(R.id.tv_tab_discovery).performClick();
        idle(0);
        // the app asks for the location permission, and the user allows it
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow records the permission request but does not answer it, so the grant is made
        // and the result delivered by hand.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DiscoveryFragment discovery = (DiscoveryFragment) main.bottomNavViewPagerAdapter.getItem(1);
        View page = discovery.view;
        waitFor(() -> near.nickname.equals(label(page, R.id.tv_discovery_nickname1)));
        // Under a kilometre the distance is shown in metres, beyond it in kilometres.
        assertTrue(label(page, R.id.tv_discovery_city1).matches("\\d+m"));
        assertEquals(far.nickname, label(page, R.id.tv_discovery_nickname2));
        assertTrue(label(page, R.id.tv_discovery_city2).endsWith("km"));
        page.findViewById(R.id.iv_discovery_uface1).performClick();
        assertEquals(near.uid, started(main, OtherPeopleActivity.class).getIntExtra("uid", 0));

        AdapterView<?> grid = page.findViewById(R.id.list_discovery);
        // Four located users: three fill the top places and the grid holds the fourth.
        assertEquals(1, grid.getAdapter().getCount());
        idle(400);
        page.findViewById(R.id.iv_discovery_group).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_usex).getVisibility());
        // Choosing women sets the group label, closes the gender panel and reloads the list, with
        // far now first.
        page.findViewById(R.id.tv_diascovery_woman).performClick();
        assertEquals("女", label(page, R.id.tv_discovery_group));
        assertEquals(View.GONE, page.findViewById(R.id.ll_usex).getVisibility());
        waitFor(() -> far.nickname.equals(label(page, R.id.tv_discovery_nickname1)));
        // one woman: the other top places and the grid no longer show the earlier people
        assertFalse(page.findViewById(R.id.tv_discovery_nickname2).isShown());
        assertFalse(page.findViewById(R.id.tv_discovery_nickname3).isShown());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void nearbyAsksToTurnLocationOnAndFailsWithoutAFix() throws Exception {
        // Location is switched off while the permission is already granted, so the first thing the
        // page shows is the turn-on prompt.
        ShadowLocationManager lm = location(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launchLoggedIn("13200000061");
        main.findViewById(R.id.tv_tab_discovery).performClick();
        idle(0);
        assertTrue(dialogShown(R.id.tv_tip_msg, "位置服务未开启,是否打开"));
        Dialog prompt = null;
        // The loop keeps the last shown dialog that has a confirm button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            prompt = d.findViewById(R.id.tv_confirm) != null ? d : prompt;
        }
        prompt.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // back from the settings with the location switched on, but the device has no fix yet
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings result arrives with location on but no last known fix, so the page ends
        // with the top-toast failure.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        waitFor(() -> dialogShown(R.id.tv_toasttop_body, "获取位置失败"));
    }

    @Test
    public void searchByIdOpensTheUserAndRoomsOpen() throws Exception {
        Acct wanted = new Acct("13200000071");
        int liveid = goLive(wanted, "搜索房间");
        MainActivity main = launchLoggedIn("13200000072");
        HotLiveFragment hot = topTab(main, 0, HotLiveFragment.class);
        hot.view.findViewById(R.id.layout_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(String.valueOf(wanted.uid), false);
        AdapterView<?> users = search.findViewById(R.id.mylv_search_list);
        assertEquals(1, users.getAdapter().getCount());
        View row = users.getAdapter().getView(0, null, users);
        assertEquals(wanted.nickname, label(row, R.id.tv_search_nickname));
        // For this live user the svga view is shown and the number field hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.svga_search).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_search_gnumber).getVisibility());
        row.performClick();
        assertEquals(wanted.uid, started(search, OtherPeopleActivity.class).getIntExtra("uid", 0));

        AdapterView<?> rooms = search.findViewById(R.id.mygv_search_list);
        // The rooms grid of the same screen holds the user's room, which opens the player with its
        // liveid.
        tapCell(rooms, indexOfCell(rooms, R.id.tv_info, "搜索房间"));
        assertEquals(liveid, started(search, LiveTencentActivity.class).getIntExtra("LIVEID", 0));
    }

    @Test
    public void searchUnknownIdFindsNobodyAndEmptyQuerySendsNothing() {
        MainActivity main = launchLoggedIn("13200000081");
        topTab(main, 0, HotLiveFragment.class).view.findViewById(R.id.layout_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        SearchView box = search.findViewById(R.id.searchView);
        AdapterView<?> users = search.findViewById(R.id.mylv_search_list);
        // An id no user has leaves the user list empty.
        box.setQuery("99999999", false);
        Object shown = users.getAdapter();
        assertEquals(0, users.getAdapter().getCount());
        box.setQuery("", false);
        // Identity, not equality: clearing the query must leave the very same adapter in place, so
        // no new result list was set.
        assertTrue(shown == users.getAdapter());
    }

    @Test
    public void richesAndCharmRanks() throws Exception {
        Acct anchor = new Acct("13200000091"), giver = new Acct("13200000092");
        // Two lollipops from giver make 2 × 50 = 100 riches for the giver and charm for the
        // anchor.
        gift(giver, goLive(anchor, "排行房间"), anchor.uid, 2);
        MainActivity main = launchLoggedIn("13200000093");
        home(main).view.findViewById(R.id.iv_rank).performClick();
        RankActivity rank = follow(main, RankActivity.class);
        idle(0);
        assertEquals(giver.nickname, label(rank.getWindow().getDecorView(), R.id.tv_rank_riches_firstname));
        assertEquals("财富值:100", label(rank.getWindow().getDecorView(), R.id.tv_rank_riches_firstcost));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.box_riches_first).getVisibility());
        // With a single giver only the first podium box is shown; the third stays invisible.
        assertEquals(View.INVISIBLE, rank.findViewById(R.id.box_riches_third).getVisibility());
        // three or fewer entries: the podium only, with the empty-list note below it
        assertEquals("榜单目前为空", label(rank.getWindow().getDecorView(), R.id.vnt_rank_riches));
        rank.findViewById(R.id.frv_rank_riches_first).performClick();
        assertEquals(giver.uid, started(rank, OtherPeopleActivity.class).getIntExtra("uid", 0));

        // The charm tab shows the anchor first, both on the default list and after switching to
        // the monthly list.
        rank.findViewById(R.id.tv_rank_charm_title).performClick();
        idle(0);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.layout_rank_charm).getVisibility());
        assertEquals(anchor.nickname, label(rank.getWindow().getDecorView(), R.id.tv_rank_charm_firstname));
        rank.findViewById(R.id.tv_rank_charm_monthrank).performClick();
        idle(0);
        assertEquals(anchor.nickname, label(rank.getWindow().getDecorView(), R.id.tv_rank_charm_firstname));
    }
}
