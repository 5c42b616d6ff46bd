/*
 * Runs a phone-number and verification-code login screen. onCreate binds the views, hides the
 * return arrow for the "oneLoginError" entry, links the two buttons to their input fields and
 * loads two agreement titles into a tappable line of text. The get-code button checks the number,
 * starts a shared 60-second countdown and requests a code. The login button checks the agreement
 * box and both inputs, then calls reg: success stores the user and opens MainActivity, while code
 * 19 opens a dialog offering to undo account deletion. Every server call returns its ResultMsg
 * directly and is read at once.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.AnimationUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.UserUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.OpenScripDialog;

import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivReturn;

    private TextView tvArea;

    private EditText etPhoneNum;

    private EditText etPwd;

    private Button btnGetPwd;

    private Button loginBtn;

    /**
     * The user must tick this before login; checkInput shakes it and tv_protocol when it is
     * unticked.
     */
    private CheckBox checkProtocolCheckBox;
    private TextView tv_protocol;

    /**
     * Agreement titles from the type 3 and type 4 scrip requests; set only when both requests
     * succeed and used in checkInput's warning toast.
     */
    private String stitle3;
    private String stitle4;

    //为 oneLoginError 时隐藏返回按钮
    private String enterType;

    /**
     * 60000 ms total with 1000 ms ticks, so about 60 onTick calls. One instance is started by the
     * get-code button and cancelled in onDestroy.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // Must come after setContentView, since setFitSystemWindow reads the first child of
        // android.R.id.content.
        setFitSystemWindow(true);
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        tvArea = (TextView) findViewById(R.id.tv_area);
        etPhoneNum = (EditText) findViewById(R.id.et_phone);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btnGetPwd = (Button) findViewById(R.id.btn_get_pwd);
        loginBtn = (Button) findViewById(R.id.btn_login);
        checkProtocolCheckBox = (CheckBox) findViewById(R.id.checkBox_check_protocol);
        loginBtn.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        btnGetPwd.setOnClickListener(this);
        enterType = getIntent().getStringExtra("enterType");
        if(enterType!=null&&enterType.equals("oneLoginError")){
            ivReturn.setVisibility(View.INVISIBLE);
        }

        // Each builder links one button to the listed fields; the int passed to buildBtn is
        // handled inside BtnToEditListenerUtils.
        new BtnToEditListenerUtils()
                .setBtn(btnGetPwd)
                .addEditView(etPhoneNum)
                .buildBtn(5);

        new BtnToEditListenerUtils()
                .setBtn(loginBtn)
                .addEditView(etPhoneNum)
                .addEditView(etPwd)
                .buildBtn(1);

        // Also assigns tv_protocol, which checkInput animates, so it has to run during onCreate.
        setProcyText();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.btn_get_pwd:
                // The trimmed number must pass isPhoneLegal before any countdown or request
                // happens.
                if (isPhoneLegal(etPhoneNum.getText().toString().trim())) {
                    // onTick makes the button unclickable, so further requests are blocked until
                    // onFinish, even if the request below fails.
                    myCountDownTimer.start();
                    DialogUtil.showToast(this,"已成功发送验证码");
                    ResultMsg resultMsg = RequestConnectionUtil.getCode(etPhoneNum.getText().toString().trim());
                    // A failure only shows the server message; the countdown keeps running.
                    if(!resultMsg.success){
                        DialogUtil.showToastTop(this,resultMsg.msg);
                    }
                } else {
                    DialogUtil.showToastTop(this,"请输入正确的手机号");
                }
                break;
            case R.id.btn_login:
                login();
                break;
            default:
        }
    }

    public void login() {
        String phoneStr = etPhoneNum.getText().toString().trim();
        String codeStr = etPwd.getText().toString().trim();
        // Nothing is sent unless checkInput passes; it shows its own toast on failure.
        if (checkInput(phoneStr, codeStr)) {
            ResultMsg loginFlag = RequestConnectionUtil.reg(1, phoneStr, codeStr);
            if (loginFlag.success) {
                // finish() after starting MainActivity removes the login screen from the back
                // stack.
                UserUtil.Login_Sucess(this, loginFlag);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                //19: 注销锁定期
                if(loginFlag.code==19){
                    // The dialog is shown first, then its callbacks are registered through
                    // DialogUtil's setter.
                    DialogUtil.showMsgConfirmCancelDialog(this,"当前用户处于注销锁定期，是否取消注销？","取消注销","继续注销");
                    DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                        @Override
                        public void onCancelClick(MsgConfirmCancelDialog msgConfirmCancelDialog) {
                            // phoneStr is captured from login(), so the undo request uses the
                            // number typed at login time.
                            ResultMsg resultMsg = RequestConnectionUtil.accountCancel(phoneStr);
                            if(resultMsg.success){
                                DialogUtil.showToastTop(LoginActivity.this,"撤销注销成功，请重新登陆！");
                                // The dialog closes only when the undo succeeds; on failure it
                                // stays open with the error toast so the user can try again.
                                msgConfirmCancelDialog.dismiss();
                            }else{
                                DialogUtil.showToastTop(LoginActivity.this,resultMsg.msg);
                            }

                        }

                        @Override
                        public void onConfirmClick(MsgConfirmCancelDialog msgConfirmCancelDialog) {
                            // This button only closes the dialog and sends no request.
                            msgConfirmCancelDialog.dismiss();
                        }
                    });

                }else {
                    // Other failures are reported twice: a top toast and MyMsgShow.
                    DialogUtil.showToastTop(this, loginFlag.getMsg());
                    MyMsgShow.showMsg(loginFlag.msg);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: agreement box, then empty phone,
     * then empty code. For example, an unticked box with both fields empty gives only the
     * agreement warning.
     */
    private boolean checkInput(String nameStr, String codeStr) {
        if (!checkProtocolCheckBox.isChecked()) {
            AnimationUtil.DouDongAnimation(this, checkProtocolCheckBox);
            AnimationUtil.DouDongAnimation(this, tv_protocol);
            DialogUtil.showToastTop(this, "请先阅读并同意" + stitle3 + "和" + stitle4);
            return false;
        } else if (TextUtils.isEmpty(nameStr)) {
            DialogUtil.showToastTop(this, "用户名不能为空");
            return false;
        }
        else if (TextUtils.isEmpty(codeStr)) {
            DialogUtil.showToastTop(this, "验证码不能为空");
            return false;
        }
        else {
            return true;
        }
    }


    /**
     * 监控 键盘按下
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the "oneLoginError" entry, back just closes this screen. Otherwise it opens
        // OneLoginActivity, finishes, and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(enterType!=null&&enterType.equals("oneLoginError")){
                finish();
                return true;
            }
            startActivity(new Intent(this,OneLoginActivity.class));
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the agreement line from the two scrip results; if either request fails, only a
     * combined error toast is shown.
     */
    private void setProcyText() {
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        ResultMsg resultMsg3 = RequestConnectionUtil.scripGet(null, 3);
        ResultMsg resultMsg4 = RequestConnectionUtil.scripGet(null, 4);
        if (resultMsg3.success&&resultMsg4.success) {
            Map map3 = DTH.getMap(resultMsg3.getContent());
            Map map4 = DTH.getMap(resultMsg4.getContent());
            if (map3 != null&&map4!=null) {
                stitle3 = DTH.getStr(map3.get("stitle"));
                stitle4 = DTH.getStr(map4.get("stitle"));
                // With titles A and B the text is 登录即同意《A》和《B》, so the first 《 is at index 5 and 》
                // at 7, giving span [5,8); lastIndexOf gives [9,12) for 《B》.
                String text_Protocol = "登录即同意《" + stitle3 + "》和《" + stitle4 + "》";
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(text_Protocol);
                //第1个点击事件
                ClickableSpan clickableSpan1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Both spans use the same "dialog" id, so they share one double-click
                        // check.
                        if(!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                            OpenScripDialog myDialog = new OpenScripDialog(LoginActivity.this, map3,1);
                            myDialog.show();
                        }
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Turns off ClickableSpan's own underline; the underline is added
                        // separately with UnderlineSpan below.
                        ds.setUnderlineText(false);
                    }
                };
                //第2个点击事件
                ClickableSpan clickableSpan2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if(!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                            OpenScripDialog myDialog = new OpenScripDialog(LoginActivity.this, map4,1);
                            myDialog.show();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };

                //获取第1个下划线的起始位置
                int index11 = text_Protocol.indexOf("《");
                // Plus one makes the end exclusive, so the closing bracket is inside the span.
                int index12 = text_Protocol.indexOf("》") + 1;
                builder.setSpan(clickableSpan1, index11, index12, 0);

                //获取第2个下划线的起始位置
                int index21 = text_Protocol.lastIndexOf("《");
                int index22 = text_Protocol.lastIndexOf("》") + 1;
                builder.setSpan(clickableSpan2, index21, index22, 0);

                //添加第1个下划线
                builder.setSpan(new UnderlineSpan(), index11, index12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //添加第2个下划线
                builder.setSpan(new UnderlineSpan(), index21, index22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //修改第1个文字的颜色
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBottomBlue)), index11, index12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //修改第2个文字的颜色
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBottomBlue)), index21, index22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //开始响应点击事件
                tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
                tv_protocol.setText(builder, TextView.BufferType.SPANNABLE);
            }
        } else {
            DialogUtil.showToastTop(this, resultMsg3.msg+"和"+resultMsg4.msg);
        }
    }

    /**
     * Shows the remaining seconds on btnGetPwd while blocking taps, then restores the button when
     * time runs out.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetPwd.setClickable(false);
            // The extra 100 ms allows for late ticks: a first tick at 59,990 ms gives 60,090 /
            // 1000 = 60, so the label starts at 60 instead of 59.
            btnGetPwd.setText(((millisUntilFinished + 100) / 1000) + "秒");
            btnGetPwd.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_gray40_no_stroke);
        }

        @Override
        public void onFinish() {
            // Sets the text to "再次发送" (send again) and makes the button clickable again for
            // another request.
            btnGetPwd.setText("再次发送");
            btnGetPwd.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_mainpink_no_stroke);
            btnGetPwd.setClickable(true);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating btnGetPwd after the screen is gone.
        myCountDownTimer.cancel();
    }

    /**
     * Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more.
     * "13812345678" passes, "12812345678" fails, and empty or null returns false before the regex
     * runs.
     */
    public static boolean isPhoneLegal(String str)  {
        if (TextUtils.isEmpty(str)){
            return false;
        }
        String regex = "^[1][3-9][0-9]{9}$";
        return Pattern.compile(regex).matcher(str).matches();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the keyboard is closed only when KeyBoardUtil returns true for both
        // fields. The event is always passed on.
        if(ev.getAction()== MotionEvent.ACTION_DOWN){
            if(KeyBoardUtil.isShouldHideKeyboard(etPhoneNum,ev)
                    &&KeyBoardUtil.isShouldHideKeyboard(etPwd,ev)){
                KeyBoardUtil.closeKeyboard(etPhoneNum);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * First child of android.R.id.content, looked up once and cached by setFitSystemWindow.
     */
    private View contentViewGroup;

    /***
     * 设置该activity的根布局是否考虑状态栏以及虚拟功能键的高度
     * @param fitSystemWindow true即根布局为状态栏和功能键留出空间
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        // Looked up lazily, so this call needs setContentView to have run first.
        if (contentViewGroup == null)
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

}
