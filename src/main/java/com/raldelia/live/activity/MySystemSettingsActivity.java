/*
 * Shows one settings screen at a time as a fragment inside the R.id.fl_wallet container, picked by
 * a numeric type. setFragment hides every fragment held in a field, then adds a new one under a
 * fixed tag or shows the one already added, and commits. The fields are the shared state: null
 * means that screen has not been added yet. After recreation, restoreFragments reads the fields
 * back from the fragment manager by the same tags, so each tag in setFragment must match the one
 * looked up there. Launch extras can open a chosen screen directly.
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
import com.raldelia.live.fragment.MyAboutUsChildFragment;
import com.raldelia.live.fragment.MyAboutUsFragment;
import com.raldelia.live.fragment.MyAccountSecurityFragment;
import com.raldelia.live.fragment.MyBindingNumberFragment;
import com.raldelia.live.fragment.MyCancellationFragment;
import com.raldelia.live.fragment.MySystemSettingsFragment;
import com.raldelia.live.fragment.MySystemSettingsPrivacyFragment;
import com.raldelia.live.fragment.MyTellNumberFragment;
import com.raldelia.live.fragment.MyVerificationNumberFragment;
import com.raldelia.live.fragment.MyYouthFragment;
import com.raldelia.live.fragment.MyYouthPasswordFragment;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

/**
 * 个人设置页面
 */
public class MySystemSettingsActivity extends FragmentActivity {


    //系统设置
    private Fragment mySystemSettingsFragment;
    //隐私协议、隐私政策
    private Fragment mySystemSettingsPrivacyFragment;
    //青少年
    private Fragment myYouthFragment;
    //关于我们
    private Fragment myAboutUsFragment;
    //关于我们子栏目
    private Fragment myAboutUsChildFragment;
    //注销账户
    private Fragment myCancellationFragment;
    //青少年密码
    private Fragment myYouthPasswordFragment;
    //账户与安全
    private Fragment myAccountSecurityFragment;
    //绑定新手机号码
    private Fragment myBindingNumberFragment;
    //验证原手机号
    private Fragment myVerificationNumberFragment;
    //绑定手机号
    private Fragment myTellNumberFragment;

