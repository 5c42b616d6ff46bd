package com.raldelia.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.view.dialog.TopToastDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.rtc.RtcServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend stand-in on free loopback ports, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {
    protected static BackendServer server;
    /** The video SDK's servers (signalling, room check, player); room tokens from the backend point here. */
    protected static RtcServer rtc;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
            rtc = RtcServer.start(0);
            server.setRtcPort(rtc.getPort());
        }
        com.qiniu.droid.rtc.capture.DisposeReason.serverUrl = rtc.getBaseUrl();
        com.qiniu.droid.rtc.qos.QosReporter.qosHost = rtc.getBaseUrl();
        Constants.SERVER_HOST = server.getBaseUrl();
        Constants.ServerInfoUrl = server.getServerInfoUrl();
        UserInfo.token = null;
    }

    /** Ends the screens a test opened and lets their background work land inside this test. */
    @After
    public void endScreens() throws InterruptedException {
        // The app's own long-lived workers (UDP channels, the hot list's refresh timer) would
        // otherwise go on into the next test.
        com.raldelia.live.connect.udp.ChatServiceUDP.stopUdpTimer();
        com.raldelia.live.connect.udp.PushServiceUDP.closeUdpSocket();
        for (ActivityController<?> c : started) {
            if (c.get() instanceof androidx.fragment.app.FragmentActivity) {
                stopRefreshTimers(((androidx.fragment.app.FragmentActivity) c.get()).getSupportFragmentManager());
            }
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app itself
            }
        }
        started.clear();
        Thread.sleep(300);
        idle(0);
    }

    private static void stopRefreshTimers(androidx.fragment.app.FragmentManager fm) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof com.raldelia.live.fragment.HotLiveFragment) {
                ((com.raldelia.live.fragment.HotLiveFragment) f).stopTimer();
            }
            stopRefreshTimers(f.getChildFragmentManager());
        }
    }

    /** Opens a screen with its full life cycle, as the system does, and remembers it for the end of the test. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Rebuilds an opened screen as the system does after a rotation, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> c : started) {
            if (c.get() == screen) {
                return (T) c.recreate().get();
            }
        }
        throw new AssertionError("not opened here: " + screen);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            rtc.stop();
            server = null;
        }
    }

    /** Registers a phone through the app's own request calls, as LoginActivity does. */
    protected static ResultMsg register(String tell) {
        // The request channel's address comes from the server info, as at the app's start.
        assertTrue(com.raldelia.live.Comm.MyApp.getServerInfo().isSuccess());
        assertTrue(RequestConnectionUtil.getCode(tell).isSuccess());
        ResultMsg reg = RequestConnectionUtil.reg(1, tell, server.getLastSmsCode(tell));
        assertTrue(reg.getMsg(), reg.isSuccess());
        return reg;
    }

    /**
     * The app's start for a user who logged in before: registers the phone, stores its login as the
     * app does, then runs launcher, start-up and auto-login into the home screen.
     */
    protected static com.raldelia.live.activity.MainActivity launchLoggedIn(String tell) {
        ResultMsg reg = register(tell);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.raldelia.live.util.SpUtil.put(app, "userToken",
                com.raldelia.live.util.DTH.getStr(com.raldelia.live.util.DTH.getMap(reg.getContent()).get("token")));
        com.raldelia.live.util.SpUtil.put(app, "phone", tell);
        com.raldelia.live.activity.WelcomeActivity welcome = open(com.raldelia.live.activity.WelcomeActivity.class, null);
        welcome.findViewById(R.id.textView).performClick();
        com.raldelia.live.activity.StartUpActivity startUp = follow(welcome, com.raldelia.live.activity.StartUpActivity.class);
        return follow(startUp, com.raldelia.live.activity.MainActivity.class);
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return open(expected, next);
    }

    /** Waits up to 8 s for background work, letting the main looper's clock run with real time. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    protected static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The newest shown dialog of the given type, or null. */
    protected static <D extends Dialog> D shown(Class<D> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
        }
        return null;
    }

    /** The message of the last top toast (DialogUtil.showToastTop), or null. */
    protected static String lastToast() {
        idle(0);
        TopToastDialog toast = shown(TopToastDialog.class);
        return toast == null ? null : text(toast, R.id.tv_toasttop_body);
    }

    /** Whether any top toast so far showed this message. */
    protected static boolean topToast(String msg) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TopToastDialog && msg.equals(text(d, R.id.tv_toasttop_body))) {
                return true;
            }
        }
        return false;
    }
}
