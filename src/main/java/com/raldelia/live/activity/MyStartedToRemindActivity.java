/*
 * Lists the live-start reminders returned by RequestConnectionUtil.informLive and lets the user
 * switch each one on or off. onCreate turns the response content into a list once. An anonymous
 * BaseAdapter reads each entry as a map and binds its face, nickname, gender, levels, reminder
 * switch and live animation. Flipping a switch sends setInformLive and writes the new "inform"
 * value back into that entry, so later bindings show it. Tapping a row opens OtherPeopleActivity
 * for that uid.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;
import java.util.Map;

public class MyStartedToRemindActivity extends BaseActivity {
    /**
     * First child of the content view, looked up once by setFitSystemWindow and then reused.
     */
    private View contentViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_my_broadcast_reminder);

        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // Must follow setContentView, since setFitSystemWindow reads the content view's first
        // child.
        setFitSystemWindow(true);

        ImageView iv_remind_back = (ImageView) this.findViewById(R.id.iv_remind_back);
        final ListView lv_remind_list = (ListView) this.findViewById(R.id.lv_remind_list);

        ResultMsg msg = RequestConnectionUtil.informLive();
        // When the request fails, no adapter is set. When the list is null, the early return also
        // skips attaching the back-button listener at the end.
        if(msg.success){
            final List informLiveList = DTH.getList(msg.getContent());


            if (informLiveList == null){
                return;
            }

            lv_remind_list.setAdapter(new BaseAdapter() {

                LayoutInflater mInflater = LayoutInflater.from(MyStartedToRemindActivity.this);

                @Override
                public int getCount() {
                    // The list is final and already known to be non-null here, so the size is
                    // returned directly.
                    if (informLiveList==null){
                        return 0;
                    }
                    return informLiveList.size();
                }
                @Override
                public Object getItem(int arg0) {
                    if (informLiveList==null){
                        return 0;
                    }
                    return informLiveList.get(arg0);
                }
                @Override
                public long getItemId(int arg0) {
                    return arg0;
                }
                @Override
                public View getView(final int position, View convertView, ViewGroup arg2) {
                    // A new row is inflated on every call and convertView is never reused. This
                    // keeps the layout defaults in place, which the one-way setters below rely on
                    // (visibility made visible, switch only ever checked).
                    convertView = mInflater.inflate(R.layout.item_remind_list, arg2, false);

                    FaceVipView fvv_remind_face = (FaceVipView) convertView.findViewById(R.id.fvv_remind_face);
                    TextView tv_remind_nickname = (TextView) convertView.findViewById(R.id.tv_remind_nickname);
                    LevelRichesView lrv_remind_riches = (LevelRichesView) convertView.findViewById(R.id.lrv_remind_riches);
                    LevelCharmView lcv_remind_charm = (LevelCharmView) convertView.findViewById(R.id.lcv_remind_charm);
                    TextView tv_remind_gnumber = (TextView) convertView.findViewById(R.id.tv_remind_gnumber);
                    ImageView iv_remind_gender = (ImageView) convertView.findViewById(R.id.iv_remind_gender);
                    final Switch sw_remind = (Switch)convertView.findViewById(R.id.sw_remind);
                    final SVGAImageView mSVGAImageView = (SVGAImageView)convertView.findViewById(R.id.svga_remind);

                    // 获取每一条的数据
                    Map<String,Object> map  =  DTH.getMap(informLiveList.get(position));
                    // DTH helpers convert the raw map values, so a missing key is handled by them
                    // rather than by a cast here.
                    final int uid = DTH.getInt(map.get("uid"));
                    String nickname = DTH.getStr(map.get("nickname"));
                    Boolean usex = DTH.getBool(map.get("usex"));
                    String uface = DTH.getStr(map.get("uface"));
                    int vip_level = DTH.getInt(map.get("vip_level"));
                    int gnumber_level = DTH.getInt(map.get("gnumber_level"));
                    int charm_level = DTH.getInt(map.get("charm_level"));
                    int riches_level = DTH.getInt(map.get("riches_level"));
                    int inform = DTH.getInt(map.get("inform"));
                    final Boolean islive = DTH.getBool(map.get("islive"));
                    final Map<String, Object> informLiveMap = map;

                    fvv_remind_face.setUserFace(uid,uface,80.0F);
                    fvv_remind_face.setHeadFrame(vip_level);

                    tv_remind_nickname.setText(nickname);
                    iv_remind_gender.setImageDrawable(ImageUtil.judgeSex(MyStartedToRemindActivity.this,usex));
                    lrv_remind_riches.setLevelRicheNum(riches_level,16);
                    lcv_remind_charm.setLevelCharmNum(charm_level,16);

                    // The number label becomes visible only for a non-zero level; otherwise it
                    // keeps its layout visibility.
                    if (gnumber_level != 0) {
                        tv_remind_gnumber.setVisibility(View.VISIBLE);
                    }

                    // Only inform equal to 1 checks the switch; any other value leaves it
                    // unchecked.
                    if (inform == 1) {
                        sw_remind.setChecked(true);
                    }

                    // For a live user, the view is shown and the "liveing.svga" asset is parsed
                    // asynchronously, then played once ready. A parse error leaves the view shown
                    // but empty.
                    if (islive) {
                        mSVGAImageView.setVisibility(View.VISIBLE);
                        SVGAParser parser = new SVGAParser(MyStartedToRemindActivity.this);
                        parser.parse("liveing.svga", new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                SVGADrawable drawable = new SVGADrawable(videoItem);
                                mSVGAImageView.setImageDrawable(drawable);
                                mSVGAImageView.startAnimation();
                            }

                            @Override
                            public void onError() {
                            }

                        });
                    }

                    // A click listener runs after the switch has toggled, so isChecked gives the
                    // new state. The entry map is changed in place and stored back at the same
                    // position; the request's result is not checked.
                    sw_remind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sw_remind.isChecked()){
                                RequestConnectionUtil.setInformLive(uid,1);
                                informLiveMap.put("inform",1);
                                informLiveList.set(position,informLiveMap);
                            }else {
                                RequestConnectionUtil.setInformLive(uid,0);
                                informLiveMap.put("inform",0);
                                informLiveList.set(position,informLiveMap);
                            }
                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The uid captured for this row is passed as the "uid" extra.
                            Intent it = new Intent(MyStartedToRemindActivity.this,OtherPeopleActivity.class);
                            it.putExtra("uid", uid);
                            startActivity(it);
                        }
                    });
                    return convertView;
                }
            });
        }

        iv_remind_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyStartedToRemindActivity.this.finish();
            }
        });
    }

    /**
     * Sets fitsSystemWindows on the first child of android.R.id.content, caching that child on
     * first use.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
