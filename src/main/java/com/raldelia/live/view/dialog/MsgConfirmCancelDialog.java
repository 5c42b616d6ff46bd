/*
 * Shows a centered two-button text prompt whose message and button labels can be overridden before
 * display. Callers set texts and listeners first. onCreate runs on the first show and copies each
 * non-empty text into its view, so texts set later never appear, and null or empty ones keep the
 * layout defaults. The buttons only invoke the registered callbacks and never dismiss the dialog,
 * so callers must close it themselves. Touching outside does nothing, while the back key still
 * cancels.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;

//带两个按钮的文字提示弹窗(回退键取消，点击空白处无反应)
public class MsgConfirmCancelDialog extends Dialog {

    private TextView tvCancel, tvConfirm, tvTipMsg;
    private ConfirmClickListener confirmClickListener;
    private CancelClickListener cancelClickListener;

    /**
     * Read only once, by initData during onCreate.
     */
    private String tipMsg; //控制提醒语
    private String cancelTextPink;//控制取消语
    private String confirmText;//控制确认语

    public MsgConfirmCancelDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_cancel_confirm);
        setCanceledOnTouchOutside(false);//点击空白处不消失

        getWindow().setDimAmount(0.2f);

        // The views must be found before initData writes text into them and initEvent attaches
        // listeners.
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        tvTipMsg = findViewById(R.id.tv_tip_msg);

        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);


    }

    private void initData() {
        //判断 控制文字是否为空
        if (tipMsg != null && !tipMsg.equals("")) {
            tvTipMsg.setText(tipMsg);
        }

        if (cancelTextPink != null && !cancelTextPink.equals("")) {
            tvCancel.setText(cancelTextPink);
        }

        if (confirmText != null && !confirmText.equals("")) {
            tvConfirm.setText(confirmText);
        }

    }

    private void initEvent() {
        // With no listener set, a tap does nothing at all, not even closing the dialog.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick();
                }
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // Runs on every show, after super.show(). Width and height become MATCH_PARENT, and the
        // transparent background lets the layout start at the top of the screen.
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
    public interface ConfirmClickListener {
        void onClick();
    }

    public void setConfirmClickListener(ConfirmClickListener listener) {
        this.confirmClickListener = listener;
    }
    /**
     * A null text keeps any earlier label. An empty string replaces it but is then ignored by
     * initData, so the layout default shows.
     */
    public void setConfirmClickListener(ConfirmClickListener listener,String text) {
        if (text != null) {
            this.confirmText = text;
        }
        this.confirmClickListener = listener;
    }

    //取消点击事件
    public interface CancelClickListener {
        void onClick();
    }

    public void setCancelClickListener(CancelClickListener listener) {
        this.cancelClickListener = listener;
    }
    /**
     * Follows the same text rule as the confirm overload.
     */
    public void setCancelClickListener(CancelClickListener listener,String text) {
        if (text != null) {
            this.cancelTextPink = text;
        }
        this.cancelClickListener = listener;
    }

    public void setTipMsg(String msg) {
        tipMsg = msg;
    }
    public void setCancelText(String msg) {
        cancelTextPink = msg;
    }
    public void setConfirmText(String msg) {
        confirmText = msg;
    }

}
