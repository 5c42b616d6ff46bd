/*
 * Fills a list of nearby users with avatar, nickname, gender and a location line. Tapping a row
 * opens OtherPeopleActivity with that user's uid. setNearbyUsersList swaps in a new list, and the
 * caller must then call notifyDataSetChanged for the rows to change.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.List;
import java.util.Map;

public class DiscoverylistAdapter extends BaseAdapter {
    private Context context;
    private List nearbyUsersList;
    private ImageView ivUface,ivGender;
    private TextView tvNickname, tvCity;

    public DiscoverylistAdapter(Context context, List nearbyUsersList) {
        this.context = context;
        this.nearbyUsersList = nearbyUsersList;
    }

    @Override
    public int getCount() {
        return nearbyUsersList == null?0:nearbyUsersList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the Integer 0 in place of an entry when there is no list.
        return nearbyUsersList == null?0:nearbyUsersList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_discovery_list, viewGroup, false);
        ivUface = view.findViewById(R.id.iv_discovery_image_item);
        tvNickname = view.findViewById(R.id.tv_discovery_nickname_item);
        tvCity = view.findViewById(R.id.tv_discovery_city_item);
        ivGender = view.findViewById(R.id.iv_discovery_gender_item);
        Map map = DTH.getMap(nearbyUsersList.get(i));
        final int uid = DTH.getInt(map.get("uid"));
        String uface = DTH.getStr(map.get("uface"));
        String nickname = DTH.getStr(map.get("nickname"));
        Boolean usex = DTH.getBool(map.get("usex"));
        String city = DTH.getStr(map.get("city"));
        String dist = DTH.getStr(map.get("dist"));
        // The location text falls back in order: distance, then city, then the fixed 在火星 when both
        // are empty. For example, an empty dist with city "X" shows X.
        tvCity.setText(dist);
        if (dist.equals("")) {
            tvCity.setText(city);
            if (city.equals("")) {
                tvCity.setText("在火星");
            }
        }
        tvNickname.setText(nickname);
        ivGender.setImageDrawable(ImageUtil.judgeSex(context, usex));
        // The avatar loads through the image cache under a key built from uid, with
        // Constants.DefaultUserFace as the default image; the 3 is passed as is.
        ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(uid), uface, 3, Constants.DefaultUserFace);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "OtherPeopleActivity" command id stops a quick second tap from starting the
                // activity twice.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("OtherPeopleActivity")) {
                    if (context != null){
                        Intent intent = new Intent(context, OtherPeopleActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    public void setNearbyUsersList(List nearbyUsersList) {
        this.nearbyUsersList = nearbyUsersList;
    }
}
