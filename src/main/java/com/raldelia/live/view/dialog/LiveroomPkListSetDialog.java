/*
 * Lets an anchor switch two PK options for one live room: accepting PK invites and accepting
 * invites from strangers. Each checkbox change swaps the box's background between selected and
 * unselected drawables. It then sends the new state for applyLiveid to the server and shows an on
 * or off toast. Both boxes start from the layout's default state, not from the server. The request
 * result is not read, so the toast reflects the local change. show(Context, View) builds an
 * unrelated Dialog around a caller's view.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.raldelia.live.R;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

public class LiveroomPkListSetDialog extends Dialog {

    private Context context;
    private static Dialog dialog;
    /**
     * Live room id sent with both settings. Only the constructor sets it.
     */
    private   int     applyLiveid;   //当前直播间id

    public LiveroomPkListSetDialog(@NonNull Context context, int applyLiveid, int theme) {
        super(context, theme);
        this.context = context;
        this.applyLiveid = applyLiveid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_pksetup);
        //定位底部显示
        getWindow().setGravity(Gravity.BOTTOM);
        //宽度充满屏幕，高度包裹内容
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对话框外界是否变暗
        getWindow().setDimAmount(0.0f);
        //点外部是否关闭dialog
        setCanceledOnTouchOutside(true);

        CheckBox btn_pk_invite = findViewById(R.id.btn_pk_invite);
        CheckBox btn_pk_stranger_invite = findViewById(R.id.btn_pk_stranger_invite);

        // Checked-change listeners fire on every state change, including a setChecked call from
        // code. Any code that presets these boxes would therefore also send requests and show
        // toasts.
        btn_pk_invite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //调用后台接口修改
                if (isChecked) {
                    buttonView.setBackground(context.getResources().getDrawable(R.drawable.svg_anniuxuanzhong));
                    // Both branches pass isChecked straight through, so the request is identical
                    // in each; only the drawable and the toast text differ.
                    RequestConnectionUtil.setAllowPk(applyLiveid, isChecked);
                    DialogUtil.showToastTop(context, "已开启");
                } else {
                    buttonView.setBackground(context.getResources().getDrawable(R.drawable.svg_anniuweixuanzhong));
                    RequestConnectionUtil.setAllowPk(applyLiveid, isChecked);
                    DialogUtil.showToastTop(context, "已关闭");
                }
            }
        });

        // Mirrors the listener above but calls setAllowStrangerPk. Example: unchecking sends
        // (applyLiveid, false), applies the unselected drawable and shows the off toast.
        btn_pk_stranger_invite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //调用后台接口修改
                if (isChecked) {
                    buttonView.setBackground(context.getResources().getDrawable(R.drawable.svg_anniuxuanzhong));
                    RequestConnectionUtil.setAllowStrangerPk(applyLiveid, isChecked);
                    DialogUtil.showToastTop(context, "已开启");
                } else {
                    buttonView.setBackground(context.getResources().getDrawable(R.drawable.svg_anniuweixuanzhong));
                    RequestConnectionUtil.setAllowStrangerPk(applyLiveid, isChecked);
                    DialogUtil.showToastTop(context, "已关闭");
                }
            }
        });

    }

    /**
     * Creates a new gift_dialog_style Dialog around the given view, stores it in the static field
     * and shows it pinned to the bottom at full width with no dim.
     */
    public void show(Context context, View view) {

        dialog = new Dialog(context, R.style.gift_dialog_style);
        Window window = dialog.getWindow();

        window.setContentView(view);
        //设置窗口宽度为充满全屏，高度为包裹内容
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);

        //背景是否透明 0f   0.3f   1f
        window.setDimAmount(0f);

        dialog.show();
    }

    /**
     * Also removes the shared "dialog" command id from NoDoubleClickUtils after closing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
