/*
 * Shows live rooms as tiles with a cover image, title and viewer count. A tap reports the row's
 * uid through FamilyListener, but only when the adapter was built with mode 0.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;

import java.util.List;
import java.util.Map;

public class LiveroomFamilyListAdapter extends BaseAdapter {
    private Context context;
    /**
     * These hold the views of the most recently built row only, because each getView overwrites
     * them.
     */
    private TextView tvNum;
    private TextView tvAnchorNickname;
    private TextView tvOff;
    private ImageView ivBgImg;
    private List livesList;
    /**
     * Fixed at construction. With 0, taps call familyListener; with 1 or any other value, taps do
     * nothing.
     */
    private int mode;

    public LiveroomFamilyListAdapter(Context context, List livesList, int mode) {
        this.context=context;
        this.livesList=livesList;
        this.mode=mode;
    }

    public interface FamilyListener{
        void onItemClick(int roomid);
    }
    public FamilyListener familyListener;
    /**
     * This registration method shares the interface's name. familyListener must be set before a
     * row is tapped in mode 0, because the tap calls it without a null check.
     */
    public void FamilyListener(FamilyListener familyListener){
        this.familyListener=familyListener;
    }
    @Override
    public int getCount() {
        if(livesList==null){
            return  0;
        }
        return livesList.size();
    }

    @Override
    public Object getItem(int i) {
        return livesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return  i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_liveroom_familylist_list,  viewGroup, false);
         tvNum=view.findViewById(R.id.tv_familylist_num);
         tvAnchorNickname=view.findViewById(R.id.tv_familylist_anchornickname);
         ivBgImg=view.findViewById(R.id.iv_familylist_img);
         tvOff=view.findViewById(R.id.tv_familylist_off);

        Map<String, Object> maps= DTH.getMap(livesList.get(position));
        // This uid is what the tap passes to onItemClick, whose parameter is named roomid. It also
        // keys the image cache for the cover.
        final int uid=DTH.getInt(maps.get("uid"));
        final String title=DTH.getStr(maps.get("title"));
        String img=DTH.getStr(maps.get("img"));//直播封面
        int usercount=DTH.getInt(maps.get("usercount"));

        ImageCacheHelper.showImageByThread(ivBgImg, ImageCacheHelper.getUserFaceKey(uid),img,2, Constants.DefaultUserFace);

        tvAnchorNickname.setText(title);
        // The viewer count is shown as plain digits.
        tvNum.setText(usercount+"");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode==0){//默认模式
                familyListener.onItemClick(uid);
                }
                if(mode==1){
                }
            }
        });

        return view;
    }
}
