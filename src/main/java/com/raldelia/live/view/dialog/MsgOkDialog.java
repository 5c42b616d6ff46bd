/*
 * Shows a single-button notice with an optional title, message and button label. Texts set before
 * the first show replace the layout text when non-empty, since onCreate applies them once. The
 * button only calls the registered cancel listener and does not close the dialog. The back key or
 * a touch outside cancels it.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;

//带一个按钮的文字提示弹窗(回退键取消，点击空白处消失)
public class MsgOkDialog extends Dialog {

    private TextView tvCancel, tvTitle, tvTipMsg;
    private CancelClickListener cancelClickListener;

    private String titleMsg;//控制标题文字
    private String tipMsg; //控制提醒语
    private String cancelText;//控制取消语

    public MsgOkDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_ok);
        setCanceledOnTouchOutside(true);//点击空白处消失

        getWindow().setDimAmount(0.2f);

        initView();
        initData();
        initEvent();

    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_tips_title);
        tvTipMsg = findViewById(R.id.tv_tip_msg);
        tvCancel = findViewById(R.id.tv_cancel);


    }

    private void initData() {
        //判断 控制文字是否为空
        if (titleMsg != null && !titleMsg.equals("")) {
            tvTitle.setText(titleMsg);
        }

        if (tipMsg != null && !tipMsg.equals("")) {
            tvTipMsg.setText(tipMsg);
        }

        if (cancelText != null && !cancelText.equals("")) {
            tvCancel.setText(cancelText);
        }

    }

    private void initEvent() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing.
                if (cancelClickListener != null) {
                    cancelClickListener.onClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // On every show, after super.show(), the window is resized to full screen and made
        // transparent, so the layout decides what is visible.
        super.show();

        //让输满屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        //让dialog的背景能到达顶部
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //取消点击事件
    public interface CancelClickListener {
        void onClick();
    }

    public void setCancelClickListener(CancelClickListener listener) {
        this.cancelClickListener = listener;
    }
    /**
     * A null text leaves any label already set by setCancelText; the listener is replaced
     * regardless.
     */
    public void setCancelClickListener(CancelClickListener listener,String text) {
        if (text != null) {
            this.cancelText = text;
        }
        this.cancelClickListener = listener;
    }

    public void setTitleMsg(String msg) {
        titleMsg = msg;
    }
    public void setTipMsg(String msg) {
        tipMsg = msg;
    }
    public void setCancelText(String msg) {
        cancelText = msg;
    }

}
