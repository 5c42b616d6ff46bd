/*
 * Shows pending friend requests, one map per applicant, with face, name, gender, riches and charm
 * levels, and a label that appears only for a positive gnumber level. The refuse button calls
 * agreeFriendAdd with 2 and the agree button calls it with 1. On success the row is removed and
 * the list redrawn; on failure a toast is shown and the row stays. Tapping anywhere else on the
 * row opens the applicant's profile.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgApplyfriendListAdapter extends BaseAdapter {
    private List<HashMap> list;
    private LayoutInflater mInflater;
    private Context context;

    public MsgApplyfriendListAdapter(Context context,  List<HashMap> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context=context;
        this.list =list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the grid never asks for a view.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }

    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map at that position.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so visibility and listeners start from the layout
        // defaults.
        View view = mInflater.inflate(R.layout.item_msg_applyfriend, parent, false);
        FaceVipView mIvMsgUface=view.findViewById(R.id.iv_msg_uface);
        TextView mTvMsgNickname=view.findViewById(R.id.tv_msg_nickname);
        ImageView mIvMsgGender=view.findViewById(R.id.iv_msg_gender);
        LevelRichesView mIvMsgRiches=view.findViewById(R.id.iv_msg_riches);
        LevelCharmView mIvMsgCharm=view.findViewById(R.id.iv_msg_charm);
        TextView mTvMsgGnumber=view.findViewById(R.id.tv_msg_gnumber);
        TextView mTvMsgRefuse=view.findViewById(R.id.tv_msg_refuse);
        TextView mTvMsgAgree=view.findViewById(R.id.tv_msg_agree);
        if(list==null){
            // With a null list, getCount returns 0, so this branch is only reached if getView is
            // called directly.
            return null;
        }
        Map map=list.get(position);
        final int uid=DTH.getInt(map.get("uid"));
        final String nickname=DTH.getStr(map.get("nickname"));
        final boolean usex=DTH.getBool(map.get("usex"));
        final String uface=DTH.getStr(map.get("uface"));
        final int vip_level =DTH.getInt(map.get("vip_level"));
        final int gnumber_level =DTH.getInt(map.get("gnumber_level"));
        final int charm_level =DTH.getInt(map.get("charm_level"));
        final int riches_level =DTH.getInt(map.get("riches_level"));

        mIvMsgUface.setUserFace(uid,uface,60);
        mIvMsgUface.setHeadFrame(vip_level);
        mTvMsgNickname.setText(nickname);
        mIvMsgGender.setImageDrawable( ImageUtil.judgeSex(context,usex));
        // The label is only ever made visible here. Because the row is freshly inflated, a zero
        // level leaves the layout's default visibility.
        if(gnumber_level>0) {
            mTvMsgGnumber.setVisibility(View.VISIBLE);
        }
        mIvMsgRiches.setLevelRicheNum(riches_level,16);
        mIvMsgCharm.setLevelCharmNum(charm_level,16);
        mTvMsgRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request result is checked right away; the row is removed only when success
                // is true.
                if (!RequestConnectionUtil.agreeFriendAdd(uid,2).success) {
                    DialogUtil.showToastTop(context, "拒绝添加好友失败,请稍后再试");
                }else {
                    // Removes by the position captured at bind time from the list the caller
                    // passed in. notifyDataSetChanged rebinds the rows, so the remaining rows get
                    // their shifted positions.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        mTvMsgAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RequestConnectionUtil.agreeFriendAdd(uid,1).success) {
                    DialogUtil.showToastTop(context, "添加好友失败,请稍后再试");
                }else {
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        // The whole row opens the profile, with no repeated-tap filter, unlike the face taps in
        // the other adapters.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到个人信息
                Intent intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid",uid);
                context.startActivity(intent);
            }
        });
        return view;
    }

}
