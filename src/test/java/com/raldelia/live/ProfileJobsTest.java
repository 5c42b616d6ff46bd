/*
 * Robolectric tests drive the profile side of the app from start to finish. Each test logs a phone
 * number in, opens the My tab of MainActivity and taps a row to reach a screen. It then checks the
 * shown text, toasts, dialogs and started intents, and the profile the server holds afterwards.
 * The private helpers build on one another: myTab stores the launched MainActivity in main, and
 * fromMyTab later follows the started screen from it, so myTab must run first. The shown helper
 * finds the visible view for an id, because the editing and settings screens keep their
 * left-behind pages in the tree.
 */
package com.raldelia.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MyEditingActivity;
import com.raldelia.live.activity.MyLevelActivity;
import com.raldelia.live.activity.MyMessageMaillistActivity;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.activity.WebByTokenActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.fragment.MyFragment;
import com.raldelia.live.fragment.MyMessageFragment;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.ScrollPickerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 48-54: my profile, its editing, levels, settings, privacy, youth mode and the web pages. */
public class ProfileJobsTest extends LiveTestBase {
    /**
     * Set by myTab and read by fromMyTab, so it refers to the most recently launched main screen;
     * the recreate test reassigns it so that follow watches the new instance.
     */
    private MainActivity main;

    /** The app finds the server as at every start, before the user registers. */
    @Before
    public void discoverServer() {
        // Fails setup outright if the server lookup does not succeed, so every test starts against
        // a reachable server before any account is registered.
        assertTrue(MyApp.getServerInfo().isSuccess());
    }

    /**
     * UserInfo.isyouth is static and outlives the test instance; without this reset, a test that
     * leaves youth mode on (youthPasswordMistakes ends with it at "1") would gate the level and
     * live rows in whatever test runs next.
     */
    @After
    public void youthOff() {
        UserInfo.isyouth = "0";
    }

    /**
     * Logs in, switches to the My tab and returns its fragment from adapter slot 3, the fourth
     * page; idle(0) lets the tab switch finish before the fragment's view is read.
     */
    private MyFragment myTab(String tell) {
        main = launchLoggedIn(tell);
        main.findViewById(R.id.tv_tab_my).performClick();
        idle(0);
        return (MyFragment) main.bottomNavViewPagerAdapter.getItem(3);
    }

    /** Taps a row of the My tab (the rows ignore a second tap within a second of the last one). */
    private static void tapRow(MyFragment my, int row) {
        // Sleeping first puts every tap past the one-second guard, at the cost of over a second of
        // real time per row.
        afterASecond();
        my.view.findViewById(row).performClick();
        idle(0);
    }

    /**
     * Passes main to follow, so this only works after myTab has set main; the returned activity is
     * the one of the requested class started from the main screen.
     */
    private <T extends Activity> T fromMyTab(MyFragment my, int row, Class<T> screen) {
        tapRow(my, row);
        return follow(main, screen);
    }

