/*
 * Binds a list of user maps to rows offering a PK invitation: each row shows the user's avatar,
 * nickname, id, gender icon, riches and charm levels and an SVGA animation, plus an apply button.
 * Tapping the button sends a request that pairs that row's uid with the live id given to the
 * constructor. On success the button is hidden; on failure the returned message is shown as a
 * toast. Rows are rebuilt from scratch on every getView call, so no per-row state survives
 * scrolling.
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
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;
import java.util.Map;

public class PkListViewAdapter extends BaseAdapter {

    private Context context;
    private List mItemList;
    private LayoutInflater mInflater;
    /**
     * Live id sent with every invitation from this adapter; it is fixed at construction.
     */
    private int applyLiveid;

    public PkListViewAdapter(Context storeContext, List itemList, int liveid) {
        mInflater = LayoutInflater.from(storeContext);
        context = storeContext;
        mItemList = itemList;
        applyLiveid = liveid;
    }

    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        if (null == mItemList)
            return 0;
        else
            return mItemList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        // With a null list this returns the boxed Integer 0 rather than a row map.
        if (mItemList == null)
            return 0;
        else
            return mItemList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so the hidden-button
        // state set below is lost when the row is rebuilt.
        convertView = mInflater.inflate(R.layout.item_pk_list, parent, false) ;

        FaceVipView iv_uface = (FaceVipView)convertView.findViewById(R.id.fvv_pklist_uface) ;
        TextView tv_nickname = (TextView)convertView.findViewById(R.id.tv_pklist_nickname);
        ImageView iv_gender = (ImageView)convertView.findViewById(R.id.iv_pklist_gender);
        LevelRichesView iv_riches = (LevelRichesView)convertView.findViewById(R.id.iv_pklist_riches);
        LevelCharmView iv_charm = (LevelCharmView)convertView.findViewById(R.id.iv_pklist_charm);
        TextView tv_gnumber = (TextView)convertView.findViewById(R.id.tv_pklist_gnumber);
        TextView tv_uid = (TextView)convertView.findViewById(R.id.pklist_uid);
        final TextView tv_applypk = (TextView)convertView.findViewById(R.id.tv_pklist_applypk);

        // 播放SVGA动画
        final SVGAImageView mSVGAImageView = (SVGAImageView)convertView.findViewById(R.id.svga_pklist);

        Map map = DTH.getMap(mItemList.get(position));
        String nickname = DTH.getStr(map.get("nickname"));
        String uchar = DTH.getStr(map.get("uface"));
        // Declared final because the click listener captures it to build the request.
        final int uid = DTH.getInt(map.get("uid"));
        int gnumber_level = DTH.getInt(map.get("gnumber_level"));
        int gnumber = DTH.getInt(map.get("gnumber"));
        int charm_level = DTH.getInt(map.get("charm_level"));
        int riches_level = DTH.getInt(map.get("riches_level"));
        Boolean usex = DTH.getBool(map.get("usex"));

        iv_uface.setUserFace(uid, uchar,73.0F);
        // 设置头像框
        iv_uface.setHeadFrame(0);

        tv_nickname.setText(nickname);
        // Appending an empty string turns the int into text; passing the int directly would make
        // setText look it up as a string resource id.
        tv_uid.setText(uid + "");
        iv_gender.setImageDrawable(ImageUtil.judgeSex(context,usex));
        iv_riches.setLevelRicheNum(riches_level,13);
        iv_charm.setLevelCharmNum(charm_level,13);

        // A new parser is made and the asset parsed for each row. onError does nothing, so a
        // failed parse leaves the animation view empty.
        SVGAParser mParser = new SVGAParser(context);
        mParser.parse("liveing.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                mSVGAImageView.setImageDrawable(drawable);
                mSVGAImageView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });

        tv_applypk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request result is read right away in the click handler, and its success flag
                // picks between hiding the button and showing msg.getMsg().
                ResultMsg msg = RequestConnectionUtil.applyPk(uid, applyLiveid);
                if (msg.success) {
                    tv_applypk.setText("已邀请");
                    // INVISIBLE keeps the button's space in the row, so the layout does not shift
                    // once the invitation is sent.
                    tv_applypk.setVisibility(View.INVISIBLE);
                } else {
                    DialogUtil.showToastTop(context, msg.getMsg());
                }
            }
        });

        return convertView;
    }

}
