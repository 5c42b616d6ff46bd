/*
 * Renders user search results as rows with an avatar and VIP frame, nickname, gender icon, wealth
 * and charm levels, an optional special-number tag and an animated live badge. getView reads each
 * user map by key and fills the views. It starts an asynchronous SVGA parse only for users whose
 * anchor_liveid is nonzero. It also attaches a click listener that opens OtherPeopleActivity for
 * that row's uid. The list is fixed at construction, since nothing here replaces it.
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

import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List searchList;

    public SearchAdapter(Context context, List searchList) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        if (this.searchList != null) {
            return searchList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.searchList != null) {
            // Returns the raw element at position, or the Integer 0 when the list is null.
            return searchList.get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FaceVipView iv_search_uface; //头像
        ImageView iv_search_gender;//性别
        TextView tv_search_nickname, tv_search_gnumber;//昵称、靓号
        SVGAImageView svgaImage;//正在直播标签
        LevelCharmView iv_search_charm;//魅力等级
        LevelRichesView iv_search_riches;//财富等级

        // A fresh row is inflated on each call, so every row starts from the layout's default
        // visibilities and nothing set for an earlier item carries over.
        view = mInflater.inflate(R.layout.item_home_search, parent, false);

        iv_search_uface =  view.findViewById(R.id.iv_search_uface);
        tv_search_nickname =  view.findViewById(R.id.tv_search_nickname);
        iv_search_gender =  view.findViewById(R.id.iv_search_gender);
        iv_search_riches =  view.findViewById(R.id.iv_search_riches);
        iv_search_charm =  view.findViewById(R.id.iv_search_charm);
        tv_search_gnumber =  view.findViewById(R.id.tv_search_gnumber);
        svgaImage =  view.findViewById(R.id.svga_search);


        Map<String, Object> users = DTH.getMap(this.searchList.get(position));
        // Declared final because the anonymous click listener below captures it and passes it to
        // the profile screen.
        final int uid = DTH.getInt(users.get("uid"));
        String nickname = DTH.getStr(users.get("nickname"));
        boolean gendar = DTH.getBool(users.get("usex"));
        String uface = DTH.getStr(users.get("uface"));
        int gnumber_level = DTH.getInt(users.get("gnumber_level"));
        int vip_level = DTH.getInt(users.get("vip_level"));
        int charm_level = DTH.getInt(users.get("charm_level"));
        int riches_level = DTH.getInt(users.get("riches_level"));
        int anchor_liveid = DTH.getInt(users.get("anchor_liveid"));


        iv_search_uface.setUserFace(uid, uface, 80.0F);//头像
        iv_search_uface.setHeadFrame(vip_level);//设置VIP头像框
        tv_search_nickname.setText(nickname);//名称
        iv_search_gender.setImageDrawable(ImageUtil.judgeSex(context, gendar));//性别

        // The special-number tag is made visible only when gnumber_level is positive; at zero or
        // below, the layout's default visibility stands.
        if (gnumber_level > 0) {
            tv_search_gnumber.setVisibility(View.VISIBLE);
        }

        //等级标签
        iv_search_riches.setLevelRicheNum(riches_level, 12);//财富等级
        iv_search_charm.setLevelCharmNum(charm_level, 12);//魅力等级
        //正在直播标签
        if (anchor_liveid != 0) {
            svgaImage.setVisibility(View.VISIBLE);
            // A new parser is created for each row. Parsing the "liveing.svga" animation finishes
            // asynchronously, so the badge is already visible but blank until onComplete runs.
            SVGAParser parser = new SVGAParser(context);
            parser.parse("liveing.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // Wraps the parsed animation in a drawable and starts playback on the badge
                    // view captured from this row.
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaImage.setImageDrawable(drawable);
                    svgaImage.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        }

        //点击跳转用户主页
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OtherPeopleActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
