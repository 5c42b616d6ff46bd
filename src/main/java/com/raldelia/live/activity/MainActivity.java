/*
 * Runs the app's main screen: four tab labels drive a four-page ViewPager, and a start button
 * opens a broadcast screen picked by Constants.LIVE_SDK_TYPE. onCreate reads app settings and
 * youth-mode state before building the pages, then loads gifts and sets up UDP messaging on a
 * background thread. The home page's first finished load triggers a sign-in prompt check that runs
 * at most once per activity. Other code reaches the running screen through getInstance and calls
 * MsgRemind to show a red dot on the message tab, which selecting that tab hides.
 */
package com.raldelia.live.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.MySetting;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.adapter.BottomNavViewPagerAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.connect.udp.UdpResponseMsg;
import com.raldelia.live.fragment.DiscoveryFragment;
import com.raldelia.live.fragment.HomeFragment;
import com.raldelia.live.fragment.MyFragment;
import com.raldelia.live.fragment.MyMessageFragment;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.view.dialog.SigninDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 主界面：底部四个页签（首页、发现、消息、我的）和开播入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cleared in onDestroy only while it still points to this activity, so a newer MainActivity
     * created before the old one is destroyed keeps its reference; getInstance can return null.
     */
    private static MainActivity instance;
    public BottomNavViewPagerAdapter bottomNavViewPagerAdapter;

    private Context context = this;
    private View contentViewGroup;
    private ViewPager viewPager;
    private TextView[] tabs;
    private TextView tvMsgReddot;
    /**
     * Assigned on the background thread started in onCreate, so it can still be null when onResume
     * first runs.
     */
    private UdpResponseMsg udpResponseMsg;
    /**
     * Makes showSignDialog act at most once per activity, however often the home page reports a
     * finished load.
     */
    private boolean signChecked = false;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // Runs after setContentView, so the layout's root view exists; the root then pads itself
        // for the system bars that the transparent status bar would otherwise cover.
        setFitSystemWindow(true);

        // The settings decide, among others, which live SDK the room lists open, so they are
        // loaded before the pages are built.
        ResultMsg settingRm = MySetting.getAppSetting();
        // On failure only the message is shown and the screen is still built. The first-login
        // upload runs only on success and when the "firstlogin" preference is anything other than
        // "1".
        if (!settingRm.success) {
            MyMsgShow.showMsg(settingRm.msg, context);
        } else if (!"1".equals(SpUtil.get(context, "firstlogin", ""))) {
            // The device report goes to the address of setting 25, once per install.
            MyApp.FristLoginUpload(context);
        }
        // Youth mode is kept by the server, so a new start reads it back before the pages are built.
        ResultMsg youthRm = RequestConnectionUtil.younGet();
        if (youthRm.success) {
            // A missing "enabled" value gives "0"; when the request fails, UserInfo.isyouth keeps
            // its previous value.
            UserInfo.isyouth = DTH.getStr(DTH.getMap(youthRm.getContent()).get("enabled"), "0");
        }
        initView();
        // On this one thread, gift loading, UDP service setup and the response handler's start run
        // in that order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gifts.LoadData();
                ChatServiceUDP.initMessageUdp(context, MainActivity.this);
                udpResponseMsg = new UdpResponseMsg(MainActivity.this, context);
                udpResponseMsg.startUdpConnection();
            }
        }).start();
    }

    private void initView() {
        viewPager = findViewById(R.id.vp_main);
        tvMsgReddot = findViewById(R.id.tv_tab_msg_reddot);
        // The array index of each tab is the index of its page, which onClick, selectTab and
        // MsgRemind rely on.
        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_discovery),
                findViewById(R.id.tv_tab_message), findViewById(R.id.tv_tab_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.tv_tab_startlive).setOnClickListener(this);

        HomeFragment homeFragment = new HomeFragment();
        // The sign-in prompt waits until the home list has loaded once.
        homeFragment.HomeFramentLoadFinishedListener(new HomeFragment.onHomeFragmentLoadFinishedListener() {
            @Override
            public void HomeFragmentLoadFinish() {
                // Posting to the UI thread lets the dialog be shown whichever thread reports the
                // load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSignDialog();
                    }
                });
            }
        });
        // With this behaviour only the visible page reaches the resumed state; the other pages
        // stop at started.
        bottomNavViewPagerAdapter = new BottomNavViewPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The order of the pages is the order of the tabs.
        bottomNavViewPagerAdapter.addFragment(homeFragment);
        bottomNavViewPagerAdapter.addFragment(new DiscoveryFragment(this));
        bottomNavViewPagerAdapter.addFragment(new MyMessageFragment(this));
        bottomNavViewPagerAdapter.addFragment(new MyFragment(this));
        viewPager.setAdapter(bottomNavViewPagerAdapter);
        // All pages stay built, so the message page's refresh timer is started only once.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The ViewPager reports no page selection for its first page, so the home tab is coloured
        // here.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                // Jumps without smooth scrolling; tab colours change through the page-change
                // listener, not here.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tv_tab_discovery:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.tv_tab_message:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.tv_tab_my:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.tv_tab_startlive:
                startLive();
                break;
            default:
                break;
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab is pink and the rest grey; for position 1 only the discovery label
            // turns pink.
            tabs[i].setTextColor(i == position ? Color.parseColor("#FF4A8C") : Color.parseColor("#999999"));
        }
        // Index 2 is the message page, so reaching it by tap or by swipe hides the red dot.
        if (position == 2) {
            tvMsgReddot.setVisibility(View.GONE);
        }
    }

    /**
     * 开播：SDK 类型 1 为腾讯推流，2 为七牛连麦
     */
    private void startLive() {
        // The broadcast screens ask for camera and microphone themselves.
        if (NoDoubleClickUtils.isDoubleClickByCmdId("MainActivity")) return;
        Intent intent = null;
        if (Constants.LIVE_SDK_TYPE == 1) {
            intent = new Intent(context, StartLiveTencentActivity.class);
        }
        if (Constants.LIVE_SDK_TYPE == 2) {
            intent = new Intent(context, StartLiveActivity.class);
        }
        // Any LIVE_SDK_TYPE other than 1 or 2 opens nothing, and the key is released so the next
        // tap is not blocked.
        if (intent == null) {
            NoDoubleClickUtils.removeCmdId("MainActivity");
            return;
        }
        startActivity(intent);
    }

    /**
     * 每日签到：当天已签到（lastAlertSignDate 为今天）则不再弹出
     */
    private void showSignDialog() {
        // The flag is set before the date check, so later calls return even when no dialog was
        // shown.
        if (signChecked || isFinishing()) return;
        signChecked = true;
        // Today's date as a yyyy-MM-dd string is compared with the stored "lastAlertSignDate"; the
        // dialog opens whenever they differ, including when no date is stored.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastDate = DTH.getStr(SpUtil.get(context, "lastAlertSignDate", ""));
        if (!today.equals(lastDate)) {
            new SigninDialog(context, R.style.gift_dialog_style).show();
        }
    }

    /**
     * 收到私信时在消息页签上显示红点
     */
    public void MsgRemind() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dot is shown while the message page is already on screen.
                if (viewPager.getCurrentItem() != 2) {
                    tvMsgReddot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example on returning from a broadcast screen, frees the start
        // button for the next tap.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MainActivity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A live room takes over the push listener while it is open; back here it returns to
        // this screen.
        if (udpResponseMsg != null) {
            // The listener is registered again on every resume.
            udpResponseMsg.addReceiveUdpListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The root view is looked up once, so this must be called after setContentView.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            // The root is the first child of the android.R.id.content container, that is, the top
            // view of the inflated layout; it is cached for later calls.
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
