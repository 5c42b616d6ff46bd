/*
 * Binds each audience entry of a live room into a row showing avatar, name, gender and riches
 * level. Each entry is a map read through DTH. The row has a follow button, and a tap on the
 * avatar opens the user's info dialog. Follow state is written back into the same list object the
 * adapter was given, so a later rebind shows the button hidden. The stored permissions and liveid
 * are only passed on to LiveUserInfoDialog.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;

import java.util.List;
import java.util.Map;

public class DialogLiveroomUserlistAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list of per-user maps; it may be null, which getCount treats as empty.
     */
    private List audienceList;
    private LayoutInflater layoutInflater;
    private int permissions;
    private int liveid;

    public DialogLiveroomUserlistAdapter(Context context, int permissions, int liveid, List audienceList) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.audienceList = audienceList;
        this.permissions = permissions;
        this.liveid = liveid;
    }

    @Override
    public int getCount() {
        if(audienceList != null){
            return audienceList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry, so callers that need the data must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View conertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so visibility
        // set below never carries over from another user's row.
        conertView = layoutInflater.inflate(R.layout.item_liveroom_audience_userlist, parent, false);
        FaceVipView fvvUserAvatar = conertView.findViewById(R.id.fvv_user_avatar);
        TextView tvUserName = conertView.findViewById(R.id.tv_user_name);
        final TextView tvFollow = conertView.findViewById(R.id.tv_follow);
        ImageView ivUserGender = conertView.findViewById(R.id.iv_user_gender);
        LevelRichesView ivUserRiches = conertView.findViewById(R.id.iv_user_riches);
        final Map liveUserMap = DTH.getMap(audienceList.get(position));
        //用户ID
        final int uid = DTH.getInt(liveUserMap.get("uid"));
        String uface = DTH.getStr(liveUserMap.get("uface"));
        final String nickname = DTH.getStr(liveUserMap.get("nickname"));
        int vipLevel = DTH.getInt(liveUserMap.get("vip_level"));
        int richLevel = DTH.getInt(liveUserMap.get("riches_level"));
        Boolean isAttention = DTH.getBool(liveUserMap.get("isattention"));
        Boolean judgeUsex = DTH.getBool(liveUserMap.get("usex"));

        fvvUserAvatar.setUserFace(uid, uface, 60);
        fvvUserAvatar.setHeadFrame(vipLevel);
        tvUserName.setText(nickname);
        ivUserGender.setImageDrawable(ImageUtil.judgeSex(context, judgeUsex));
        ivUserRiches.setLevelRicheNum(richLevel, 13);
        //如果是自己则隐藏关注按钮
        if (uid == UserInfo.uid) {
            tvFollow.setVisibility(View.INVISIBLE);
        }
        if (isAttention) {
            tvFollow.setVisibility(View.INVISIBLE);
        }

        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the button still reads 关注. RequestConnectionUtil.attentionUser
                // is called synchronously inside the click handler.
                if (tvFollow.getText().toString().equals("关注")) {
                    ResultMsg resultMsg = RequestConnectionUtil.attentionUser(uid, true);
                    if (resultMsg.success) {
                        DialogUtil.showToastTop(context, "关注成功");
                        tvFollow.setVisibility(View.INVISIBLE);
                        // Marking the map as followed and storing it back keeps the button hidden
                        // if the list is rebound later.
                        liveUserMap.put("isattention", true);
                        audienceList.set(position, liveUserMap);
                    } else {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                    }
                }
            }
        });
        fvvUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared "dialog" command id keeps a quick second tap from opening a second
                // info dialog.
                if(!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                    // For users whose superman is 1, the field itself is set to 3, so every later
                    // dialog opened from this adapter also receives 3.
                    if (UserInfo.superman == 1) {
                        permissions = 3;
                    }
                    LiveUserInfoDialog liveUserInfoDialog = new LiveUserInfoDialog(context, uid, permissions, liveid, R.style.gift_dialog_style);
                    liveUserInfoDialog.show();
                }
            }
        });
        return conertView;
    }
}
