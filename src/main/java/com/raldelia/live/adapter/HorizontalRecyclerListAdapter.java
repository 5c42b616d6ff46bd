/*
 * RecyclerView adapter for a horizontal strip of audience avatars in a live room. Each item is a
 * user map. Binding loads the avatar through the image cache and makes a tap open
 * LiveUserInfoDialog for that uid, passing on the permissions and liveid given at construction.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.dialog.LiveUserInfoDialog;

import java.util.List;
import java.util.Map;

public class HorizontalRecyclerListAdapter extends RecyclerView.Adapter<HorizontalRecyclerListAdapter.HorizontalListItemViewHolder> {
    /**
     * Each entry is a map with uid and uface keys; null counts as empty.
     */
    private List imgPathList;
    private LayoutInflater layoutInflater;
    private Context context;
    private int permissions;
    private int liveid;

    public HorizontalRecyclerListAdapter(Context context, List imgPathList, int permissions, int liveid) {
        this.imgPathList = imgPathList;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.permissions = permissions;
        this.liveid = liveid;
    }

    /**
     * Holds the one avatar view per item, so binding does not look it up again.
     */
    public class HorizontalListItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAudienceAvatar;

        public HorizontalListItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAudienceAvatar = itemView.findViewById(R.id.iv_audience_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return imgPathList == null ? 0 : imgPathList.size();
    }

    @NonNull
    @Override
    public HorizontalListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_live_audience_avatar_list, parent, false);
        HorizontalListItemViewHolder holder = new HorizontalListItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalListItemViewHolder horizontalListItemViewHolder, int i) {
        Map map = DTH.getMap(imgPathList.get(i));
        String uface = DTH.getStr(map.get("uface"));
        final int uid = DTH.getInt(map.get("uid"));
        //用户头像设置
        ImageCacheHelper.showImageByThread(horizontalListItemViewHolder.ivAudienceAvatar, ImageCacheHelper.getUserListKey(uid), StringUtil.jointOssImg(uface), 1, null);
        // A new listener replaces the old one on every bind, so a recycled holder opens the dialog
        // for the user it now shows.
        horizontalListItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "userinfo" command id ignores a second tap that comes too soon after the
                // first.
                if(!NoDoubleClickUtils.isDoubleClickByCmdId("userinfo")){
                    LiveUserInfoDialog liveUserInfoDialog = new LiveUserInfoDialog(context,uid,permissions,liveid,R.style.gift_dialog_style);
                    liveUserInfoDialog.show();
                }

            }
        });
    }
}