    private static void afterASecond() {
        try {
            // 1100 ms leaves a margin over the one-second window; an interrupt becomes a test
            // failure instead of a shortened wait that would let the tap be ignored.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The view with this id on the screen's page shown now (pages left behind stay hidden in the tree). */
    @SuppressWarnings("unchecked")
    private static <V extends View> V shown(Activity a, int id) {
        // Breadth-first walk from the decor view: the list serves as the queue, growing while the
        // index advances, so the first match is the shallowest shown view with the id. isShown
        // needs the view and all its ancestors visible, which skips hidden pages.
        List<View> all = new ArrayList<>();
        all.add(a.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v.getId() == id && v.isShown()) {
                return (V) v;
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    all.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        // getResourceEntryName puts the id's resource name in the message rather than a bare
        // integer.
        throw new AssertionError("nothing shown with id " + a.getResources().getResourceEntryName(id));
    }

    /**
     * click and shownText both go through shown, so they fail at once when the id exists only on a
     * hidden page.
     */
    private static void click(Activity a, int id) {
        shown(a, id).performClick();
        idle(0);
    }

    private static String shownText(Activity a, int id) {
        return ((TextView) shown(a, id)).getText().toString();
    }

    private static Map profile() {
        // Reads the logged-in user's profile straight from the server by UserInfo.uid, so
        // assertions built on it check what was stored, not what a screen displays.
        return DTH.getMap(RequestConnectionUtil.viewUserInfo(UserInfo.uid).getContent());
    }

    @Test
    public void myTabShowsProfileAndCopiesId() {
        // A new account shows a default nickname built from its uid and an ID line. The
        // app-management row stays gone unless the account is marked superman, as in
        // myLiveFamilyAndAppManagementOpenAsWebPages.
        MyFragment my = myTab("13600000048");
        int uid = UserInfo.uid;
        assertEquals("用户" + uid, text(my.view, R.id.tv_my_nickname));
        assertEquals("ID：" + uid, text(my.view, R.id.tv_my_uid));
        assertEquals(View.GONE, my.view.findViewById(R.id.layout_my_appmgr).getVisibility());

        my.view.findViewById(R.id.tv_my_idcopy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the uid digits alone, without the "ID：" prefix the label shows.
        assertEquals(String.valueOf(uid), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", lastToast());

        // a name changed on another device shows after a pull to refresh
        assertTrue(RequestConnectionUtil.editUserInfo("nickname", "远方48").success);
        ((SmartRefreshLayout) my.view.findViewById(R.id.refreshLayout_my)).pullToRefresh();
        // Both the label and the static UserInfo.nickname must follow the server, so the refresh
        // has to update the cached user and not only the view.
        assertEquals("远方48", text(my.view, R.id.tv_my_nickname));
        assertEquals("远方48", UserInfo.nickname);
    }

    @Test
    public void editingRefreshEndsWhenTheProfileCannotLoad() {
        MyEditingActivity ed = openEditing("13600000059");
        SmartRefreshLayout refresh = ed.findViewById(R.id.refreshLayout_editing);
        // The first idle lets the initial profile load settle. Emptying the token then makes the
        // next profile request fail, and the last assert checks that the refresh indicator stops
        // on that failure instead of spinning.
        idle(400);
        UserInfo.token = "";
        assertTrue(refresh.pullToRefresh());
        idle(400);
        assertFalse(refresh.isRefreshing());
    }

    private MyEditingActivity openEditing(String tell) {
        // The main info row of the My tab opens MyEditingActivity on its profile page. Tests that
        // edit then tap tv_editing_editor to reach the materials page, whose ids are only shown
        // there.
        return fromMyTab(myTab(tell), R.id.rlayout_user_main_info, MyEditingActivity.class);
    }

    @Test
    public void editNicknameSignatureGenderAndBirthday() {
        MyEditingActivity ed = openEditing("13600000049");
        // The profile page shows the birthday as month and day only, while the materials page
        // shows the full date: 2000-01-02 there becomes 01月02日 here.
        assertEquals("01月01日", shownText(ed, R.id.tv_editing_birth));
        click(ed, R.id.tv_editing_editor);

        click(ed, R.id.layout_materials_nickname);
        ((EditText) shown(ed, R.id.et_new_nickname)).setText("晚风49");
        click(ed, R.id.btn_editing_nickname_submit);
        assertEquals("修改成功", lastToast());
        assertEquals("晚风49", shownText(ed, R.id.tv_materials_nickname));

        click(ed, R.id.layout_materials_describetxt);
        ((EditText) shown(ed, R.id.et_new_describetxt)).setText("今天也要开心");
        click(ed, R.id.btn_editing_describetxt_submit);
        assertEquals("今天也要开心", shownText(ed, R.id.tv_materials_describetxt));

        // gender: the wheel starts on 女; touching it selects the row it rests on
        click(ed, R.id.layout_materials_usex);
        Dialog gender = ShadowDialog.getLatestDialog();
        ScrollPickerView wheel = gender.findViewById(R.id.sspv_sex);
        // The down and up events share one position 300 ms apart, so the wheel sees a tap without
        // a fling. idle lets its scroller run, and computeScroll is called by hand to settle the
        // offset on the row it rests on before saving.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(300);
        wheel.computeScroll();
        gender.findViewById(R.id.tv_gender_save).performClick();
        idle(0);
        // The wheel rests on 女 from the start, so the tap keeps that value and the dialog closes
        // on save.
        assertEquals("女", shownText(ed, R.id.tv_materials_usex));
        assertFalse(gender.isShowing());

        // Waits past one second before the next row tap, as tapRow does for the My tab.
        afterASecond();
        click(ed, R.id.layout_materials_birthday);
        Dialog birthday = ShadowDialog.getLatestDialog();
        ScrollPickerView<String> year = birthday.findViewById(R.id.sspv_year);
        // Selection is by list index. indexOf finds the year by its label and would give -1 if
        // that label were absent. Month position 0 and day position 1 then give 2000-01-02 below.
        year.setSelectedPosition(year.getData().indexOf("2000年"));
        ((ScrollPickerView) birthday.findViewById(R.id.sspv_month)).setSelectedPosition(0);
        ((ScrollPickerView) birthday.findViewById(R.id.sspv_day)).setSelectedPosition(1);
        birthday.findViewById(R.id.tv_birthday_save).performClick();
        idle(0);
        assertEquals("2000-01-02", shownText(ed, R.id.tv_materials_birthday));

        // back on the profile page the server's values are shown
        click(ed, R.id.iv_materials_back);
        // Going back redraws the profile page from the server, so these check what was saved
        // rather than what the materials page still holds.
        assertEquals("晚风49", shownText(ed, R.id.tv_editing_nickname));
        assertEquals("今天也要开心", shownText(ed, R.id.tv_editing_describetxt));
        assertEquals("01月02日", shownText(ed, R.id.tv_editing_birth));
        // The server keeps usex as a boolean, and true is what it holds after 女 is saved here.
        assertEquals(true, profile().get("usex"));
    }

    @Test
    public void genderSavedUntouchedIsTheOneShown() {
        // Saving the gender dialog without moving the wheel must store and show the value the
        // wheel starts on.
        MyEditingActivity ed = openEditing("13600000449");
        click(ed, R.id.tv_editing_editor);
        click(ed, R.id.layout_materials_usex);
        Dialog gender = ShadowDialog.getLatestDialog();
        assertEquals("女", ((ScrollPickerView) gender.findViewById(R.id.sspv_sex)).getSelectedItem());
        gender.findViewById(R.id.tv_gender_save).performClick();
        idle(0);
        assertEquals("女", shownText(ed, R.id.tv_materials_usex));
    }

    @Test
    public void editRegionAndAnchorType() {
        MyEditingActivity ed = openEditing("13600000149");
        click(ed, R.id.tv_editing_editor);
        // An account that never set a region shows 在火星.
        assertEquals("在火星", shownText(ed, R.id.tv_materials_area));

        click(ed, R.id.layout_materials_area);
        ((EditText) shown(ed, R.id.search_locate_content_et)).setText("hangzhou");
        ListView found = shown(ed, R.id.search_city_lv);
        assertEquals(View.VISIBLE, found.getVisibility());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle(0);
        assertEquals("修改成功", lastToast());
        assertEquals("杭州市", shownText(ed, R.id.tv_materials_area));

        click(ed, R.id.layout_materials_liveclass);
        ((RadioGroup) shown(ed, R.id.editing_radio_group)).check(3);
        click(ed, R.id.btn_editing_anchortype_submit);
        assertEquals("直播分类已设置为跳舞", lastToast());
        assertEquals("跳舞", shownText(ed, R.id.tv_materials_liveclass));

        // Opening the type page again toasts the current type and restores the checked button from
        // the saved value.
        click(ed, R.id.layout_materials_liveclass);
        assertEquals("当前主播类型设置为跳舞", lastToast());
        assertEquals(3, ((RadioGroup) shown(ed, R.id.editing_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void avatarFromCameraIsUploadedToOss() throws Exception {
        MyEditingActivity ed = openEditing("13600000249");
        click(ed, R.id.tv_editing_editor);
        // Grants all the permissions the picker might check, so no permission prompt stands
        // between the dialog and the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        click(ed, R.id.layout_materials_uface);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source dialog is the camera choice, as the capture action asserted next
        // shows.
        shadowOf(source).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app writes its photo where it was asked to
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "faceImage.jpg");
        // mkdirs makes sure the DCIM directory exists before the file is opened for writing.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 64 by 64 bitmap as a JPEG at quality 90; the uploaded bytes are compared
            // with this file below.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries RESULT_OK and an empty Intent, so the screen has to read the photo
        // from the file it asked for, not from the result data.
        shadowOf(ed).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle(0);

        assertEquals("修改成功", lastToast());
        String url = UserInfo.uface;
        // The url must start with the server's /oss/ path followed by u_, the uid and _uface_;
        // passing the url as the message prints it if the check fails.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/oss/u_" + UserInfo.uid + "_uface_"));
        assertEquals(url, profile().get("uface"));
        // Downloads the upload and compares it byte for byte with the photo file written above.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void nicknameIsCutAtTenCharacters() {
        MyEditingActivity ed = openEditing("13600000349");
        click(ed, R.id.tv_editing_editor);
        click(ed, R.id.layout_materials_nickname);
        EditText name = shown(ed, R.id.et_new_nickname);
        // Ten characters fill the limit. Appending an eleventh must raise the warning toast, cut
        // the text back to the first ten and leave the cursor at position 10, the end.
        name.setText("一二三四五六七八九十");
        name.setSelection(10);
        name.getText().append("多");
        idle(0);
        assertEquals("请输入10个字符以内昵称", lastToast());
        assertEquals("一二三四五六七八九十", name.getText().toString());
        assertEquals(10, name.getSelectionStart());
    }

    @Test
    public void storedNicknameOverTenIsCutWhenItsEditorOpens() {
        MyFragment my = myTab("13600000549");
        // Twelve characters are stored straight on the server, past the editor's limit, so opening
        // the nickname editor has to cut them to the first ten.
        assertTrue(RequestConnectionUtil.editUserInfo("nickname", "一二三四五六七八九十百千").success);
        ((SmartRefreshLayout) my.view.findViewById(R.id.refreshLayout_my)).pullToRefresh();
        MyEditingActivity ed = fromMyTab(my, R.id.rlayout_user_main_info, MyEditingActivity.class);
        click(ed, R.id.tv_editing_editor);
        click(ed, R.id.layout_materials_nickname);
        assertEquals("一二三四五六七八九十", ((EditText) shown(ed, R.id.et_new_nickname)).getText().toString());
    }

    @Test
    public void editingPagesSurviveTheScreenBeingRecreated() {
        // The editing screen is recreated on its profile page and again with the describe page
        // open. The server check at the end proves the restored instance's submit still saves.
        MyEditingActivity ed = recreate(openEditing("13600000459"));
        idle(0);
        assertEquals("用户" + UserInfo.uid, shownText(ed, R.id.tv_editing_nickname));
        click(ed, R.id.tv_editing_editor);
        click(ed, R.id.layout_materials_describetxt);
        ed = recreate(ed);
        idle(0);
        ((EditText) shown(ed, R.id.et_new_describetxt)).setText("重建以后");
        click(ed, R.id.btn_editing_describetxt_submit);
        assertEquals("重建以后", profile().get("describetxt"));
    }

    @Test
    public void myTabRowsWorkAfterTheMainScreenIsRecreated() {
        myTab("13600000461");
        main = recreate(main);
        idle(0);
        MyFragment my = null;
        MyMessageFragment messages = null;
        // Takes whatever MyFragment and MyMessageFragment the fragment manager holds after
        // recreation, keeping the last of each type; if one is missing it stays null and the calls
        // below fail.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            my = page instanceof MyFragment ? (MyFragment) page : my;
            messages = page instanceof MyMessageFragment ? (MyMessageFragment) page : messages;
        }
        fromMyTab(my, R.id.rlayout_user_main_info, MyEditingActivity.class);
        messages.getView().findViewById(R.id.iv_mymsg_addressbook).performClick();
        // The messages tab's address-book button must still start its screen from the recreated
        // main screen.
        follow(main, MyMessageMaillistActivity.class);
    }

    @Test
    public void levelsShowRichesAndCharmProgress() {
        // A new account is at riches level 0 and needs 100 experience to reach LV1; its charm
        // shows 0 of 100.
        MyLevelActivity level = fromMyTab(myTab("13600000050"), R.id.layout_my_level, MyLevelActivity.class);
        assertEquals("财富等级说明", shownText(level, R.id.tv_riches_description_title));
        assertEquals("魅力等级说明", shownText(level, R.id.tv_charm_description_title));
        assertEquals("Lv.0", shownText(level, R.id.tv_level_riches_level));
        assertEquals("还需100经验达到LV1", shownText(level, R.id.tv_level_riches_upgrade));
        assertEquals("0/100", shownText(level, R.id.tv_level_charm_numvalue));
    }

    @Test
    public void levelsSurviveTheScreenBeingRecreated() {
        MyLevelActivity level = recreate(fromMyTab(myTab("13600000058"), R.id.layout_my_level, MyLevelActivity.class));
        idle(0);
        // The status bar colour is checked after recreation, so the window styling must apply to
        // the new instance too.
        assertEquals(Color.TRANSPARENT, level.getWindow().getStatusBarColor());
        assertEquals("Lv.0", shownText(level, R.id.tv_level_riches_level));
    }

    @Test
    public void settingsPagesSurviveTheScreenBeingRecreated() {
        MySystemSettingsActivity set = recreate(openSettings("13600000057"));
        idle(0);
        // Each sub-page, youth mode and then account security, is opened and the screen recreated
        // with it open. The shown texts prove the restored instance still shows that sub-page.
        click(set, R.id.rlayout_youthmode);
        set = recreate(set);
        idle(0);
        assertEquals("开启青少年模式", shownText(set, R.id.btn_youth_open));
        click(set, R.id.iv_youth_back);
        click(set, R.id.rlayout_account_security);
        set = recreate(set);
        idle(0);
        // The number is masked to its first three and last four digits: 13600000057 shows as
        // 136****0057.
        assertEquals("136****0057", shownText(set, R.id.tv_security_telnumber));
    }

    private MySystemSettingsActivity openSettings(String tell) {
        return fromMyTab(myTab(tell), R.id.layout_my_systemsettings, MySystemSettingsActivity.class);
    }

    @Test
    public void settingsSwitchesCacheUpdateAndAbout() throws Exception {
        MySystemSettingsActivity set = openSettings("13600000051");
        // The security row's first child holds its label text.
        assertEquals("账号与安全", ((TextView) ((ViewGroup) shown(set, R.id.rlayout_account_security)).getChildAt(0)).getText().toString());
        Switch sound = shown(set, R.id.sw_sysset_sound);
        assertEquals("音效", sound.getText().toString());
        // Sound starts on, and one click stores false under isSound. The read passes true as the
        // fallback, so a missing key would fail the assert.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertEquals(false, SpUtil.get(set, "isSound", true));
        // The no-message and stranger-message switches are saved both locally (isNoMsg) and on the
        // server, where setting keys 1 and 4 both read "1" after these two clicks.
        click(set, R.id.sw_ss_nomessage);
        click(set, R.id.sw_ss_strangerpmsg);
        assertEquals(true, SpUtil.get(set, "isNoMsg", false));
        Map stored = DTH.getMap(RequestConnectionUtil.usersettingGet("1,4").getContent());
        assertEquals("1", stored.get("1"));
        assertEquals("1", stored.get("4"));

        // Writes 1 << 20 bytes, one MiB, of zeros into the cache directory so there is something
        // to clear; afterwards the size label reads 0.0M.
        Files.write(new File(set.getCacheDir(), "page.bin").toPath(), new byte[1 << 20]);
        click(set, R.id.rlayout_clearcache);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm button carries the id tv_cancel with the text 确认, so clicking tv_cancel
        // confirms the clear.
        assertEquals("确认", text(ask.getWindow().getDecorView(), R.id.tv_cancel));
        ask.findViewById(R.id.tv_cancel).performClick();
        assertEquals("缓存已清除", lastToast());
        assertEquals("0.0M", shownText(set, R.id.cacheCount));

        // With the server at the app's own version 1.0.0, the check reports that the app is up to
        // date. The latest version is raised to 1.1.0 for a single click and reset at once; the
        // offer dialog is read after the reset because it is already shown.
        assertEquals("1.0.0", shownText(set, R.id.tv_syset_update));
        click(set, R.id.rlayout_checkupdates);
        assertEquals("已经是最新版本", lastToast());
        server.setLatestVersion("1.1.0");
        click(set, R.id.rlayout_checkupdates);
        server.setLatestVersion("1.0.0");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.1.0", text(offer.getWindow().getDecorView(), R.id.tv_tip_msg));
        offer.findViewById(R.id.tv_cancel).performClick();

        // About us shows the version text, and its contact row opens a child page whose body
        // carries the contact text.
        click(set, R.id.rlayout_aboutus);
        assertEquals("live1.0.0版", shownText(set, R.id.tv_aboutus_update));
        click(set, R.id.rlayout_contactus);
        assertEquals("联系我们", shownText(set, R.id.tv_aboutus_child_title));
        assertTrue(shownText(set, R.id.tv_aboutus_child_body).contains("客服微信"));
    }

    @Test
    public void clearingAnEmptyCacheSaysSo() {
        MySystemSettingsActivity set = openSettings("13600000151");
        // With nothing written to the cache directory, confirming the clear gives the empty-cache
        // toast instead of the cleared one.
        click(set, R.id.rlayout_clearcache);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("尚未缓存数据", lastToast());
    }

    @Test
    public void privacyRowsOpenTheAppSettingsPage() {
        MySystemSettingsActivity set = openSettings("13600000052");
        // The privacy page is recreated before its switches are used. Each row must start the
        // system app-details page with the data uri package: plus the package name.
        // getNextStartedActivity consumes the intent, so each pass sees its own.
        click(set, R.id.rlayout_privacy);
        set = recreate(set);
        idle(0);
        for (int row : new int[]{R.id.switch_privacy_locationinformation, R.id.switch_privacy_camera}) {
            click(set, row);
            Intent page = shadowOf(set).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
            assertEquals("package:" + set.getPackageName(), page.getData().toString());
        }
    }

    @Test
    public void youthModeOnGatesFeaturesAndNeedsPasswordToTurnOff() {
        MyFragment my = myTab("13600000053");
        MySystemSettingsActivity set = fromMyTab(my, R.id.layout_my_systemsettings, MySystemSettingsActivity.class);
        click(set, R.id.rlayout_youthmode);
        assertEquals("开启青少年模式", shownText(set, R.id.btn_youth_open));
        // Turning youth mode on takes the same four-digit password twice. Success sets the static
        // flag to "1" and flips the button to the close text.
        click(set, R.id.btn_youth_open);
        ((EditText) shown(set, R.id.et_setpwd)).setText("1234");
        click(set, R.id.btn_nextpwd);
        ((EditText) shown(set, R.id.et_confirmpwd)).setText("1234");
        click(set, R.id.btn_openpwd);
        assertEquals("开启青少年模式成功", lastToast());
        assertEquals("1", UserInfo.isyouth);
        assertEquals("关闭青少年模式", shownText(set, R.id.btn_youth_open));

        // a new start of the app (its statics fresh) still finds youth mode on
        UserInfo.isyouth = "0";
        my = myTab("13600000053");
        set = fromMyTab(my, R.id.layout_my_systemsettings, MySystemSettingsActivity.class);
        click(set, R.id.rlayout_youthmode);
        assertEquals("关闭青少年模式", shownText(set, R.id.btn_youth_open));

        // the gate: levels and my live records stay closed
        for (int row : new int[]{R.id.layout_my_level, R.id.layout_my_live}) {
            // A gated row shows the toast and starts nothing, so getNextStartedActivity returns
            // null for each.
            tapRow(my, row);
            assertEquals("青少年模式开启中,本功能暂不可用", lastToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // Turning youth mode off needs the same password once, and success sets the flag back to
        // "0".
        click(set, R.id.btn_youth_open);
        ((EditText) shown(set, R.id.et_monitorpwd)).setText("1234");
        click(set, R.id.btn_returnpwd);
        assertEquals("关闭青少年模式成功", lastToast());
        assertEquals("0", UserInfo.isyouth);
    }

    @Test
    public void youthPasswordMistakes() {
        MySystemSettingsActivity set = openSettings("13600000153");
        click(set, R.id.rlayout_youthmode);
        click(set, R.id.btn_youth_open);
        EditText first = shown(set, R.id.et_setpwd);
        // A two-digit password gets the four-digit toast and keeps the first page shown, so the
        // corrected 1234 can be sent from the same field.
        first.setText("12");
        click(set, R.id.btn_nextpwd);
        assertEquals("请正确输入四位监护密码", lastToast());
        first.setText("1234");
        click(set, R.id.btn_nextpwd);
        ((EditText) shown(set, R.id.et_confirmpwd)).setText("4321");
        click(set, R.id.btn_openpwd);
        assertEquals("两次密码不相同", lastToast());
        ((EditText) shown(set, R.id.et_confirmpwd)).setText("1234");
        click(set, R.id.btn_openpwd);

        click(set, R.id.btn_youth_open);
        ((EditText) shown(set, R.id.et_monitorpwd)).setText("0000");
        click(set, R.id.btn_returnpwd);
        assertEquals("密码错误", lastToast());
        assertEquals("1", UserInfo.isyouth);
    }

    @Test
    public void myLiveFamilyAndAppManagementOpenAsWebPages() {
        // Registers first to learn the uid and marks that account superman on the server, then
        // logs in, so the app-management row is visible.
        ResultMsg reg = register("13600000054");
        server.setSuperman(DTH.getInt(DTH.getMap(reg.getContent()).get("uid")), true);
        MyFragment my = myTab("13600000054");
        assertEquals(View.VISIBLE, my.view.findViewById(R.id.layout_my_appmgr).getVisibility());
        int[] rows = {R.id.layout_my_live, R.id.layout_my_family, R.id.layout_my_appmgr};
        String[] pages = {"/web/mylive", "/web/family", "/web/appmgr"};
        // Each row must open WebByTokenActivity with the server base url plus its path as the url
        // extra, and the page must not start finishing right away.
        for (int i = 0; i < rows.length; i++) {
            WebByTokenActivity web = fromMyTab(my, rows[i], WebByTokenActivity.class);
            assertEquals(server.getBaseUrl() + pages[i], web.getIntent().getStringExtra("url"));
            assertFalse(web.isFinishing());
        }
        // MYLIVE_URL is expected to be built from the same base url the server reports.
        assertEquals(server.getBaseUrl() + "/web/mylive", Constants.MYLIVE_URL);
    }

    /** The help page and the backpack, the My tab's rows whose screens were missing. */
    @Test
    public void helpFeedbackAndEmptyBackpackFromMyTab() {
        MyFragment my = myTab("13600000055");
        com.raldelia.live.activity.MyHelpActivity help =
                fromMyTab(my, R.id.layout_my_help, com.raldelia.live.activity.MyHelpActivity.class);
        assertEquals("帮助与反馈", shownText(help, R.id.tv_help_title));
        assertTrue(shownText(help, R.id.tv_help_body).contains("反馈"));
        // Sending with an empty field gets the prompt toast. With text, the feedback is submitted
        // and the field is emptied.
        help.findViewById(R.id.btn_help_send).performClick();
        assertEquals("请输入反馈内容", lastToast());
        ((EditText) help.findViewById(R.id.et_help_feedback)).setText("开播时画面卡顿");
        help.findViewById(R.id.btn_help_send).performClick();
        assertEquals("反馈提交成功", lastToast());
        assertEquals("", shownText(help, R.id.et_help_feedback));

        com.raldelia.live.activity.MyPackageActivity bag =
                fromMyTab(my, R.id.layout_my_package, com.raldelia.live.activity.MyPackageActivity.class);
        // A new account's backpack shows the empty view and hides the list.
        assertEquals(View.VISIBLE, bag.findViewById(R.id.vnt_package_null).getVisibility());
        assertEquals(View.GONE, bag.findViewById(R.id.lv_package).getVisibility());
    }
}
