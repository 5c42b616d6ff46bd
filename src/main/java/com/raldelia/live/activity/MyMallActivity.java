/*
 * Hosts the VIP fragments in the fl_wallet container of a shared layout. onCreate reads the
 * "stype" extra and, on a fresh start only, passes it to the first fragment. After a restore the
 * fragment manager brings the fragments back itself. setFragment hides both known fragments and
 * then shows or adds the requested one. Type 2 also takes a uid that is passed to the open-VIP
 * fragment.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.R;
import com.raldelia.live.fragment.MyVipFragment;
import com.raldelia.live.fragment.MyVipOpenFragment;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class MyMallActivity extends FragmentActivity {
    private Fragment myVipFragment;
    private Fragment myVipOpenFragment;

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

        Intent intent = getIntent();
        // Defaults to 0 when the caller sets no "stype" extra.
        int stype = intent.getIntExtra("stype", 0);
        if (savedInstanceState != null) {//如果activity被系统回收了，fragment会自动恢复，不需要自己添加了
        } else {
            setFragment(1, 0, stype);
        }
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // Turns fitsSystemWindows off on the root view, so the content draws under the transparent
        // status bar. It must run after setContentView, because it reads the first child of the
        // content frame.
        setFitSystemWindow(false);
    }

    //设置显示的碎片主要方法
    public void setFragment(int type, int openvipUid, int stype) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (type) {
            case 1:
                // The type-1 fragment is created once. After that it is only shown again.
                if (myVipFragment == null) {
                    myVipFragment = new MyVipFragment(this, this,stype);
                    transaction.add(R.id.fl_wallet, myVipFragment, "myVipFragment");
                } else {
                    transaction.show(myVipFragment);
                }
                break;
            // Type 2 creates and adds a new fragment on every call without removing the earlier
            // one. The field keeps only the newest instance, so hideFragments reaches only that
            // one.
            case 2:
                myVipOpenFragment = new MyVipOpenFragment(this, openvipUid);
                transaction.add(R.id.fl_wallet, myVipOpenFragment, "myVipOpenFragment");
                break;
            default:
                break;
        }
        // Commits even after the state has been saved, but then the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    // 将非当前选中的Fragment全部置为隐藏状态。
    private void hideFragments(FragmentTransaction transaction) {
        if (myVipFragment != null) {
            transaction.hide(myVipFragment);
        }
        if (myVipOpenFragment != null) {
            transaction.hide(myVipOpenFragment);
        }
    }

    /**
     * Caches the root view on the first call, and later calls reuse it.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
