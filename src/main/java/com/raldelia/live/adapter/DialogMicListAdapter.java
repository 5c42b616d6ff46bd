/*
 * Lists users who asked to join the anchor's mic, each with avatar, id, gender, riches and charm
 * level, and an agree button. The state passed at construction blocks agreeing while a mic link
 * (1) or a PK (2) is already running. Otherwise the server is asked to accept the user, the row is
 * hidden, and the current activity is told to start the link according to Constants.LIVE_SDK_TYPE.
 * The row view fields are overwritten on every getView, so they only point at the most recently
 * built row.
 */
package com.raldelia.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.StartLiveActivity;
import com.raldelia.live.activity.StartLiveTencentActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.List;
import java.util.Map;

public class DialogMicListAdapter extends BaseAdapter {
    private List<Map> list;
    private Context context;
    private FaceVipView fvvUserFace;
    private TextView tvNickName, tvUid, tvApplyPk;
    private ImageView ivGender;
    private LevelCharmView ivGCharm;
    private LevelRichesView ivGRiches;
    private TextView tvGNumber;
    private int liveid;
    /**
     * Read only in the agree click handler, where 1 and 2 each reject the request with a toast and
     * any other value lets it proceed. It is fixed at construction, so a new state needs a new
     * adapter.
     */
    private int state;
    private View view;

    public DialogMicListAdapter(Context context,  List<Map> list, int liveid, int state) {
        this.context = context;
        this.list = list;
        this.liveid = liveid;
        this.state = state;
    }



    public interface OnItemClickListener{
        void onClick(int i);
    }

    @Override
    public int getCount() {
        return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the map at i, or the Integer 0 when no list was supplied.
        return list == null ? 0:list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row instead of reusing the given view.
        view = LayoutInflater.from(context).inflate(R.layout.item_pk_list,viewGroup,false);
        this.view = view;
        // 当前行的视图，同意连麦后隐藏
        final View itemView = view;
        fvvUserFace = view.findViewById(R.id.fvv_pklist_uface);
        tvNickName = view.findViewById(R.id.tv_pklist_nickname);
        ivGender = view.findViewById(R.id.iv_pklist_gender);
        ivGRiches = view.findViewById(R.id.iv_pklist_riches);
        ivGCharm = view.findViewById(R.id.iv_pklist_charm);
        tvGNumber = view.findViewById(R.id.tv_pklist_gnumber);
        tvUid = view.findViewById(R.id.pklist_uid);
        tvApplyPk = view.findViewById(R.id.tv_pklist_applypk);
        SVGAImageView svgaAnimation = view.findViewById(R.id.svga_pklist);
        // The animation view in this layout is always hidden in this list.
        svgaAnimation.setVisibility(View.GONE);
        Map map = DTH.getMap(list.get(i));
        String nickname = DTH.getStr(map.get("nickname"));
        String uface = DTH.getStr(map.get("uface"));
        final int uid = DTH.getInt(map.get("uid"));
        Boolean usex = DTH.getBool(map.get("usex"));
        DTH.getInt(map.get("gnumber_level"));
        DTH.getInt(map.get("gnumber"));
        int uCharm = DTH.getInt(map.get("charm_level"));
        int uRichesLevel = DTH.getInt(map.get("riches_level"));
        fvvUserFace.setUserFace(uid,uface,73);
        // Frame level 0 is passed regardless of the user's data.
        fvvUserFace.setHeadFrame(0);
        tvNickName.setText(nickname);
        tvUid.setText(uid+"");
        ivGender.setImageDrawable(ImageUtil.judgeSex(context,usex));
        ivGRiches.setLevelRicheNum(uRichesLevel,13);
        ivGCharm.setLevelCharmNum(uCharm,13);
        tvApplyPk.setText("同意");
        tvApplyPk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(state == 1){
                    DialogUtil.showToastTop(context,"当前连麦中，请挂断当前连麦后开启新的连麦");
                    return;
                }
                if (state == 2){
                    DialogUtil.showToastTop(context,"当前PK中，请结束PK后开启新的连麦");
                    return;
                }
                // A synchronous request. On failure the server's message is shown and the row
                // stays visible.
                ResultMsg resultMsg = RequestConnectionUtil.agreeMic(liveid,uid);
                if(resultMsg.success){
                    Map map = DTH.getMap(resultMsg.getContent());
                    // mult_push from the response is consumed only by the Tencent path below.
                    String multPush = DTH.getStr(map.get("mult_push"));
                    DialogUtil.showToastTop(context,"连麦成功");
                    itemView.setVisibility(View.GONE);
                    Activity activity = AppContext.getCurrentActivity();
                    // Both the SDK type and the concrete activity class must match. When neither
                    // pair matches, the only results are the toast and the hidden row.
                    if(Constants.LIVE_SDK_TYPE == 1 && activity instanceof StartLiveTencentActivity){
                        ((StartLiveTencentActivity) activity).AgreeMic(multPush);
                    }
                    if(Constants.LIVE_SDK_TYPE == 2 && activity instanceof StartLiveActivity){
                        ((StartLiveActivity) activity).AgreeMic();
                    }
                }else{
                    DialogUtil.showToastTop(context,resultMsg.msg);
                }
            }
        });
        return view;
    }
}
