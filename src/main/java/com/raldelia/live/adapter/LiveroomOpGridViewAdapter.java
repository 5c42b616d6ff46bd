/*
 * Builds operation grid cells that pair a name list with an image-resource list by position. The
 * name list alone sets the cell count. A cell uses its image only when that resource id is
 * positive, and otherwise uses the system manage icon. The branches in getView keep the image
 * index in range when the two lists differ in length.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;

import java.util.List;

/**
 * 直播间操作网格适配器
 */
public class LiveroomOpGridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> mOpNameList;
    private List<Integer> mOpImgList;
    public LiveroomOpGridViewAdapter(Context context, List<String> mOpList, List<Integer> mOpImg) {

        this.mOpNameList = mOpList;
        this.mOpImgList = mOpImg;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mOpNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOpNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.item_liveroom_operation_gridview, parent, false );
        ImageView imageView= view.findViewById(R.id.iv_op_img);
        TextView textView = view.findViewById( R.id.tv_op_name);
        textView.setText(mOpNameList.get(position));
        int opImgSize = mOpImgList.size();
        int opNameSize=mOpNameList.size();
        // With equal sizes every position has an image entry, and only non-positive ids fall back
        // to the default icon.
        if(opImgSize==opNameSize) {
            int ImgId= mOpImgList.get(position);
            if(ImgId>0) {
                imageView.setImageResource(mOpImgList.get(position));
            }else {
                imageView.setImageResource(android.R.drawable.ic_menu_manage);
            }
        }else if (opImgSize<opNameSize){
            if(position<opImgSize) {
                int ImgId= mOpImgList.get(position);
                if(ImgId>0) {
                    imageView.setImageResource(mOpImgList.get(position));
                }else{
                    imageView.setImageResource(android.R.drawable.ic_menu_manage);
                }
            }else {
                imageView.setImageResource(android.R.drawable.ic_menu_manage);
            }
        }else {
            // More images than names: position is always below the name count, so the image lookup
            // stays in range, and the extra images are never shown.
            MyLog.d( "LiveRoomOpAdpater", "操作名称数量小于图片数");
            int ImgId= mOpImgList.get(position);
            imageView.setImageResource(ImgId>0 ? ImgId : android.R.drawable.ic_menu_manage);
        }
        return  view;
    }
}
