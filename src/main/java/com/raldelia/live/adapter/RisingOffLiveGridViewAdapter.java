/*
 * Fills discovery-style grid cells from a list of live-room maps, showing a cover, the room title
 * as the name, and a gender icon. getView reads the map at a position, hides the distance block,
 * loads the cover through ImageCacheHelper using a key cut from the URL, and picks the gender
 * drawable from the "usex" flag. setLiveList replaces the list that getCount and getView both
 * read.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;

import java.util.List;
import java.util.Map;

public class RisingOffLiveGridViewAdapter extends BaseAdapter {
    private Context context;
    private List mItemList;
    private LayoutInflater mInflater;

    public RisingOffLiveGridViewAdapter(Context context, List itemList) {
        this.mItemList = itemList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the element at position, or the Integer 0 when the list is null.
        return mItemList == null ? 0 : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView iv_discovery_image_item, iv_discovery_gender_item;
        TextView tv_discovery_nickname_item;
        LinearLayout layout_discovery_dist;

        view = mInflater.inflate(R.layout.item_discovery_list, parent, false);

        iv_discovery_image_item = view.findViewById(R.id.iv_discovery_image_item);
        tv_discovery_nickname_item = view.findViewById(R.id.tv_discovery_nickname_item);
        layout_discovery_dist = view.findViewById(R.id.layout_discovery_dist);
        iv_discovery_gender_item = view.findViewById(R.id.iv_discovery_gender_item);

        Map<String, Object> item = DTH.getMap(mItemList.get(position));

        DTH.getStr(item.get("usercount"));
        String title = DTH.getStr(item.get("title"));
        String imageUrl = DTH.getStr(item.get("img"));
        int liveid = DTH.getInt(item.get("liveid"));
        DTH.getStr(item.get("class_name"));
        DTH.getInt(item.get("status"));
        DTH.getInt(item.get("anchor_level"));
        // The boxed flag from DTH.getBool goes straight to ImageUtil.judgeSex, which chooses the
        // gender drawable.
        Boolean usex = DTH.getBool(item.get("usex"));

        // The distance block is hidden on every cell, whatever the item data.
        layout_discovery_dist.setVisibility(View.GONE);//屏蔽

        String defaultImg = ImageCacheHelper.getliveKey(liveid);//默认图片KEY

        // Builds the key from a URL longer than 21 characters by taking its last 21 characters and
        // keeping their first 17. A 30-character URL yields characters 9 through 25. An empty URL,
        // or one of 21 characters or fewer, falls back to the live-ID key.
        ImageCacheHelper.showImageByThread(iv_discovery_image_item, (imageUrl.equals("") || imageUrl.length() <= 21) ? defaultImg : imageUrl.substring(imageUrl.length() - 21, imageUrl.length()).substring(0, 17), imageUrl, 3, Constants.DefaultUserFace);

        // The room title, not a user nickname, fills the nickname text view.
        tv_discovery_nickname_item.setText(title);

        iv_discovery_gender_item.setImageDrawable(ImageUtil.judgeSex(context, usex));

        return view;
    }

    /**
     * This swaps the backing list only; the grid shows the new items after notifyDataSetChanged is
     * called.
     */
    public void setLiveList(List itemList) {
        this.mItemList = itemList;
    }
}
