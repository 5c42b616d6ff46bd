/*
 * Shows the audience of a live room in a bottom-anchored list. onCreate sets up the window.
 * initView then looks up the list and the empty-state view, and initData fetches the users with
 * RequestConnectionUtil.getRoomUsers(liveId) and binds them through DialogLiveroomUserlistAdapter,
 * together with permissions and liveId. A failed request only shows the server message as a toast.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldelia.live.R;
import com.raldelia.live.adapter.DialogLiveroomUserlistAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.ViewNullTitle;

import java.util.List;

/**
 * 观众列表
 */

public class LiveroomUserlistDialog extends Dialog {

    private ListView lvAudienceList;
    private ViewNullTitle vntNoData;
    private Context context;
    private int liveId;
    DialogLiveroomUserlistAdapter adapter1;
    /**
     * Passed unchanged to the adapter; the one-argument constructor leaves both this and liveId at
     * 0.
     */
    private int permissions;


    public LiveroomUserlistDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LiveroomUserlistDialog(Context context, int permissions, int liveId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.liveId = liveId;
        this.permissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_userlist);
        setCanceledOnTouchOutside(true);
        getWindow().setDimAmount(0f);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // initView has to run first, because initData writes to the list and the empty-state view
        // that initView looks up.
        initView();
        initData();
    }



    private void initView() {

        lvAudienceList = (ListView) findViewById(R.id.lv_audiencelist);
        vntNoData = (ViewNullTitle) findViewById(R.id.vnt_audiencelist_nodata);
        lvAudienceList.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    private void initData(){
        ResultMsg resultMsg = RequestConnectionUtil.getRoomUsers(liveId);
        if (resultMsg.success){

            List roomUsers = DTH.getList(resultMsg.getContent());


            // The adapter is set even when the list is null or empty, so the placeholder choice
            // below is separate from binding.
            adapter1 = new DialogLiveroomUserlistAdapter(context,permissions,liveId,roomUsers);
            lvAudienceList.setAdapter(adapter1);

            // Null and empty results both count as no audience; otherwise the placeholder is
            // hidden and only the list shows.
            if (roomUsers == null || roomUsers.size() == 0){
                vntNoData.setVisibility(View.VISIBLE);
                vntNoData.setNullTitle("暂无数据");
            }else {
                vntNoData.setVisibility(View.GONE);
            }
        }else {
            // On failure no adapter is set and the placeholder keeps the visibility given in the
            // layout.
            DialogUtil.showToastTop(context,resultMsg.msg);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
