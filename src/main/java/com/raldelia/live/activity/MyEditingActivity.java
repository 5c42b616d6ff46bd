/*
 * An activity that stacks three profile-editing screens in one container and switches between them
 * by page number: 1 the profile overview, 2 the field list, 3 an edit screen for the field named
 * by key. It also takes the result of picking or shooting an avatar, uploads the image through
 * OssUtil and sends the new URL with RequestConnectionUtil.editUserInfo. It hands touches outside
 * the focused view to KeyBoardUtil to close the keyboard.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.fragment.MyEditingFragment;
import com.raldelia.live.fragment.MyEditingMaterialsFragment;
import com.raldelia.live.fragment.MyEditingModifyMaterialsFragment;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.OssUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;

import java.io.File;
import java.util.Random;

/**
 * 编辑资料：1 个人资料概览，2 资料列表，3 单项修改（key 为修改的字段）
 */
public class MyEditingActivity extends FragmentActivity {
    //个人资料
    private Fragment myEditingFragment;
    //编辑资料
    private Fragment myEditingMaterialsFragment;
    //修改单项资料
    private Fragment myEditingModifyMaterialsFragment;

    /**
     * Each time the window regains focus, the "MyFragment" command id is passed to
     * NoDoubleClickUtils.removeCmdId.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_my_home);
        //设置状态栏透明
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        //内容区域适配系统窗口
        setFitSystemWindow(true);
        // A fresh start shows page 1. After re-creation the fragment manager has already restored
        // the fragments, so they are found by the tags setFragment used. hideFragments and remove
        // can then act on them instead of leaving restored copies shown underneath.
        if (savedInstanceState == null) {
            setFragment(1, null);
        } else {
            myEditingFragment = getSupportFragmentManager().findFragmentByTag("myEditingFragment");
            myEditingMaterialsFragment = getSupportFragmentManager().findFragmentByTag("myEditingMaterialsFragment");
            myEditingModifyMaterialsFragment = getSupportFragmentManager().findFragmentByTag("myEditingModifyMaterialsFragment");
        }
    }

    //选择一个fragment
    public void setFragment(int page, String key) {
        // Every known screen is hidden before the new one is added. A page other than 1, 2 or 3
        // only hides, so the commit leaves nothing visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //先隐藏所有的Fragment
        hideFragments(transaction);
        // Each screen reads its data when its view is created, so it is built again on every call
        // and the previous instance of the same screen is removed.
        switch (page) {
            case 1:
                if (myEditingFragment != null) {
                    transaction.remove(myEditingFragment);
                }
                myEditingFragment = new MyEditingFragment(this);
                transaction.add(R.id.fl_wallet, myEditingFragment, "myEditingFragment");
                break;
            case 2:
                if (myEditingMaterialsFragment != null) {
                    transaction.remove(myEditingMaterialsFragment);
                }
                myEditingMaterialsFragment = new MyEditingMaterialsFragment(this);
                transaction.add(R.id.fl_wallet, myEditingMaterialsFragment, "myEditingMaterialsFragment");
                break;
            case 3:
                if (myEditingModifyMaterialsFragment != null) {
                    transaction.remove(myEditingModifyMaterialsFragment);
                }
                myEditingModifyMaterialsFragment = new MyEditingModifyMaterialsFragment(this, key);
                transaction.add(R.id.fl_wallet, myEditingModifyMaterialsFragment, "myEditingModifyMaterialsFragment");
                break;
        }
        // This also commits after the activity state has been saved, where commit would throw. The
        // change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    //隐藏所有的Fragment
    private void hideFragments(FragmentTransaction transaction) {
        if (myEditingFragment != null) {
            transaction.hide(myEditingFragment);
        }
        if (myEditingMaterialsFragment != null) {
            transaction.hide(myEditingMaterialsFragment);
        }
        if (myEditingModifyMaterialsFragment != null) {
            transaction.hide(myEditingModifyMaterialsFragment);
        }
    }

    /**
     * 头像：1003 从相册选择，1004 拍照（DCIM/faceImage.jpg），上传到 OSS 后修改用户头像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks change nothing.
        if (resultCode != RESULT_OK) return;
        String path = null;
        // For 1003, the gallery Uri is resolved to a file path through the DATA column. A failed
        // or empty query leaves path null, so the method returns before any upload.
        if (requestCode == 1003 && intent != null && intent.getData() != null) {
            Uri selectedImageUri = intent.getData();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(selectedImageUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // For 1004, the camera shot is read from the fixed file DCIM/faceImage.jpg.
        if (requestCode == 1004) {
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "faceImage.jpg").toString();
        }
        if (path == null) return;
        new OssUtil(this);
        OssUtil.initOss(0);
        // The object name combines the uid with a random number from 0 to 98. For example, uid 42
        // and draw 17 give "u_42_uface_17.jpg".
        String url = OssUtil.upload("u_" + UserInfo.uid + "_uface_" + new Random().nextInt(99) + ".jpg", path);
        ResultMsg rm = RequestConnectionUtil.editUserInfo("uface", url);
        // The server message is shown whether or not the edit succeeded.
        DialogUtil.showToastTop(this, rm.msg);
        // Only on success is the URL cached in UserInfo.uface. Page 2 is then rebuilt, so the list
        // reads the new avatar when its view is created.
        if (rm.success) {
            UserInfo.uface = url;
            setFragment(2, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//得到当前页面的焦点
            if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {//判断用户点击的是否是输入框以外的区域
                KeyBoardUtil.closeKeyboard(v);   //收起键盘
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 设置内容区域是否适配系统窗口
    private View contentViewGroup;

    /**
     * The first child of android.R.id.content is the root of the layout set by setContentView, so
     * this must run after it. The view is looked up once and reused on later calls.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
