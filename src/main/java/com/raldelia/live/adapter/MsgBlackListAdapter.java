/*
 * Shows the current user's blacklist. Every row is a freshly inflated item_msg_black view, filled
 * with the avatar, nickname, gender and level badges read from the HashMap at that index. The
 * row's button calls the server to lift the block and, on success, removes the entry from the
 * shared list and redraws. Tapping the row itself opens OtherPeopleActivity for that uid.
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
import com.raldelia.live.bean.ResultMsg;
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

/**
 * 我的黑名单列表adapter
 */
public class MsgBlackListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so removals made when a block is lifted change it
     * too.
     */
    private List<HashMap> list;

    public MsgBlackListAdapter (Context context, List<HashMap> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and never reuses convertView, so no visibility set for an
        // earlier row carries over.
        View v = mInflater.inflate(R.layout.item_msg_black, parent, false);
        FaceVipView iv_msg_uface = v.findViewById(R.id.iv_msg_uface);
        TextView tv_msg_nickname = v.findViewById(R.id.tv_msg_nickname);
        ImageView iv_msg_gender = v.findViewById(R.id.iv_msg_gender);
        LevelRichesView iv_msg_riches = v.findViewById(R.id.iv_msg_riches);
        LevelCharmView iv_msg_charm = v.findViewById(R.id.iv_msg_charm);
        TextView tv_msg_gnumber = v.findViewById(R.id.tv_msg_gnumber);
        TextView tv_msg_black = v.findViewById(R.id.tv_msg_black);

        if (list == null) {
            return null;
        }

        Map map = list.get(position);
        int uid = DTH.getInt(map.get("uid"));
        String nickname = DTH.getStr(map.get("nickname"));
        boolean usex = DTH.getBool(map.get("usex"));
        String uface = DTH.getStr(map.get("uface"));
        int gnumber_level = DTH.getInt(map.get("gnumber_level"));
        int vip_level = DTH.getInt(map.get("vip_level"));
        int charm_level = DTH.getInt(map.get("charm_level"));
        int riches_level = DTH.getInt(map.get("riches_level"));

        iv_msg_uface.setUserFace(uid, uface, 78);
        iv_msg_uface.setHeadFrame(vip_level);
        tv_msg_nickname.setText(nickname);
        iv_msg_gender.setImageDrawable(ImageUtil.judgeSex(context, usex));
        // The badge is shown only for a positive level; otherwise the layout default stands.
        if (gnumber_level > 0) tv_msg_gnumber.setVisibility(View.VISIBLE);
        iv_msg_riches.setLevelRicheNum(riches_level, 16);
        iv_msg_charm.setLevelCharmNum(charm_level, 16);

        tv_msg_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with 0 to lift the block. On failure a fixed "解除拉黑失败" toast is shown
                // instead of the server's message, and the row stays.
                ResultMsg resultMsg = RequestConnectionUtil.blackUser(uid, 0);
                if (!resultMsg.success) {
                    DialogUtil.showToastTop(context, "解除拉黑失败");
                    return;
                }
                // Removing by the position captured at build time and then calling
                // notifyDataSetChanged redraws every row, so the remaining rows pick up their
                // shifted indices.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the blocked user's profile, passing the id as the int extra "uid".
                Intent intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            }
        });

        return v;
    }
}
