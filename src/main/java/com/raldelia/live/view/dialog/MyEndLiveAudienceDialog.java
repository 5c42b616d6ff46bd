/*
 * Bottom panel shown to a viewer when a live room ends or is left, listing recommended rooms in a
 * grid. The caller passes the room list and a state code: state 0 hides the return button and
 * state 1 shows it. Back home and a tap on a grid item both report through LeaveStudioListener and
 * then close, while return only closes. The dialog cannot be cancelled by back or outside touch,
 * so these three actions are the only way out.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.adapter.RisingLiveGridViewAdapter;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.Mygridview;

import java.util.List;
import java.util.Map;

/**
 * 观众下播弹框
 */

public class MyEndLiveAudienceDialog extends Dialog {

    private Context context;

    /**
     * The list of rooms. The grid click reads each element through DTH.getMap and takes its "uid"
     * entry.
     */
    private List list;
    /**
     * Only the values 0 and 1 change the title and the return button; any other value keeps the
     * layout's defaults.
     */
    private int state;

    /**
     * 退出直播间监听
     */
    private LeaveStudioListener mLeaveStudioListener;

    /**
     * 设置退出直播间监听
     */
    public void setCancelClickListener(LeaveStudioListener anchorLeaveStudioListener) {
        // This one listener serves both leaving and switching rooms. It must be set before any
        // button or item is tapped, because each of them calls it unchecked.
        mLeaveStudioListener = anchorLeaveStudioListener;
    }

    public MyEndLiveAudienceDialog(Context context) {
        super(context);
    }

    public MyEndLiveAudienceDialog(Context context, List list, int state, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.list = list;
        this.state = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_endlive_audience);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        // Together with the line above, this blocks back presses and outside touches, so the
        // viewer must pick one of the actions.
        setCancelable(false);
        getWindow().setDimAmount(0.8f);

        TextView tvTitle = findViewById(R.id.tv_endlive_title);
        Mygridview mGridview = findViewById(R.id.gv_endlive_otherrooms);
        Button btnReturnLive = findViewById(R.id.btn_endlive_returnlive);
        Button btnBackHome = findViewById(R.id.btn_endlive_backhome);

        if (state == 0) {
            //主播已下播
            tvTitle.setText("主播已下播 看看以下推荐主播");
            btnReturnLive.setVisibility(View.GONE);
        }
        if (state == 1) {
            tvTitle.setText("看看以下推荐主播");
            btnReturnLive.setVisibility(View.VISIBLE);
        }

        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The same list backs both the adapter and the item click handler, so a grid position maps
        // straight to a list element.
        RisingLiveGridViewAdapter adapter = new RisingLiveGridViewAdapter(context,list);
        adapter.setLiveList(list);
        mGridview.setAdapter(adapter);

        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeaveStudioListener.onClick();
                dismiss();
            }
        });
        btnReturnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击直接关闭弹框
                dismiss();
            }
        });
        //穿梭另一房间
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = DTH.getMap(list.get(position));
                int uid = DTH.getInt(map.get("uid"));
                // The listener receives the target room's uid before the dialog closes.
                mLeaveStudioListener.changeLive(uid);
                dismiss();
            }
        });

    }

    /**
     * Every action in this dialog ends here, which clears the "dialog" id in NoDoubleClickUtils.
     */
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }

    /**
     * 退出直播间监听
     */
    public interface LeaveStudioListener {
        //退出房间并跳转主页
        void onClick();

        void changeLive(int uid);
    }

}
