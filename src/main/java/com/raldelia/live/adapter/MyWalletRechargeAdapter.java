/*
 * Shows wallet top-up options, one per map in the list, and highlights the option at the selected
 * index. getView writes the "stitle", the "price" with 元 appended, and the "id" into three
 * TextViews, then picks background and text colours by comparing its position with the stored
 * selection. setSelectPosition only records the index, so the list has to be refreshed for the
 * highlight to move.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.DTH;

import java.util.List;
import java.util.Map;

public class MyWalletRechargeAdapter extends BaseAdapter {

    private Context context;
    private List list;
    private LayoutInflater mInflater;
    /**
     * Selected index, 0 by default. An out-of-range value leaves every row unselected.
     */
    private int clickItemPosition = 0;

    public MyWalletRechargeAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setSelectPosition(int pos) {
        this.clickItemPosition = pos;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        if (list == null) {
            // Returns the Integer 0 when there is no list, otherwise the raw element.
            return 0;
        }
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflated without a parent and rebuilt on every call, ignoring the passed view.
        View convertView = mInflater.inflate(R.layout.item_wallet_recharge, null);

        TextView tvRechargePoints = convertView.findViewById(R.id.tv_recharge_points);
        TextView tvRechargePrice = convertView.findViewById(R.id.tv_recharge_price);
        TextView tvRechargeGoodsId = convertView.findViewById(R.id.tv_recharge_goodsid);

        Map map = DTH.getMap(list.get(i));
        String stitle = DTH.getStr(map.get("stitle"));
        String price = DTH.getStr(map.get("price"));
        // The goods id comes from the "id" key, not "goods_sid" as in the VIP adapter.
        String goodsId = DTH.getStr(map.get("id"));

        tvRechargePoints.setText(stitle);
        // Price is the raw "price" string plus 元. Unlike the VIP adapter, there is no delZeroEnd
        // trimming.
        tvRechargePrice.setText(price + "元");
        tvRechargeGoodsId.setText(goodsId);

        // The selected row gets the filled pink background with white and colorWhite78 text. All
        // others get the pink-outlined background with colorMyZhuYe text colours.
        if (clickItemPosition == i) {
            convertView.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_12_bg_mainpink_no_stroke));
            tvRechargePoints.setTextColor(context.getResources().getColor(R.color.white));
            tvRechargePrice.setTextColor(context.getResources().getColor(R.color.colorWhite78));
        } else {
            convertView.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_12_bg_pink_stroke_1));
            tvRechargePoints.setTextColor(context.getResources().getColor(R.color.colorMyZhuYe));
            tvRechargePrice.setTextColor(context.getResources().getColor(R.color.colorMyZhuYe80));
        }

        return convertView;
    }

}