    /**
     * Each time the window gains focus, the "MyFragment" id is passed to
     * NoDoubleClickUtils.removeCmdId; losing focus does nothing here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature below must come before setContentView, because Android throws once
        // the content view is installed.
        super.onCreate(savedInstanceState);
        // 去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout supplies the R.id.fl_wallet container that every setFragment case adds into.
        // It is also the view that setFitSystemWindow finds as the first child of
        // android.R.id.content.
        setContentView(R.layout.fragment_my_home);
        //设置状态栏透明
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        //内容区域适配系统窗口
        setFitSystemWindow(true);
        //子栏目
        int intExtra = getIntent().getIntExtra("youth", 0);
        //返回子栏目
        int back = getIntent().getIntExtra("back", 0);
        // A nonzero "youth" extra opens that screen directly on a fresh start. "back" is forwarded
        // as the child value, and yuwen is 0.
        if(intExtra!=0 && savedInstanceState == null){
            // For example, youth=3 and back=2 give setFragment(3, 0, 2), which builds
            // MyYouthFragment with child 2. The return skips the default screen.
            setFragment(intExtra, 0,back);
            return;
        }

        // On a fresh start the default is screen 1. On recreation the fragment manager has already
        // re-added the saved fragments, so only the fields need refilling, and adding screen 1
        // again is avoided.
        if (savedInstanceState == null){
            //默认我的页面
            setFragment(1, 0,0);
        } else {
            restoreFragments();
        }
    }

    //选择一个fragment
    public void setFragment(int type, int yuwen,int child) {
        // One transaction per call, so hiding the old screen and showing the new one are committed
        // together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //先隐藏所有的Fragment
        hideFragments(transaction);
        // A type with no case, such as 0 or 12, leaves the transaction with only the hides, so the
        // container shows no screen.
        switch (type) {
            //系统设置
            case 1:
                // Screens handled this way are created once and then reused through show, so their
                // state survives switching away and back.
                if (mySystemSettingsFragment == null) {
                    mySystemSettingsFragment = new MySystemSettingsFragment(this);
                    transaction.add(R.id.fl_wallet, mySystemSettingsFragment,"mySystemSettingsFragment");
                } else {
                    transaction.show(mySystemSettingsFragment);
                }
                break;
            //隐私协议、隐私政策
            case 2:
                if (mySystemSettingsPrivacyFragment == null) {
                    mySystemSettingsPrivacyFragment = new MySystemSettingsPrivacyFragment(this);
                    transaction.add(R.id.fl_wallet, mySystemSettingsPrivacyFragment,"mySystemSettingsPrivacyFragment");
                } else {
                    transaction.show(mySystemSettingsPrivacyFragment);
                }
                break;
            //青少年
            case 3:
                // Screen 3 gets a new instance on every call so the current child value reaches
                // it. The field then refers to the newest instance, and earlier ones stay in the
                // manager, hidden.
                myYouthFragment = new MyYouthFragment(this,child);
                transaction.add(R.id.fl_wallet, myYouthFragment,"myYouthFragment");
                break;
            //关于我们
            case 4:
                if (myAboutUsFragment == null) {
                    myAboutUsFragment = new MyAboutUsFragment(this);
                    transaction.add(R.id.fl_wallet, myAboutUsFragment,"myAboutUsFragment");
                } else {
                    transaction.show(myAboutUsFragment);
                }
                break;
            //关于我们子栏目
            case 5:
                // Screen 5 is also rebuilt on every call, with yuwen passed to its constructor, so
                // it does not depend on the earlier instance.
                myAboutUsChildFragment = new MyAboutUsChildFragment(this,yuwen);
                transaction.add(R.id.fl_wallet, myAboutUsChildFragment,"myAboutUsChildFragment");
                transaction.show(myAboutUsChildFragment);
                break;
            //注销账户
            case 6:
                if (myCancellationFragment== null) {
                    myCancellationFragment = new MyCancellationFragment(this);
                    transaction.add(R.id.fl_wallet, myCancellationFragment,"myCancellationFragment");
                } else {
                    transaction.show(myCancellationFragment);
                }
                break;
            //青少年密码
            case 7:
                // Screen 7 is rebuilt each time with yuwen, like screen 5.
                myYouthPasswordFragment = new MyYouthPasswordFragment(this,yuwen);
                transaction.add(R.id.fl_wallet, myYouthPasswordFragment,"myYouthPasswordFragment");
                break;
            //账户与安全
            case 8:
                if (myAccountSecurityFragment== null) {
                    myAccountSecurityFragment = new MyAccountSecurityFragment(this);
                    transaction.add(R.id.fl_wallet, myAccountSecurityFragment,"myAccountSecurityFragment");
                } else {
                    transaction.show(myAccountSecurityFragment);
                }
                break;
            //验证原手机号
            case 9:
                // Type 9 stores into myTellNumberFragment and type 10 into
                // myVerificationNumberFragment. The tags match those read in restoreFragments.
                if (myTellNumberFragment== null) {
                    myTellNumberFragment = new MyTellNumberFragment(this);
                    transaction.add(R.id.fl_wallet, myTellNumberFragment,"myTellNumberFragment");
                } else {
                    transaction.show(myTellNumberFragment);
                }
                break;
            //验证原手机号状态
            case 10:
                if (myVerificationNumberFragment== null) {
                    myVerificationNumberFragment = new MyVerificationNumberFragment(this);
                    transaction.add(R.id.fl_wallet, myVerificationNumberFragment,"myVerificationNumberFragment");
                } else {
                    transaction.show(myVerificationNumberFragment);
                }
                break;
            //绑定新手机号码
            case 11:
                if (myBindingNumberFragment== null) {
                    myBindingNumberFragment = new MyBindingNumberFragment(this);
                    transaction.add(R.id.fl_wallet, myBindingNumberFragment,"myBindingNumberFragment");
                } else {
                    transaction.show(myBindingNumberFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets a switch run even after onSaveInstanceState, for example
        // from a late callback. The cost is that such a change may be missing when the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    //隐藏所有的Fragment
    private void hideFragments(FragmentTransaction transaction) {
        //系统设置
        if (mySystemSettingsFragment != null) {
            // Only non-null fields are hidden, since a null field means that screen was never
            // added. The screen about to be shown is hidden too, and the show later in the same
            // transaction makes it visible again.
            transaction.hide(mySystemSettingsFragment);
        }
        //隐私协议、隐私政策
        if (mySystemSettingsPrivacyFragment != null) {
            transaction.hide(mySystemSettingsPrivacyFragment);
        }
        //青少年
        if (myYouthFragment != null) {
            transaction.hide(myYouthFragment);
        }
        //关于我们
        if (myAboutUsFragment != null) {
            transaction.hide(myAboutUsFragment);
        }
        //关于我们子栏目
        if (myAboutUsChildFragment != null) {
            transaction.hide(myAboutUsChildFragment);
        }
        //注销账户
        if (myCancellationFragment != null) {
            transaction.hide(myCancellationFragment);
        }
        //青少年密码
        if (myYouthPasswordFragment != null) {
            transaction.hide(myYouthPasswordFragment);
        }
        //账户与安全
        if (myAccountSecurityFragment != null) {
            transaction.hide(myAccountSecurityFragment);
        }
        //验证原手机号
        if (myTellNumberFragment != null) {
            transaction.hide(myTellNumberFragment);
        }
        //验证原手机号状态
        if (myVerificationNumberFragment != null) {
            transaction.hide(myVerificationNumberFragment);
        }
        //绑定新手机号码
        if (myBindingNumberFragment != null) {
            transaction.hide(myBindingNumberFragment);
        }
    }

    //恢复已保存的Fragment
    private void restoreFragments() {
        // A recreated activity starts with every field null, while the manager has restored the
        // fragments and their hidden or shown state. Each lookup uses the tag from setFragment. A
        // tag that was never added returns null, so setFragment will create that screen on first
        // use.
        FragmentManager fm = getSupportFragmentManager();
        mySystemSettingsFragment = fm.findFragmentByTag("mySystemSettingsFragment");
        mySystemSettingsPrivacyFragment = fm.findFragmentByTag("mySystemSettingsPrivacyFragment");
        myYouthFragment = fm.findFragmentByTag("myYouthFragment");
        myAboutUsFragment = fm.findFragmentByTag("myAboutUsFragment");
        myAboutUsChildFragment = fm.findFragmentByTag("myAboutUsChildFragment");
        myCancellationFragment = fm.findFragmentByTag("myCancellationFragment");
        myYouthPasswordFragment = fm.findFragmentByTag("myYouthPasswordFragment");
        myAccountSecurityFragment = fm.findFragmentByTag("myAccountSecurityFragment");
        myTellNumberFragment = fm.findFragmentByTag("myTellNumberFragment");
        myVerificationNumberFragment = fm.findFragmentByTag("myVerificationNumberFragment");
        myBindingNumberFragment = fm.findFragmentByTag("myBindingNumberFragment");
    }

    // 设置内容区域是否适配系统窗口
    private View contentViewGroup;
    public void setFitSystemWindow(boolean fitSystemWindow) {
        // The view is found once and cached. This must run after setContentView, or getChildAt(0)
        // returns null and the call below fails.
        if (contentViewGroup == null){
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        // With true, the layout root is padded for the status bar, so content stays below the
        // transparent bar set just before.
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
