/*
 * Full-screen summary shown to the anchor when a broadcast ends. Profile fields come from the
 * static UserInfo values, and the stats come from the map given to the constructor. The single
 * button calls listener.EndLive() and then closes. The dialog cannot be cancelled by back or
 * outside touch, so that button is the only exit. Unlike the other dialogs, it clears the "dialog"
 * id in NoDoubleClickUtils when its window gains focus rather than on dismiss.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.FaceVipView;

import java.util.Map;

/**
 * 主播下播弹框
 */

public class MyEndLiveStarDialog extends Dialog {

    private Context context;

    private FaceVipView fvvFace;
    private TextView tvNickname,tvId,tvMoney,tvLiveTime,tvLookPeople,tvAddFans;
    private Button btnEndlive;

    /**
     * Stats for the ended broadcast, read by the keys anchor_income, duration_time, view_count and
     * newfuns_count.
     */
    private Map map;

    Listener listener;

    public void SetListener(Listener listener){
        this.listener = listener;
    }


    public MyEndLiveStarDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyEndLiveStarDialog(Context context,Map map, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.map = map;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_endlive_star);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setDimAmount(0.8f);
        initView();
        initData();
        initClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs each time the window gains focus, including right after it first appears, so
        // the id is cleared while the dialog is showing.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("dialog");
        }
    }

    private void initView(){
        fvvFace = findViewById(R.id.fvv_endlive_face);
        tvNickname = findViewById(R.id.tv_endlive_nickname);
        tvId = findViewById(R.id.tv_endlive_id);

        tvMoney = findViewById(R.id.tv_endlive_money);
        tvLiveTime = findViewById(R.id.tv_endlive_livetime);
        tvLookPeople = findViewById(R.id.tv_endlive_lookpeople);
        tvAddFans = findViewById(R.id.tv_endlive_addfans);

        btnEndlive = findViewById(R.id.btn_endlive);

    }

    private void initData() {
        try {
            fvvFace.setUserFace(UserInfo.uid, UserInfo.uface, 80.0f);
            fvvFace.setHeadFrame(UserInfo.vip_level);
            tvNickname.setText(UserInfo.nickname);
            // The uid label is written first and is replaced only when gnumber is non-empty. For
            // example, uid 1001 with gnumber "888" shows "ID:888".
            tvId.setText("ID:"+UserInfo.uid);
            if (UserInfo.gnumber != null && !UserInfo.gnumber.equals("")) {
                tvId.setText("ID:"+UserInfo.gnumber);
            }

            String anchorIncome = DTH.getStr(map.get("anchor_income"));
            // The duration is read as an int for TimeUtil.formatTimeS, while the other three
            // values stay strings for StringUtil.moneyToString.
            int durationTime = DTH.getInt(map.get("duration_time"));
            String lookPeople = DTH.getStr(map.get("view_count"));
            String addFans = DTH.getStr(map.get("newfuns_count"));

            tvMoney.setText(StringUtil.moneyToString(anchorIncome));
            tvLiveTime.setText(TimeUtil.formatTimeS(durationTime));
            tvLookPeople.setText(StringUtil.moneyToString(lookPeople));
            tvAddFans.setText(StringUtil.moneyToString(addFans));

        } catch (Exception e) {
            // Any exception in filling, such as a null map from the one-argument constructor, is
            // shown as a message. Views filled before the failing step keep their new text, and
            // the rest keep the layout's values.
            MyMsgShow.showMsg(e.getMessage(),context);
        }
    }

    private void initClick(){
        btnEndlive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EndLive runs before dismiss. The listener must be set through SetListener first,
                // because it is called unchecked.
                listener.EndLive();
                dismiss();

            }
        });
    }

    public interface Listener{
        void EndLive();
    }

}
