/*
 * Lists PK match history, one row per map in the list. getView reads the result code, opponent
 * nickname, date and duration, picks a result drawable for the code, and writes "PK " plus the
 * nickname and the date and duration joined by a space. There is no selection or click handling.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.DTH;

import java.util.List;
import java.util.Map;

public class PkHistoryAdapter extends BaseAdapter {

    private Context context;
    private List list;
    private LayoutInflater mInflater;

    public PkHistoryAdapter(Context context, List list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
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
            // Returns the Integer 0 when the list is null, otherwise the element at i.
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
        // Inflated against viewGroup with attachToRoot false, so the parent's layout params apply.
        // A fresh row is built on every call.
        View convertView = mInflater.inflate(R.layout.item_pk_history, viewGroup, false);

        ImageView ivPkHistoryMark = convertView.findViewById(R.id.iv_pkhistory_mark);
        TextView tvPkHistoryNickname = convertView.findViewById(R.id.tv_pkhistory_nickname);
        TextView tvPkHistoryTime = convertView.findViewById(R.id.tv_pkhistory_time);

        Map map = DTH.getMap(list.get(i));
        int win = DTH.getInt(map.get("win"));      //0 进行中 1 胜利 2 失败 3 平局
        String oppositeNickname = DTH.getStr(map.get("opposite_nickname"));  //对方的昵称
        String date = DTH.getStr(map.get("date"));               //PK日期
        String duration = DTH.getStr(map.get("duration"));       //PK时长

        // Starts with the notresult drawable, so any win value outside 0 to 3 shows the same mark
        // as an ongoing PK. The win == 0 branch fetches that same drawable again.
        Drawable state = context.getDrawable(R.drawable.notresult);
        if (win == 0) {
            state = context.getDrawable(R.drawable.notresult);
        }
        // Separate ifs instead of else-if. At most one matches, since win holds a single value.
        if (win == 1) {
            state = context.getDrawable(R.drawable.win);
        }
        if (win == 2) {
            state = context.getDrawable(R.drawable.lose);
        }
        if (win == 3) {
            state = context.getDrawable(R.drawable.draw);
        }

        ivPkHistoryMark.setImageDrawable(state);
        tvPkHistoryNickname.setText("PK " + oppositeNickname);
        // Date and duration are shown as received, with no formatting, separated by one space.
        tvPkHistoryTime.setText(date + " " + duration);

        return convertView;
    }

}
