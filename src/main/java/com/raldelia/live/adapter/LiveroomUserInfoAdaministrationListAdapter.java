/*
 * Lists the users who hold one management status in a live room, with state choosing the status.
 * Each row shows the user's face, name, gender and riches level. Its button sends a request to
 * revoke that status, shows a toast, and removes the row from the list. Tapping the face opens a
 * user info dialog that is given the viewer's permissions and the room id.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.R;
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

/**
 * 直播间用户管理列表适配器
 */
public class LiveroomUserInfoAdaministrationListAdapter extends BaseAdapter {
    /**
     * Raw list whose items are turned into maps by DTH.getMap. Revoked rows are removed from this
     * same list object, so the caller's list shrinks too.
     */
    private List mItemList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Passed unchanged to the user info dialog opened from a row's face.
     */
    private int permissions;
    private int liveid;
    /**
     * Picks the revoke action for every row: 1, 2 or 3, as in the comment inside the click
     * handler.
     */
    private int state;
    public LiveroomUserInfoAdaministrationListAdapter(Context context,int permissions,int liveid,int state,List mItemList) {
        this.context=context;
        this.permissions=permissions;
        this.liveid=liveid;
        this.state=state;
        this.mItemList = mItemList;
        this.mInflater = LayoutInflater.from(context);

    }
    /**
     * Sets only the inflater; the list, context, room id, permissions and state stay unset.
     */
    public LiveroomUserInfoAdaministrationListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so no listener or text is left over from a recycled
        // view.
        View view = mInflater.inflate(R.layout.item_face_name_attentionbtn, parent, false);
        TextView mTvNum = view.findViewById(R.id.tv_num);
        FaceVipView mIvRanlistFace = view.findViewById(R.id.fvv_ranlist_face);
        TextView mTvName=view.findViewById(R.id.tv_name);
        ImageView mIvGender = view.findViewById(R.id.iv_gender);
        LevelRichesView mIvRiche= view.findViewById(R.id.iv_riches);
        TextView mTvAttention= view.findViewById(R.id.tv_attention);
        Map map =DTH.getMap( mItemList.get(position));
        // An item that does not yield a map gives an empty row with no listeners.
        if(map==null) return view;
        final int uid=DTH.getInt(map.get("uid"));
        final String nickname= DTH.getStr(map.get("nickname"));
        final String faceUrl= DTH.getStr(map.get("uface"));
        final int vipLevel=DTH.getInt(map.get("vip_level"));
        final Boolean usex=DTH.getBool(map.get("usex"));
        final int richesLevel =DTH.getInt(map.get("riches_level"));

        mIvRanlistFace.setUserFace(uid,faceUrl,72);
        mIvRanlistFace.setHeadFrame(vipLevel);
        mTvName.setText(nickname);
        mIvGender.setImageDrawable( ImageUtil.judgeSex(context,usex));
        mIvRiche.setLevelRicheNum(richesLevel,13);

        mTvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //管理身份==1，禁言==2，踢出==3
                if(state==1){
                    RequestConnectionUtil.setAdmin(liveid,uid,0);
                    DialogUtil.showToastTop(context,"成功撤销"+nickname+"的管理身份");
                    // position is captured at bind time, and notifyDataSetChanged then rebinds
                    // every row, so later rows get their new, shifted positions.
                    mItemList.remove(position);
                    notifyDataSetChanged();
                }
                if(state==2){
                    RequestConnectionUtil.setForbidmsg(liveid,uid,0);
                    DialogUtil.showToastTop(context,"成功撤销"+nickname+"的禁言");
                    mItemList.remove(position);
                    notifyDataSetChanged();
                }
                if(state==3){
                    RequestConnectionUtil.setLiveRemove(liveid,uid,false);
                    DialogUtil.showToastTop(context,"成功撤销"+nickname+"的踢出直播间");
                    mItemList.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        mIvRanlistFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are filtered through the command id "dialog", so only one dialog
                // opens for a quick double tap.
                if(!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                    new LiveUserInfoDialog(context,uid,permissions,liveid,R.style.gift_dialog_style).show();
                }
            }
        });
        return view;
    }

}
