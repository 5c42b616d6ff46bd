/*
 * Shows the users the current user follows. Each row is a freshly inflated item_msg_attention
 * view, filled from the HashMap at the same index in the shared list. getView reads the user's
 * fields, draws the avatar, gender and level badges, and marks mutual follows. For users flagged
 * as live it plays a parsed SVGA animation. Tapping the follow button opens a confirm dialog;
 * confirming asks the server to unfollow and, on success, removes the row from the list and
 * redraws. Tapping anywhere else on the row opens OtherPeopleActivity for that uid.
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
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的关注的人Adapter
 */
public class MsgAttentionListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so rows removed here also vanish from the caller's list; each
     * element is a map keyed by names such as "uid", "nickname" and "islive".
     */
    private List<HashMap> list;

    public MsgAttentionListAdapter (Context context, List<HashMap> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getView for a position.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map; code that needs the row data has to index the
        // list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so state from an
        // earlier row (a visible badge, a pink button) cannot leak into this one.
        View v = mInflater.inflate(R.layout.item_msg_attention, parent, false);
        FaceVipView iv_msg_uface = v.findViewById(R.id.iv_msg_uface);
        TextView tv_msg_nickname = v.findViewById(R.id.tv_msg_nickname);
        ImageView iv_msg_gender = v.findViewById(R.id.iv_msg_gender);
        LevelRichesView iv_msg_riches = v.findViewById(R.id.iv_msg_riches);
        LevelCharmView iv_msg_charm = v.findViewById(R.id.iv_msg_charm);
        TextView tv_msg_gnumber = v.findViewById(R.id.tv_msg_gnumber);
        TextView tv_msg_attention = v.findViewById(R.id.tv_msg_attention);
        SVGAImageView svga_attention = v.findViewById(R.id.svga_attention);

        if (list == null) {
            return null;
        }

        // The position comes from the ListView and lies in 0..getCount()-1, so it is a valid index
        // into the list.
        Map map = list.get(position);
        int uid = DTH.getInt(map.get("uid"));
        String nickname = DTH.getStr(map.get("nickname"));
        boolean usex = DTH.getBool(map.get("usex"));
        String uface = DTH.getStr(map.get("uface"));
        int gnumber_level = DTH.getInt(map.get("gnumber_level"));
        int vip_level = DTH.getInt(map.get("vip_level"));
        int charm_level = DTH.getInt(map.get("charm_level"));
        int riches_level = DTH.getInt(map.get("riches_level"));
        boolean attentionme = DTH.getBool(map.get("attentionme"));
        Boolean islive = DTH.getBool(map.get("islive"));

        iv_msg_uface.setUserFace(uid, uface, 78);
        iv_msg_uface.setHeadFrame(vip_level);
        tv_msg_nickname.setText(nickname);
        iv_msg_gender.setImageDrawable(ImageUtil.judgeSex(context, usex));
        // The badge is only made visible for a positive level; at zero or below it keeps whatever
        // visibility the layout declares.
        if (gnumber_level > 0) tv_msg_gnumber.setVisibility(View.VISIBLE);
        iv_msg_riches.setLevelRicheNum(riches_level, 16);
        iv_msg_charm.setLevelCharmNum(charm_level, 16);
        // When the followed user also follows back, the button reads "互相关注" with a pink background
        // and white text; otherwise it keeps the layout's own text and style.
        if (attentionme) {
            tv_msg_attention.setText("互相关注");
            tv_msg_attention.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
            tv_msg_attention.setTextColor(context.getResources().getColor(R.color.white));
        }

        // islive is a Boolean filled from DTH.getBool and is unboxed here to pick the branch.
        if (islive) {
            SVGAImageView mSVGAImageView = svga_attention;
            mSVGAImageView.setVisibility(View.VISIBLE);
            SVGAParser parser = new SVGAParser(context);
            // Parsing runs asynchronously: the view is made visible first, and the drawable is set
            // and animated only in onComplete. On error the callback does nothing, so the view
            // stays visible but empty.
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

        tv_msg_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt embeds the nickname. The button handlers are attached through
                // DialogUtil's static listener setter right after the dialog is shown.
                DialogUtil.showMsgConfirmCancelDialog(context, "是否取消关注" + nickname, "取消", "确认");
                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                    @Override
                    public void onCancelClick(MsgConfirmCancelDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                        // Passing false requests an unfollow. On failure the server's message is
                        // toasted and the dialog is left open so the user can retry or cancel.
                        ResultMsg resultMsg = RequestConnectionUtil.attentionUser(uid, false);
                        if (!resultMsg.success) {
                            DialogUtil.showToastTop(context, resultMsg.msg);
                            return;
                        }
                        // position was captured when this row was built. Removing it shifts later
                        // items up, and notifyDataSetChanged rebuilds the visible rows so their
                        // listeners capture the new indices.
                        list.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen receives the user id as an int extra under the key "uid".
                Intent intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            }
        });

        return v;
    }
}
