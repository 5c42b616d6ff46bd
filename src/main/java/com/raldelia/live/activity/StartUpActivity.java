/*
 * Splash screen that decides where the user goes next. It first hands any incoming deep link to
 * the Umeng link listener, then needs the server info to load before it goes any further. A
 * remembered login goes through auto-login to MainActivity; if auto-login fails, OneLoginActivity
 * opens after the splash delay; a user who is not logged in goes to PrivacyActivity. Link
 * parameters are uploaded at once for a logged-in user and otherwise kept in Constants.SHARE_PRMS.
 * The delayed jump is posted on one Handler that onDestroy clears.
 */
package com.raldelia.live.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.HttpUtils;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.UserUtil;
import com.geetest.onelogin.OneLoginHelper;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import java.util.HashMap;

public class StartUpActivity extends BaseActivity {
    private Context context = this;
    private View contentViewGroup;
    /**
     * Splash delay in milliseconds: 1000 * 2 + 500 = 2500. It is passed to the one-login register
     * call and also used as the delay before opening the login screen.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000 * 2 + 500;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logoin_init);
        setStatusBarFullTransparent();
        setFitSystemWindow(true);
        // The link is handled before the server check, so its share parameters are captured even
        // if startup stops below.
        Uri data = getIntent().getData();
        if (data != null) {
            MobclickLink.handleUMLinkURI(context, data, umlinkAdapter);
        }
        ResultMsg result = MyApp.getServerInfo();
        // Without server info the message is shown and checkLogin is never reached, so the screen
        // stays where it is.
        if (!result.isSuccess()) {
            MyMsgShow.showMsg(result.msg, context);
            return;
        }
        checkLogin();
    }
    /**
     * 检测是否要求一键登录
     */
    private void checkLogin() {

        if (UserUtil.isLogin(context))//如果是已经登录用户
        {
            // The stored phone value, or null if none was saved, is used as the auto-login
            // account.
            String account = (String) SpUtil.get(context, "phone", null);
            ResultMsg tresult = RequestConnectionUtil.autoLogin(account);
            if (!tresult.success) {

                // Sets up the one-login helper before the delayed switch to OneLoginActivity.
                OneLoginHelper.with()
                        .setLogEnable(false)
                        .init(context, Constants.GEETEST_LOG_APPID)
                        .register("", SPLASH_DISPLAY_LENGHT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, OneLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGHT);
            } else {
                // On success the login result is stored and MainActivity opens at once, without
                // waiting for the splash delay.
                UserUtil.Login_Sucess(context, tresult);
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else //如果不是已登录的用户
        {
            Intent intent = new Intent(context, PrivacyActivity.class);
            startActivity(intent);
            finish();
        }
    }




    /**
     * Deep-link callbacks: onLink handles a link that has a path, onInstall handles install-time
     * parameters, and onError shows the error in a dialog.
     */
    UMLinkListener umlinkAdapter = new UMLinkListener() {
        @Override
        public void onLink(String path, final HashMap<String, String> params) {
            // A link with an empty path is ignored; otherwise its parameters are turned into a
            // request string.
            if (!path.isEmpty()) {
                String sharePrms = HttpUtils.getRequestData(params).toString();
                if (UserUtil.isLogin(context)) {
                    RequestConnectionUtil.upSharePrms(MyApp.getMacAddress(), sharePrms);
                } else {
                    // Held in a shared constant while no user is logged in.
                    Constants.SHARE_PRMS = sharePrms;
                }
            }
        }

        @Override
        public void onInstall(HashMap<String, String> params, Uri uri) {
            // A dialog appears only when both the parameters and the URI are empty. A non-empty
            // URI is passed back into handleUMLinkURI with this same listener.
            if (params.isEmpty() && uri.toString().isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("没有匹配到新装参数");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                if (!uri.toString().isEmpty()) {
                    MobclickLink.handleUMLinkURI(context, uri, umlinkAdapter);
                }
            }
        }

        @Override
        public void onError(String error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(error);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent calls see the link that was just
        // delivered.
        setIntent(intent);
        Uri data = intent.getData();
        MobclickLink.handleUMLinkURI(context, data, umlinkAdapter);
    }

    @Override
    public void onDestroy() {
        // Removes the pending delayed jump so a destroyed activity does not open OneLoginActivity
        // or call finish.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * On API 21 and up, content is drawn under a transparent status bar; on API 19 and 20 the
     * translucent status flag is used; older versions are left unchanged.
     */
    @TargetApi(21)
    public void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Caches the root of the activity's layout and sets whether it pads itself for system bars; it
     * must run after setContentView.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
