/*
 * Drives the account screens end to end under Robolectric: each test walks the real activities,
 * dialogs and fragments by clicks and typed text, then checks what the app stored in shared
 * preferences and the static UserInfo fields, and what the test server now answers. Helpers build
 * the shared routes, such as the first-start chain from the welcome screen to the one-tap page or
 * the settings path to phone verification, so each test begins on a known screen. The one-tap
 * page's SIM number and auto-press flag travel through two system properties that resetDevice
 * clears after every test. UserInfo.token is set or cleared to send requests as a chosen user, and
 * steps where the app ends the process run inside withoutExit.
 */
package com.raldelia.live;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.geetest.onelogin.OneLoginHelper;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.LoginActivity;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.activity.OneLoginActivity;
import com.raldelia.live.activity.PrivacyActivity;
import com.raldelia.live.activity.StartUpActivity;
import com.raldelia.live.activity.WelcomeActivity;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog2;
import com.raldelia.live.view.dialog.SigninDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-8, 65 and 66: signing in, visitor, logout, cancellation, phone change, daily sign-in, pushes. */
public class AccountJobsTest extends LiveTestBase {

    /**
     * Runs after each test so a SIM number or auto-login flag set by toOneLogin does not carry
     * over to the next test's one-tap page.
     */
    @After
    public void resetDevice() {
        System.clearProperty("onelogin.phone");
        System.clearProperty("onelogin.autologin");
    }

    // ------------------------------------------------------------------ job 3

    @Test
    public void oneTapLoginWithSimNumberOpensMain() {
        // The SIM reports this number and the login button is pressed automatically, so the page
        // goes straight on to the main screen.
        OneLoginActivity oneLogin = toOneLogin("13100000001", true);
        // The number label masks the middle four digits: 13100000001 is shown as 131****0001 after
        // the fixed prefix.
        assertEquals("本机号码|131****0001", ((TextView) OneLoginHelper.with().getOneLoginRegisterViewConfig("text_phoneNumber").getView()).getText().toString());
        MainActivity main = follow(oneLogin, MainActivity.class);
        assertTrue(oneLogin.isFinishing());
        // The followed activity must be the instance the app registers as its current main screen.
        assertEquals(main, MainActivity.getInstance());
        assertEquals("13100000001", SpUtil.get(main, "phone", ""));
        // A non-empty stored token shows the login itself finished, not only the navigation.
        assertFalse(DTH.getStr(SpUtil.get(main, "userToken", "")).isEmpty());
    }

