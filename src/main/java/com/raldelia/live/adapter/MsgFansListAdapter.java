/*
 * Shows the current user's fans, each row with a button to follow back or to undo the follow.
 * Elements of the raw list are turned into maps through DTH.getMap before their fields are read.
 * The button's current text decides which server call a tap makes: "回关" follows, "互相关注" unfollows.
 * After a successful call the button is restyled and the new isattention flag is written back into
 * the list, so a later rebuild of the row shows the same state. Tapping the row opens
 * OtherPeopleActivity for the fan's uid.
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

import java.util.List;
import java.util.Map;

/**
 * 我的粉丝列表adapter
 */
public class MsgFansListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * A raw List whose elements are only assumed to be map-like; getView converts each one with
     * DTH.getMap.
     */
    private List list;

    public MsgFansListAdapter (Context context, List list) {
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
        // A fresh view per call means the follow button starts from its layout defaults, and only
        // the isattention check below restyles it.
        View v = mInflater.inflate(R.layout.item_msg_fans, parent, false);
        FaceVipView iv_msg_uface = v.findViewById(R.id.iv_msg_uface);
        TextView tv_msg_nickname = v.findViewById(R.id.tv_msg_nickname);
        ImageView iv_msg_gender = v.findViewById(R.id.iv_msg_gender);
        LevelRichesView iv_msg_riches = v.findViewById(R.id.iv_msg_riches);
        LevelCharmView iv_msg_charm = v.findViewById(R.id.iv_msg_charm);
        TextView tv_msg_gnumber = v.findViewById(R.id.tv_msg_gnumber);
        TextView tv_msg_follow = v.findViewById(R.id.tv_msg_follow);

        if (list == null) {
            return null;
        }

        // The map is also the object updated in the click handler and stored back with list.set.
        Map map = DTH.getMap(list.get(position));
        int uid = DTH.getInt(map.get("uid"));
        String nickname = DTH.getStr(map.get("nickname"));
        boolean usex = DTH.getBool(map.get("usex"));
        String uface = DTH.getStr(map.get("uface"));
        int gnumber_level = DTH.getInt(map.get("gnumber_level"));
        int vip_level = DTH.getInt(map.get("vip_level"));
        int charm_level = DTH.getInt(map.get("charm_level"));
        int riches_level = DTH.getInt(map.get("riches_level"));
        boolean isattention = DTH.getBool(map.get("isattention"));

        iv_msg_uface.setUserFace(uid, uface, 78);
        iv_msg_uface.setHeadFrame(vip_level);
        tv_msg_nickname.setText(nickname);
        iv_msg_gender.setImageDrawable(ImageUtil.judgeSex(context, usex));
        if (gnumber_level > 0) tv_msg_gnumber.setVisibility(View.VISIBLE);
        iv_msg_riches.setLevelRicheNum(riches_level, 16);
        iv_msg_charm.setLevelCharmNum(charm_level, 16);
        // A fan the user already follows shows "互相关注" in pink; otherwise the button keeps the
        // layout's text, which must read "回关" for the click handler to act.
        if (isattention) {
            tv_msg_follow.setText("互相关注");
            tv_msg_follow.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
            tv_msg_follow.setTextColor(context.getResources().getColor(R.color.white));
        }

        // State is read from the button's label, not from the map. If the label matches neither
        // string, the click does nothing.
        tv_msg_follow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 如果button在点击之前显示的是”回关“，点击后关注，变更为”互相关注“
                if (tv_msg_follow.getText().toString().equals("回关")) {
                    // true requests a follow. On failure the server message is toasted and nothing
                    // is changed, neither the label nor the map.
                    ResultMsg resultMsg = RequestConnectionUtil.attentionUser(uid, true);
                    if (!resultMsg.success) {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                        return;
                    }
                    tv_msg_follow.setText("互相关注");
                    tv_msg_follow.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
                    tv_msg_follow.setTextColor(context.getResources().getColor(R.color.white));
                    // The map and the list are updated only after the server succeeds, so a redraw
                    // of this row shows "互相关注".
                    map.put("isattention", true);
                    list.set(position, map);
                    return;
                }
                // 如果button在点击之前显示的是”互相关注“，点击后取消关注，变更为”回关“
                if (tv_msg_follow.getText().toString().equals("互相关注")) {
                    // false requests an unfollow, with the same failure handling as the follow
                    // branch.
                    ResultMsg resultMsg = RequestConnectionUtil.attentionUser(uid, false);
                    if (!resultMsg.success) {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                        return;
                    }
                    tv_msg_follow.setText("回关");
                    // This state uses a different pink background from the mutual state, which is
                    // how "回关" is told apart visually.
                    tv_msg_follow.setBackground(context.getResources().getDrawable(R.drawable.layout_circle_corner_15_bg_mainpink_no_stroke));
                    tv_msg_follow.setTextColor(context.getResources().getColor(R.color.white));
                    map.put("isattention", false);
                    // Writing the false flag back keeps the list in step with the server after the
                    // unfollow.
                    list.set(position, map);
                }
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            }
        });

        return v;
    }
}
