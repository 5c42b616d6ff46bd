/*
 * Drives the real-name, anchor certification and invite screens through Robolectric against the
 * test server, then checks both what each screen shows and what the server recorded. Each test
 * logs in with its own phone number through helpers shared with the wallet tests, picks up the
 * started activity with follow and taps views by id. Certification results are read back through
 * cert, which asks the server for the logged-in user's record of one type. Tests that need the
 * camera or storage first assert the missing-permission toast, then call grantStorageAndCamera and
 * repeat the tap.
 */
package com.raldelia.live;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.activity.MyShareLinkActivity;
import com.raldelia.live.activity.WebByTokenActivity;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.dialog.LianjieLinkDialog;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static com.raldelia.live.WalletJobsTest.certifyByAlipay;
import static com.raldelia.live.WalletJobsTest.click;
import static com.raldelia.live.WalletJobsTest.idNumber;
import static com.raldelia.live.WalletJobsTest.lastDialog;
import static com.raldelia.live.WalletJobsTest.openMy;
import static com.raldelia.live.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 62-64: certification through the Alipay verification or by ID photos, and inviting friends. */
public class CertJobsTest extends LiveTestBase {

    /**
     * Fetches the logged-in user's certification record of the given type and parses its content
     * into a map; the tests read type 1 after the anchor certification and type 0 after the
     * personal form, and check its status field.
     */
    private static Map cert(int stype) {
        return DTH.getMap(RequestConnectionUtil.getUserCert(stype).getContent());
    }

