/*
 * Builds a confirm/cancel prompt with an optional title and message. Callers fill the text and
 * listener fields through the setters, and onCreate, which Dialog runs once on the first show,
 * copies them into the views and wires the two buttons. show then stretches the window to fill the
 * screen over a transparent background. Text set after the first show never reaches the views,
 * because only initData copies it and initData runs inside onCreate.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;

/**
 * 仅包括顶部提示栏(含Title、详情）、主要操作按钮栏——（取消、确定）；
 */
public class MsgTitleConfirmCancelDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvTipMsg;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Pending texts. A null or empty value keeps whatever the layout already shows for that view.
     */
    private String tipTitle;
    private String tipMsg;
    private String cancelText;
    private String confirmText;
    private ConfirmClickListener confirmClickListener;
    private CancelClickListener cancelClickListener;

    public MsgTitleConfirmCancelDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_title_cancel_confirm);
        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0.2f);
        // The views must be looked up first, because initData and initEvent both dereference them.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_tips_title);
        tvTipMsg = (TextView) findViewById(R.id.tv_tip_msg);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private void initData() {
        // A title of "" is treated like null, so the layout's own title stays in place.
        if (tipTitle != null && !tipTitle.equals("")) {
            tvTitle.setText(tipTitle);
        }
        if (tipMsg != null && !tipMsg.equals("")) {
            tvTipMsg.setText(tipMsg);
        }
        if (cancelText != null && !cancelText.equals("")) {
            tvCancel.setText(cancelText);
        }
        if (confirmText != null && !confirmText.equals("")) {
            tvConfirm.setText(confirmText);
        }
    }

    /**
     * Each button only forwards the click and neither closes the dialog, so a listener that wants
     * it gone must call dismiss itself.
     */
    private void initEvent() {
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
        super.show();
        // The attributes are changed after super.show() so they apply to the window that show has
        // just attached. The transparent background lets the layout draw its own panel inside the
        // full-screen window.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public interface ConfirmClickListener {
        void onClick();
    }

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener, String confirmText) {
        // A null text keeps any text set earlier but still replaces the listener. For example,
        // setConfirmText("OK") followed by setConfirmClickListener(l, null) still shows OK.
        if (confirmText != null) {
            this.confirmText = confirmText;
        }
        this.confirmClickListener = confirmClickListener;
    }

    public interface CancelClickListener {
        void onClick();
    }

    public void setCancelClickListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setCancelClickListener(CancelClickListener cancelClickListener, String cancelText) {
        if (cancelText != null) {
            this.cancelText = cancelText;
        }
        this.cancelClickListener = cancelClickListener;
    }

    public void setTvTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

}
