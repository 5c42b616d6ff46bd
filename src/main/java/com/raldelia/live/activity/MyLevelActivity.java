/*
 * Hosts the level fragment in the fl_wallet container of a shared layout. On a fresh start
 * onCreate adds the fragment. After the system recreates the activity, the fragment manager
 * restores it instead. setFragment hides every known fragment and then adds or shows the requested
 * one in a single transaction.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.R;
import com.raldelia.live.fragment.MyLevelFragment;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class MyLevelActivity extends FragmentActivity {
    /**
     * Set only by setFragment, so after a restore this field stays null even though the restored
     * fragment is on screen.
     */
    private Fragment myLevelFragment;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Regaining focus removes the "MyFragment" entry from NoDoubleClickUtils, so that
            // command is accepted again.
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_my_home);

        if (savedInstanceState != null) {//如果activity被系统回收了，fragment会自动恢复，不需要自己添加了
        } else {
            setFragment(1);
        }
        // The status bar is set up for every new window, also when the activity is restored.
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
    }


    //设置显示的碎片主要方法
    public void setFragment(int type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (type) {
            case 1:
                // The first call creates the fragment and adds it under its tag. Later calls only
                // show it again after the hide above. Any type other than 1 commits with
                // everything hidden.
                if (myLevelFragment == null) {
                    myLevelFragment = new MyLevelFragment(this);
                    transaction.add(R.id.fl_wallet, myLevelFragment, "myLevelFragment");
                } else {
                    transaction.show(myLevelFragment);
                }
                break;
            default:
                break;
        }
        // The transaction is allowed to commit even after the state has been saved, but then the
        // change can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    // 将非当前选中的Fragment全部置为隐藏状态。
    private void hideFragments(FragmentTransaction transaction) {
        if (myLevelFragment != null) {
            transaction.hide(myLevelFragment);
        }
    }
}
