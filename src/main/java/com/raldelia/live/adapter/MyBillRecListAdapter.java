/*
 * Supplies an AdapterView with received-gift bill rows, one per HashMap in the constructor's list.
 * For each position, getView reads the sender uid, nickname, points, gift name and "stime" from
 * the row map, formats the time through TimeUtil, and fills four TextViews. Tapping the nickname
 * starts OtherPeopleActivity with the sender's uid. Tapping the value switches between a one-line
 * ellipsized value with the time shown and a multi-line full value with the time hidden.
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

public class MyBillRecListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows keyed by strings such as "send_uid" and "points". Only the reference is stored, so
     * later changes to the caller's list show up once the adapter is redrawn.
     */
    private List<HashMap> list;
    private LayoutInflater mInflater;

    public MyBillRecListAdapter(Context context, List list) {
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
        // Returns the boxed position, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed convertView is replaced. Listener
        // state such as the toggle flag therefore starts over whenever the row is rebuilt.
        convertView = mInflater.inflate(R.layout.item_my_bill_rec, parent, false);

        TextView tvBillRecName =  convertView.findViewById(R.id.tv_billrec_name);
        TextView tvBillRecGiftName =  convertView.findViewById(R.id.tv_billrec_giftname);
        TextView tvBillRecValue =  convertView.findViewById(R.id.tv_billrec_value);
        TextView tvBillRecTime =  convertView.findViewById(R.id.tv_billrec_time);

        if (this.list == null) { return null; }

        Map map = list.get(position);

        // Declared final so the nickname click listener below can capture it.
        final int sendUid = DTH.getInt(map.get("send_uid"));
        String sendNickname = DTH.getStr(map.get("send_nickname"));
        String points = DTH.getStr(map.get("points"));
        String giftName = DTH.getStr(map.get("gift_sname"));
        String stime = DTH.getStr(map.get("stime"));

        // Replaces the raw "stime" value with TimeUtil.getDayAndHourSecond's display form before
        // it is shown.
        stime = TimeUtil.getDayAndHourSecond(stime);

        tvBillRecName.setText(sendNickname);
        tvBillRecGiftName.setText("送您" + giftName + "共计");
        // The point count is followed directly by the currency name in Constants.BALANCE_NAME.
        tvBillRecValue.setText(points + Constants.BALANCE_NAME);
        tvBillRecTime.setText(stime);

        tvBillRecName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", sendUid);
                context.startActivity(intent);
            }
        });

        // Toggles between the truncated single-line value and the full value
        tvBillRecValue.setOnClickListener(new View.OnClickListener() {
            // Per-row state: true means the value is in its collapsed single-line, end-ellipsized
            // form, which is how a freshly built row starts.
            Boolean flag = true;
            @Override
            public void onClick(View view) {
                if (flag) {
                    flag = false;
                    // Expanding clears the ellipsis and hides the time, then passes the flag, now
                    // false, to setSingleLine. The else branch restores all three in the same
                    // order.
                    tvBillRecValue.setEllipsize(null);
                    tvBillRecTime.setVisibility(View.GONE);
                    tvBillRecValue.setSingleLine(flag);
                } else {
                    flag = true;
                    tvBillRecValue.setEllipsize(TextUtils.TruncateAt.END);
                    tvBillRecTime.setVisibility(View.VISIBLE);
                    tvBillRecValue.setSingleLine(flag);
                }
            }
        });

        return convertView;
    }

}
