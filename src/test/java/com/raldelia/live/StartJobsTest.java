/*
 * Robolectric tests that drive the app's start screens through the helpers of LiveTestBase (open,
 * follow, idle, launchLoggedIn) and check which activity each path ends in. Each test opens an
 * activity and advances the main looper by a fixed time so delayed steps run. It then reads the
 * next started intent from the shadow of the activity that finished, or finds that none was
 * started.
 */
package com.raldelia.live;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.OneLoginActivity;
import com.raldelia.live.activity.PrivacyActivity;
import com.raldelia.live.activity.StartUpActivity;
import com.raldelia.live.activity.WelcomeActivity;
import com.raldelia.live.util.SpUtil;

import org.junit.Test;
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
        MainActivity main = launchLoggedIn("13900000001");
        // The singleton returned by getInstance must be this same instance, so a second
        // MainActivity created on launch would fail the test.
        assertEquals(main, MainActivity.getInstance());
        assertEquals(main.bottomNavViewPagerAdapter.getItem(0).getClass().getSimpleName(), "HomeFragment");
        assertEquals("13900000001", SpUtil.get(main, "phone", ""));
    }

    @Test
    public void welcomeCountdownGoesOnByItself() {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // The test expects the welcome countdown to have ended within six seconds of looper time,
        // without any click.
        idle(6000);
        assertTrue(welcome.isFinishing());
        assertEquals(StartUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteLinkIsKeptUntilLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("raldelia://live/invite?inviter=8888"));
        open(StartUpActivity.class, link);
        // The inviter id from the deep link's query must be in the shared constant right after
        // StartUpActivity opens, before any login has run.
        assertTrue(com.raldelia.live.Comm.Constants.SHARE_PRMS.contains("8888"));
    }

    @Test
    public void firstRunAgreementAgreeGoesToOneLogin() {
        StartUpActivity startUp = open(StartUpActivity.class, null);
        PrivacyActivity privacy = follow(startUp, PrivacyActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_scrip_agree).performClick();
        // 2.6 seconds of looper time let the delayed step that follows agreeing run before the
        // privacy screen is checked.
        idle(2600);
        assertTrue(privacy.isFinishing());
        assertEquals(OneLoginActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunAgreementRefuseLeaves() {
        StartUpActivity startUp = open(StartUpActivity.class, null);
        PrivacyActivity privacy = follow(startUp, PrivacyActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scrip_cancel).performClick();
        idle(3000);
        assertTrue(privacy.isFinishing());
        // Refusing finishes the privacy screen without starting another activity, so the app just
        // leaves.
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }
}
