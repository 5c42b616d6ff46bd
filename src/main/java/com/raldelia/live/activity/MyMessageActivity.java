/*
 * Hosts the private-message screens in the fl_wallet container: a conversation list, a chat
 * detail, a report screen and a report-rules screen. It also handles the gallery picks these
 * screens start. onCreate resets the UDP heartbeat timer. On a fresh start it shows the list with
 * the "chatMap" extra; after a restore it only looks up the four fragments by tag. The report
 * state moves between setReportTouid, setReportImage, the gallery result and getReportPath, and
 * both the target uid and the uploaded path are static. onDestroy clears the UDP listener.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.fragment.MyMessageChatdetailFragment;
import com.raldelia.live.fragment.MyMessagePrivateFragment;
import com.raldelia.live.fragment.MyMessageReportFragment;
import com.raldelia.live.fragment.MyMessageReportRegulationsFragment;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.OssUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.TimeUtil;

import java.util.HashMap;

public class MyMessageActivity extends FragmentActivity {
    private Fragment myMessagePrivateFragment;
    private Fragment myMessageChatdetailFragment;
    private Fragment myMessageReportFragment;
    private Fragment myMessageReportRegulationsFragment;
    /**
     * Static, so it is shared by every instance and keeps its value after this activity ends. It
     * is read when a report image comes back to build the upload name, so it holds the uid that
     * was set last.
     */
    private static int reportTouid;
    /**
     * Static. It is reset to "" when the report-rules screen opens and is set to the uploaded path
     * when a report image comes back.
     */
    private static String reportPath = "";
    /**
     * The view that shows the uploaded report image. It is set through setReportImage and belongs
     * to this instance only, unlike the static uid and path.
     */
    private ImageView reportImage;
    private View contentViewGroup;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_my_home);

        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        setFitSystemWindow(true);


        Intent intent = getIntent();
        // Unchecked cast. If the extra is missing, the value is null and is passed on unchanged to
        // the list fragment.
        HashMap<String, String> chatMap = (HashMap<String, String>) intent.getSerializableExtra("chatMap");

        // Runs on every creation, including when the activity is recreated after a restore.
        ChatServiceUDP.resetHeartbeatTimer(false);


        // After a restore the fields are filled again by tag, so that hideFragments and the remove
        // calls in setFragment reach the restored instances. These tags must match the ones used
        // when adding.
        if (savedInstanceState != null) {//如果activity被系统回收了，fragment会自动恢复，不需要自己添加了
            FragmentManager fm = getSupportFragmentManager();
            myMessagePrivateFragment = fm.findFragmentByTag("myMessagePrivateFragment");
            myMessageChatdetailFragment = fm.findFragmentByTag("myMessageChatdetailFragment");
            myMessageReportFragment = fm.findFragmentByTag("myMessageReportFragment");
            myMessageReportRegulationsFragment = fm.findFragmentByTag("myMessageReportRegulationsFragment");
        } else {
            setFragment(1, 0, chatMap, null, 0);
        }
    }

    //设置显示的碎片主要方法
    public void setFragment(int type, int chatuid, HashMap<String, String> map, String sbody, int levelid) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (type) {
            case 1:
                // Every case removes its own previous instance, then creates and adds a new
                // fragment; the other fragments are only hidden.
                if (myMessagePrivateFragment != null) transaction.remove(myMessagePrivateFragment);
                myMessagePrivateFragment = new MyMessagePrivateFragment(this, map);
                transaction.add(R.id.fl_wallet, myMessagePrivateFragment, "myMessagePrivateFragment");
                break;
            case 2:
                if (myMessageChatdetailFragment != null) transaction.remove(myMessageChatdetailFragment);
                myMessageChatdetailFragment = new MyMessageChatdetailFragment(this, chatuid);
                transaction.add(R.id.fl_wallet, myMessageChatdetailFragment, "myMessageChatdetailFragment");
                break;
            case 3:
                if (myMessageReportFragment != null) transaction.remove(myMessageReportFragment);
                myMessageReportFragment = new MyMessageReportFragment(this, chatuid);
                transaction.add(R.id.fl_wallet, myMessageReportFragment, "myMessageReportFragment");
                break;
            case 4:
                // A new report starts without the image of an earlier one.
                reportPath = "";
                if (myMessageReportRegulationsFragment != null) transaction.remove(myMessageReportRegulationsFragment);
                myMessageReportRegulationsFragment = new MyMessageReportRegulationsFragment(this, levelid, sbody, chatuid);
                transaction.add(R.id.fl_wallet, myMessageReportRegulationsFragment, "myMessageReportRegulationsFragment");
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    // 将非当前选中的Fragment全部置为隐藏状态。
    private void hideFragments(FragmentTransaction transaction) {
        if (myMessageChatdetailFragment != null) {
            transaction.hide(myMessageChatdetailFragment);
        }
        if (myMessagePrivateFragment != null) {
            transaction.hide(myMessagePrivateFragment);
        }
        if (myMessageReportFragment != null) {
            transaction.hide(myMessageReportFragment);
        }
        if (myMessageReportRegulationsFragment != null) {
            transaction.hide(myMessageReportRegulationsFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1016://调用相册返回
                if (resultCode == RESULT_OK) {
                    // The content URI of the picked image. The query below reads its file path
                    // from the MediaStore DATA column of the first row.
                    Uri uri = intent.getData();
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        //这样就拿到了选择图片的路径了。
                        String absoluteBgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        OssUtil ossutil = new OssUtil(MyMessageActivity.this);
                        // The OssUtil instance is created and initialised before the static upload
                        // call that comes next.
                        ossutil.initOss(0);
                        // The upload name is built from the user's uid and the time, for example
                        // "7_<time>.jpg" for uid 7. The returned path is not kept.
                        OssUtil.upload(UserInfo.uid + "_" + TimeUtil.getAdviceTime() + ".jpg", absoluteBgPath);
                    }
                    // The cursor is closed only when the query returned one.
                    if (cursor != null) cursor.close();
                }
                break;
            case 1015://调用举报相册返回
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        //这样就拿到了选择图片的路径了。举报第一张图片
                        String absoluteBgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        OssUtil ossutil = new OssUtil(MyMessageActivity.this);
                        ossutil.initOss(0);
                        // The name has the form "violation_<uid>_<reportTouid>_<time>_01.jpg". For
                        // example, user 7 reporting uid 42 gives "violation_7_42_<time>_01.jpg".
                        // The returned path is shown in reportImage and saved for getReportPath.
                        String path = OssUtil.upload("violation_" + UserInfo.uid + "_" + reportTouid + "_" + TimeUtil.getAdviceTime() + "_" + "01" + ".jpg", absoluteBgPath);
                        new AsynImageLoader().showImageByAsynTask(reportImage, path);
                        reportPath = path;
                    }
                    if (cursor != null) cursor.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns "" until an image has been uploaded for the open report, then the last uploaded path.
     */
    public static String getReportPath() {
        return reportPath;
    }

    public void setReportTouid(int reportTouid) {
        MyMessageActivity.reportTouid = reportTouid;
    }

    public void setReportImage(ImageView reportImage) {
        this.reportImage = reportImage;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard closes when a touch starts. The event is
        // then always passed to super, so the touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewGroup v = findViewById(R.id.lay_letter);
            if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {
                KeyBoardUtil.closeKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Caches the root view on the first call. onCreate calls this after setContentView, when the
     * content frame already has its child.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The UDP chat listener is cleared when this screen is destroyed.
        ChatServiceUDP.setListenerNull();
    }
}
