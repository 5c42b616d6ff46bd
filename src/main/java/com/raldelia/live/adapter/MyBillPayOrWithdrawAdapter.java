/*
 * Lists recharge or withdrawal records. The state given at construction chooses which one, 0 for
 * recharge and 1 for withdrawal. Each row is inflated fresh and shows a fixed title for that
 * state, the record's price string, and its stime formatted by TimeUtil.getDayAndHourSecond.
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

/**
 * 充值或提现的记录
 */
public class MyBillPayOrWithdrawAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<HashMap> list;
    /**
     * 0是充值，1是提现
     */
    private int state;

    /**
     * Takes a raw List and stores it as List<HashMap>, so its elements must be maps for the reads
     * in getView to work. A state other than 0 or 1 sets no title.
     */
    public MyBillPayOrWithdrawAdapter(Context context, List list, int state) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.state = state;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_my_bill_payorwithdraw, parent, false);
        TextView tv_bill_stitle = v.findViewById(R.id.tv_bill_stitle);
        TextView tv_bill_money = v.findViewById(R.id.tv_bill_money);
        TextView tv_bill_time = v.findViewById(R.id.tv_bill_time);

        // A null list already yields zero rows in getCount, so this return is not reached in
        // normal ListView use.
        if (list == null) return null;

        Map map = list.get(position);
        String price = DTH.getStr(map.get("price"));
        String stime = DTH.getStr(map.get("stime"));
        // The record time string is turned into display text by TimeUtil; its format is defined
        // there.
        String dayAndHourSecond = TimeUtil.getDayAndHourSecond(stime);
        // 这里对充值或提现的记录显示做区分
        if (state == 0)tv_bill_stitle.setText("您充值了");
        // The two checks are independent ifs. Any state besides 0 and 1 leaves the title at the
        // layout's default text.
        if (state == 1)tv_bill_stitle.setText("您提现了");
        // The price is shown exactly as it comes from the record, with no formatting or currency
        // added.
        tv_bill_money.setText(price);
        tv_bill_time.setText(dayAndHourSecond);

        return v;
    }
}
