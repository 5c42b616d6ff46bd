/*
 * Shows the current user's friends. Each row is rebuilt from the HashMap at its index, with
 * avatar, nickname, gender and level badges. An SVGA "live" animation is played for friends whose
 * anchor_liveid is nonzero. A row has no action button; tapping it opens OtherPeopleActivity with
 * the friend's uid.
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
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表Adapter
 */
public class MsgfriendListAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Each element is a map keyed by field names such as "uid" and "anchor_liveid".
     */
    private List<HashMap> list;

    public MsgfriendListAdapter (Context context, List<HashMap> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh on every call; convertView is not reused, so the SVGA view starts hidden,
        // as the layout declares, and appears only for live friends.
        View v = mInflater.inflate(R.layout.item_msg_friend, parent, false);
        FaceVipView iv_msg_uface = v.findViewById(R.id.iv_msg_uface);
        TextView tv_msg_nickname = v.findViewById(R.id.tv_msg_nickname);
        ImageView iv_msg_gender = v.findViewById(R.id.iv_msg_gender);
        LevelRichesView iv_msg_riches = v.findViewById(R.id.iv_msg_riches);
        LevelCharmView iv_msg_charm = v.findViewById(R.id.iv_msg_charm);
        TextView tv_msg_gnumber = v.findViewById(R.id.tv_msg_gnumber);
        SVGAImageView svga_msg = v.findViewById(R.id.svga_msg);

        if (list == null) {
            return null;
        }

        Map map = list.get(position);
        int uid = DTH.getInt(map.get("uid"));
        String nickname = DTH.getStr(map.get("nickname"));
        boolean usex = DTH.getBool(map.get("usex"));
        String uface = DTH.getStr(map.get("uface"));
        int vip_level = DTH.getInt(map.get("vip_level"));
        int gnumber_level = DTH.getInt(map.get("gnumber_level"));
        int charm_level = DTH.getInt(map.get("charm_level"));
        int riches_level = DTH.getInt(map.get("riches_level"));
        // Read as an int id; the only check made on it is whether it is zero.
        int anchor_liveid = DTH.getInt(map.get("anchor_liveid"));

        iv_msg_uface.setUserFace(uid, uface, 78);
        iv_msg_uface.setHeadFrame(vip_level);
        tv_msg_nickname.setText(nickname);
        iv_msg_gender.setImageDrawable(ImageUtil.judgeSex(context, usex));
        // A positive level makes the badge visible; zero or below keeps the layout's visibility.
        if (gnumber_level > 0) tv_msg_gnumber.setVisibility(View.VISIBLE);
        iv_msg_riches.setLevelRicheNum(riches_level, 16);
        iv_msg_charm.setLevelCharmNum(charm_level, 16);

        // 如果好友开始直播了，显示直播中的svga
        if (anchor_liveid != 0) {
            SVGAImageView mSVGAImageView = svga_msg;
            mSVGAImageView.setVisibility(View.VISIBLE);
            SVGAParser parser = new SVGAParser(context);
            // The asset is parsed asynchronously, and the drawable is set and started only when
            // parsing completes. A parse error is ignored, which leaves the view visible but
            // blank.
            parser.parse("liveing.svga", new SVGAParser.ParseCompletion() {
                @Override public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    mSVGAImageView.setImageDrawable(drawable);
                    mSVGAImageView.startAnimation();
                }
                @Override public void onError() {
                }
            });
        }

        // The whole row is the single click target, and it opens the friend's profile with the int
        // extra "uid".
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            }
        });

        return v;
    }
}
