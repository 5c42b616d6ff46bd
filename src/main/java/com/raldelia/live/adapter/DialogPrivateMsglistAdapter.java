/*
 * Shows the private messages received in a live room as rows of sender avatar, nickname and
 * message body, each read from a HashMap. A click callback registered through
 * setOnItemClickListener receives the row position. It must be set before the rows are built,
 * because getView only attaches a click handler when a listener is already present.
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
import com.raldelia.live.view.FaceVipView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogPrivateMsglistAdapter extends BaseAdapter {
    private List<HashMap> list;
    private TextView tv_anchor_receives_name,tv_anchor_receives_content;
    Context context;
    private FaceVipView fvvAnchorFace;
    private OnItemClickListener mOnItemClickListener;

    public DialogPrivateMsglistAdapter(Context context, List<HashMap> list) {
        this.context = context;
        this.list = list;
    }

    public interface OnItemClickListener{
        void onClick(int i);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the Integer 0 in place of an entry when there is no list.
        return list == null ? 0 : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the passed view is not reused.
        view = LayoutInflater.from(context).inflate(R.layout.item_pmsg_liveroom_anchor, viewGroup, false);
        fvvAnchorFace = view.findViewById(R.id.fvv_anchor_face);
        tv_anchor_receives_name = view.findViewById(R.id.tv_anchor_receives_name);
        tv_anchor_receives_content = view.findViewById(R.id.tv_anchor_receives_content);
        Map map = list.get(position);
        String nickname = DTH.getStr(map.get("nickname"));
        String body = DTH.getStr(map.get("body"));
        String uface = DTH.getStr(map.get("uface"));
        int uid = DTH.getInt(map.get("uid"));
        // The vipLevel value chooses the avatar's head frame.
        int headFrame = DTH.getInt(map.get("vipLevel"));
        tv_anchor_receives_name.setText(nickname);
        tv_anchor_receives_content.setText(body);
        fvvAnchorFace.setUserFace(uid,uface,73);
        fvvAnchorFace.setHeadFrame(headFrame);
        // Rows built while no listener is set get no click handler, even if one is set later,
        // until the list is drawn again.
        if(mOnItemClickListener != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }
        return view;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
