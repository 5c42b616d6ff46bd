package com.raldelia.live;

import android.app.Activity;
import android.content.Intent;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;

import standin.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend stand-in on free loopback ports, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {
    protected static BackendServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        Constants.SERVER_HOST = server.getBaseUrl();
        Constants.ServerInfoUrl = server.getServerInfoUrl();
        UserInfo.token = null;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Registers a phone through the app's own request calls, as LoginActivity does. */
    protected static ResultMsg register(String tell) {
        assertTrue(RequestConnectionUtil.getCode(tell).isSuccess());
        ResultMsg reg = RequestConnectionUtil.reg(1, tell, server.getLastSmsCode(tell));
        assertTrue(reg.getMsg(), reg.isSuccess());
        return reg;
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        ActivityController<T> c = Robolectric.buildActivity(expected, next);
        return c.setup().get();
    }
}
