/*
 * Supplies the gift grid's cells from a list of gift beans, filling each one's image, name, price
 * and id. Selection lives in adapter state: setSeclection stores the position, count text and
 * isLian flag, and resetPosition clears the position. Neither method redraws anything, so a change
 * shows only when the grid next asks for views. The selected cell gets a highlight background and
 * a scale animation, and it shows the count label only when isLian is true.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;

import java.util.List;

/**
 * 礼物网格适配器
 */
public class LiveroomGiftAdapter extends BaseAdapter {
    /**
     * Each getView call overwrites these, so they only point at the views of the most recently
     * built cell.
     */
    private TextView giftName, giftPoints, tvGiftCount, giftId;
    private ImageView giftImage;
    /**
     * -1 means nothing is selected; no grid position can equal it.
     */
    private int CurPosition = -1;
    private Context context;
    /**
     * Text shown in the count label of the selected cell, and only while isLian is true.
     */
    private String countTemp;
    private Animation animation;
    /**
     * Held by reference, so changes the caller makes to this list change what the grid shows.
     */
    List<GiftGroupBean.GiftsBean> giftBeanLists;

    private Boolean isLian = false;

    public LiveroomGiftAdapter(Context context, List<GiftGroupBean.GiftsBean> mArrayList) {
        this.context = context;
        this.giftBeanLists = mArrayList;
    }

    @Override
    public int getCount() {
        return giftBeanLists.size();
    }

    @Override
    public Object getItem(int position) {
        return giftBeanLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new cell and no state carries over from
        // a recycled one.
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_gifts_list, parent, false);
        giftImage = view.findViewById(R.id.gift_image);
        giftName = view.findViewById(R.id.gift_name);
        giftPoints = view.findViewById(R.id.gift_points);
        giftId = view.findViewById(R.id.gift_id);
        tvGiftCount = view.findViewById(R.id.tv_gift_count);

        GiftGroupBean.GiftsBean item = giftBeanLists.get(position);
        giftId.setText(String.valueOf(item.getId()));
        int id_temp = item.getId();
        //设置礼物图片
        String url = item.getImg();
        // The image is cached under a key derived from the gift id.
        ImageCacheHelper.showImageByThread(giftImage, ImageCacheHelper.getUserListKey(id_temp), url, 1, null);

        //设置礼物名
        giftName.setText(item.getSname());
        //设置需要的点数
        giftPoints.setText(DTH.getStr(item.getRequired_points()) + Constants.BALANCE_NAME);

        // Only one animation is held at a time. Any earlier one is cancelled before the selected
        // cell is drawn again, so only the selected cell keeps animating.
        if (animation != null && CurPosition == position) {
            animation.cancel();
            animation = null;
        }
        if (CurPosition == position) {
            if (isLian) {
                tvGiftCount.setVisibility(View.VISIBLE);
                tvGiftCount.setText(this.countTemp);
            } else {
                // The label is reset to "1" before it is hidden, so it holds a known value if it
                // is shown later.
                tvGiftCount.setText("1");
                tvGiftCount.setVisibility(View.GONE);
            }
            // The new animation is kept in the field so the next redraw of the selected cell can
            // cancel it.
            animation = AnimationUtils.loadAnimation(context, R.anim.anim_small_big);
            giftImage.bringToFront();
            giftImage.startAnimation(animation);
            view.setBackground(context.getDrawable(R.drawable.control_filter_select));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    /**
     * 更新当前选择礼物的位置
     */
    public void setSeclection(final int in, String count, Boolean isLian) {
        // Only stores state; the grid must be refreshed before the highlight moves.
        this.CurPosition = in;
        this.countTemp = count;
        this.isLian = isLian;
    }

    /**
     * 重置选中状态
     */
    public void resetPosition() {
        // countTemp and isLian are kept, so a later selection that does not pass new values would
        // reuse them.
        this.CurPosition = -1;
    }

    /**
     * 通过位置获取礼物项
     */
    public GiftGroupBean.GiftsBean getGiftsItem(int in) {
        return giftBeanLists.get(in);
    }
}
