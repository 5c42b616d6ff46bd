/*
 * Lists red-packet bill entries. For each HashMap row, getView shows the "value" amount as an
 * integer and the "intime" timestamp, formatted by TimeUtil.getDayAndHourSecond, in two TextViews.
 * Rows are inflated anew on each call and have no click handling.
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
import com.raldelia.live.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBillRedpacketAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap> list;
    private LayoutInflater mInflater;

    public MyBillRedpacketAdapter(Context context, List list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return (list != null ? list.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.item_my_bill_redpacket, parent, false);

        TextView tvBillMoney = (TextView) convertView.findViewById(R.id.tv_bill_money);
        TextView tvBillTime = (TextView) convertView.findViewById(R.id.tv_bill_time);

        if (this.list == null) {
            return null;
        }

        Map map = list.get(position);
        // Read as an int and then joined with "" below, so the text is the integer form of the
        // amount, with no currency name attached.
        int itemMoney = DTH.getInt(map.get("value"));
        String itemTime = DTH.getStr(map.get("intime"));

        // The raw "intime" string is replaced by its formatted form before display.
        itemTime = TimeUtil.getDayAndHourSecond(itemTime);

        tvBillMoney.setText(itemMoney + "");
        tvBillTime.setText(itemTime);

        return convertView;
    }

}
