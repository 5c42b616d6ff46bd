/*
 * Lets the user bind a new phone number by requesting a code for it and then submitting the code.
 * onCreateView binds the views, retitles the shared verification layout and wires the listeners;
 * the code button starts a 60-second countdown that locks it. When the change succeeds,
 * UserInfo.utell is updated, the masked number is written into two text views reached through the
 * host activity, and the activity switches to page 8. onDestroy cancels the countdown.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;

/**
 * 绑定新手机号码界面
 * */
public class MyBindingNumberFragment extends Fragment {

    private Context context;
    private ImageView back;
    private TextView tvTitle;
    private TextView tvBindingNo;
    private Button btnBindingPwd;
    private Button btnBindingOver;
    private EditText etBindingTellNumber;
    private EditText etBindingPwd;

    public MyBindingNumberFragment(Context context){
        this.context=context;
    }

    /**
     * Leaves context null; onCreateView then falls back to the host activity.
     */
    public MyBindingNumberFragment() {
    }

    /**
     * A single 60000 ms timer ticking every 1000 ms, shared by every press of the code button and
     * cancelled in onDestroy.
     */
    final MyBindingNumberFragment.MyCountDownTimer myCountDownTimer = new MyBindingNumberFragment.MyCountDownTimer(60000, 1000);

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            btnBindingPwd.setText("重新获取");
            // Re-enables the button that each tick disabled.
            btnBindingPwd.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            btnBindingPwd.setClickable(false);
            // The extra 100 ms keeps early ticks on the right second: 58950 ms gives 59050 / 1000
            // = 59 seconds.
            btnBindingPwd.setText(((millisUntilFinished+100) / 1000L)+"秒");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed when the fragment was built with the no-argument constructor, since toasts and
        // dialogs use context.
        if (context == null) context = getActivity();
        View v = inflater.inflate(R.layout.fragment_my_verification_number,container,false);
        inintData(v);
        initClick(v);
        return v;
    }

    /*加载内容到页面*/
    private void inintData(View v){
        back=(ImageView)v.findViewById(R.id.iv_verification_back);
        tvTitle=(TextView)v.findViewById(R.id.tv_verification_title);
        tvBindingNo=(TextView)v.findViewById(R.id.tv_number_no);
        btnBindingPwd=(Button)v.findViewById(R.id.btn_verification_pwd);
        btnBindingOver=(Button)v.findViewById(R.id.btn_verification_tellnumber);
        etBindingTellNumber=(EditText)v.findViewById(R.id.et_verification_tellnumber);
        etBindingPwd=(EditText)v.findViewById(R.id.et_verification_pwd);
        //界面内容显示
        tvTitle.setText("绑定新手机号");
        etBindingTellNumber.setHint("请输入新手机号码");
        btnBindingOver.setText("完成");
        //设置按钮所关联的信息
        new BtnToEditListenerUtils().setBtn(btnBindingPwd).addEditView(etBindingTellNumber).buildBtn(6);
        // The code button is tied to the number field and the done button to the code field; the
        // values passed to buildBtn are interpreted by BtnToEditListenerUtils.
        new BtnToEditListenerUtils().setBtn(btnBindingOver).addEditView(etBindingPwd).buildBtn(4);
    }

    /*页面点击事件*/
    private void initClick(View view){
        // The cast requires MySystemSettingsActivity as host, which is used both for navigation
        // and to reach views of other pages.
        MySystemSettingsActivity mySystemSettingsActivity = (MySystemSettingsActivity)getActivity();
        //返回按钮
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Back returns to page index 10.
                mySystemSettingsActivity.setFragment(10,0,0);
            }
        });
        //联系客服
        tvBindingNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Shows the customer service WeChat id from Constants; the dialog's button copies
                // that id to the clipboard before dismissing.
                DialogUtil.showMsgOkDialog(context,"温馨提示","请添加客服微信："+Constants.WEIXIN_KF,"一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context,Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });
        //获取验证码按钮
        btnBindingPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field or one holding anything other than digits is rejected before a
                // code is requested.
                String tellNumber = etBindingTellNumber.getText().toString().trim();
                // TextUtils.isDigitsOnly returns true for an empty string, which is why emptiness
                // is tested separately.
                if(TextUtils.isEmpty(tellNumber) || !TextUtils.isDigitsOnly(tellNumber)){
                    DialogUtil.showToastTop(context,"请输入正确手机号码");
                    return;
                }
                // Starting the countdown before the request locks the button at once. A failed
                // request only shows its message, and the countdown keeps running.
                myCountDownTimer.start();
                // Unlike the cancellation page, the code is sent to the number typed here.
                ResultMsg resultMsg = RequestConnectionUtil.getCode(etBindingTellNumber.getText().toString().trim());
                if(!resultMsg.success){
                    DialogUtil.showToastTop(context,resultMsg.msg);
                }
            }
        });

        //更改手机号信息，如若成功，则切换界面
        btnBindingOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tell = etBindingTellNumber.getText().toString().trim();
                String customerServiceWx = etBindingPwd.getText().toString().trim();
                // Stops with a toast when the number or the code is empty.
                if(!checkInput(tell,customerServiceWx)){
                    return;
                }
                // The code is converted with DTH.getInt before being sent with the new number.
                ResultMsg resultMsg = RequestConnectionUtil.changeTell(tell, DTH.getInt(customerServiceWx));
                if(!resultMsg.success){
                    DialogUtil.showToastTop(context,resultMsg.msg);
                    return;
                }
                // On success the new number is kept and written into the two cached pages that
                // show it, then the activity shows index 8, the account security page.
                UserInfo.utell = tell;
                // For 13812345678 this gives 138****5678, the same masking the security page
                // applies to 11-character numbers.
                String masked = tell.substring(0, 3) + "****" + tell.substring(7);
                ((TextView) mySystemSettingsActivity.findViewById(R.id.tv_security_telnumber)).setText(masked);
                ((TextView) mySystemSettingsActivity.findViewById(R.id.tv_tellnumber)).setText("+86 " + masked);
                mySystemSettingsActivity.setFragment(8,0,0);
            }
        });
    }

    //校验输入是否为空
    private boolean checkInput(String tell,String customerServiceWx){
        if(TextUtils.isEmpty(tell)){
            DialogUtil.showToastTop(context,"手机号码不能为空");
        }else{
            if(TextUtils.isEmpty(customerServiceWx)){
                DialogUtil.showToastTop(context,"验证码不能为空");
            }else{
                return true;
            }
        }
        return false;
    }

    //页面关闭时，倒计时停止
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating the button after the fragment is destroyed.
        myCountDownTimer.cancel();
    }
}
