/*
 * Runs a one-tap phone-number login through the Geetest OneLogin SDK, and falls back to
 * LoginActivity when that is not possible. onCreate calls OneLoginRegister, which checks the SDK's
 * pre-fetched number result, loads two agreement texts from the server and builds the auth-page
 * theme. It then calls initView to register custom views (visitor mode, other-number login, app
 * name, slogan, phone number) and opens the auth page with requestToken. The SDK callbacks
 * exchange the returned token with the server, show the phone number, and route the back button
 * into existApp. The mIsExit flag is shared by existApp, the back-button callback and a delayed
 * reset.
 */
package com.raldelia.live.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.UserUtil;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OneLoginActivity extends BaseActivity {
    /**
     * Created in initView, which runs before requestToken, so it already exists when
     * onRequestTokenSecurityPhone writes the number into it.
     */
    private Button btnPhoneNumber;
    /**
     * Double-press exit flag: true means the next existApp call closes the app's tasks; a posted
     * Runnable clears it again 2000 ms after a first press.
     */
    private boolean mIsExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        //设置根布局layout顶部Padding
        StatusBarTransparentUtil.setRootView(OneLoginActivity.this);

        OneLoginRegister();
    }

    public void OneLoginRegister() { //一键注册
        // Without a valid pre-fetched result the auth page cannot show a number, so the user goes
        // to LoginActivity with the same "oneLoginError" extra that toLoginPage sends.
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) { //判断取号结果是否有效,为false,跳转到login页面
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("enterType", "oneLoginError");
            startActivity(intent);
            this.finish();
            return;
        }
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) { //预加载的结果是否有效
            DialogUtil.showToastTop(this, "手机号获取失败");
            return;
        }

        try {
            // Types 3 and 4 fetch the two agreements shown in the privacy clause, requested with a
            // null token. Each content string is parsed to a map that is read for "stitle" and
            // "sbody" below.
            ResultMsg msgProvicy_1 = RequestConnectionUtil.scripGet(null, 3);
            ResultMsg msgProvicy_2 = RequestConnectionUtil.scripGet(null, 4);
            Map<String, Object> agreement1 = DTH.getMap(msgProvicy_1.getContent());
            Map<String, Object> agreement2 = DTH.getMap(msgProvicy_2.getContent());
            // If either agreement cannot be parsed, fall back to the normal login screen instead
            // of opening the auth page.
            if (agreement1 == null || agreement2 == null) {
                toLoginPage();
                return;
            }
            // A missing "stitle" or "sbody" key throws a NullPointerException here. The outer
            // catch logs it and falls back to the normal login screen.
            String xlbtitle = agreement1.get("stitle").toString();
            String qctitle = agreement2.get("stitle").toString();
            String xlbintroduce = agreement1.get("sbody").toString();
            String qcintroduce = agreement2.get("sbody").toString();
            // Must run before requestToken: it registers the custom views the auth page is built
            // with, and it assigns btnPhoneNumber before the phone callback uses it.
            initView();
            OneLoginThemeConfig.Builder themeConfig = new OneLoginThemeConfig.Builder();
            /* 授权页导航栏 */
            themeConfig.setAuthNavReturnImgView("@drawable/svg_houtui2", 15, 18, true, 20);
            themeConfig.setAuthNavTextView("", 0xFFFF7193, 17, false,
                    "服务条款", 0xFFFF7193, 17);
            themeConfig.setSlogan(false);
            themeConfig.setLogoImgView("@drawable/logo", 117,
                    117, false, 114, 0, 0);
            themeConfig.setLogBtnLayout("btn_radius_pinkmain_long", "btn_radius_pinkshallow_long", 282, 68, 0, 180, 0);
            themeConfig.setLogBtnTextView("本机号码一键登录", 0xFFFFFFFF, 18);
            themeConfig.setSwitchView("切换账号", 0xFF3973FF, 16, true, 0, 280, 0);
            themeConfig.setNumberView(0xFFFF7193, 18, 0, 250, 0);
            themeConfig.setNumberText("");
            themeConfig.setPrivacyClauseView(0xFF828094, 0xFF8FA2FF, 8);
            //自定义的协议标题以及内容
            themeConfig.setPrivacyClauseText("《" + xlbtitle + "》", xlbintroduce, "《" + qctitle + "》", qcintroduce, "null", "null");
            // The checkbox images are passed as drawable resource ids turned into decimal strings,
            // not as resource names like the other images.
            themeConfig.setPrivacyCheckBox(String.valueOf(R.drawable.checkbox_bg_main_off), String.valueOf(R.drawable.checkbox_check_blue), false, 15, 15);
            themeConfig.setStatusBar(0xFFFFFFFF, 0xFFFFFFFF, true);
            // With the box left unchecked, the login button shows this toast instead of going
            // ahead.
            themeConfig.setPrivacyUnCheckedToastText(true, "请阅读注册协议并勾选");

            // The listener's callbacks drive the rest of the flow: onResult handles the token,
            // onBackButtonClick exits, and onRequestTokenSecurityPhone fills in the number.
            OneLoginHelper.with().requestToken(themeConfig.build(), new AbstractOneLoginListener() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    try {
                        // Only status 200 goes on to the server check; any other status returns
                        // here with no message and without calling stopLoading.
                        int status = jsonObject.getInt("status"); //状态码 200表示正确
                        if (status != 200) {
                            return;
                        }
                        String process_id = jsonObject.getString("process_id");
                        String token = jsonObject.getString("token");
                        String authcode = jsonObject.getString("authcode");
                        // The SDK's process_id, token and authcode are all sent to the server,
                        // which decides whether the login succeeds.
                        ResultMsg msg = RequestConnectionUtil.geeOneLogin(process_id, token, authcode); //一键登录

                        /*处理授权页逻辑*/
                        OneLoginHelper.with().stopLoading();
                        // On success the login is saved, MainActivity is started, and then both
                        // the SDK auth page and this activity are closed.
                        if (msg.isSuccess()) {
                            UserUtil.Login_Sucess(OneLoginActivity.this, msg);
                            Intent intent = new Intent(OneLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            //授权页面注销退出
                            OneLoginHelper.with().dismissAuthActivity();
                            finish();
                        } else if (msg.code == 19) {
                            Toast.makeText(OneLoginActivity.this, "当前用户处于注销锁定期如需撤销注销，请前往其他手机登录方式检验验证码撤销注销!", Toast.LENGTH_LONG).show();
                        } else {
                            // Any other failure shows "校验失败" with the server's message appended.
                            DialogUtil.showToastTop(OneLoginActivity.this, "校验失败" + msg.msg);
                        }
                    } catch (Exception ex) {
                        // A missing key in the SDK JSON or a failing request ends up here; loading
                        // is stopped so the auth page does not keep spinning.
                        ex.printStackTrace();
                        OneLoginHelper.with().stopLoading();
                        DialogUtil.showToastTop(OneLoginActivity.this, "校验失败");
                    }
                }

                @Override
                public void onBackButtonClick() {
                    // Setting the flag first makes existApp take its exit branch at once, so one
                    // back press on the auth page closes the app rather than asking for a second
                    // press.
                    mIsExit = true;
                    //点击授权页返回键的回调
                    existApp();
                }

                @Override
                public void onRequestTokenSecurityPhone(String utell) {
                    // The number the SDK reports is kept globally in UserInfo.utell as well as
                    // shown on the custom phone button.
                    UserInfo.utell = utell; //手机号码
                    btnPhoneNumber.setText("本机号码|" + utell);
                }
            });
        } catch (Exception ex) {
            // Any exception while building the page, such as a missing agreement key, is logged
            // and sends the user to the normal login screen.
            MyLog.e("OneLoginRegister", "OneLoginRegister:" + ex.getMessage());
            toLoginPage();
        }

    }

    /**
     * Sends "oneLoginError" as enterType so LoginActivity can tell that this is a fallback, then
     * finishes so back does not return here.
     */
    private void toLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("enterType", "oneLoginError");
        startActivity(intent);
        finish();
    }

    //用户自定义view
    private void initView() {
        // Each custom view built below is later registered with the SDK under a string key, and
        // the SDK places it on its auth page.
        final Button visitorButton = new Button(this); //游客模式
        visitorButton.setText("游客模式");
        visitorButton.setTextColor(this.getResources().getColor(R.color.colorQianjinGray));
        visitorButton.setTextAppearance(this, R.style.textSize18_styleNo);
        visitorButton.setBackgroundColor(Color.TRANSPARENT);
        visitorButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        RelativeLayout.LayoutParams layoutParamsKll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsKll.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);  // param.addRule ( position rule, anchor id (自定义的位置id或者 0 或-1）) );
        // The negative top margin moves the visitor button above its normal top position.
        layoutParamsKll.setMargins(ScaleUtils.dip2px(this, 34), ScaleUtils.dip2px(this, -10), 0, 0);
        visitorButton.setLayoutParams(layoutParamsKll);

        final ImageView appName = new ImageView(this); //app名称
        appName.setBackground(this.getResources().getDrawable(R.drawable.appname_pink));

        RelativeLayout.LayoutParams layoutParamsNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsNo.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);  //水平居中
        layoutParamsNo.setMargins(0, ScaleUtils.dip2px(this, 210), 0, 0);
        // The explicit height and width override the WRAP_CONTENT given to the constructor, so the
        // image is scaled to this fixed box.
        layoutParamsNo.height = ScaleUtils.dip2px(this, 44);
        layoutParamsNo.width = ScaleUtils.dip2px(this, 94);
        appName.setLayoutParams(layoutParamsNo);

        final ImageView appSlogan = new ImageView(this);  //app口号
        appSlogan.setBackground(this.getResources().getDrawable(R.drawable.yujian_pink));
        RelativeLayout.LayoutParams layoutParamsApSlog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsApSlog.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);  //水平居中
        layoutParamsApSlog.setMargins(0, ScaleUtils.dip2px(this, 260), 0, 0);
        layoutParamsApSlog.height = ScaleUtils.dip2px(this, 18);
        layoutParamsApSlog.width = ScaleUtils.dip2px(this, 150);
        appSlogan.setLayoutParams(layoutParamsApSlog);

        btnPhoneNumber = new Button(this);  //手机号码
        btnPhoneNumber.setTextColor(0xFFFF7193);
        btnPhoneNumber.setTextSize(18);
        btnPhoneNumber.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParamsNo2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsNo2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);  // param.addRule ( position rule, anchor id (自定义的位置id或者 0 或-1）) );
        layoutParamsNo2.setMargins(0, ScaleUtils.dip2px(this, 10), 0, ScaleUtils.dip2px(this, 240));
        // appSlogan has no id set, so getId() returns View.NO_ID (-1), which equals
        // RelativeLayout.TRUE. Aligning to both parent start and end stretches the button across
        // the full width, so its text is centred.
        layoutParamsNo2.addRule(RelativeLayout.ALIGN_PARENT_END, appSlogan.getId());
        layoutParamsNo2.addRule(RelativeLayout.ALIGN_PARENT_START, appSlogan.getId());
        btnPhoneNumber.setLayoutParams(layoutParamsNo2);

        final Button rzb = new Button(this);   //其他方式登录
        rzb.setText("其他手机号登录 >");
        rzb.setTextColor(0xFF828094);
        rzb.setTextAppearance(this, R.style.textSize14_styleNo);
        rzb.setBackgroundColor(Color.TRANSPARENT);
        rzb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);  // param.addRule ( position rule, anchor id (自定义的位置id或者 0 或-1）) );
        // The bottom margin of 130 dp places this entry below the phone-number button, which uses
        // 240 dp.
        layoutParams.setMargins(0, ScaleUtils.dip2px(this, 10), 0, ScaleUtils.dip2px(this, 130));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, appSlogan.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, appSlogan.getId());
        rzb.setLayoutParams(layoutParams);

        /******其他手机号登录入口******/
        final AuthRegisterViewConfig registerConfig = new AuthRegisterViewConfig.Builder()
                .setView(rzb)//title_button注册入口view
                .setRootViewId(0)
                .setCustomInterface(context -> {
                    // Unlike toLoginPage, this starts LoginActivity without the enterType extra,
                    // so it counts as a normal choice by the user and not a fallback.
                    Intent intent = new Intent(OneLoginActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                })
                .build();

        /**********自定义游客模式*********/
        final AuthRegisterViewConfig yk = new AuthRegisterViewConfig.Builder()
                .setView(visitorButton)
                .setRootViewId(0)
                .setCustomInterface(context -> {
                    // Visitor login registers the device with the value from
                    // MyApp.getMacAddress(). On success the tourist session is saved and
                    // MainActivity is opened; on failure the server message is shown by both
                    // DialogUtil and MyMsgShow.
                    ResultMsg msg = RequestConnectionUtil.regVisitor(MyApp.getMacAddress());
                    if (msg.isSuccess()) {
                        UserUtil.touristsLogin_Sucess(msg);

                        Intent intent = new Intent(OneLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        DialogUtil.showToastTop(OneLoginActivity.this, msg.getMsg());
                        MyMsgShow.showMsg(msg.getMsg());
                    }
                })
                .build();

        //填写自定义view入口(添加自定义控件的id)
        OneLoginHelper.with().addOneLoginRegisterViewConfig("title_button", registerConfig); //title_button 该参数非地址或ID,填写字符串
        OneLoginHelper.with().addOneLoginRegisterViewConfig("youkeBtn", yk);
        // The app name and slogan have no click handler, so they are only for display.
        OneLoginHelper.with().addOneLoginRegisterViewConfig("text_logo3", new AuthRegisterViewConfig.Builder().setView(appName)
                .setRootViewId(0)
                .build());

        OneLoginHelper.with().addOneLoginRegisterViewConfig("text_logo4", new AuthRegisterViewConfig.Builder().setView(appSlogan)
                .setRootViewId(0)
                .build());

        OneLoginHelper.with().addOneLoginRegisterViewConfig("text_phoneNumber", new AuthRegisterViewConfig.Builder().setView(btnPhoneNumber)
                .setRootViewId(0)
                .build());
    }

    /**
     * First call: shows a toast and arms mIsExit for 2000 ms. Second call in that window, for
     * example at t=1.5 s, closes every app task. A call at t=2.5 s shows the toast again. The
     * back-button callback arms the flag itself, so it always exits.
     */
    public void existApp() {
        if (mIsExit) {
            // getAppTasks and finishAndRemoveTask need API 23 (M), so on older versions this
            // branch does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityManager activityManager = null;
                activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
                for (ActivityManager.AppTask appTask : appTaskList) {
                    appTask.finishAndRemoveTask();
                }
            }
        } else {
            DialogUtil.showToastTop(this, "再按一次退出");
            mIsExit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsExit = false;
                }
            }, 2000);
        }
    }

}
