/*
 * Binds ranking rows, each a user map, showing avatar, id, nickname, gender icon, a displayed rank
 * and either the riches or the charm value with its level badge. The state passed to the
 * three-argument constructor chooses the column. A state of 1, also the default from the
 * two-argument constructor, shows riches, and 2 shows charm. Row position 0 is displayed as rank
 * 4, and a tapped row reports its position plus 3 to the listener registered through
 * onItemClickListener(...).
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
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;

import java.util.List;
import java.util.Map;

public class RankListAdapter extends BaseAdapter {

    private Context context;
    private List mItemList;
    private LayoutInflater mInflater;
    /**
     * 1 selects the riches column and 2 the charm column. With any other value neither block in
     * getView runs, and those views keep their layout defaults.
     */
    private int state = 1;

    public RankListAdapter(Context storeContext, List itemList) {
        mItemList = itemList;
        context = storeContext;
        mInflater = LayoutInflater.from(storeContext);
    }

    public RankListAdapter(Context storeContext, List itemList, int state) {
        mItemList = itemList;
        context = storeContext;
        mInflater = LayoutInflater.from(storeContext);
        this.state = state;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Called without a null check on every row tap, so a listener must be registered before rows
     * can be tapped.
     */
    public OnItemClickListener onItemClickListener;

    public void onItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCount() {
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

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        convertView = mInflater.inflate(R.layout.item_rank_list, parent, false) ;

        TextView tv_uid = (TextView)convertView.findViewById(R.id.tv_ranklist_id);
        TextView tv_nickname = (TextView)convertView.findViewById(R.id.tv_ranklist_name);
        TextView tv_number = (TextView)convertView.findViewById(R.id.tv_ranklist_num);
        TextView tv_cost = (TextView)convertView.findViewById(R.id.tv_ranklist_cost);
        ImageView iv_uface = (ImageView)convertView.findViewById(R.id.iv_ranklist_face);
        RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.rl_ranklist);
        LevelRichesView iv_riches =  (LevelRichesView) convertView.findViewById(R.id.lrv_riches);
        LevelCharmView iv_charm =  (LevelCharmView) convertView.findViewById(R.id.lcv_charm);
        ImageView iv_gender = (ImageView)convertView.findViewById(R.id.iv_ranlist_gender);


        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports position + 3, so the first row reports 3 while showing rank 4.
                onItemClickListener.onItemClick(v,position+3);
            }
        });

        // The click listener is attached before these checks, so rows that return early below can
        // still be tapped but keep their layout defaults.
        if (mItemList != null && mItemList.size() > 0) {
            Map map = DTH.getMap(mItemList.get(position));
            if (map == null) {
                return convertView;
            }
            int uid = DTH.getInt(map.get("uid"));
            // A uid of 0 is treated as an empty entry and leaves the row unfilled.
            if (uid == 0) {
                return convertView;
            }
            String uName = DTH.getStr(map.get("nickname"));
            String uFace = DTH.getStr(map.get("uface"));
            Boolean usex = DTH.getBool(map.get("usex"));
            int charm_level = DTH.getInt(map.get("charm_level"));
            int riches_level = DTH.getInt(map.get("riches_level"));


            // 加载头像
            ImageCacheHelper.showImageByThread(iv_uface,ImageCacheHelper.getUserFaceKey(uid), uFace,0, Constants.DefaultUserFace);
            // The typeface is created from the asset again for each bound row.
            tv_number.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/zhankuqingkehuangyouti.ttf"));
            // The addition runs before the string concatenation, so position 0 shows "4" rather
            // than "04".
            tv_number.setText(position+4+"");
            tv_uid.setText("ID "+uid);
            tv_nickname.setText(uName);
            if (state == 1) {
                String zhubiname = DTH.getStr(map.get("riches"));
                iv_charm.setVisibility(View.GONE);
                iv_riches.setVisibility(View.VISIBLE);
                iv_gender.setImageDrawable(ImageUtil.judgeSex(context,usex));
                iv_riches.setLevelRicheNum(riches_level,12);
                tv_cost.setText("财富值:"+StringUtil.moneyToString(zhubiname));
            }
            if (state == 2) {
                String diamondName = DTH.getStr(map.get("charm"));
                iv_charm.setVisibility(View.VISIBLE);
                iv_riches.setVisibility(View.GONE);
                iv_gender.setImageDrawable(ImageUtil.judgeSex(context,usex));
                iv_charm.setLevelCharmNum(charm_level,12);
                tv_cost.setText("魅力值:"+StringUtil.moneyToString(diamondName));
            }
        }
        return convertView;
    }
}
