/*
 * Binds private-message conversation rows into a RecyclerView. onCreateViewHolder inflates
 * item_linear, and the ViewHolder looks up the child views once. onBindViewHolder then reads
 * nickname, message body, avatar, uid, VIP level, time and read state from the HashMap at that
 * position and writes them into the holder. The avatar and head frame go through FaceVipView, the
 * time through TimeUtil.getMsgTime, and the "state" value controls the unread red dot.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.FaceVipView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessagePrivatelistAdapter extends RecyclerView.Adapter<MyMessagePrivatelistAdapter.ViewHolder> {

    /**
     * Backing rows. A null list makes getItemCount return 0, so no binding happens.
     */
    private List<HashMap> datas;
    private Context context;
    private LayoutInflater mLiLayoutInflater;

    public MyMessagePrivatelistAdapter(List<HashMap> datas, Context context) {
        this.datas = datas;
        this.context = context;
        mLiLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = mLiLayoutInflater
                .inflate(R.layout.item_linear, parent, false);
        // Holders are created only as the RecyclerView needs them and are reused across positions
        // by onBindViewHolder.
        ViewHolder viewHolder = new ViewHolder(mView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map map = datas.get(position);

        String nickname = DTH.getStr(map.get("nickname"));
        String body = DTH.getStr(map.get("body"));
        String face = DTH.getStr(map.get("uface"));
        int uid = DTH.getInt(map.get("uid"));
        int vipLevel = DTH.getInt(map.get("vipLevel"));
        String time = DTH.getStr(map.get("time"));
        int state = DTH.getInt(map.get("state"));

        // Replaces the raw "time" value with TimeUtil.getMsgTime's display text.
        time = TimeUtil.getMsgTime(time);

        holder.tvName.setText(nickname);
        holder.tvContent.setText(body);
        // Passes the uid, the "uface" value and a size of 78.0F to FaceVipView. The head frame
        // then comes from "vipLevel".
        holder.fvvFace.setUserFace(uid, face, 78.0F);
        holder.fvvFace.setHeadFrame(vipLevel);
        holder.tvTime.setText(time);
        // A state of 0 shows the dot. A state of 1 makes it INVISIBLE, which keeps its space in
        // the row. Any other value leaves the visibility as the holder's previous binding set it.
        if (state == 0) {
            holder.ivReddot.setVisibility(View.VISIBLE);
        } else if (state == 1){
            holder.ivReddot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Holds the row's child views so each bind skips findViewById. One is built per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        FaceVipView fvvFace;
        TextView tvName;
        TextView tvTime;
        ImageView ivReddot;
        TextView tvContent;
        LinearLayout ll_hidden;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            fvvFace = itemView.findViewById(R.id.fvv_anchor_face);
            tvName = itemView.findViewById(R.id.tv_anchor_receives_name);
            tvTime = itemView.findViewById(R.id.tv_receives_time);
            ivReddot = itemView.findViewById(R.id.iv_msg_reddot);
            tvContent = itemView.findViewById(R.id.tv_anchor_receives_content);
            ll_hidden = itemView.findViewById(R.id.ll_hidden);
            ll_item = itemView.findViewById(R.id.ll_item);
        }

    }

}
