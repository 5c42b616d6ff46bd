/*
 * Fills a list of recharge options, one row per map holding stitle, price and id, and highlights
 * the row at the stored selected position. setSelectPosition only stores the index, and getView
 * reads it when building each row. The new selection therefore appears only after the list
 * redraws, for example after notifyDataSetChanged.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StringUtil;

import java.util.List;
import java.util.Map;

public class LiveRoomMyWalletRechargeAdapter extends BaseAdapter {
    private Context context;
    private List list;
    private LayoutInflater mInflater;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectPosition is called.
     */
    private int clickItemPosition=0;

    public LiveRoomMyWalletRechargeAdapter(Context context, List list) {
        this.context=context;
        this.list=list;
        mInflater = LayoutInflater.from(context);
    }
    public void setSelectPosition(int clickItemPosition){
        this.clickItemPosition=clickItemPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. In that case getItem returns the Integer 0 instead of a
        // record.
        if(list==null){
            return  0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if(list==null){
            return  0;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed view is not reused, so the styling
        // below always starts from the layout's defaults.
        view = mInflater.inflate(R.layout.item_wallet_recharge_liveroom,null);
        TextView  tvRechargePoints= (TextView) view.findViewById(R.id.tv_recharge_points);
        TextView  tvRechargePrice= (TextView) view.findViewById(R.id.tv_recharge_price);
        TextView  tvRechargeGoodsId= (TextView) view.findViewById(R.id.tv_recharge_goodsid);

        Map<String, Object>map= DTH.getMap(list.get(position));
        String stitle=DTH.getStr(map.get("stitle"));
        String price= DTH.getStr(map.get("price"));
        String goodsId= DTH.getStr(map.get("id"));

        tvRechargePoints.setText(stitle);
        // The price goes through StringUtil.delZeroEnd and gets the 元 suffix. The id is written
        // into its own TextView in the row.
        tvRechargePrice.setText(StringUtil.delZeroEnd(price)+"元");
        tvRechargeGoodsId.setText(goodsId);


        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The selected row gets the pink background with white text. Every other row gets the grey
        // stroke background with grey text.
        if(clickItemPosition==position){
            params.setMargins(ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11));
            view.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_12_bg_mainpink_no_stroke));
            tvRechargePoints.setTextColor(context.getResources().getColor(R.color.white));
            tvRechargePrice.setTextColor(context.getResources().getColor(R.color.colorWhite78));
        }else{
            params.setMargins(ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11));
            view.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_12_bg_gray50_stroke_1));
            tvRechargePoints.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
            tvRechargePrice.setTextColor(context.getResources().getColor(R.color.colorQianjinGray80));
        }
        return view;
    }
}
