/*
 * Shows a bottom dialog with the mic partner's avatar and VIP head frame. The close button opens a
 * two-button prompt through DialogUtil and dismisses this dialog straight away. The prompt's
 * onCancelClick path calls Listener.EndMic, so SetListener must be called before the button is
 * used.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.FaceVipView;

public class LiveroomMicEndDialog extends Dialog{

    private Context context;
    /**
     * Must be set through SetListener before the close button is tapped, or onCancelClick
     * dereferences null.
     */
    Listener MicEndListener;
    private int applyUid;
    private String uface;
    private int vipLevel;

    public void SetListener(Listener listener)
    {
        MicEndListener=listener;
    }

    /**
     * Leaves applyUid at 0, uface null and vipLevel 0 for the avatar view.
     */
    public LiveroomMicEndDialog(Context context) {
        super(context);
        this.context=context;
    }


    public LiveroomMicEndDialog(Context context, int applyUid, String uface,int vipLevel,int themeResId) {
        super(context, themeResId);
        this.context=context;
        this.applyUid=applyUid;
        this.uface=uface;
        this.vipLevel=vipLevel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic_end);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No dim, cancel on an outside touch, and zero decor padding, so the sheet spans the full
        // width.
        win.setDimAmount(0);
        setCanceledOnTouchOutside(true);
        win.getDecorView().setPadding(0,0,0,0);

        FaceVipView faceless= findViewById(R.id.fvv_micend_face);
        TextView tvless= findViewById(R.id.tv_micend_close);
        Button btnless= findViewById(R.id.btn_micend_close);

        faceless.setUserFace(applyUid, uface, 50.0f);
        faceless.setHeadFrame(vipLevel);
        tvless.setText("");

        btnless.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                DialogUtil.showMsgConfirmCancelDialog(context,"是否要取消连麦", "确定", "取消");
                // The listener is registered after the prompt is shown and keeps this dialog's
                // MicEndListener through the inner class.
                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener(){

                    @Override
                    public void onCancelClick(MsgConfirmCancelDialog dialog) {

                        // Only this callback ends the mic; onConfirmClick just closes the prompt.
                        MicEndListener .EndMic();
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                        dialog.dismiss();

                    }
                });

                // This dialog closes at once, while the prompt stays open on its own.
                dismiss();

            }
        });


    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared "dialog" debounce id used elsewhere.
        NoDoubleClickUtils.removeCmdId("dialog");
    }

    public  interface Listener{

        void EndMic();

    }
}
