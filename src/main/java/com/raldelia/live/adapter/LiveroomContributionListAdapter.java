/*
 * Lists contributors in a live room, one row per map. Each row shows an avatar, ID, nickname,
 * gender icon, riches level and contribution value, plus a rank number derived from the row's
 * position. Tapping a row opens LiveUserInfoDialog for that row's uid, guarded against repeated
 * taps. getView builds every row from a fresh inflation and reads the list given to the
 * two-argument constructor.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;

import java.util.List;
import java.util.Map;

public class LiveroomContributionListAdapter extends BaseAdapter {
    private Context context;
    private List mItemList;
    private LayoutInflater mInflater;

    public LiveroomContributionListAdapter(Context context, List mItemList) {
        this.context=context;
        this.mItemList=mItemList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Sets only the inflater, leaving context and mItemList null. getCount, getItem and getView
     * all read mItemList, and getView also uses context.
     */
    public LiveroomContributionListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = mInflater.inflate(R.layout.item_liveroom_contribution_list,viewGroup,false);
        TextView tvContributionId= (TextView) view.findViewById(R.id.tv_contribution_id);
        TextView tvContributionName= (TextView) view.findViewById(R.id.tv_contribution_name);
        TextView tvContributionNum= (TextView) view.findViewById(R.id.tv_contribution_num);
        TextView tvContributionCost= (TextView) view.findViewById(R.id.tv_contribution_cost);
        ImageView ivContributionFace= (ImageView) view.findViewById(R.id.iv_contribution_face);
        LevelRichesView lcvContributionUserRiches= (LevelRichesView) view.findViewById(R.id.lcv_contributionlist_userricheslevel);
        ImageView ivSex= (ImageView) view.findViewById(R.id.iv_contribution_gender);
        RelativeLayout rlContribution= (RelativeLayout) view.findViewById(R.id.rl_contribution);

        // Keys read here are uid, nickname, usex, uface, riches_level and svalue. The riches key
        // has an underscore, unlike the message adapter's "richeslevel".
        Map<String,Object>map= DTH.getMap(mItemList.get(position));
        final int uid=DTH.getInt(map.get("uid"));
        String nickName=DTH.getStr(map.get("nickname"));
        boolean uSex=DTH.getBool(map.get("usex"));
        String uface=DTH.getStr(map.get("uface"));
        int richesLevel=DTH.getInt(map.get("riches_level"));
        String svalue=DTH.getStr(map.get("svalue"));

        ImageCacheHelper.showImageByThread(ivContributionFace, ImageCacheHelper.getUserFaceKey(uid),uface,0,Constants.DefaultUserFace);
        // The rank shown is position + 4, so the first row shows 4 and the sixth shows 9.
        tvContributionNum.setText(position+4+"");
        // The font is loaded from assets again on every getView call.
        Typeface mtypeface= Typeface.createFromAsset(context.getAssets(),"fonts/zhankuqingkehuangyouti.ttf");
        tvContributionNum.setTypeface(mtypeface);
        tvContributionId.setText("ID: "+uid);
        tvContributionName.setText(nickName);
        tvContributionCost.setText("贡献值:"+StringUtil.moneyToString(svalue));
        ivSex.setImageDrawable(ImageUtil.judgeSex(context,uSex));

        lcvContributionUserRiches.setLevelRicheNum(richesLevel,13);
        
        rlContribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!NoDoubleClickUtils.isDoubleClickByCmdId("userinfo")) {
                    // Uses the three-argument dialog constructor, with no permissions or live id,
                    // unlike the chat message rows. The "userinfo" guard id is the same one the
                    // chat rows use.
                    new LiveUserInfoDialog(context,uid, R.style.gift_dialog_style).show();
                }

            }
        });
        return view;
    }
}
