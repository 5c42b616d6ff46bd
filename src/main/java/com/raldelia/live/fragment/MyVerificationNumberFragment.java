/*
 * Runs the first step of changing the bound number: the user requests a verification code, the
 * request button then locks for 60 seconds, and the typed code is checked by the server before the
 * activity moves to page 11. onCreateView binds views and input helpers in inintData and then
 * listeners in initClick. The MyCountDownTimer field drives the request button's label and
 * clickability, and onDestroy cancels it. A support link copies the WeChat id from Constants to
 * the clipboard.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ErrorProcessUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;

/**
 * 作用：更换绑定手机号码验证手机号页面
 */

public class MyVerificationNumberFragment extends Fragment {
    private ImageView back;
    private TextView tvNo;
    private Button btnPwd;
    private Button btnTellNumber;
    private EditText etTellNumber;
    private EditText etPwd;
    private Context context;

    /**
     * One timer per fragment, built with the field so it exists before any click, counting 60000
     * ms in 1000 ms steps; as an inner class it reaches btnPwd directly.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    public MyVerificationNumberFragment() {
    }

    public MyVerificationNumberFragment(Context context) {
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers the no-argument constructor, which leaves context null.
        if (context == null) context = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_verification_number, container, false);
        inintData(view);
        initClick(view);
        return view;
    }

    private void inintData(View view) {
        back = view.findViewById(R.id.iv_verification_back);
        tvNo = view.findViewById(R.id.tv_number_no);
        btnPwd = view.findViewById(R.id.btn_verification_pwd);
        btnTellNumber = view.findViewById(R.id.btn_verification_tellnumber);
        etTellNumber = view.findViewById(R.id.et_verification_tellnumber);
        etPwd = view.findViewById(R.id.et_verification_pwd);

        // The helper links the code-request button to the phone field and the confirm button to
        // the code field.
        new BtnToEditListenerUtils().setBtn(btnPwd).addEditView(etTellNumber).buildBtn(6);
        new BtnToEditListenerUtils().setBtn(btnTellNumber).addEditView(etPwd).buildBtn(4);
    }

    private void initClick(View view) {
        MySystemSettingsActivity mySystemSettingsActivity = (MySystemSettingsActivity) getActivity();
        //返回按钮监听
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySystemSettingsActivity.setFragment(9, 0, 0);
            }
        });
        //复制微信号码监听
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on DialogUtil after showing; the copy happens only when the
                // dialog's button is pressed, and then the dialog closes.
                DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信：" + Constants.WEIXIN_KF, "一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });
        //验证号码获取验证码
        btnPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tell = etTellNumber.getText().toString().trim();
                // The typed number must be non-empty and match Patterns.PHONE; otherwise the toast
                // shows and neither the timer nor the request starts.
                if (TextUtils.isEmpty(tell) || !Patterns.PHONE.matcher(tell).matches()) {
                    DialogUtil.showToastTop(context, "请输入正确手机号码");
                    return;
                }
                // The countdown starts before the request and is not cancelled on failure, so the
                // button stays locked for the full minute even when an error is shown. The code is
                // requested for the stored UserInfo.utell; the typed number is only checked for
                // format.
                myCountDownTimer.start();
                ResultMsg res = RequestConnectionUtil.getCode(UserInfo.utell);
                if (!res.success) {
                    ErrorProcessUtil.processConnectionError(context, res.msg);
                }
            }
        });
        //确认按钮监听
        btnTellNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stell = etTellNumber.getText().toString().trim();
                String spwd = etPwd.getText().toString().trim();
                if (!checkInput(stell, spwd)) return;
                // Only the code is sent, converted with DTH.getInt; the typed phone number is
                // checked in checkInput just for being empty.
                ResultMsg res = RequestConnectionUtil.checkTell(DTH.getInt(spwd));
                if (!res.success) {
                    DialogUtil.showToastTop(context, res.msg);
                } else {
                    // Page 11 is reached only after the server accepts the code; a rejection keeps
                    // the user here and shows the server's message.
                    mySystemSettingsActivity.setFragment(11, 0, 0);
                }
            }
        });
    }

    private boolean checkInput(String stell, String spwd) {
        boolean result = false;
        // The phone field is checked first, so with both fields empty only the phone toast shows;
        // true is returned only when both strings are non-empty.
        if (TextUtils.isEmpty(stell)) {
            DialogUtil.showToastTop(context, "手机号码不能为空");
        } else if (TextUtils.isEmpty(spwd)) {
            DialogUtil.showToastTop(context, "验证码不能为空");
        } else
            result = true;
        return result;
    }

    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }



        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is switched off on every tick, so the button stays locked for the whole
            // countdown until onFinish turns it back on.
            btnPwd.setClickable(false);
            // Adding 100 ms before integer division absorbs ticks that arrive just under a whole
            // second: 58995 ms gives (58995 + 100) / 1000 = 59 rather than 58, and the start at
            // 60000 shows 60.
            btnPwd.setText((millisUntilFinished + 100) / 1000 + "秒");
            btnPwd.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_gray40_no_stroke);
        }

        @Override
        public void onFinish() {
            btnPwd.setText("再次发送");
            btnPwd.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_mainpink_no_stroke);
            btnPwd.setClickable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching btnPwd once the fragment is destroyed; otherwise the
        // timer would keep running for up to 60 seconds.
        myCountDownTimer.cancel();
    }
}
