/*
 * Walks the user through turning youth mode on or off with a four-character guardian password,
 * switching between input panels inside one inflated layout. When sid is 0, the user types a
 * password in the set panel and Next moves to the confirm panel. Open then sends the password to
 * the server with RequestConnectionUtil.youngSet(1, ...). When sid is 1, the title changes and
 * only the monitor panel is used; its Return button sends youngSet(0, ...). A successful call
 * updates the shared UserInfo.isyouth flag and asks the hosting MySystemSettingsActivity to switch
 * to fragment 3, as Back does from the first panel. Each input is cleared after a rejected entry.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;

public class MyYouthPasswordFragment extends Fragment{

    private Context context;
    private int sid;  //0开启，1为关闭

    /**
     * Keeps sid in the arguments bundle as well as the field, because the system recreates
     * fragments through the no-argument constructor and only the arguments survive. onCreateView
     * reads sid back from the bundle.
     */
    public MyYouthPasswordFragment(Context context,int sid) {
        this.context =context;
        this.sid=sid;
        Bundle args = new Bundle();
        args.putInt("sid", sid);
        setArguments(args);
    }

    /**
     * Used on recreation; onCreateView then fills in context from getActivity() and sid from the
     * arguments.
     */
    public MyYouthPasswordFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the host activity when the fragment was built without a context, so the
        // toasts and dialogs below still have one.
        if (context == null) context = getActivity();
        if (getArguments() != null) sid = getArguments().getInt("sid");
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_my_youth_password, container, false);
        HideKeyboard(view);

        ImageView ivBack =view.findViewById(R.id.iv_password_back);
        RelativeLayout rlsetPwd =view.findViewById(R.id.rlayout_youthmode_settingpwd);
        RelativeLayout rlConfirmPwd =view.findViewById(R.id.rlayout_youthmode_confirmpwd);
        RelativeLayout rlMonitorPwd =view.findViewById(R.id.rlayout_youthmode_monitorpwd);
        Button btnNext=view.findViewById(R.id.btn_nextpwd);
        Button btnOpen=view.findViewById(R.id.btn_openpwd);
        Button btnReturn=view.findViewById(R.id.btn_returnpwd);
        EditText etSetPwd =view.findViewById(R.id.et_setpwd);
        EditText etConfirmPwd =view.findViewById(R.id.et_confirmpwd);
        EditText etMonitorPwd =view.findViewById(R.id.et_monitorpwd);
        TextView tvTitle=view.findViewById(R.id.tv_pwd_title);
        TextView tvKefu=view.findViewById(R.id.tv_youthmode_kefu);


        // Close mode skips the set and confirm steps and shows only the monitor panel. In open
        // mode the layout's default visibility decides which panel appears first.
        if(sid==1){

            tvTitle.setText("关闭青少年模式");
            rlMonitorPwd.setVisibility(View.VISIBLE);
            rlsetPwd.setVisibility(View.GONE);
        }

        // Each button is linked to its own single input through BtnToEditListenerUtils.
        new BtnToEditListenerUtils().setBtn(btnNext).addEditView(etSetPwd).buildBtn(2);
        new BtnToEditListenerUtils().setBtn(btnOpen).addEditView(etConfirmPwd).buildBtn(2);
        new BtnToEditListenerUtils().setBtn(btnReturn).addEditView(etMonitorPwd).buildBtn(2);

        // The host must be a MySystemSettingsActivity, otherwise this cast throws. Every exit path
        // below goes through its setFragment(3,0,0).
        MySystemSettingsActivity mySystemSettingsActivity=(MySystemSettingsActivity)getActivity();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isShown is true only when the confirm panel and all its ancestors are visible.
                // In that case Back returns to the set step instead of leaving the screen.
                if(rlConfirmPwd.isShown()){
                    rlConfirmPwd.setVisibility(View.GONE);
                    rlsetPwd.setVisibility(View.VISIBLE);
                }else{
                    mySystemSettingsActivity.setFragment(3,0,0);
                }

            }
        });

        View.OnClickListener confirmClickListener;
        // 设置点击监听
        btnOpen.setOnClickListener(confirmClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Only the length is checked: "123" is rejected and cleared, while any four
               // characters pass.
               if(etConfirmPwd.getText().toString().length()!=4){
                   DialogUtil.showToastTop(context,"请正确输入四位监护密码");
                   etConfirmPwd.setText("");
                   return;
               }

               // The confirmation must match the first entry exactly. On a mismatch only the
               // confirm field is cleared, so the user retypes it without redoing the first step.
               if(!etConfirmPwd.getText().toString().equals(etSetPwd.getText().toString())){
                   DialogUtil.showToastTop(context,"两次密码不相同");
                   etConfirmPwd.setText("");
                   return;
               }

                // Code 1 turns the mode on at the server. The local flag below changes only after
                // the server reports success.
                ResultMsg resultMsg= RequestConnectionUtil.youngSet(1, etConfirmPwd.getText().toString());
                if(!resultMsg.success){
                    DialogUtil.showToastTop(context,"开启青少年模式失败");
                    etConfirmPwd.setText("");
                   return;
                }
                UserInfo.isyouth = "1";
                DialogUtil.showToastTop(context,"开启青少年模式成功");
                mySystemSettingsActivity.setFragment(3,0,0);
                // After a successful open, the confirm panel is swapped for the monitor panel, so
                // this layout now shows the close step.
                rlConfirmPwd.setVisibility(View.GONE);
                rlMonitorPwd.setVisibility(View.VISIBLE);

            }
        });

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(etMonitorPwd.getText().toString().length()!=4){
                    DialogUtil.showToastTop(context,"请正确输入四位监护密码");
                    etMonitorPwd.setText("");
                    return;
                }

                // Code 0 turns the mode off. When the server refuses, its own message is shown
                // instead of a fixed text.
                ResultMsg resultMsg=RequestConnectionUtil.youngSet(0, etMonitorPwd.getText().toString());
                if(!resultMsg.success){
                    DialogUtil.showToastTop(context,resultMsg.msg);
                    etMonitorPwd.setText("");
                    return;
                }
                UserInfo.isyouth = "0";
                DialogUtil.showToastTop(context,"关闭青少年模式成功");
                mySystemSettingsActivity.setFragment(3,0,0);
            }
        });

        // 下一步点击监听
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // A wrong length keeps the user on this panel; four characters move on to the
               // confirm panel.
               if(etSetPwd.getText().toString().length()!=4){
                   DialogUtil.showToastTop(context,"请正确输入四位监护密码");
                   etSetPwd.setText("");
                   return;
               }
               rlsetPwd.setVisibility(View.GONE);
               rlConfirmPwd.setVisibility(View.VISIBLE);
            }
        });



        tvKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the support contact held in Constants.WEIXIN_KF. The dialog's button
                // copies that value to the clipboard and closes the dialog.
                DialogUtil.showMsgOkDialog(context,"温馨提示","请添加客服微信："+ Constants.WEIXIN_KF,"一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Hides the soft keyboard for the window that holds v, and only when the input method manager
     * reports it is active.
     */
    public static void HideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
