/*
 * Runs a wallet withdrawal screen with two panels that replace each other: a binding form for a
 * real name, payout account and verification code, and a withdrawal panel with balances and an
 * amount field. onCreateView inflates the layout and then calls initView, initData and initClick
 * in that order, because the last two use the view fields that initView fills. initData fills the
 * notice texts and balances from requests whose results come back directly, and picks the
 * withdrawal panel when account info is found. The view fields and the 60-second countdown timer
 * are shared by every click handler and text watcher.
 */
package com.raldelia.live.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;

import java.util.Map;

/**
 * Must be hosted by MyWalletActivity, because initClick casts getActivity() to that type and its
 * back and bill handlers call setFragment on it.
 */
public class MyWalletProfitWithdrawalFragment extends Fragment {

    private View rootView;
    private Context context;
    private EditText etRealName,etAlipyAccount,etWriteCode,etMoneyView;
    private LinearLayout layKeFu,layBinDingKeFu, layWithdrawalView;
    private RelativeLayout rlayBinDingModify;
    private Button btnSendCode, btnSubmit,btnBinDingConfirm;
    private ImageView ivback,ivBill,ivUface;
    private TextView tvNeedKnowTitle,tvNeedKnowBody;
    private TextView tvBindingNeedKnowTitle,tvBindingNeedKnowBody;
    private TextView tvAlipayAccount, tvEarnings0,tvEarnings,tvOkMoney,tvModify,tvAttention2;
    /**
     * Counts down 60000 ms in 1000 ms ticks, so onTick runs about once a second for a minute. It
     * is started by the send-code click and cancelled in onDestroy.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    public MyWalletProfitWithdrawalFragment() {
    }
    /**
     * This constructor stores the context used for toasts, dialogs and the text watchers' colour
     * lookups. The no-argument constructor leaves context null, so onCreateView falls back to the
     * host's context in that case.
     */
    @SuppressLint("ValidFragment")
    public MyWalletProfitWithdrawalFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getContext();
        }
        // attachToRoot is false, so the container adds the returned view itself rather than the
        // inflater adding it here.
        rootView = inflater.inflate(R.layout.fragment_wallet_withdrawal, container, false);

        // initData and initClick read the view fields, so initView has to run first.
        initView();// 控件初始化
        initData();// 数据初始化
        initClick();// 点击事件

        return rootView;
    }

    //控件初始化
    public void initView() {

        //顶部布局
        ivback = rootView.findViewById(R.id.iv_withdrawal_back);
        ivBill = rootView.findViewById(R.id.iv_withdrawal_bill);

        //没有支付宝绑定布局
        rlayBinDingModify = rootView.findViewById(R.id.rlayout_withdrawal_binding_modify);
        btnSendCode = rootView.findViewById(R.id.btn_send_verification_code);
        etRealName = rootView.findViewById(R.id.et_real_name);
        etAlipyAccount = rootView.findViewById(R.id.et_alipay_account);
        etWriteCode = rootView.findViewById(R.id.et_verification_code);
        tvBindingNeedKnowTitle = rootView.findViewById(R.id.tv_withdrawal_binding_needknowtitle);
        tvBindingNeedKnowBody = rootView.findViewById(R.id.tv_withdrawal_binding_needknowbody);
        layBinDingKeFu = rootView.findViewById(R.id.layout_withdrawal_binding_customerservice);
        btnBinDingConfirm = rootView.findViewById(R.id.btn_withdrawal_binding_confirm);

        //已绑定支付宝布局
        ivUface = rootView.findViewById(R.id.iv_withdrawal_uface);
        tvAlipayAccount = rootView.findViewById(R.id.tv_withdrawal_alipay_account);
        tvModify = rootView.findViewById(R.id.tv_withdrawal_modify);
        tvEarnings0 = rootView.findViewById(R.id.tv_withdrawal_earnings0);
        tvEarnings = rootView.findViewById(R.id.tv_withdrawal_earnings);
        tvOkMoney = rootView.findViewById(R.id.tv_withdrawal_okmoney);
        etMoneyView = rootView.findViewById(R.id.et_withdrawal_money);
        tvNeedKnowTitle = rootView.findViewById(R.id.tv_withdrawal_needknowtitle);
        tvNeedKnowBody = rootView.findViewById(R.id.tv_withdrawal_needknowbody);
        layKeFu = rootView.findViewById(R.id.layout_withdrawal_customerservice);
        btnSubmit = rootView.findViewById(R.id.btn_withdrawal_submit);
        // layWithdrawalView and rlayBinDingModify are the two panels: initData, the confirm
        // handler and the modify handler always set one to VISIBLE and the other to GONE.
        layWithdrawalView = rootView.findViewById(R.id.layout_withdrawal_view);

    }

    //处理完成view的操作
    public void initData() {

        //绑定提示
        ResultMsg bindingNotice = RequestConnectionUtil.scripGet(UserInfo.token, 14);
        // A notice is shown only when the request succeeds and stype is 0; any other case leaves
        // the layout's own text in place. The binding title gets a trailing colon, and the
        // withdrawal title below does not.
        if (bindingNotice.success) {
            Map map = DTH.getMap(bindingNotice.getContent());
            String stitle = DTH.getStr(map.get("stitle"));
            String sbody = DTH.getStr(map.get("sbody"));
            int stype = DTH.getInt(map.get("stype"));
            if (stype == 0) {
                tvBindingNeedKnowTitle.setText(stitle + ":");
                // Html.fromHtml renders the markup in sbody, so the body is shown as formatted
                // text rather than raw tags.
                tvBindingNeedKnowBody.setText(Html.fromHtml(sbody));
            }
        }
        //提现提示
        ResultMsg withdrawalNotice = RequestConnectionUtil.scripGet(UserInfo.token, 15);
        if (withdrawalNotice.success) {
            Map map = DTH.getMap(withdrawalNotice.getContent());
            String stitle = DTH.getStr(map.get("stitle"));
            String sbody = DTH.getStr(map.get("sbody"));
            int stype = DTH.getInt(map.get("stype"));
            if (stype == 0) {
                tvNeedKnowTitle.setText(stitle);
                tvNeedKnowBody.setText(Html.fromHtml(sbody));
            }
        }

        //提现信息
        ResultMsg withdrawInfo = RequestConnectionUtil.withdrawInfoGet();
        // Success means account info exists, so the withdrawal panel is shown and the binding form
        // hidden. On failure neither visibility is changed here, and the layout's defaults decide
        // which panel is seen.
        if (withdrawInfo.success) {

            layWithdrawalView.setVisibility(View.VISIBLE);
            rlayBinDingModify.setVisibility(View.GONE);

            Map map = DTH.getMap(withdrawInfo.getContent());
            String account = DTH.getStr(map.get("account"));
            String earnings = DTH.getStr(map.get("earnings"));
            String money = DTH.getStr(map.get("money"));

            tvAlipayAccount.setText("支付宝账号：" + account);
            tvEarnings0.setText(Constants.EARNINGS_NAME + "余额：");
            tvEarnings.setText(earnings);
            // account, earnings and money are shown as the strings returned, with no formatting or
            // rounding applied here.
            tvOkMoney.setText("当前可提现人民币：¥" + money);

        }
        //更新头像
        ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(UserInfo.uid), UserInfo.uface, 3, Constants.DefaultUserFace);

        //绑定支付宝
        new BtnToEditListenerUtils().setBtn(btnSendCode).addEditView(etRealName).addEditView(etAlipyAccount).buildBtn(5);
        new BtnToEditListenerUtils().setBtn(btnBinDingConfirm).addEditView(etRealName).addEditView(etAlipyAccount).addEditView(etWriteCode).buildBtn(4);
        //提现
        new BtnToEditListenerUtils().setBtn(btnSubmit).addEditView(etMoneyView).buildBtn(4);
        //输入框文字变化的监听
        etRealName.addTextChangedListener(WithdrawalNameTextWatcher);
        etAlipyAccount.addTextChangedListener(WithdrawalAlipyAccountTextWatcher);
        etWriteCode.addTextChangedListener(WithdrawalCodeTextWatcher);
        etMoneyView.addTextChangedListener(WithdrawalMoneyTextWatcher);

    }

    //点击事件
    public void initClick() {
        // The activity is looked up once and captured by the handlers below. A host of any other
        // type makes this cast throw a ClassCastException.
        MyWalletActivity  myWalletActivity = (MyWalletActivity ) getActivity();
        //顶部返回按钮
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(1);
            }
        });
        //顶部账单按钮
        ivBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(2);
            }
        });
        //发送验证码按钮
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer starts before the request, so the button is locked for the full minute
                // even when the request fails; a failure only shows the returned message.
                myCountDownTimer.start();
                ResultMsg codeResult = RequestConnectionUtil.getCode(UserInfo.utell);
                if(!codeResult.success){
                    DialogUtil.showToastTop(context,codeResult.msg);
                }
            }
        });
        //绑定支付宝确认按钮
        btnBinDingConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = etRealName.getText().toString();
                String alipayAccount = etAlipyAccount.getText().toString();
                String verificationCode = etWriteCode.getText().toString();
                // Fields are checked in the order name, account, code, and a blank or
                // whitespace-only value stops the click. Only the first missing field is reported
                // and no request is sent.
                if(realName.trim().equals("")||realName==null){
                    DialogUtil.showToastTop(context,"请填写真实姓名");
                    return;
                }
                if(alipayAccount.trim().equals("")||alipayAccount==null){
                    DialogUtil.showToastTop(context,"请填写支付宝账号");
                    return;
                }
                if(verificationCode.trim().equals("")||verificationCode==null){
                    DialogUtil.showToastTop(context,"请获取验证码");
                    return;
                }

                // The untrimmed values are sent. On failure the entered text stays so the user can
                // correct it.
                ResultMsg confirm = RequestConnectionUtil.withdrawInfoEdit(realName,alipayAccount,verificationCode);
                if(!confirm.success){
                    DialogUtil.showToastTop(context,confirm.msg);
                }else{

                    // The success toast puts a fixed prefix in front of the message the server
                    // returns.
                    DialogUtil.showToastTop(context,"修改"+confirm.msg);
                    // Clearing each field fires its watcher with length 0, which puts the gray
                    // hint style back for the next edit.
                    etRealName.setText("");
                    etAlipyAccount.setText("");
                    etWriteCode.setText("");

                    // The label is set from the account just submitted, not fetched again, and
                    // then the withdrawal panel takes the place of the form.
                    tvAlipayAccount.setText("支付宝账号:"+alipayAccount);
                    layWithdrawalView.setVisibility(View.VISIBLE);
                    rlayBinDingModify.setVisibility(View.GONE);
                }
            }
        });
        //修改支付宝按钮
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the binding form again so that a bound account can be replaced. The form's
                // fields start empty after a successful confirm.
                layWithdrawalView.setVisibility(View.GONE);
                rlayBinDingModify.setVisibility(View.VISIBLE);
            }
        });
        //提交按钮
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyS = DTH.getStr(etMoneyView.getText());
                // The entered amount is read as a whole number and multiplied by 100. For example
                // "25" becomes 2500, and an input read as 0 gives 0 and is rejected below.
                int money = DTH.getInt(moneyS)*100;
                if(money==0){
                   DialogUtil.showToastTop(context,"请填写提现金额");
                   etMoneyView.setText("");
                   return;
                }
                // The scaled value is sent. On success the reply's new_earnings and new_money
                // replace the shown balances.
                ResultMsg withdraw = RequestConnectionUtil.withdrawMoney(DTH.getInt(money));
                if (withdraw.success){
                    Map map = DTH.getMap(withdraw.getContent());
                    String newEarnings = DTH.getStr(map.get("new_earnings"));
                    String newMoney = DTH.getStr(map.get("new_money"));

                    tvEarnings0.setText(Constants.EARNINGS_NAME + "余额：");
                    tvEarnings.setText(newEarnings);
                    tvOkMoney.setText("当前可提现人民币：¥" + newMoney);
                }
                // The server message is shown and the amount field cleared whether the request
                // succeeded or failed.
                DialogUtil.showToastTop(context,withdraw.getMsg());
                etMoneyView.setText("");
            }
        });
        //提现提示中客服
        layKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the support contact from Constants.WEIXIN_KF in a dialog with a copy
                // button. The listener set next copies that same constant to the clipboard and
                // dismisses the dialog.
                DialogUtil.showMsgOkDialog(context,"温馨提示",
                        "请添加客服微信：" + Constants.WEIXIN_KF, "一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                        //复制微信号到剪切板
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        msgOkDialog.dismiss();

                    }
                });
            }
        });
        //绑定提示中客服
        layBinDingKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as the handler for the withdrawal notice, but for the contact link
                // under the binding notice.
                DialogUtil.showMsgOkDialog(context,"温馨提示",
                        "请添加客服微信：" + Constants.WEIXIN_KF, "一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                        //复制微信号到剪切板
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        msgOkDialog.dismiss();

                    }
                });
            }
        });

    }




    //销毁时触发
    @Override
    public void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching btnSendCode once the
        // fragment is destroyed.
        super.onDestroy();
        //销毁倒计时
        myCountDownTimer.cancel();
    }


    /**
     * Only afterTextChanged does any work. An empty field gets gray text, the smaller style and
     * its hint back, and a non-empty field gets dark text, a larger style and no hint.
     */
    TextWatcher WithdrawalNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                etRealName.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
                etRealName.setTextAppearance(context,R.style.textSize14_styleNo);
                etRealName.setHint("请输入真实姓名");
            } else {
                etRealName.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                etRealName.setTextAppearance(context,R.style.textSize18_styleNo);
                etRealName.setHint("");
            }
        }
    };
    /**
     * Works like the name watcher, but uses the textSize16 style once the account field has text.
     */
    TextWatcher WithdrawalAlipyAccountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                etAlipyAccount.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
                etAlipyAccount.setTextAppearance(context,R.style.textSize14_styleNo);
                etAlipyAccount.setHint("请输入支付宝账号");
            } else {
                etAlipyAccount.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                etAlipyAccount.setTextAppearance(context,R.style.textSize16_styleNo);
                etAlipyAccount.setHint("");
            }
        }
    };
    /**
     * Works like the account watcher, applied to the verification-code field.
     */
    TextWatcher WithdrawalCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                etWriteCode.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
                etWriteCode.setTextAppearance(context,R.style.textSize14_styleNo);
                etWriteCode.setHint("请输入验证码");
            } else {
                etWriteCode.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                etWriteCode.setTextAppearance(context,R.style.textSize16_styleNo);
                etWriteCode.setHint("");
            }
        }
    };
    /**
     * The amount field uses its own gray, the textSize12 style when empty and the textSize30 style
     * when filled.
     */
    TextWatcher WithdrawalMoneyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                etMoneyView.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));
                etMoneyView.setTextAppearance(context,R.style.textSize12_styleNo);
                etMoneyView.setHint("请输入提现金额");
            } else {
                etMoneyView.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                etMoneyView.setTextAppearance(context,R.style.textSize30_styleNo);
                etMoneyView.setHint("");
            }
        }
    };


    //CountDownTimer：public abstract
    //该 CountDownTimer 是一个类,有两个方法需要我们去实现: onTick(long)和onFinish(),前者是用来每隔countDownInterval 毫秒会调用一次, 后者是用来在倒计时结束的时候调用。
    private class MyCountDownTimer extends CountDownTimer {
        //构造方法
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // The values passed in are the 60000 ms length and 1000 ms tick from the field that
            // creates this timer.
            super(millisInFuture, countDownInterval);
        }

        //每隔countDownInterval的时间调用
        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is switched off on every tick and only switched on again in onFinish.
            btnSendCode.setClickable(false);
            // Adding 100 before the integer division makes up for ticks that come a few
            // milliseconds early. A tick at 59990 ms gives 60090 / 1000 = 60, so the label shows
            // "60秒" rather than 59.
            btnSendCode.setText((millisUntilFinished + 100) / 1000 + "秒");
            btnSendCode.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_gray40_no_stroke);
        }

        //倒计时结束的时候调用
        @Override
        public void onFinish() {
            // Puts back the resend text, the pink background and clickability, which leaves the
            // button ready for the next send-code click.
            btnSendCode.setText("再次发送");
            btnSendCode.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_mainpink_no_stroke);
            btnSendCode.setClickable(true);
        }
    }

}
