/*
 * Shows wallet screens one at a time in the R.id.fl_wallet container, switched by setFragment(i).
 * Each call hides every held fragment and then either rebuilds the screen (1 and 3) or adds it
 * once and later only shows it (2, 4, 5). On recreation the fields are refilled by checking each
 * restored fragment's class. A tap outside the focused field can close the soft keyboard, as
 * decided by KeyBoardUtil.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.R;
import com.raldelia.live.fragment.MyBalanceFragment;
import com.raldelia.live.fragment.MyWalletFragment;
import com.raldelia.live.fragment.MyWalletProfitExchangeFragment;
import com.raldelia.live.fragment.MyWalletProfitWithdrawalFragment;
import com.raldelia.live.fragment.MyWalletRechargeFragment;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class MyWalletActivity extends FragmentActivity {
    //我的钱包
    private Fragment myWalletFragment;
    //我的余额
    private Fragment myBalanceFragment;
    //收支明细
    private Fragment myWalletRechargeFragment;
    //收益提现
    private Fragment myWalletProfitWithdrawalFragment;
    //收益兑换
    private Fragment myWalletProfitExchangeFragment;


    /**
     * Each time the window gains focus, "MyFragment" is passed to NoDoubleClickUtils.removeCmdId.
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

        // On a fresh start only. After recreation the fragment manager restores the screens, and
        // the fields are taken back from it below.
        if (savedInstanceState == null) {
            // Screen 1 is the default on a fresh start.
            setFragment(1);
            //设置状态栏透明
            StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        } else {
            // Each restored fragment is matched by its class, which tells the screens apart even
            // where setFragment gave them the same tag. If two of one class were present, the last
            // one listed would win.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyWalletFragment) {
                    myWalletFragment = fragment;
                } else if (fragment instanceof MyBalanceFragment) {
                    myBalanceFragment = fragment;
                } else if (fragment instanceof MyWalletRechargeFragment) {
                    myWalletRechargeFragment = fragment;
                } else if (fragment instanceof MyWalletProfitWithdrawalFragment) {
                    myWalletProfitWithdrawalFragment = fragment;
                } else if (fragment instanceof MyWalletProfitExchangeFragment) {
                    myWalletProfitExchangeFragment = fragment;
                }
            }
        }
    }

    //选择一个fragment
    public void setFragment(int i) {
        // Hides, removals and the add or show for the chosen screen all go into this one
        // transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //先隐藏所有的Fragment
        hideFragments(transaction);
        // An i with no case only hides the current screens, leaving nothing visible.
        switch (i) {
            //我的钱包
            case 1:
                // Screen 1 is built again on every call; the previous instance is removed first.
                if (myWalletFragment != null) {
                    transaction.remove(myWalletFragment);
                }
                myWalletFragment = new MyWalletFragment(this);
                transaction.add(R.id.fl_wallet, myWalletFragment,"myWalletFragment");
                break;
            //我的余额
            case 2:
                if (myBalanceFragment == null) {
                    myBalanceFragment = new MyBalanceFragment(this);
                    transaction.add(R.id.fl_wallet, myBalanceFragment,"myBalanceFragment");
                } else {
                    transaction.show(myBalanceFragment);
                }
                break;
            //收支明细
            case 3:
                // Screen 3 is rebuilt like screen 1. The old instance is hidden, then removed in
                // the same transaction before the fresh one is added.
                if (myWalletRechargeFragment != null) {
                    transaction.remove(myWalletRechargeFragment);
                }
                myWalletRechargeFragment = new MyWalletRechargeFragment(this);
                transaction.add(R.id.fl_wallet, myWalletRechargeFragment,"myBalanceFragment");
                break;
            //收益提现
            case 4:
                // Screens 4 and 5 are created on first use and afterwards only shown, so they keep
                // their state between visits.
                if (myWalletProfitWithdrawalFragment == null) {
                    myWalletProfitWithdrawalFragment = new MyWalletProfitWithdrawalFragment(this);
                    transaction.add(R.id.fl_wallet, myWalletProfitWithdrawalFragment,"myBalanceFragment");
                } else {
                    transaction.show(myWalletProfitWithdrawalFragment);
                }
                break;
            //收益兑换
            case 5:
                if (myWalletProfitExchangeFragment == null) {
                    myWalletProfitExchangeFragment = new MyWalletProfitExchangeFragment(this);
                    transaction.add(R.id.fl_wallet, myWalletProfitExchangeFragment,"myBalanceFragment");
                } else {
                    transaction.show(myWalletProfitExchangeFragment);
                }
                break;
        }

        // The switch is committed even if state was already saved, in which case it may not
        // survive recreation.
        transaction.commitAllowingStateLoss();
    }

    //隐藏所有的Fragment
    private void hideFragments(FragmentTransaction transaction) {
        //我的钱包
        if (myWalletFragment != null) {
            // Null fields were never added, so they are skipped. A screen that is then removed in
            // setFragment is hidden first, which is harmless.
            transaction.hide(myWalletFragment);
        }
        //我的余额
        if (myBalanceFragment != null) {
            transaction.hide(myBalanceFragment);
        }
        //收支明细
        if (myWalletRechargeFragment != null) {
            transaction.hide(myWalletRechargeFragment);
        }
        //收益提现
        if (myWalletProfitWithdrawalFragment != null) {
            transaction.hide(myWalletProfitWithdrawalFragment);
        }
        //收益兑换
        if (myWalletProfitExchangeFragment != null) {
            transaction.hide(myWalletProfitExchangeFragment);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only when a finger goes down, not on moves or release. v may be null when
        // nothing has focus, and it is passed to KeyBoardUtil as it is.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//得到当前页面的焦点
            if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {//判断用户点击的是否是输入框以外的区域
                KeyBoardUtil.closeKeyboard(v);   //收起键盘
            }
        }
        // The event is always passed on, so closing the keyboard does not consume the tap.
        return super.dispatchTouchEvent(ev);
    }

    // 设置内容区域是否适配系统窗口
    private View contentViewGroup;
    public void setFitSystemWindow(boolean fitSystemWindow) {
        // The layout root is cached on first call. This must run after setContentView so that
        // child 0 exists.
        if (contentViewGroup == null){
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
