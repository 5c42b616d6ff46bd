/*
 * Shows a full-screen message dialog with a tip text and cancel and confirm buttons, whose texts
 * and click callbacks come from the caller. The setters only store values in fields. onCreate runs
 * on the first show(): it copies the texts into the views and wires the buttons. Texts must
 * therefore be set before that first show. Listeners are read at click time, so they can be set
 * later. show() then stretches the window over the screen with a transparent background.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;

public class AutoUpdateDialog extends Dialog {

    private String tipMsg;
    private String confirmText;
    private String cancelText;
    private TextView tvTipMsg;
    private TextView tvCancel;
    private TextView tvConfirm;
    private ConfirmClickListener confirmClickListener;
    private CancelClickListener cancelClickListener;

    public AutoUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_cancel_confirm);
        // An outside touch does not dismiss this dialog.
        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0.2f);
        // Order matters here: initData and initEvent use the views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvTipMsg = findViewById(R.id.tv_tip_msg);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    /**
     * A null or empty text leaves the layout's own text on that view. For example,
     * setConfirmText("") keeps the layout's default confirm label.
     */
    private void initData() {
        if (tipMsg != null && !tipMsg.equals("")) {
            tvTipMsg.setText(tipMsg);
        }
        if(cancelText!=null&&!cancelText.equals("")){
            tvCancel.setText(cancelText);
        }
        if(confirmText!=null&&!confirmText.equals("")){
            tvConfirm.setText(confirmText);
        }

    }

    private void initEvent() {
        // Neither button dismisses the dialog by itself. A click only forwards to its listener,
        // and does nothing when no listener is set.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelClickListener!=null){
                    cancelClickListener.onClick();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmClickListener!=null){
                    confirmClickListener.onClick();
                }
            }
        });
    }


    @Override
    public void show() {
        // The attributes are changed after super.show(), so the full-screen size and transparent
        // background apply to the window as shown.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    }

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    /**
     * A null text keeps whatever confirm text was set before. Only the listener is always
     * replaced.
     */
    public void setConfirmClickListener(ConfirmClickListener confirmClickListener,String confirmText) {
        if(confirmText!=null){
            this.confirmText = confirmText;
        }
        this.confirmClickListener = confirmClickListener;
    }

    public void setCancelClickListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    /**
     * As with confirm, a null cancelText leaves the earlier cancel text in place.
     */
    public void setCancelClickListener(CancelClickListener cancelClickListener,String cancelText) {
        if(cancelText!=null){
            this.cancelText = cancelText;
        }
        this.cancelClickListener = cancelClickListener;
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


    public interface ConfirmClickListener {
        void onClick();
    }
    public interface CancelClickListener{
        void onClick();
    }
}
