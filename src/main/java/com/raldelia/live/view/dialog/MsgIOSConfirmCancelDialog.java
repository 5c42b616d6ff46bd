/*
 * Shows a bottom-docked two-button action sheet, with confirm bound to tv_chatdetails_del and
 * cancel to tv_chatdetails_cancel. Labels set before the first show replace the layout text when
 * non-empty, because onCreate applies them only once. Taps only call the registered IOS listeners,
 * leaving dismissal to the caller. A touch outside the sheet cancels it.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;

//带两个按钮的文字提示弹窗(回退键取消，点击空白处消失,白底圆角，用于底部)
public class MsgIOSConfirmCancelDialog extends Dialog {

    private TextView tvCancel, tvConfirm;
    private IOSConfirmClickListener IOSconfirmClickListener;
    private IOSCancelClickListener IOScancelClickListener;

    private String cancelText;//控制取消语
    private String confirmText;//控制确认语

    public MsgIOSConfirmCancelDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_ios_cancel_confirm);
        //背景透明
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        // Bottom gravity, a light 0.2 dim and outside-touch cancel together give the sheet its
        // behaviour.
        getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);//点击空白处消失
        initView();
        initData();
        initEvent();

    }

    private void initView() {

        tvConfirm = findViewById(R.id.tv_chatdetails_del);
        tvCancel = findViewById(R.id.tv_chatdetails_cancel);

    }

    private void initData() {

        // Null or empty labels keep the layout text. Changes made after the first show are not
        // applied, because this runs only from onCreate.
        if (cancelText != null && !cancelText.equals("")) {
            tvCancel.setText(cancelText);
        }

        if (confirmText != null && !confirmText.equals("")) {
            tvConfirm.setText(confirmText);
        }

    }

    private void initEvent() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tap is ignored and the sheet stays open.
                if (IOScancelClickListener != null) {
                    IOScancelClickListener.onClick();
                }
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IOSconfirmClickListener != null) {
                    IOSconfirmClickListener.onClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // Runs on every show, after super.show(), and sizes the window to MATCH_PARENT both ways.
        super.show();

        //让输满屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        //让dialog的背景能到达顶部
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //确认点击事件
    public interface IOSConfirmClickListener {
        void onClick();
    }

    public void setIOSConfirmClickListener(IOSConfirmClickListener listener) {
        this.IOSconfirmClickListener = listener;
    }
    public void setIOSConfirmClickListener(IOSConfirmClickListener listener,String text) {
        if (text != null) {
            this.confirmText = text;
        }
        this.IOSconfirmClickListener = listener;
    }

    //取消点击事件
    public interface IOSCancelClickListener {
        void onClick();
    }

    public void setIOSCancelClickListener(IOSCancelClickListener listener) {
        this.IOScancelClickListener = listener;
    }
    /**
     * A null text keeps the previous cancel label; the listener is replaced either way.
     */
    public void setIOSCancelClickListener(IOSCancelClickListener listener,String text) {
        if (text != null) {
            this.cancelText = text;
        }
        this.IOScancelClickListener = listener;
    }

    public void setCancelText(String msg) {
        cancelText = msg;
    }
    public void setConfirmText(String msg) {
        confirmText = msg;
    }

}
