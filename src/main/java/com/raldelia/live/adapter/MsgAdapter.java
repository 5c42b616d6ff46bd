/*
 * Binds a private-message conversation into a RecyclerView. Each map in the list is a received
 * message (sign 1) or a sent message (sign 0). A received message shows on the left with the other
 * party's face, which opens their profile when tapped. A sent message shows on the right with the
 * current user's face, taken from UserInfo. Both sides share one layout and are switched by
 * visibility.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.HashMap;
import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    /**
     * Caches the views of both bubble sides, so binding only has to toggle visibility and set
     * text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivSendFace;
        ImageView ivReceiveFace;
        RelativeLayout left_layout;
        RelativeLayout right_layout;
        TextView receive_msg;
        TextView send_msg;

        public ViewHolder(View view) {
            super(view);
            receive_msg = view.findViewById(R.id.receive_msg);
            send_msg = view.findViewById(R.id.send_msg);
            left_layout = view.findViewById(R.id.left_layout);
            right_layout = view.findViewById(R.id.right_layout);
            ivSendFace = view.findViewById(R.id.iv_send_face);
            ivReceiveFace = view.findViewById(R.id.iv_receive_face);
            this.view = view;
        }
    }

    /**
     * Each map is read for the keys "sign", "type" and "body"; the list is held by reference.
     */
    private List<HashMap> msgBoxes;
    /**
     * The face URL and uid of the other party, used for every received message and for the profile
     * link.
     */
    private String uface;
    private int touid;
    private Context context;

    public MsgAdapter(Context context,List<HashMap> list, String uface, int touid) {
        this.context = context;
        msgBoxes = list;
        this.uface = uface;
        this.touid = touid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses one layout that holds both sides, so there is no per-side view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_live_privateletter_input1, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap map = msgBoxes.get(position);
        int sign = DTH.getInt(map.get("sign"));
        int type = DTH.getInt(map.get("type"));
        String body=DTH.getStr(map.get("body"));
        if (sign == 1) {//接收的消息
            holder.left_layout.setVisibility(View.VISIBLE);
            holder.right_layout.setVisibility(View.GONE);
            // Only text messages (type 1) fill the body. For other types the recycled holder's
            // text is cleared.
            if (type == 1) {
                holder.receive_msg.setText(body);
            } else {
                holder.receive_msg.setText("");
            }
            // The face is loaded through the cache helper, keyed by the other party's uid, with
            // the default face passed in.
            ImageCacheHelper.showImageByThread(holder.ivReceiveFace, ImageCacheHelper.getUserFaceKey(touid), uface, 2,Constants.DefaultUserFace);
            // The listener is set again on every bind and replaces the one left by the previous
            // item.
            holder.ivReceiveFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The command id filters repeated taps, so a quick double tap starts the
                    // profile screen once.
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("OtherPeopleActivity")) {
                        // 跳转到个人信息
                        Intent intent = new Intent(context, OtherPeopleActivity.class);
                        intent.putExtra("uid", touid);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (sign == 0) {//发送的消息
            // A sent message sets its body whatever its type. A sign other than 0 or 1 runs
            // neither branch, so the holder keeps its previous content.
            holder.left_layout.setVisibility(View.GONE);
            holder.right_layout.setVisibility(View.VISIBLE);
            holder.send_msg.setText(body);
            // The current user's face comes from the static UserInfo fields, not from the message
            // map.
            ImageCacheHelper.showImageByThread(holder.ivSendFace, ImageCacheHelper.getUserFaceKey(UserInfo.uid),UserInfo.uface,2,Constants.DefaultUserFace);
        }
    }

    @Override
    public int getItemCount() {
        return msgBoxes.size();
    }
}
