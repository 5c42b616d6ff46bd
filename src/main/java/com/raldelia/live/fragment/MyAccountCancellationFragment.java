/*
 * Shows the shared verification layout, retitled for account cancellation, where the user requests
 * a code and then confirms that the account is deleted. onCreateView inflates the layout,
 * inintData binds the views and sets the texts, and initClick wires the buttons, so the view
 * fields stay null until onCreateView runs. The code button starts a shared 60-second countdown
 * that locks it. The apply button validates both fields and opens a confirm dialog, whose
 * onCancelClick callback checks the code and deletes the account. A successful deletion clears the
 * stored token and ends the process, and onDestroy cancels the countdown.
 */
package com.raldelia.live.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ErrorProcessUtil;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;

/**
 * 我的-账号注销界面
 * */
public class MyAccountCancellationFragment extends Fragment {

    /**
     * Set only by the constructor and used for every toast and dialog on this page.
     */
    private Context context;
    private ImageView back;
    private TextView tvTitle;
    private TextView tvNo;
    private Button btnPwd;
    private Button btnTellNumber;
    private EditText etTellNumber;
    private EditText etPwd;

    public MyAccountCancellationFragment(Context context){
        this.context=context;
    }


    /**
     * One timer per fragment, running 60000 ms in total with a tick every 1000 ms; it drives the
     * code button's label and clickability and is cancelled in onDestroy.
     */
    final MyAccountCancellationFragment.MyCountDownTimer myCountDownTimer = new MyAccountCancellationFragment.MyCountDownTimer(60000, 1000);

    /**
     * Locks the code button while counting down and unlocks it with a resend label when done.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            btnPwd.setText("再次发送");
            // Restores the active background that onTick replaced with the gray one.
            btnPwd.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_mainpink_no_stroke);
            btnPwd.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            btnPwd.setClickable(false);
            // Adding 100 ms absorbs ticks that arrive slightly early: a tick at 58950 ms gives
            // 59050 / 1000 = 59 seconds, not 58.
            btnPwd.setText(((millisUntilFinished+100) / 1000L)+"秒");
            btnPwd.setBackgroundResource(R.drawable.layout_circle_corner_26_bg_gray40_no_stroke);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_verification_number,container,false);
        // Views must be bound before initClick, since the listeners are set on these fields.
        inintData(v);
        initClick(v);
        return v;
    }

    /*加载内容到页面*/
    private void inintData(View v){
        back=(ImageView)v.findViewById(R.id.iv_verification_back);
        tvTitle=(TextView)v.findViewById(R.id.tv_verification_title);
        tvNo=(TextView)v.findViewById(R.id.tv_number_no);
        btnPwd=(Button)v.findViewById(R.id.btn_verification_pwd);
        btnTellNumber=(Button)v.findViewById(R.id.btn_verification_tellnumber);
        etTellNumber=(EditText)v.findViewById(R.id.et_verification_tellnumber);
        etPwd=(EditText)v.findViewById(R.id.et_verification_pwd);
        //设置按钮相关联信息
        new BtnToEditListenerUtils().setBtn(btnPwd).addEditView(etTellNumber).buildBtn(6);
        new BtnToEditListenerUtils().setBtn(btnTellNumber).addEditView(etPwd).buildBtn(4);
        //界面内容提示信息
        tvTitle.setText("账号注销");
        btnTellNumber.setText("申请注销");
        // The shared layout's tv_number_no text is hidden here, while the binding page keeps it as
        // a customer service link.
        tvNo.setVisibility(View.GONE);
    }

    /*页面点击事件*/
    private void initClick(View view){
        // The host must be MySystemSettingsActivity or this cast throws; the listeners below
        // navigate through its setFragment.
        MySystemSettingsActivity activity = (MySystemSettingsActivity)getActivity();
        //返回按钮
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Returns to page index 6, the same index the account security page opens from its
                // cancellation row.
                activity.setFragment(6,0,0);
            }
        });
        //获取验证码按钮
        btnPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number field is rejected before a code is requested.
                if(TextUtils.isEmpty(etTellNumber.getText().toString().trim())){
                    DialogUtil.showToastTop(context,"请输入正确手机号码");
                    return;
                }
                // The countdown starts before the request, so the button locks at once and stays
                // locked for the full minute even if the request fails. The code is requested for
                // the stored UserInfo.utell, and the typed number is only checked for being
                // non-empty.
                myCountDownTimer.start();
                ResultMsg resultMsg = RequestConnectionUtil.getCode(UserInfo.utell);
                if(!resultMsg.success){
                    ErrorProcessUtil.processConnectionError(context,resultMsg.msg);
                }
            }
        });
        //完成注销
        btnTellNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCancellationDialog();
            }
        });
    }

    //弹出是否确定注消本账号弹窗
    public void AccountCancellationDialog(){
        // Both fields are read before the dialog opens, so the callback below uses these captured
        // values even if the fields are edited afterwards.
        String tell = etTellNumber.getText().toString().trim();
        String customerServiceWx = etPwd.getText().toString().trim();
        if(!checkInput(tell,customerServiceWx)){
            return;
        }
        DialogUtil.showMsgConfirmCancelDialog(context,"确定注销本账号？","确定注销","取消");
        // The listener is registered through DialogUtil after the dialog is shown; onCancelClick
        // does the deletion and onConfirmClick only dismisses.
        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
            @Override
            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                // The typed code is checked against the account phone first, and deletion is only
                // sent once it passes. The requests run synchronously on the UI thread; the dialog
                // is only dismissed here on failure, since on success the process ends.
                ResultMsg resultMsg = RequestConnectionUtil.checkTell(DTH.getInt(customerServiceWx));
                if(resultMsg.success){
                    resultMsg = RequestConnectionUtil.delAccount();
                }
                if(!resultMsg.success){
                    DialogUtil.showToastTop(context,resultMsg.getMsg());
                    dialog.dismiss();
                    return;
                }
                // Both the saved userToken preference and the in-memory token are cleared before
                // the process ends.
                SpUtil.remove(context,"userToken");
                UserInfo.token = "";
                // On API levels above 7 the home screen is brought up and System.exit ends the
                // process; otherwise ActivityManager.restartPackage is called for this package.
                if(Build.VERSION.SDK_INT>7){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    System.exit(0);
                } else {
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    am.restartPackage(context.getPackageName());
                }
            }
            @Override
            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    //校验输入结果
    private boolean checkInput(String tell,String customerServiceWx){
        // Checks the number first, then the code, and shows one toast for the first empty field.
        // The caller trimmed both values, so input made only of spaces counts as empty.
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

    //关闭页面时，倒计时停止
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the button after the fragment is gone.
        myCountDownTimer.cancel();
    }
}
