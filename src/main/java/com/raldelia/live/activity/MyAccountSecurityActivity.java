/*
 * Hosts five account-security screens in one container and shows one at a time by index. onCreate
 * builds the layout and, on a fresh start only, calls setFragment(1). setFragment hides every
 * fragment already created, then either adds the chosen one on first use or shows it again, all in
 * a single transaction. The fragment fields act as a lazy cache shared by setFragment and
 * hideFragments, and onDestroy clears them.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldelia.live.R;
import com.raldelia.live.fragment.MyAccountSecurityFragment;
import com.raldelia.live.fragment.MyBindingNumberFragment;
import com.raldelia.live.fragment.MyCancellationFragment;
import com.raldelia.live.fragment.MyTellNumberFragment;
import com.raldelia.live.fragment.MyVerificationNumberFragment;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class MyAccountSecurityActivity extends FragmentActivity {

    private View contentViewGroup;

    private Fragment myCancellationFragment;
    private Fragment myAccountSecurityFragment;
    private Fragment myTellNumberFragment;
    private Fragment myVerificationNumberFragment;
    private Fragment myBindingNumberFragment;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, not only the first, so the "MyFragment" id is removed again
        // each time a dialog or child screen closes over this one.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_home);
        StatusBarTransparentUtil.setStatusBarFullTransparentBlack(this);
        setFitSystemWindow(true);

        // Only on a fresh start: after recreation the fragment manager restores the added
        // fragments itself, and adding again would put a second copy into fl_wallet.
        if (savedInstanceState == null) {
            setFragment(1);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            myAccountSecurityFragment = fragmentManager.findFragmentByTag("myAccountSecurityFragment");
            myCancellationFragment = fragmentManager.findFragmentByTag("myCancellationFragment");
            myTellNumberFragment = fragmentManager.findFragmentByTag("myTellNumberFragment");
            myVerificationNumberFragment = fragmentManager.findFragmentByTag("myVerificationNumberFragment");
            myBindingNumberFragment = fragmentManager.findFragmentByTag("myBindingNumberFragment");
        }


    }

    /**
     * Index 1 opens MyAccountSecurityFragment, 2 MyCancellationFragment, 3 MyTellNumberFragment, 4
     * MyVerificationNumberFragment and 5 MyBindingNumberFragment. Any other value hides everything
     * and shows nothing. For example, calling setFragment(3) twice adds MyTellNumberFragment with
     * tag "myTellNumberFragment" the first time and only shows it the second time.
     */
    public void setFragment(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every screen is added to the same fl_wallet container, so hiding first in the same
        // transaction keeps exactly one of them visible.
        hideFragments(transaction);
        switch (index) {
            case 1:
                if (myAccountSecurityFragment == null) {
                    myAccountSecurityFragment = new MyAccountSecurityFragment(this);
                    transaction.add(R.id.fl_wallet, myAccountSecurityFragment, "myAccountSecurityFragment");
                } else {
                    transaction.show(myAccountSecurityFragment);
                }
                break;
            case 2:
                if (myCancellationFragment == null) {
                    myCancellationFragment = new MyCancellationFragment(this);
                    transaction.add(R.id.fl_wallet, myCancellationFragment, "myCancellationFragment");
                } else {
                    transaction.show(myCancellationFragment);
                }
                break;
            case 3:
                if (myTellNumberFragment == null) {
                    myTellNumberFragment = new MyTellNumberFragment(this);
                    transaction.add(R.id.fl_wallet, myTellNumberFragment, "myTellNumberFragment");
                } else {
                    transaction.show(myTellNumberFragment);
                }
                break;
            case 4:
                if (myVerificationNumberFragment == null) {
                    myVerificationNumberFragment = new MyVerificationNumberFragment(this);
                    transaction.add(R.id.fl_wallet, myVerificationNumberFragment, "myVerificationNumberFragment");
                } else {
                    transaction.show(myVerificationNumberFragment);
                }
                break;
            case 5:
                if (myBindingNumberFragment == null) {
                    myBindingNumberFragment = new MyBindingNumberFragment(this);
                    transaction.add(R.id.fl_wallet, myBindingNumberFragment, "myBindingNumberFragment");
                } else {
                    transaction.show(myBindingNumberFragment);
                }
                break;
        }
        // Commits even after state has been saved, so a late call does not throw; the change may
        // then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Only fragments that were already created are hidden; a null field means that screen was
     * never opened.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (myCancellationFragment != null) {
            transaction.hide(myCancellationFragment);
        }
        if (myAccountSecurityFragment != null) {
            transaction.hide(myAccountSecurityFragment);
        }
        if (myTellNumberFragment != null) {
            transaction.hide(myTellNumberFragment);
        }
        if (myVerificationNumberFragment != null) {
            transaction.hide(myVerificationNumberFragment);
        }
        if (myBindingNumberFragment != null) {
            transaction.hide(myBindingNumberFragment);
        }
    }

    /**
     * Caches the first child of the content frame, which is the root of the inflated layout, so
     * setContentView must run before this; the flag lets that root be padded for the system bars.
     */
    public void setFitSystemWindow(boolean openFitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(openFitSystemWindow);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached fragments together with the activity, so none outlives it through these
        // fields.
        myCancellationFragment = null;
        myAccountSecurityFragment = null;
        myTellNumberFragment = null;
        myVerificationNumberFragment = null;
        myBindingNumberFragment = null;

    }

}
