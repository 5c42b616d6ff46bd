/*
 * Turns a list of live-room maps into grid cells that show a cover image, a formatted viewer count
 * and a title. getCount and getView both read the list held in mItemList, and setLiveList can
 * replace it. Each getView call inflates a cell, reads the map at that position by key and hands
 * the cover to ImageCacheHelper with a cache key taken from the image URL.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.StringUtil;

import java.util.List;
import java.util.Map;

public class RisingLiveGridViewAdapter extends BaseAdapter {
    private Context context;
    private List mItemList;
    private LayoutInflater mInflater;

    public RisingLiveGridViewAdapter(Context context, List itemList) {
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
        // Returns the raw element at position, or the Integer 0 when no list is set.
        return mItemList == null ? 0 : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView iv_cover;
        TextView tv_viewer_count, tv_info;

        view = mInflater.inflate(R.layout.item_home_live_list, parent, false);

        iv_cover = view.findViewById(R.id.iv_cover);
        tv_viewer_count = view.findViewById(R.id.tv_viewer_count);
        tv_info = view.findViewById(R.id.tv_info);

        // Each element is converted to a map through DTH, and the fields below are read from it by
        // key.
        Map<String, Object> item = DTH.getMap(mItemList.get(position));

        String usercount = DTH.getStr(item.get("usercount"));
        String title = DTH.getStr(item.get("title"));
        String imageUrl = DTH.getStr(item.get("img"));
        int liveid = DTH.getInt(item.get("liveid"));
        String defaultImg = ImageCacheHelper.getliveKey(liveid);//默认图片KEY

        // For a URL longer than 21 characters, the key is its last 21 characters cut to their
        // first 17. For a 40-character URL that means characters 19 through 35. Empty URLs, or
        // URLs of 21 characters or fewer, use the live-ID key instead, which also keeps both
        // substring calls within range.
        ImageCacheHelper.showImageByThread(iv_cover, (imageUrl.equals("") || imageUrl.length() <= 21) ? defaultImg : imageUrl.substring(imageUrl.length() - 21, imageUrl.length()).substring(0, 17), imageUrl, 9, Constants.DefaultUserFace);

        tv_viewer_count.setText(StringUtil.moneyToString(usercount));

        tv_info.setText(title);

        return view;
    }

    /**
     * This only swaps the backing list; call notifyDataSetChanged afterwards so the grid redraws
     * with the new items.
     */
    public void setLiveList(List itemList) {
        this.mItemList = itemList;
    }
}
