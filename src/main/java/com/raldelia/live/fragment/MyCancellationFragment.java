/*
 * Shows the account cancellation page, with an explanation from the server and a button that
 * deletes the account after a confirm dialog, without any code check. On a successful deletion the
 * saved token and UserInfo.token are cleared, the home screen is brought up and the process ends.
 * On failure the message is shown and the dialog is closed.
 */
package com.raldelia.live.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;

import java.util.Map;

/**
 * 我的-账号注销界面
 * */
public class MyCancellationFragment extends Fragment {

    private Context context;

    public MyCancellationFragment(Context context){
        this.context=context;
    }

    /**
     * Leaves context null; onCreateView replaces it with the host activity.
     */
    public MyCancellationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        View v = inflater.inflate(R.layout.fragment_my_account_cancellation,container,false);
        ImageView iBack = (ImageView)v.findViewById(R.id.iv_cancellation_back);
        Button btnCancellation=(Button)v.findViewById(R.id.btn_cancellation_confirm);
        TextView tDescribe = (TextView) v.findViewById(R.id.tv_cancellation_explain);
        //加载注销界面需要的内容
        ResultMsg cancellationMsg = RequestConnectionUtil.scripGet(UserInfo.token, 8);
        if(cancellationMsg.success){
            Map map = DTH.getMap(cancellationMsg.getContent());
            DTH.getStr(map.get("stitle"));
            tDescribe.setText(DTH.getStr(map.get("sbody")));
        }
        // The host must be MySystemSettingsActivity for this cast; back navigates to page 8
        // through it.
        MySystemSettingsActivity activity = (MySystemSettingsActivity)getActivity();
        /*点击事件*/
        //返回账号安全界面
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setFragment(8,0,0);
            }
        });
        //申请注销
        btnCancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showMsgConfirmCancelDialog(context,"确定注销本账号？","确定注销","取消");
                // The listener is set after the dialog is shown; onCancelClick deletes the account
                // and onConfirmClick only dismisses.
                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                    @Override
                    public void onCancelClick(MsgConfirmCancelDialog dialog) {
                        ResultMsg resultMsg = RequestConnectionUtil.delAccount();
                        // The dialog is dismissed only on failure, because on success the process
                        // ends below.
                        if(!resultMsg.success){
                            DialogUtil.showToastTop(context,resultMsg.getMsg());
                            dialog.dismiss();
                            return;
                        }
                        // Both the saved userToken preference and the in-memory token are cleared
                        // before leaving.
                        SpUtil.remove(context,"userToken");
                        UserInfo.token = "";
                        // Above API level 7 the home screen is launched and System.exit(0) ends
                        // the process; otherwise restartPackage is called for this package.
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
        });
        return v;
    }
}
