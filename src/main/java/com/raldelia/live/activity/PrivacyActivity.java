/*
 * Shows the privacy agreement dialog fetched from the server, and on acceptance starts the one-tap
 * login flow. After the user agrees, a login log is recorded, the OneLogin SDK is initialised and
 * register is called to start pre-fetching. After 2500 ms OneLoginActivity is opened. Declining
 * finishes the activity, and onDestroy cancels any pending delayed start.
 */
package com.raldelia.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.UserUtil;
import com.raldelia.live.view.dialog.OpenScripDialog;
import com.geetest.onelogin.OneLoginHelper;

import java.util.Map;

public class PrivacyActivity extends BaseActivity {
    private Context context = this;
    /**
     * The same 2500 ms is passed to register and used as the delay before OneLoginActivity opens.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2500;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        StatusBarTransparentUtil.setStatusBarFullTransparent(this);

        // Type 29 fetches the agreement text with the current user token. If the request fails, a
        // toast is shown and no dialog appears, so the activity stays on its bare layout.
        ResultMsg msg = RequestConnectionUtil.scripGet(UserInfo.token, 29);
        if (!msg.isSuccess()) {
            DialogUtil.showToastTop(context, msg.getMsg());
            return;
        }
        Map<String, Object> map = DTH.getMap(msg.getContent());
        final OpenScripDialog openScripDialog = new OpenScripDialog(context, map, 0);
        openScripDialog.show();
        openScripDialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
            @Override
            public void onItemClick(boolean b) {
                if (b) {
                    //记录用户登录日志
                    UserUtil.userLoginLog();
                    OneLoginHelper.with().setLogEnable(false)//false不输出日志
                            .init(context, Constants.GEETEST_LOG_APPID);
                    // Register runs before the delayed start, which gives the pre-fetch time to
                    // finish before OneLoginActivity checks its result.
                    OneLoginHelper.with().register("", SPLASH_DISPLAY_LENGHT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, OneLoginActivity.class);//跳转到一键登录页面
                            startActivity(intent);
                            finish(); //结束当前的activity的生命周期
                        }
                    }, SPLASH_DISPLAY_LENGHT);  //延时执行
                }

                // Declining only finishes this activity; the SDK is never initialised and no login
                // screen is opened.
                if (!b) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the pending delayed Runnable, so an activity destroyed within the 2500 ms never
        // starts OneLoginActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
