/*
 * Shows beauty options as icon-and-name items and marks one of them as selected. The selected
 * index lives in thisPosition, which is set from outside through setThisPosition and read in
 * onBindViewHolder. Taps are forwarded with their position to the OnItemClickListener, and the
 * caller decides whether to move the selection and refresh the list.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.R;
import com.raldelia.live.bean.LiveroomBeautyOptionBean;

import java.util.List;

public class LiveroomBeautyOptionListAdapter extends RecyclerView.Adapter<LiveroomBeautyOptionListAdapter.LiveroomBeautyOptionItemViewHolder> {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<LiveroomBeautyOptionBean> mItemList; //数据
    /**
     * Called without a null check on every tap, so it must be set before any item can be tapped.
     */
    public OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so item 0 shows as selected until setThisPosition is called. Changing it does
     * not redraw anything by itself.
     */
    private int thisPosition;

    public int getthisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int position) {
        thisPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public LiveroomBeautyOptionListAdapter(Context mContext, List<LiveroomBeautyOptionBean> mItemList) {
        this.mItemList = mItemList;
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public LiveroomBeautyOptionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        return new LiveroomBeautyOptionItemViewHolder(layoutInflater.inflate(R.layout.item_liveroom_beauty, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveroomBeautyOptionItemViewHolder holder, final int position) {
        // Each bean supplies a normal drawable id, a checked drawable id and a label.
        LiveroomBeautyOptionBean bean = mItemList.get(position);
        int imgPos = bean.getImgPos();
        int imgClickPos = bean.getCheckImg();
        String name = bean.getName();
        // A non-positive id falls back to a default icon; the selection branch below sets the
        // image again, passing imgClickPos unchecked.
        if (imgPos > 0) {//图片设置
            holder.ivImg.setImageResource(imgPos);
        } else {
            holder.ivImg.setImageResource(R.drawable.mypackage);
        }
        holder.tvName.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//每一项点击点击事件
                // Passes the position captured at bind time, not one looked up at tap time.
                onItemClickListener.onItemClick(v, position);
            }
        });

        // Example: with thisPosition 2 and item 2 having imgPos 0, the fallback icon set above is
        // replaced by its checked image. Item 3 with imgPos 0 keeps the fallback, because the else
        // branch only sets positive ids.
        if (position == getthisPosition()) {
            holder.ivImg.setImageResource(imgClickPos);
            holder.rlayBg.setBackground(mContext.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_transparent_stroke_1_mainpink));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorBottomMain));
        } else {
            if (imgPos > 0) {
                holder.ivImg.setImageResource(imgPos);
            }
            holder.rlayBg.setBackground(mContext.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_transparent_stroke_1_white));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorQianjinGray));
        }
    }

    @Override
    public int getItemCount() {
        //这里返回Item项的总数目
        return mItemList == null ? 0 : mItemList.size();
    }

    public class LiveroomBeautyOptionItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImg;
        private TextView tvName;
        private RelativeLayout rlayBg;

        public LiveroomBeautyOptionItemViewHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_beauty_item_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_beauty_item_name);
            rlayBg = (RelativeLayout) itemView.findViewById(R.id.rlayout_beauty_item_img);
        }
    }

    /**
     * Receives the tapped item view and its bind-time position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
