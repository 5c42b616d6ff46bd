/*
 * Displays a grid of gifts, each with image, name, required points and id, and highlights the one
 * chosen with setSeclection. The caller sets the selected index, a count string and a combo flag,
 * then refreshes the grid. The selected cell gets a selected background and a scale animation,
 * shows the count when the combo flag is set, and shows the gift's tips in a toast when the count
 * is "1". Only one Animation is held at a time, so building the selected cell cancels the one
 * that was running.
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

import com.raldelia.live.R;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;

import java.util.List;

public class GetGiftsGridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private TextView giftId,giftName,giftPoints;
    private ImageView giftImage;
    /**
     * The selected position; -1 means nothing is selected, so no cell matches.
     */
    private int clickTemp = -1;
    Animation animation;
    /**
     * Must be set through setSeclection before a selected cell is drawn, because it is compared
     * with equals there.
     */
    private String countTemp;
    private Context context;
    private Boolean isLian = false;
    private List<GiftGroupBean.GiftsBean> mItemList;
    public GetGiftsGridViewAdapter(Context context,List<GiftGroupBean.GiftsBean> mItemList){
        this.mItemList = mItemList;
        this.mInflater =  LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View conerView, ViewGroup viewGroup) {
        conerView = mInflater.inflate(R.layout.item_live_gifts_list,viewGroup,false);
        giftImage = conerView.findViewById(R.id.gift_image);
        giftName = conerView.findViewById(R.id.gift_name);
        giftPoints = conerView.findViewById(R.id.gift_points);
        giftId = conerView.findViewById(R.id.gift_id);
        GiftGroupBean.GiftsBean data = mItemList.get(i);
        //礼物ID
        giftId.setText(String.valueOf(data.getId()));
        //礼物图片加载
        int id = data.getId();
        ImageCacheHelper.showImageByThread(giftImage,ImageCacheHelper.getGiftKey(id),data.getImg(),1,null);
        giftName.setText(data.getSname());
        giftPoints.setText(String.valueOf(data.getRequired_points()));
        //取消之前的动画
        if(animation != null && clickTemp == i){
            animation.cancel();
            animation = null;
        }

        if (clickTemp == i){
            TextView tvGiftCount = conerView.findViewById(R.id.tv_gift_count);
            if(countTemp.equals("1")){
                DialogUtil.showToastTop(context,data.getTips());
            }
            // With isLian set, the count badge shows countTemp, for example "10". Otherwise it is
            // reset to "1" and removed from the layout.
            if(isLian){
                tvGiftCount.setVisibility(View.VISIBLE);
                tvGiftCount.setText(countTemp);
            }else{
                tvGiftCount.setText("1");
                tvGiftCount.setVisibility(View.GONE);
            }
            animation = AnimationUtils.loadAnimation(context,R.anim.anim_small_big);
            giftImage.bringToFront();
            giftImage.startAnimation(animation);
            conerView.setBackground(context.getDrawable(R.drawable.control_filter_select));
        }else{
            conerView.setBackgroundColor(Color.TRANSPARENT);
        }

        return conerView;
    }

    public void setSeclection(int i,String count,Boolean isLian){
        clickTemp = i;
        countTemp = count;
        this.isLian = isLian;
    }

    public void setGiftBeanLists(List<GiftGroupBean.GiftsBean> mItemList){
        // Replaces the list without notifying, so a refresh is needed. The selection index is kept
        // and may point at a different gift in the new list.
        this.mItemList = mItemList;
    }
}
