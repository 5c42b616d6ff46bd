/*
 * Hosts the system notice screens in R.id.fl_wallet. The list fragment is added on first creation,
 * and setFragment(2, noticeType) adds a body fragment for one notice type. No fragment is hidden
 * or removed here, so each one added is layered over the previous in the same container.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.R;
import com.raldelia.live.fragment.MySystemNoticeBodyFragment;
import com.raldelia.live.fragment.MySystemNoticeFragment;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class MySystemNoticeActivity extends FragmentActivity {
    private Fragment mySystemNoticeFragment;
    private Fragment mySystemNoticeBodyFragment;
    private View contentViewGroup;
    /**
     * Called when the current window either gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Clears the "noticeIntent" command id in NoDoubleClickUtils whenever the window
            // regains focus.
            NoDoubleClickUtils.removeCmdId("noticeIntent");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除顶部状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_my_home);

        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // added on first creation. The status bar and window-fit setup run for every new window.
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing fragments, so adding here
            // only on first creation avoids a duplicate list fragment.
            setFragment(1, 0);
        }

        // 设置状态栏透明
        StatusBarTransparentUtil.setStatusBarFullTransparent(MySystemNoticeActivity.this);
        setFitSystemWindow(true);
    }

    public void setFragment(int flag,int noticeType) {
        FragmentManager fm = getSupportFragmentManager();
        // 2.开启事务，fragment的控制是由事务来实现的
        FragmentTransaction transaction = fm.beginTransaction();

        // Flag 1 adds the list; flag 2 adds a body for noticeType. Any other flag commits an empty
        // transaction.
        switch (flag) {
            case 1:
                mySystemNoticeFragment =  new MySystemNoticeFragment(MySystemNoticeActivity.this);
                transaction.add(R.id.fl_wallet, mySystemNoticeFragment,"mySystemNoticeFragment");
                break;
            case 2:
                mySystemNoticeBodyFragment =  new MySystemNoticeBodyFragment(MySystemNoticeActivity.this,noticeType);
                transaction.add(R.id.fl_wallet, mySystemNoticeBodyFragment,"mySystemNoticeBodyFragment");
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same lookup as the other activities: the content view's first child is found once and then
     * reused.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

}
