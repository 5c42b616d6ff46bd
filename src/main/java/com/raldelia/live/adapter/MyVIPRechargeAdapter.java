/*
 * Shows VIP purchase options, one per map in the list, and marks the option at the selected index.
 * getView builds the title, a "price元/days天" line with the amount enlarged and bolded, the bonus
 * currency points, and the goods number. setSelectPosition only stores the index, which getView
 * reads when rows are rebuilt, so the caller must refresh the adapter to see the change.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StringUtil;

import java.util.List;
import java.util.Map;

public class MyVIPRechargeAdapter extends BaseAdapter {

    private Context context;
    private List list;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted option. It defaults to 0, so the first option is marked before any
     * setSelectPosition call. It is not range-checked: an index outside the list leaves every row
     * in the unselected style.
     */
    private int clickItemPosition = 0;

    public MyVIPRechargeAdapter(Context context, List list) {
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
            // With no list, returns the Integer 0 instead of a row.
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
        // Inflated with a null parent, so the layout root's own layout_ attributes are not
        // applied. A new row is built on every call.
        View convertView = mInflater.inflate(R.layout.item_vip_recharge_list, null);

        TextView tvVipRechargeTitle = convertView.findViewById(R.id.tv_vip_recharge_title);
        TextView tvVipRechargePrice = convertView.findViewById(R.id.tv_vip_recharge_price);
        TextView tvVipRechargePoints = convertView.findViewById(R.id.tv_vip_recharge_points);
        TextView tvVipRechargeGoodsId = convertView.findViewById(R.id.tv_vip_recharge_goodsid);

        // Each list element is turned into a Map through DTH.getMap before its keys are read.
        Map map = DTH.getMap(list.get(i));
        String stitle = DTH.getStr(map.get("stitle"));   //商品标题
        String priceStr = DTH.getStr(map.get("price"));         //金额
        String vipDays = DTH.getStr(map.get("vipdays"));     //购买VIP天数
        String points = DTH.getStr(map.get("points"));       //赠送虚拟币
        String goodsSid = DTH.getStr(map.get("goods_sid"));  //商品编号

        // Each part goes through StringUtil.delZeroEnd before joining. If that returns "30" for
        // both price and days, the text becomes "30元/30天".
        priceStr = StringUtil.delZeroEnd(priceStr) + "元/" + StringUtil.delZeroEnd(vipDays) + "天";
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(priceStr);
        // Because 元 is always appended after the price, indexOf never returns -1 here. For
        // "30元/30天" it returns 2, so the spans cover "30".
        int intIndex = priceStr.indexOf("元");
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(16, true);        //设置字体大小 true表示前面的字体大小单位为dip
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);                 //字体加粗
        // SPAN_INCLUSIVE_EXCLUSIVE covers [0, intIndex), so the 16dip bold style applies only to
        // the amount, and the unit text keeps the layout's style.
        style.setSpan(textSize, 0, intIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(boldSpan, 0, intIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvVipRechargeTitle.setText(stitle);
        tvVipRechargePrice.setText(style);
        // The bonus points go through delZeroEnd as well and are prefixed with the currency name
        // from Constants.BALANCE_NAME.
        tvVipRechargePoints.setText("赠送" + Constants.BALANCE_NAME + "：" + StringUtil.delZeroEnd(points));
        tvVipRechargeGoodsId.setText(goodsSid);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both branches set the same 10dip margins, elevation 5 and gold rounded background. The
        // selected row adds gold ambient and spot shadow colours. Every other row is drawn at half
        // opacity.
        if (clickItemPosition == i) {
            layoutParams.setMargins(
                    ScaleUtils.dip2px(context, 10.0F),
                    ScaleUtils.dip2px(context, 10.0F),
                    ScaleUtils.dip2px(context, 10.0F),
                    ScaleUtils.dip2px(context, 10.0F));
            convertView.setElevation(5);
            convertView.setOutlineAmbientShadowColor(context.getResources().getColor(R.color.colorVIP_FFB500_100));
            convertView.setOutlineSpotShadowColor(context.getResources().getColor(R.color.colorVIP_FFB500_100));
            convertView.setBackground(context.getResources()
                    .getDrawable(R.drawable.layout_circlecorner_9_bg_gold_nostroke));
        } else {
            layoutParams.setMargins(
                    ScaleUtils.dip2px(context, 10.0F),
                    ScaleUtils.dip2px(context, 10.0F),
                    ScaleUtils.dip2px(context, 10.0F),
                    ScaleUtils.dip2px(context, 10.0F));

            convertView.setElevation(5);
            convertView.setBackground(context.getResources()
                    .getDrawable(R.drawable.layout_circlecorner_9_bg_gold_nostroke));
            // The 0.5 alpha is what makes unselected options look dimmed next to the full-opacity
            // selected one.
            convertView.setAlpha(0.5f);
        }

        return convertView;
    }

}