    private static void grantStorageAndCamera() {
        // The permissions are granted to the application itself, so every activity's permission
        // check passes from here on; audio recording is granted together with the camera and both
        // storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------- 62
    @Test
    public void anchorCertificationThroughAlipayVerification() {
        MainActivity main = openMy("13700000101");
        // The anchor entry on the personal page opens the same MyRealNameActivity as the personal
        // real-name entry used in the other tests.
        main.findViewById(R.id.layout_my_anchorrealname).performClick();
        MyRealNameActivity realName = follow(main, MyRealNameActivity.class);
        String idNo = idNumber("19850615");
        // certifyByAlipay, shared with the wallet tests, completes the verification on the form
        // with this name and number.
        certifyByAlipay(realName, "王小明", idNo);

        assertEquals("您已完成实名", text(realName, R.id.tv_realname_ok));
        // A three-character name keeps its first and last characters, with the middle one masked.
        assertEquals("王*明", text(realName, R.id.tv_realname_realname));
        // The expected value fixes the first three characters as 110 and keeps the tail from index
        // 14 on; with an 18-character number that tail is the last four, so 3 shown + 11 masked +
        // 4 shown = 18 characters.
        assertEquals("110***********" + idNo.substring(14), text(realName, R.id.tv_realname_cardid));
        // Status 1 on the type-1 record and anchor level 1 in the user's profile show that the
        // server took the certification, not only the screen.
        assertEquals(1, DTH.getInt(cert(1).get("status")));
        assertEquals(1, DTH.getInt(DTH.getMap(RequestConnectionUtil.viewUserInfo(UserInfo.uid).getContent()).get("anchor_level")));
    }

    @Test
    public void certificationFormSurvivesTheScreenBeingRecreated() {
        MainActivity main = openMy("13700000104");
        main.findViewById(R.id.layout_my_realname).performClick();
        MyRealNameActivity realName = follow(main, MyRealNameActivity.class);
        click(realName, R.id.tv_way_people);
        // The test has no assertion: it passes as long as recreating the activity with the manual
        // form selected, and running the work that recreation queues, throw nothing.
        recreate(realName);
        idle(0);
    }

    @Test
    public void certificationFormChecksNameIdAndAge() {
        MainActivity main = openMy("13700000102");
        main.findViewById(R.id.layout_my_realname).performClick();
        MyRealNameActivity realName = follow(main, MyRealNameActivity.class);
        // The checks run in the order name, number, validity, age, and each press stops at the
        // first unmet one, so the test fills the form one field at a time.
        click(realName, R.id.btn_realname_confirm);
        assertEquals("请填写真实姓名", lastToast());
        type(realName, R.id.et_real_name, "王小明");
        click(realName, R.id.btn_realname_confirm);
        assertEquals("请填写真实身份证号", lastToast());
        type(realName, R.id.et_alipay_account, "110101199001011234");
        click(realName, R.id.btn_realname_confirm);
        assertEquals("身份证号号码错误，请重新输入", lastToast());
        // A rejected number also clears the number field.
        assertEquals("", text(realName, R.id.et_alipay_account));
        // idNumber gets a birth date exactly 16 years before today, so the computed age is 16 and
        // the form shows the under-18 dialog instead of a toast.
        type(realName, R.id.et_alipay_account, idNumber(LocalDate.now().minusYears(16).format(DateTimeFormatter.BASIC_ISO_DATE)));
        click(realName, R.id.btn_realname_confirm);
        assertEquals("实名认证年龄不能小于18岁，请重新进行认证。您的年龄：16岁。",
                text(lastDialog(MsgOkDialog.class).getWindow().getDecorView(), R.id.tv_tip_msg));
        // None of the failed submissions reached the server: the type-0 record still has status 0.
        assertEquals(0, DTH.getInt(cert(0).get("status")));
    }

    // ---------------------------------------------------------------- 63
    /** Takes an ID photo with the camera for one of the three photo slots. */
    private static void takePhoto(MyRealNameActivity realName, int slot, String file) throws Exception {
        // Tapping a slot opens a chooser; item 1 must start a camera capture for a result, which
        // the next assertion checks.
        click(realName, slot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(realName).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Because the result Intent delivered below is empty, the image reaches the activity only
        // through this file; the same name later ends the uploaded path.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), file);
        // The DCIM folder may not exist in the test's storage, and without it the stream below
        // could not be opened.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 40 bitmap compressed as JPEG at quality 90 gives a small, non-empty image
            // file.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering the result against the captured Intent ties it to the request the activity
        // started; idle then runs whatever the result queued.
        shadowOf(realName).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle(0);
    }

    @Test
    public void manualCertificationWithIdPhotos() throws Exception {
        MainActivity main = openMy("13700000111");
        main.findViewById(R.id.layout_my_realname).performClick();
        MyRealNameActivity realName = follow(main, MyRealNameActivity.class);
        click(realName, R.id.tv_way_people);
        type(realName, R.id.et_people_authentication_realname, "赵敏");
        type(realName, R.id.et_people_authentication_idcard, idNumber("19950101"));
        // With name and number filled but no photos, the submit fails on the front photo first.
        click(realName, R.id.tv_people_authentication_submit);
        assertEquals("请上传身份证正面照片", lastToast());
        // Before the permissions are granted, tapping a photo slot only shows the
        // missing-permission toast.
        click(realName, R.id.iv_people_authentication_carda);
        assertEquals("缺少必要的权限", lastToast());

        grantStorageAndCamera();
        // The three slots are filled in turn, front, back and the photo with the user; each slot's
        // constant doubles as the photo's file name.
        takePhoto(realName, R.id.iv_people_authentication_carda, Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDA);
        takePhoto(realName, R.id.iv_people_authentication_cardb, Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDB);
        takePhoto(realName, R.id.iv_people_authentication_carduser, Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARUSER);
        // The front photo's uploaded path is the server's /oss/ path ending in the name the photo
        // was saved under.
        assertEquals(server.getBaseUrl() + "/oss/" + Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDA, MyRealNameActivity.getCardPathA());
        click(realName, R.id.tv_people_authentication_submit);
        // With all photos present, the remaining check is the agreement box.
        assertEquals("请同意人工实名认证协议说明", lastToast());
        ((CheckBox) realName.findViewById(R.id.cb_people_authentication_argee)).setChecked(true);
        click(realName, R.id.tv_people_authentication_submit);

        assertEquals("提交成功，请等待审核通过", lastToast());
        // On success the activity finishes itself, and the server holds a type-0 record with
        // status 1 and the submitted name.
        assertTrue(realName.isFinishing());
        Map record = cert(0);
        assertEquals(1, DTH.getInt(record.get("status")));
        assertEquals("赵敏", record.get("realname"));
    }

    // ---------------------------------------------------------------- 64
    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip, which the copy buttons set.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void inviteCodeLinkRulesAndWeChatShare() {
        launchLoggedIn("13700000121");
        MyShareLinkActivity invite = open(MyShareLinkActivity.class, null);
        // The invite link carries zero live and anchor ids and the user's uid as from; the same
        // string is expected on the clipboard and in the share.
        String link = server.getBaseUrl() + "/share?liveid=0&anchor_uid=0&from=" + UserInfo.uid;
        // The invite code shown on the page is the uid itself.
        assertEquals(String.valueOf(UserInfo.uid), text(invite, R.id.tv_mysharelink_code));
        click(invite, R.id.tv_mysharelink_copyid);
        assertEquals(String.valueOf(UserInfo.uid), clipboard());
        click(invite, R.id.iv_mysharelink_copylink);
        assertEquals(link, clipboard());
        assertEquals("复制成功", lastToast());

        click(invite, R.id.tv_mysharelink_rule);
        WebByTokenActivity rules = follow(invite, WebByTokenActivity.class);
        // The rules page is a WebByTokenActivity given the rules address in its url extra.
        assertEquals(Constants.SHARELINK_RULES_MYSELF, rules.getIntent().getStringExtra("url"));

        click(invite, R.id.lay_mysharelink_wechat);
        // With no package of that name installed, the tap only shows the install-first toast.
        assertEquals("请先安装应用app", lastToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package with this name in the shadow package manager is enough for the
        // moments share to go through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        click(invite, R.id.lay_mysharelink_wechatmoments);
        // The last share built through ShareAction goes to the moments platform and carries the
        // invite link.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLastShare().getPlatform());
        assertEquals(link, ShareAction.getLastShare().getMedia().toUrl());
    }

    @Test
    public void linkOnRulesPageLoadsInThePage() {
        launchLoggedIn("13700000131");
        MyShareLinkActivity invite = open(MyShareLinkActivity.class, null);
        click(invite, R.id.tv_mysharelink_rule);
        WebByTokenActivity rules = follow(invite, WebByTokenActivity.class);
        WebView web = rules.findViewById(R.id.wv_web);
        // false means the page's client does not take over this URL, so a share link tapped on the
        // rules page loads inside that page instead of starting another screen.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "/share?from=" + UserInfo.uid));
    }

    @Test
    public void invitePosterIsSavedToTheGallery() {
        launchLoggedIn("13700000122");
        MyShareLinkActivity invite = open(MyShareLinkActivity.class, null);
        click(invite, R.id.iv_mysharelink_birthimage);
        // The first tap, before permissions, only shows the missing-permission toast.
        assertEquals("缺少必要的权限", ShadowToast.getTextOfLatestToast());
        grantStorageAndCamera();
        click(invite, R.id.iv_mysharelink_birthimage);
        // The poster dialog the tap opened is looked up but not used further; idle(600) then gives
        // the save 600 ms of scheduled time before the toast is read.
        lastDialog(LianjieLinkDialog.class);
        idle(600);
        assertEquals("图片已保存到本地相册", ShadowToast.getTextOfLatestToast());
        Application app = RuntimeEnvironment.getApplication();
        // The newest broadcast must be the media-scanner request; its data URI gives the path of
        // the saved poster.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File poster = new File(scan.getData().getPath());
        // The file name is the failure message, and a length above zero shows the image was
        // written.
        assertTrue(poster.getName(), poster.length() > 0);
    }
}
