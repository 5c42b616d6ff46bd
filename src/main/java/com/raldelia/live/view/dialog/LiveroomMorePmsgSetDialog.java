/*
 * Holds private-message settings in a bottom sheet: two switches kept in the local store through
 * SpUtil and on the server through usersettingEdit, plus a clear-all entry. onCreate seeds each
 * switch from its stored value, which defaults to false when absent. A tap saves the new checked
 * state locally first, then sends it to the server as "1" or "0" under that switch's setting code.
 * The stored keys are the only source of the initial state, so they must match the keys written in
 * the listeners.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldelia.live.R;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.util.SqliteUtil;

import java.util.HashMap;
import java.util.List;

public class LiveroomMorePmsgSetDialog extends Dialog {

    private Switch swMsgIgnore;
    private Switch swNomsg;
    private TextView tvClearall;

    private Context context;
    private static Dialog dialog;

    public LiveroomMorePmsgSetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_pmsg_set);
        //定位底部显示
        getWindow().setGravity(Gravity.BOTTOM);
        //宽度充满屏幕，高度包裹内容
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对话框外界是否变暗
        getWindow().setDimAmount(0.0f);
        //点外部是否关闭dialog
        setCanceledOnTouchOutside(true);

        swMsgIgnore = findViewById(R.id.switch_msgignore);
        swNomsg = findViewById(R.id.switch_nomsg);
        tvClearall = findViewById(R.id.tv_clearall);

        // switch_msgignore is bound to key "isNoMsg" and setting code "4", while switch_nomsg
        // pairs with "isStrangerPmsg" and code "1". Keep each key, code and switch together when
        // editing.
        Boolean isNoMsg = DTH.getBool(SpUtil.get(context, "isNoMsg", false));
        swMsgIgnore.setChecked(isNoMsg);
        Boolean isStrangerPmsg = DTH.getBool(SpUtil.get(context, "isStrangerPmsg", false));
        swNomsg.setChecked(isStrangerPmsg);

        // A click listener rather than a checked-change listener, so the setChecked calls above
        // neither save nor send anything. Only user taps do.
        swMsgIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.put(context, "isNoMsg", swMsgIgnore.isChecked());
                // Example: turning the switch on stores true under "isNoMsg" and sends ("4", "1").
                // Turning it off stores false and sends ("4", "0").
                RequestConnectionUtil.usersettingEdit("4", swMsgIgnore.isChecked() ? "1" : "0");
            }
        });

        swNomsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.put(context, "isStrangerPmsg", swNomsg.isChecked());
                // Same pattern with code "1": checked sends "1", unchecked sends "0".
                RequestConnectionUtil.usersettingEdit("1", swNomsg.isChecked() ? "1" : "0");
            }
        });

        tvClearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored conversation from the index, then confirms with a toast.
                List<HashMap> chats = SqliteUtil.queryChatIndex(context);
                if (chats != null) for (HashMap chat : chats) SqliteUtil.deleteChatIndex(context, DTH.getInt(chat.get("uid")));
                DialogUtil.showToast(context,"清除所有消息");
            }
        });

    }

    /**
     * Builds a new gift_dialog_style Dialog around the given view, keeps it in the static field
     * and shows it at the bottom, full width, with no dim.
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
     * Also removes the shared "dialog" command id, which the message-centre dialog checks before
     * opening this one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
