/*
 * Supplies an AdapterView with sent-gift bill rows, one per HashMap in the constructor's list.
 * getView reads the recipient uid, nickname, points, gift name and "stime" from the row map,
 * formats the time with TimeUtil, and fills four TextViews. Tapping the nickname opens
 * OtherPeopleActivity for the recipient's uid. Tapping the value switches between a collapsed
 * one-line ellipsized value with the time visible and an expanded multi-line value with the time
 * gone.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBillSendListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row maps keyed by "rec_uid", "rec_nickname", "points", "gift_sname" and "stime". The
     * caller's list is held by reference, not copied.
     */
    private List<HashMap> list;
    private LayoutInflater mInflater;

    public MyBillSendListAdapter(Context context, List list) {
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
        // Gives back the boxed position instead of the row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and the recycled convertView is not reused, so the
        // toggle listener below always begins in its collapsed state.
        convertView = mInflater.inflate(R.layout.item_my_bill_send, parent, false);

        TextView tvBillSendName = (TextView) convertView.findViewById(R.id.tv_billsend_name);
        TextView tvBillSendGiftName = (TextView) convertView.findViewById(R.id.tv_billsend_giftname);
        TextView tvBillSendValue = (TextView) convertView.findViewById(R.id.tv_billsend_value);
        TextView tvBillSendTime = (TextView) convertView.findViewById(R.id.tv_billsend_time);

        if (this.list == null) { return null; }

        Map map = list.get(position);

        // Kept final so the anonymous click listener can read it when the nickname is tapped.
        final int recUid = DTH.getInt(map.get("rec_uid"));
        String recNickname = DTH.getStr(map.get("rec_nickname"));
        String points = DTH.getStr(map.get("points"));
        String giftName = DTH.getStr(map.get("gift_sname"));
        String stime = DTH.getStr(map.get("stime"));

        // The formatted value from TimeUtil.getDayAndHourSecond replaces the raw timestamp.
        stime = TimeUtil.getDayAndHourSecond(stime);

        tvBillSendName.setText(recNickname);
        tvBillSendGiftName.setText("送出" + giftName + "共计");
        // Points are followed by the app's currency name from Constants.BALANCE_NAME.
        tvBillSendValue.setText(points + Constants.BALANCE_NAME);
        tvBillSendTime.setText(stime);

        tvBillSendName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", recUid);
                context.startActivity(intent);
            }
        });

        // Toggles between the truncated single-line value and the full value
        tvBillSendValue.setOnClickListener(new View.OnClickListener() {
            // True while the value is collapsed to one ellipsized line. Each click flips it, and
            // setSingleLine receives the new value.
            Boolean flag = true;
            @Override
            public void onClick(View view) {
                if (flag) {
                    flag = false;
                    // Removing the ellipsis and hiding the time comes before setSingleLine(false).
                    // Collapsing reverses this and makes the time visible again.
                    tvBillSendValue.setEllipsize(null);
                    tvBillSendTime.setVisibility(View.GONE);
                    tvBillSendValue.setSingleLine(flag);
                } else {
                    flag = true;
                    tvBillSendValue.setEllipsize(TextUtils.TruncateAt.END);
                    tvBillSendTime.setVisibility(View.VISIBLE);
                    tvBillSendValue.setSingleLine(flag);
                }
            }
        });

        return convertView;
    }

}
