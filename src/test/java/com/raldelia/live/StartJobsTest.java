package com.raldelia.live;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.OneLoginActivity;
import com.raldelia.live.activity.PrivacyActivity;
import com.raldelia.live.activity.StartUpActivity;
import com.raldelia.live.activity.WelcomeActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.DTH;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the launch path from the launcher. */
public class StartJobsTest extends LiveTestBase {

    @Test
    public void launchResumesStoredLoginIntoMain() {
        ResultMsg reg = register("13900000001");
        String token = DTH.getStr(DTH.getMap(reg.getContent()).get("token"));
        SpUtil.put(RuntimeEnvironment.getApplication(), "userToken", token);
        SpUtil.put(RuntimeEnvironment.getApplication(), "phone", "13900000001");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((TextView) welcome.findViewById(R.id.textView)).performClick();
        assertTrue(welcome.isFinishing());
        StartUpActivity startUp = follow(welcome, StartUpActivity.class);
        MainActivity main = follow(startUp, MainActivity.class);
        assertTrue(startUp.isFinishing());
        assertEquals(main, MainActivity.getInstance());
        assertEquals("13900000001", SpUtil.get(main, "phone", ""));
    }

    @Test
    public void welcomeCountdownGoesOnByItself() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(6000);
        assertTrue(welcome.isFinishing());
        assertEquals(StartUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteLinkIsKeptUntilLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("raldelia://live/invite?inviter=8888"));
        Robolectric.buildActivity(StartUpActivity.class, link).setup().get();
        assertTrue(com.raldelia.live.Comm.Constants.SHARE_PRMS.contains("8888"));
    }

    @Test
    public void firstRunAgreementAgreeGoesToOneLogin() {
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        PrivacyActivity privacy = follow(startUp, PrivacyActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_scrip_agree).performClick();
        idle(2600);
        assertTrue(privacy.isFinishing());
        assertEquals(OneLoginActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunAgreementRefuseLeaves() {
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        PrivacyActivity privacy = follow(startUp, PrivacyActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scrip_cancel).performClick();
        idle(3000);
        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }
}
