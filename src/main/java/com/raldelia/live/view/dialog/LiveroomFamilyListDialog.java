/*
 * Shows an undimmed, full-height panel on the right side that lists the live rooms of an anchor's
 * family. The list is fetched once in onCreate with roomShortcutlives(anchorId), and the family
 * name and the "lives" list fill a LiveroomFamilyListAdapter that is built with type. When type is
 * 0, tapping a room other than anchorId closes the dialog and asks the host LiveTencentActivity to
 * switch to that room. A failed request shows the server message as a toast and leaves the list
 * empty.
 */
package com.raldelia.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.adapter.LiveroomFamilyListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.List;
import java.util.Map;

//直播间家族列表弹窗
public class LiveroomFamilyListDialog extends Dialog {

    private Context context;
    private Activity activity;

    private TextView tvFamilyName;
    private ListView lvFamilyList;

    private int anchorId;
    /**
     * A value of 0 allows switching rooms on item click; the value is also passed to the adapter.
     */
    private int type = 0;

    public LiveroomFamilyListDialog(Context context, Activity activity, int anchorId, int type, int themeResId) {
        super(context, themeResId);

        this.context = context;
        this.activity = activity;
        this.anchorId = anchorId;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_liveroom_familylist);

        // Wrap-content width, full height, a transparent background and no dimming make the dialog
        // a side panel over the live room.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.RIGHT);
        getWindow().setDimAmount(0);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        tvFamilyName = findViewById(R.id.tv_familylist_familyname);
        lvFamilyList = findViewById(R.id.lv_familylist);

        //请求家族列表
        ResultMsg msg = RequestConnectionUtil.roomShortcutlives(anchorId);
        // The request runs only when the dialog is created; this dialog has no refresh.
        if (msg.success) {
            Map contentMap = DTH.getMap(msg.getContent());
            String familyName = DTH.getStr(contentMap.get("name"));
            List livestudios = DTH.getList(contentMap.get("lives"));

            LiveroomFamilyListAdapter adapter = new LiveroomFamilyListAdapter(context, livestudios, type);
            adapter.FamilyListener(new LiveroomFamilyListAdapter.FamilyListener() {
                @Override
                public void onItemClick(int id) {
                    // A tap on the room already shown, or any tap when type is not 0, does
                    // nothing. Otherwise the dialog closes before the switch.
                    if (id!=anchorId && type==0) {
                        dismiss();

                        //切换直播间
                        ((LiveTencentActivity) activity).switchStudios(id);
                    }
                }
            });
            lvFamilyList.setAdapter(adapter);

            tvFamilyName.setText(familyName);
        } else {
            DialogUtil.showToastTop(context, msg.msg);
        }
    }

    @Override
    public void dismiss() {
        // Clears the "dialog" command id in the same way as the charm list dialog.
        super.dismiss();

        //移除正在执行的命令
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