    @Test
    public void oneTapLoginInCancellationLockShowsToast() {
        // Puts this number into the cancellation lock first, so the one-tap attempt that follows
        // is refused by the server.
        registerAndCancel("13100000002");
        OneLoginActivity oneLogin = toOneLogin("13100000002", true);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("注销锁定期"));
        // The page stays open and starts nothing: a locked account must not reach the main screen.
        assertFalse(oneLogin.isFinishing());
        assertNull(shadowOf(oneLogin).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ job 4

    @Test
    public void smsLoginFromOtherNumberOpensMain() {
        // The SIM number differs from the one to log in with and auto-press is off, so the user
        // switches to SMS login through the title button.
        OneLoginActivity oneLogin = toOneLogin("13100000099", false);
        assertTrue(OneLoginHelper.with().clickRegisterView("title_button"));
        LoginActivity login = follow(oneLogin, LoginActivity.class);
        MainActivity main = follow(smsLogin(login, "13100000003"), MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13100000003", SpUtil.get(main, "phone", ""));
        // Both the stored phone and the static UserInfo.utell must hold the number that logged in.
        assertEquals("13100000003", UserInfo.utell);
    }

    @Test
    public void smsLoginChecksPhoneAndAgreement() {
        // With an empty SIM number the chain falls through from the one-tap page to the SMS login
        // page.
        OneLoginActivity none = toOneLogin("", false);
        LoginActivity login = follow(none, LoginActivity.class);
        // On this route the back arrow is hidden.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.iv_return).getVisibility());
        View getCode = login.findViewById(R.id.btn_get_pwd);
        assertEquals("获取验证码", text(login, R.id.btn_get_pwd));
        View loginBtn = login.findViewById(R.id.btn_login);
        // The login button starts disabled; click() later asserts it became enabled once a number
        // and a code were typed.
        assertFalse(loginBtn.isEnabled());
        // Eleven digits with a prefix the app rejects: the check happens in the app, since the
        // server never sends a code for it.
        type(login, R.id.et_phone, "12345678901");
        click(getCode);
        assertEquals("请输入正确的手机号", lastToast());
        assertNull(server.getLastSmsCode("12345678901"));
        type(login, R.id.et_phone, "13100000004");
        click(getCode);
        // The code is read back from the test server, as a user would read it from the SMS.
        type(login, R.id.et_pwd, server.getLastSmsCode("13100000004"));
        click(loginBtn);
        // The agreement box was never ticked, so login is refused with a toast and no activity is
        // started.
        assertTrue(lastToast().startsWith("请先阅读并同意"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void backFromLoginAfterOneTapFailedLeaves() {
        LoginActivity login = follow(toOneLogin("", false), LoginActivity.class);
        // Back is sent as a key event so it goes through the activity's own onKeyDown handling.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        // Nothing is started, so back leaves the app instead of returning to the one-tap page.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsLoginRevokesPendingCancellation() {
        registerAndCancel("13100000005");
        LoginActivity login = follow(toOneLogin("", false), LoginActivity.class);
        smsLogin(login, "13100000005");
        // An SMS login of a locked account opens a confirm dialog instead of entering the app.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前用户处于注销锁定期，是否取消注销？", text(dialog, R.id.tv_tip_msg));
        assertEquals("取消注销", text(dialog, R.id.tv_cancel));
        // In this dialog the revoke action sits on the view with id tv_cancel.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("撤销注销成功，请重新登陆！", lastToast());
        assertFalse(dialog.isShowing());
        // After revoking, the same login done again must succeed and reach the main screen.
        MainActivity main = follow(smsLogin(login, "13100000005"), MainActivity.class);
        assertEquals("13100000005", SpUtil.get(main, "phone", ""));
    }

    // ------------------------------------------------------------------ job 5

    @Test
    public void visitorModeOpensMain() {
        OneLoginActivity oneLogin = toOneLogin("13100000099", false);
        assertTrue(OneLoginHelper.with().clickRegisterView("youkeBtn"));
        follow(oneLogin, MainActivity.class);
        assertTrue(oneLogin.isFinishing());
        // The visitor gets a nickname with the visitor prefix and a token that is also written to
        // preferences.
        assertTrue(UserInfo.nickname.startsWith("游客"));
        assertEquals(UserInfo.token, SpUtil.get(oneLogin, "userToken", ""));
    }

    // ------------------------------------------------------------------ job 6

    @Test
    public void logoutFromSettingsRestartsAtStartUp() {
        MainActivity main = launchLoggedIn("13100000006");
        // Kept to show that cancelling the sheet leaves the session alone, and later to send one
        // request with the old token.
        String token = UserInfo.token;
        MySystemSettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.btn_sysset_logout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // First pass dismisses the sheet with its cancel entry; the token must be unchanged.
        sheet.findViewById(R.id.tv_chatdetails_cancel).performClick();
        assertEquals(token, UserInfo.token);
        settings.findViewById(R.id.btn_sysset_logout).performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", text(sheet, R.id.tv_chatdetails_del));
        sheet.findViewById(R.id.tv_chatdetails_del).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the restart intent drops the whole back stack, so no
        // logged-in screen survives.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SpUtil.get(main, "userToken", ""));
        // The old token is put back in memory only to ask the server about it: after logout the
        // balance request must answer code 8, not success.
        UserInfo.token = token;
        assertEquals(8, RequestConnectionUtil.getBalance().code);
        // Starting the restart intent leads to the privacy page again, as on a first start.
        follow(open(StartUpActivity.class, next), PrivacyActivity.class);
    }

    // ------------------------------------------------------------------ job 7

    @Test
    public void cancelAccountLeavesAppAndLocksLogin() {
        MySystemSettingsActivity settings = openSettings(launchLoggedIn("13100000007"));
        settings.findViewById(R.id.rlayout_account_security).performClick();
        // Each idle(0) lets queued main-thread work, such as the fragment switch, run before the
        // next view is looked up.
        idle(0);
        settings.findViewById(R.id.rlayout_security_logout).performClick();
        idle(0);
        View confirm = fragmentView(settings, "myCancellationFragment").findViewById(R.id.btn_cancellation_confirm);
        // The first confirm opens a dialog whose tv_confirm is pressed; the account must still
        // work afterwards, shown by a successful balance request.
        confirm.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(RequestConnectionUtil.getBalance().isSuccess());
        // The second confirm opens the final dialog, in which tv_cancel carries the cancel-account
        // action.
        confirm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定注销", text(dialog, R.id.tv_cancel));
        // The app ends the process after cancelling, so the click runs under withoutExit, which
        // also fails the test if no exit was asked for.
        withoutExit(() -> dialog.findViewById(R.id.tv_cancel).performClick());
        // Before exiting, the app sends the user to the home screen.
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("", SpUtil.get(settings, "userToken", ""));
        assertTrue(RequestConnectionUtil.getCode("13100000007").isSuccess());
        // An SMS code can still be requested, but registering with it answers code 19 instead of
        // success while the account is locked.
        assertEquals(19, RequestConnectionUtil.reg(1, "13100000007", server.getLastSmsCode("13100000007")).code);
    }

    // ------------------------------------------------------------------ job 8

    @Test
    public void changeBoundPhoneNumber() {
        MainActivity main = launchLoggedIn("13100000008");
        // The uid must survive the number change; it is compared with a fresh login at the end.
        int uid = UserInfo.uid;
        MySystemSettingsActivity settings = openSettings(main);
        assertEquals("+86 131****0008", text(fragmentView(toPhoneVerification(settings), "myTellNumberFragment"), R.id.tv_tellnumber));
        View verify = fragmentView(settings, "myVerificationNumberFragment");
        assertEquals("验证手机号", text(verify, R.id.tv_verification_title));
        // Step one proves ownership of the current number with its SMS code.
        type(verify, R.id.et_verification_tellnumber, "13100000008");
        click(verify.findViewById(R.id.btn_verification_pwd));
        type(verify, R.id.et_verification_pwd, server.getLastSmsCode("13100000008"));
        click(verify.findViewById(R.id.btn_verification_tellnumber));
        idle(0);
        View bind = fragmentView(settings, "myBindingNumberFragment");
        assertEquals("绑定新手机号", text(bind, R.id.tv_verification_title));
        // Step two binds the new number with a code sent to that number.
        type(bind, R.id.et_verification_tellnumber, "13100000018");
        click(bind.findViewById(R.id.btn_verification_pwd));
        type(bind, R.id.et_verification_pwd, server.getLastSmsCode("13100000018"));
        click(bind.findViewById(R.id.btn_verification_tellnumber));
        idle(0);
        // After binding, the account security page is shown again and the binding fragment is
        // hidden.
        assertTrue(fragment(settings, "myAccountSecurityFragment").isVisible());
        assertFalse(fragment(settings, "myBindingNumberFragment").isVisible());
        assertEquals("131****0018", text(fragmentView(settings, "myAccountSecurityFragment"), R.id.tv_security_telnumber));
        // Logging in as the new number must return the same uid, so the account was re-bound
        // instead of a new one being created.
        assertEquals(uid, DTH.getInt(DTH.getMap(register("13100000018").getContent()).get("uid")));
    }

    @Test
    public void changePhoneNeedsNumberAndRightCode() {
        MySystemSettingsActivity settings = toPhoneVerification(openSettings(launchLoggedIn("13100000009")));
        View verify = fragmentView(settings, "myVerificationNumberFragment");
        // A code with no number is rejected first, with the empty-number toast.
        type(verify, R.id.et_verification_pwd, "1234");
        click(verify.findViewById(R.id.btn_verification_tellnumber));
        assertEquals("手机号码不能为空", lastToast());
        type(verify, R.id.et_verification_tellnumber, "13100000009");
        click(verify.findViewById(R.id.btn_verification_pwd));
        // The code field still holds 1234, not the code just sent, so the server rejects it and
        // the binding fragment is never added.
        click(verify.findViewById(R.id.btn_verification_tellnumber));
        assertEquals("验证码不正确或已过期", lastToast());
        assertNull(fragment(settings, "myBindingNumberFragment"));
    }

    // ------------------------------------------------------------------ job 65

    @Test
    public void dailySignInPaysAwardOnce() {
        // A fresh login opens the daily sign-in dialog by itself.
        MainActivity main = launchLoggedIn("13100000010");
        SigninDialog dialog = waitForDialog(SigninDialog.class);
        // The award shown is the server's setting 22 with a leading plus sign.
        assertEquals("+" + server.getSetting("22"), text(dialog, R.id.tv_sign_money));
        dialog.findViewById(R.id.btn_signin_go).performClick();
        assertFalse(dialog.isShowing());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The app records the handled day in yyyy-MM-dd form, formatted here the same way for the
        // comparison.
        assertEquals(today, SpUtil.get(main, "lastAlertSignDate", ""));
        // The new account's balance equals exactly one award, so it was paid once.
        assertEquals(String.valueOf(server.getSetting("22")), DTH.getStr(RequestConnectionUtil.getBalance().getContent()));
        // A second sign-in the same day is refused with code 99995.
        assertEquals(99995, RequestConnectionUtil.signDay().code);
    }

    @Test
    public void dailySignInAlreadyDoneStillRemembersDay() {
        MainActivity main = launchLoggedIn("13100000011");
        // Signing in by request before the dialog shows makes the dialog's button a repeat.
        assertTrue(RequestConnectionUtil.signDay().isSuccess());
        SigninDialog dialog = waitForDialog(SigninDialog.class);
        dialog.findViewById(R.id.btn_signin_go).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(DTH.getStr(SpUtil.get(main, "lastAlertSignDate", "")).isEmpty());
        // The balance still holds one award: the repeated tap paid nothing more.
        assertEquals(String.valueOf(server.getSetting("22")), DTH.getStr(RequestConnectionUtil.getBalance().getContent()));
    }

    // ------------------------------------------------------------------ job 66

    @Test
    public void serverMessagesReachTheUser() {
        MainActivity main = launchLoggedIn("13100000012");
        int uid = UserInfo.uid;
        SigninDialog signin = waitForDialog(SigninDialog.class);
        // The sign-in dialog is closed first so the notice becomes the latest dialog.
        signin.findViewById(R.id.iv_sign_close).performClick();
        assertFalse(signin.isShowing());
        // The first push is retried until it is accepted, as the app's push connection may not be
        // up yet.
        waitFor(() -> server.push(uid, "p_msg", msg(2, "系统公告", "今晚八点有活动", 0)));
        MsgConfirmCancelDialog2 notice = waitForDialog(MsgConfirmCancelDialog2.class);
        assertEquals("系统公告", text(notice, R.id.tv_tip2_title));
        assertEquals("今晚八点有活动", text(notice, R.id.tv_tip2_body));
        assertEquals("确定", text(notice, R.id.tv_confirm2));
        notice.findViewById(R.id.tv_confirm2).performClick();
        assertFalse(notice.isShowing());

        // Type 1 shows only the body as a toast, where type 2 opened a titled dialog.
        assertTrue(server.push(uid, "p_msg", msg(1, "", "欢迎回来", 0)));
        waitFor(() -> "欢迎回来".equals(lastToast()));

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Type 3 posts a notification; type 4 posts another whose tap opens the anchor's live
        // room.
        assertTrue(server.push(uid, "p_msg", msg(3, "新消息", "您有一条系统通知", 0)));
        waitFor(() -> shadowOf(nm).size() == 1);
        assertTrue(server.push(uid, "p_msg", msg(4, "主播开播了", "快来看看", 4242)));
        waitFor(() -> shadowOf(nm).size() == 2);
        Notification live = null;
        // The live notification is found by its title, so the order the manager keeps them in does
        // not matter.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("主播开播了".equals(shadowOf(n).getContentTitle().toString())) {
                live = n;
            }
        }
        assertNotNull(live);
        Intent room = shadowOf(live.contentIntent).getSavedIntent();
        assertEquals(LiveTencentActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(4242, room.getIntExtra("ANCHORID", 0));
    }

    @Test
    public void serverEventsReloadSettingsAndForceExit() {
        MainActivity main = launchLoggedIn("13100000013");
        int uid = UserInfo.uid;
        // A heartbeat is pushed until accepted, so the connection is up before the setting
        // changes.
        waitFor(() -> server.push(uid, "p_heartbeat", Map.of()));
        Object award = server.getSetting("22");
        // The changed setting 22 must reach Constants.SIGN_DAY_AWARD in the app; the finally block
        // restores the old value for later tests.
        server.setSetting("22", "88");
        try {
            waitFor(() -> "88".equals(Constants.SIGN_DAY_AWARD));
        } finally {
            server.setSetting("22", award);
        }
        withoutExit(() -> {
            // Event type 1 sends the app home and ends the process, hence withoutExit.
            assertTrue(server.push(uid, "p_event", Map.of("stype", 1, "sbody", "")));
            waitFor(() -> {
                // peekNextStartedActivity leaves the intent in place, so repeated polls do not
                // consume it.
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && next.hasCategory(Intent.CATEGORY_HOME);
            });
        });
    }

    @Test
    public void loginOnAnotherDeviceEndsThisSession() {
        MainActivity main = launchLoggedIn("13100000014");
        main.findViewById(R.id.tv_tab_my).performClick();
        // Registering the same number again logs it in elsewhere; the app's next request with its
        // old token must then fail.
        register("13100000014");
        // Item 3 is the My tab's fragment; pulling to refresh sends a request with the now stale
        // token.
        com.raldelia.live.fragment.MyFragment my = (com.raldelia.live.fragment.MyFragment) main.bottomNavViewPagerAdapter.getItem(3);
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) my.view.findViewById(R.id.refreshLayout_my)).pullToRefresh();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The app reacts by restarting at the one-tap page with a cleared task and an empty stored
        // token.
        assertEquals(OneLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SpUtil.get(main, "userToken", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** Launcher to the one-tap page of a first start: Welcome, StartUp, Privacy (agree), OneLogin. */
    private static OneLoginActivity toOneLogin(String simPhone, boolean pressLogin) {
        // The one-tap page's SIM number and auto-press flag come from these properties;
        // resetDevice clears both.
        System.setProperty("onelogin.phone", simPhone);
        System.setProperty("onelogin.autologin", String.valueOf(pressLogin));
        // With no token the start chain behaves as a first start with no session.
        UserInfo.token = null;
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.textView).performClick();
        PrivacyActivity privacy = follow(follow(welcome, StartUpActivity.class), PrivacyActivity.class);
        // Accepts the privacy dialog shown on the privacy page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scrip_agree).performClick();
        // Runs 2600 ms of scheduled work so the privacy page's delayed move to the one-tap page
        // happens.
        idle(2600);
        return follow(privacy, OneLoginActivity.class);
    }

    /** Types the number, asks for the code, types the code from the SMS, ticks the agreement and logs in. */
    private static LoginActivity smsLogin(LoginActivity login, String tell) {
        type(login, R.id.et_phone, tell);
        click(login.findViewById(R.id.btn_get_pwd));
        type(login, R.id.et_pwd, server.getLastSmsCode(tell));
        ((android.widget.CheckBox) login.findViewById(R.id.checkBox_check_protocol)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
        // The same activity is returned so callers can follow it to whatever it started.
        return login;
    }

    /** A user who asked to delete the account: it is now in its cancellation lock. */
    private static void registerAndCancel(String tell) {
        // The registration answer's token is used only to send the delete request as that user; it
        // is cleared afterwards so the app starts logged out.
        UserInfo.token = DTH.getStr(DTH.getMap(register(tell).getContent()).get("token"));
        assertTrue(RequestConnectionUtil.delAccount().isSuccess());
        UserInfo.token = null;
    }

    /** Main, My tab, system settings. */
    private static MySystemSettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.tv_tab_my).performClick();
        idle(0);
        main.findViewById(R.id.layout_my_systemsettings).performClick();
        return follow(main, MySystemSettingsActivity.class);
    }

    /** Settings, account security, phone number, change: the page that checks the current number. */
    private static MySystemSettingsActivity toPhoneVerification(MySystemSettingsActivity settings) {
        settings.findViewById(R.id.rlayout_account_security).performClick();
        idle(0);
        settings.findViewById(R.id.rlayout_security_telnumber).performClick();
        idle(0);
        fragmentView(settings, "myTellNumberFragment").findViewById(R.id.btn_tellnumber).performClick();
        idle(0);
        return settings;
    }

    /**
     * Returns null when no fragment carries the tag, which changePhoneNeedsNumberAndRightCode
     * relies on.
     */
    private static Fragment fragment(MySystemSettingsActivity settings, String tag) {
        return settings.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View fragmentView(MySystemSettingsActivity settings, String tag) {
        // A missing tag ends in a NullPointerException here, since fragment returns null.
        return fragment(settings, tag).getView();
    }

    private static Map<String, Object> msg(int stype, String title, String body, int anchorUid) {
        // msgid comes from the type, so type 3 gives m3; Map.of rejects null values, so title and
        // body must be non-null.
        return Map.of("msgid", "m" + stype, "stype", stype, "title", title, "sbody", body, "img", "", "anchor_uid", anchorUid);
    }

    /**
     * Replaces the whole text of the field; the View overload below does the same inside a
     * fragment's view.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A user's tap: only on an enabled button. */
    private static void click(View v) {
        // performClick fires the listener even on a disabled view, so this check keeps the test to
        // taps a user could make.
        assertTrue("disabled: " + v, v.isEnabled());
        v.performClick();
        idle(0);
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Both the type and isShowing are checked, so a dismissed dialog of the right type does
        // not count.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Runs a step whose app code ends the process: the exit is refused and must have been asked for. */
    private static void withoutExit(Runnable step) {
        NoExit guard = new NoExit();
        System.setSecurityManager(guard);
        try {
            try {
                // The app's System.exit reaches checkExit, whose SecurityException is swallowed
                // here.
                step.run();
            } catch (SecurityException expected) {
                // thrown out of the app's System.exit on this thread
            }
            assertTrue("the app did not exit", guard.asked);
        } finally {
            // Removing the manager in finally lets later tests run without it even when the step
            // fails.
            System.setSecurityManager(null);
        }
    }

    /**
     * Allows every permission check through with the two empty overrides, while checkExit records
     * the request and refuses it.
     */
    private static final class NoExit extends SecurityManager {
        /**
         * volatile so an exit asked for on another thread is seen by the thread that asserts.
         */
        volatile boolean asked;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            asked = true;
            throw new SecurityException("exit " + status);
        }
    }
}
