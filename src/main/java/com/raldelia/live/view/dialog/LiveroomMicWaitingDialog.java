/*
 * Sends a viewer's link-mic request to an anchor as soon as this bottom sheet is created. If the
 * request succeeds, the withdraw button cancels it and closes the sheet.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

public class LiveroomMicWaitingDialog extends Dialog {

    private Context context;

    /**
     * Anchor id passed to both applyMic and cancelMic. It stays 0 when the one-argument
     * constructor is used.
     */
    private int Anchorid = 0;


    public LiveroomMicWaitingDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public LiveroomMicWaitingDialog(@NonNull Context context, int Anchorid,int theme) {
        super(context, theme);
        this.context = context;
        this.Anchorid = Anchorid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic_waiting);
        //定位底部显示
        getWindow().setGravity(Gravity.BOTTOM);
        //宽度充满屏幕，高度包裹内容
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对话框外界是否变暗
        getWindow().setDimAmount(0.0f);
        //点外部是否关闭dialog
        setCanceledOnTouchOutside(true);

        Button btn_withdraw = findViewById(R.id.btn_withdraw);


        // The request is sent each time onCreate runs, after the layout and window are set up and
        // before any listener is attached.
        ResultMsg applyMic = RequestConnectionUtil.applyMic(Anchorid);
        // On failure the server's message is shown and tapping withdraw only closes the sheet.
        if(applyMic.success){
            //成功等待主播同意
            DialogUtil.showToastTop(context,"连麦申请成功，请稍后等待主播处理");

            //撤销申请  点击后调用撤销申请接口
            btn_withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultMsg cancelMic = RequestConnectionUtil.cancelMic(Anchorid);
                    if(cancelMic.success){
                        DialogUtil.showToastTop(context,"取消连麦成功");
                    }else {
                        DialogUtil.showToastTop(context,cancelMic.msg);
                    }
                    // Runs whether or not cancellation succeeded. A failure shows the server's
                    // message before closing.
                    dismiss();
                }
            });

        }else {
            DialogUtil.showToastTop(context,applyMic.msg);
            btn_withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * Also removes the "dialog" command id, the same id LiveroomPrivateMessageDialog passes to
     * isDoubleClickByCmdId before opening a child dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }

}
