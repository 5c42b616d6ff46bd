/*
 * Runs the real-name certification screen. It picks which fragment to show in R.id.fl_wallet,
 * uploads ID photos returned from the camera or gallery, and starts face verification. onCreate
 * first settles any verification still pending in UserInfo.certifyId. It then asks getUserCert
 * about the type 1 record and, for stype 0 only, the type 0 record, and shows the result page
 * (flag 2) if either is approved, otherwise the way-selection page (flag 1). The ImageView setters
 * must be called before a photo request returns, because each result handler draws into the
 * matching field and stores the upload URL in a static field read through the getters.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.fragment.MyCertificationPeopleAuthenticationFragment;
import com.raldelia.live.fragment.MyCertificationResultFragment;
import com.raldelia.live.fragment.MyCertificationWayFragment;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.OssUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;

import java.io.File;
import java.util.Map;

public class MyRealNameActivity extends FragmentActivity {
    /**
     * Static, so the uploaded URLs can be read through the static getters without a reference to
     * this activity. Each stays null until its upload handler runs. cardPath pairs with carduser
     * (requests 1008 and 1005), cardPathA with carda (1009, 1006) and cardPathB with cardb (1010,
     * 1007).
     */
    private static String cardPath;
    private static String cardPathA;
    private static String cardPathB;
    /**
     * Null until the matching setImageView setter is called; onActivityResult passes these views
     * to AsynImageLoader as the targets of uploaded images.
     */
    private ImageView carduser = null;
    private ImageView carda = null;
    private ImageView cardb = null;
    /**
     * Kept so hideFragments can hide whatever setFragment added before; each holds only the latest
     * instance of its kind.
     */
    private Fragment myCertificationWayFragment;
    private Fragment myCertificationResultFragment;
    private Fragment myCertificationPeopleAuthenticationFragment;
    /**
     * Certification type handed to every fragment and to certificationThird. It comes from the
     * "stype" extra (0 when absent) and may be replaced by UserInfo.stype while a pending
     * certifyId is checked. A value of 0 adds the second getUserCert(0) check in onCreate.
     */
    private int stype = 0;
    /**
     * Called when the current window either gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Removes the "MyFragment" command id from NoDoubleClickUtils each time this window
            // gains focus; losing focus does nothing.
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移窗口
        setContentView(R.layout.fragment_my_home);
        Intent intent = getIntent();
        stype = intent.getIntExtra("stype", 0);
        // 允许访问本地文件
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //阿里实名认证
        if (UserInfo.certifyId != null && !UserInfo.certifyId.equals("")) {
            ResultMsg msg = RequestConnectionUtil.checkAlipaycert();
            if(msg.success){
                int status = DTH.getInt(msg.getContent());//实名认证状态 1通过 0不通过
                // On status 0, only stype adopts UserInfo.stype, and control falls through to the
                // getUserCert checks below. Any other status value does the same without changing
                // stype.
                if (status == 0) {
                    stype = UserInfo.stype;
                    //失败
                } else if (status == 1) {
                    // After the check passes, the stored name, ID number, type and certifyId are
                    // reported. certifyId is cleared only once the report succeeds, so the next
                    // launch does not report the same verification again.
                    ResultMsg thirdMsg = RequestConnectionUtil.certificationThird(UserInfo.realname,UserInfo.cardid,UserInfo.stype,UserInfo.certifyId);
                    if (thirdMsg.success) {
                        UserInfo.certifyId = "";
                        stype = UserInfo.stype;
                        setFragment(2, UserInfo.stype);
                        // 设置状态栏透明
                        StatusBarTransparentUtil.setStatusBarFullTransparent(MyRealNameActivity.this);
                        return;
                    }
                    // If reporting fails, certifyId is kept and the toast is followed by the
                    // ordinary checks below, so the next launch retries.
                    DialogUtil.showToastTop(this, thirdMsg.getMsg());
                }
            }else{
                // A failed status request leaves certifyId set and continues with the ordinary
                // checks.
                DialogUtil.showToastTop(this,msg.getMsg());
            }
        }
        //判断用户是不是已经申请通过了
        ResultMsg msg = RequestConnectionUtil.getUserCert(1);                     //status  int(1) 审核类型  0 身份证前后照 1真人视频记录
        // Only an approved type 1 record sends the user straight to the result page, whatever
        // stype is; a failed request or status 0 or 2 falls through.
        boolean alipaySuccess = DTH.getBool(msg.success);
        if(alipaySuccess){
            Map<String,Object> map = DTH.getMap(msg.getContent());
            int status = DTH.getInt(map.get("status"));//real_status 实名认证状态       0未验证   1已通过，  2未通过
            if(status==1){
                setFragment(2, stype);
                // 设置状态栏透明
                StatusBarTransparentUtil.setStatusBarFullTransparent(MyRealNameActivity.this);
                return;
            }
        }
        if(stype==0){
            // The type 0 record is consulted only when stype is 0. For example, stype 1 with no
            // approved type 1 record skips this block and opens the way-selection page.
            ResultMsg msg2 = RequestConnectionUtil.getUserCert(0);                     //status  int(1) 审核类型  0 身份证前后照 1真人视频记录
            boolean success2 = msg2.success;
            if(success2){
                Map<String,Object> map = DTH.getMap(msg2.getContent());
                int status = DTH.getInt(map.get("status"));//real_status 实名认证状态       0未验证   1已通过，  2未通过
                if(status==1){
                    setFragment(2, stype);
                    // 设置状态栏透明
                    StatusBarTransparentUtil.setStatusBarFullTransparent(MyRealNameActivity.this);
                    return;
                }
            }
        }
        // Reached when no record is approved or every request failed.
        setFragment(1, stype);
        // 设置状态栏透明
        StatusBarTransparentUtil.setStatusBarFullTransparent(MyRealNameActivity.this);
    }

    /**
     * Flag 1 adds the way-selection fragment, 2 the result fragment and 3 the
     * people-authentication fragment; any other flag only hides. Every call builds a new fragment
     * and adds it, and earlier ones are hidden rather than removed, so they stay in the manager.
     */
    public void setFragment(int flag, int stype) {
        FragmentManager fm = getSupportFragmentManager();
        // 2.开启事务，fragment的控制是由事务来实现的
        FragmentTransaction transaction = fm.beginTransaction();
        // 3.想要显示一个fragment,先隐藏所有fragment，防止重叠
        hideFragments(transaction);

        // Each case overwrites its field, so a later call hides only this newest instance; an
        // older one of the same kind was already hidden by the call that replaced it.
        switch (flag) {
            case 1:
                myCertificationWayFragment = new MyCertificationWayFragment(MyRealNameActivity.this, stype);
                transaction.add(R.id.fl_wallet, myCertificationWayFragment, "myCertificationWayFragment");
                break;
            case 2:
                myCertificationResultFragment = new MyCertificationResultFragment(MyRealNameActivity.this, stype, true);
                transaction.add(R.id.fl_wallet, myCertificationResultFragment, "myCertificationResultFragment");
                break;
            case 3:
                myCertificationPeopleAuthenticationFragment = new MyCertificationPeopleAuthenticationFragment(MyRealNameActivity.this, stype);
                transaction.add(R.id.fl_wallet, myCertificationPeopleAuthenticationFragment, "myCertificationPeopleAuthenticationFragment");
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets this run after the activity state is saved, for example
        // from the verification callback, without throwing; a transaction made then may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有的fragment
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Fragments never created are still null and are skipped.
        if (myCertificationWayFragment != null) {
            transaction.hide(myCertificationWayFragment);
        }
        if (myCertificationResultFragment != null) {
            transaction.hide(myCertificationResultFragment);
        }
        if (myCertificationPeopleAuthenticationFragment != null) {
            transaction.hide(myCertificationPeopleAuthenticationFragment);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Shared by the three gallery cases, each of which closes it in its own finally block.
        Cursor cursor = null;
        switch (requestCode) {
            // Camera cases 1008, 1009 and 1010 read the photo from a fixed file name in the public
            // DCIM directory. They upload it with that same name as the key, then show and store
            // the returned URL. For example, 1009 uses REQUEST_CODE_CAMERA_IMAGE_IDCARDA, draws
            // into carda and sets cardPathA.
            case 1008:
                if (resultCode == RESULT_OK) {
                    File tempFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARUSER);
                    OssUtil ossUtil = new OssUtil(MyRealNameActivity.this);
                    // initOss and upload are called statically after an instance is built with
                    // this activity.
                    OssUtil.initOss(0);
                    String url = OssUtil.upload(Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARUSER, tempFile.toString());
                    AsynImageLoader asyncImageLoader = new AsynImageLoader();
                    // carduser must already have been set through setImageViewCarduser, or the
                    // loader is given a null view.
                    asyncImageLoader.showImageByAsynTask(carduser, url);
                    cardPath = url;
                }
                break;
            case 1009:
                if (resultCode == RESULT_OK) {
                    File tempFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDA);
                    OssUtil ossUtil = new OssUtil(MyRealNameActivity.this);
                    OssUtil.initOss(0);
                    String url = OssUtil.upload(Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDA, tempFile.toString());
                    AsynImageLoader asyncImageLoader = new AsynImageLoader();
                    asyncImageLoader.showImageByAsynTask(carda, url);
                    cardPathA = url;
                }
                break;

            case 1010:
                if (resultCode == RESULT_OK) {
                    File tempFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDB);
                    OssUtil ossUtil = new OssUtil(MyRealNameActivity.this);
                    OssUtil.initOss(0);
                    String url = OssUtil.upload(Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDB, tempFile.toString());
                    AsynImageLoader asyncImageLoader = new AsynImageLoader();
                    asyncImageLoader.showImageByAsynTask(cardb, url);
                    cardPathB = url;
                }
                break;
            // Gallery cases 1005, 1006 and 1007 resolve the picked URI to a file path through the
            // DATA column, then upload it under a key prefixed with the user id. For example, uid
            // 42 with request 1005 gives "42_certification_user.jpg".
            case 1005:
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = intent.getData();//用intend携带对象
                    try {
                        cursor = getContentResolver().query(selectedImageUri, null, null, null, null);//用cursor查询所选的图片路径
                        // If the cursor is empty, the image and stored path stay unchanged. Any
                        // exception in the query or upload is shown as a toast, leaving the
                        // previous value.
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            OssUtil ossUtil = new OssUtil(MyRealNameActivity.this);
                            OssUtil.initOss(0);
                            String url2 = OssUtil.upload(UserInfo.uid + "_certification_user.jpg", path);
                            //获取照片地址
                            AsynImageLoader asyncImageLoader = new AsynImageLoader();
                            asyncImageLoader.showImageByAsynTask(carduser, url2);
                            cardPath = url2;
                        }
                    } catch (Exception e) {
                        DialogUtil.showToastTop(MyRealNameActivity.this, e.toString());
                    } finally {
                        // The cursor is closed in every outcome, including an exception.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            // Same steps as 1005, but the result goes to carda and cardPathA under the
            // "_certification_a.jpg" key.
            case 1006:
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = intent.getData();//用intend携带对象
                    try {
                        cursor = getContentResolver().query(selectedImageUri, null, null, null, null);//用cursor查询所选的图片路径
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            OssUtil ossUtil = new OssUtil(MyRealNameActivity.this);
                            OssUtil.initOss(0);
                            String url2 = OssUtil.upload(UserInfo.uid + "_certification_a.jpg", path);
                            //获取照片地址
                            AsynImageLoader asyncImageLoader = new AsynImageLoader();
                            asyncImageLoader.showImageByAsynTask(carda, url2);
                            cardPathA = url2;
                        }
                    } catch (Exception e) {
                        DialogUtil.showToastTop(MyRealNameActivity.this, e.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            // Same steps as 1005, but the result goes to cardb and cardPathB under the
            // "_certification_b.jpg" key.
            case 1007:
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = intent.getData();//用intend携带对象
                    try {
                        cursor = getContentResolver().query(selectedImageUri, null, null, null, null);//用cursor查询所选的图片路径
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            OssUtil ossUtil = new OssUtil(MyRealNameActivity.this);
                            OssUtil.initOss(0);
                            String url2 = OssUtil.upload(UserInfo.uid + "_certification_b.jpg", path);

                            AsynImageLoader asyncImageLoader = new AsynImageLoader();
                            asyncImageLoader.showImageByAsynTask(cardb, url2);
                            cardPathB = url2;
                        }
                    } catch (Exception e) {
                        DialogUtil.showToastTop(MyRealNameActivity.this, e.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
        }
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
    }

    /**
     * Each getter returns null until the matching upload has completed in this process.
     */
    public static String getCardPath() {
        return cardPath;
    }

    public static String getCardPathA() {
        return cardPathA;
    }

    public static String getCardPathB() {
        return cardPathB;
    }


    /**
     * These setters give onActivityResult its target views; the latest call wins.
     */
    public void setImageViewCarduser(ImageView cardImage) {
        this.carduser = cardImage;
    }

    public void setImageViewCardA(ImageView cardImage) {
        this.carda = cardImage;
    }

    public void setImageViewCardB(ImageView cardImage) {
        this.cardb = cardImage;
    }

    /******************************* 人脸识别 *********************************/

    public void alipayCertifyResponse(String url, final String certifyId, String bizCode, final String name,final String idnum) {
        // Builds the request from url, certifyId and bizCode and starts the verification service.
        // The name and ID number go into UserInfo first, so a later launch can report them if this
        // callback never reports.
        JSONObject data = new JSONObject();
        data.put("url", url);data.put("certifyId", certifyId);data.put("bizCode", bizCode);
        UserInfo.realname=name;UserInfo.cardid=idnum;
        ServiceFactory.build().startService(MyRealNameActivity.this, data, new ICallback() {
            @Override
            public void onResponse(Map<String, String> dataMap) {
                // Only resultStatus "9000" reports the result through certificationThird with the
                // current stype, and switches to the result page if that succeeds. "9001", which
                // the comment marks as the user cancelling, and every other status do nothing.
                String resultStatus = dataMap.get("resultStatus");
                // "用户取消认证流程"
                if ("9001".equals(resultStatus)) {
                } else if ("9000".equals(resultStatus)) {
                    ResultMsg msg = RequestConnectionUtil.certificationThird(name,idnum,stype,certifyId);
                    if(msg.success){
                        setFragment(2, stype);
                    }
                }
            }
        });
    }
    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 判断是否点击屏幕
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Checks the focused view on each ACTION_DOWN and closes the keyboard when
            // KeyBoardUtil says the touch falls outside it. The event is always passed on to
            // super, so the touch still reaches its views.
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {
                KeyBoardUtil.closeKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
