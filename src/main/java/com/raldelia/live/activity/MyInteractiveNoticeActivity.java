/*
 * Shows the user's interactive notices. On creation it sends the largest locally stored notice id
 * to the server and saves any returned notices in the local database. It then lists every stored
 * notice in the reverse of the stored order. Each row shows a face image, the notice text and a
 * time difference. A tap on a row is routed by the row's target value to a message list, a live
 * room or a user page, or it closes this screen.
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
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SqliteUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.TimeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyInteractiveNoticeActivity extends BaseActivity{
    /**
     * First child of the window's content frame, looked up once by setFitSystemWindow and reused
     * after that.
     */
    private View contentViewGroup;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window gets focus again, the "interactiveNoticeIntent" entry is removed
        // from NoDoubleClickUtils, so that command is accepted again.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("interactiveNoticeIntent");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interactive_notice);

        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // Must run after setContentView, because it reads the first child of the content frame;
        // before that, the frame has no child and getChildAt returns null.
        setFitSystemWindow(true);

        ImageView iv_interactback = findViewById(R.id.iv_interactive_back);
        ListView lv_interactnotice = findViewById(R.id.lv_interactive_notice);

        // The request runs inside onCreate, so the list below is built only after the answer
        // arrives. The largest stored notice id is sent with it.
        final ResultMsg result = RequestConnectionUtil.interactMsg(SqliteUtil.queryInteractMsgMaxId(MyInteractiveNoticeActivity.this));
        // On a failed request nothing is stored, and the list still shows the notices the database
        // already held.
        if(result.success){
            SqliteUtil.putInteractMsg(MyInteractiveNoticeActivity.this, DTH.getList(result.getContent()));
        }
        // Read back after the insert, so notices saved by the step above are included.
        final List interactMsgList=SqliteUtil.queryInteractMsg(MyInteractiveNoticeActivity.this);
        // Reverses the query result in place, so the adapter shows the last row returned first.
        Collections.reverse(interactMsgList);
        lv_interactnotice.setAdapter(new BaseAdapter() {
            private LayoutInflater mInflater = LayoutInflater.from(MyInteractiveNoticeActivity.this);

            @Override
            public int getCount() {
                return interactMsgList.size();
            }

            @Override
            public Object getItem(int position) {
                return interactMsgList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and the recycled convertView is ignored, so
                // no view holder is needed.
                convertView = mInflater.inflate(R.layout.item_interactmsg_list, parent, false);
                ImageView iv_interactmsg_face = convertView.findViewById(R.id.iv_interactmsg_face);
                TextView tv_interactmsg_nickname = convertView.findViewById(R.id.tv_interactmsg_nickname);
                TextView tv_interactmsg_body = convertView.findViewById(R.id.tv_interactmsg_body);
                TextView tv_interactmsg_stime = convertView.findViewById(R.id.tv_interactmsg_stime);

                // The uid read here is used three ways: as the face cache key, as ANCHORID for a
                // live room and as the uid extra for a user page.
                Map<String, Object> map = DTH.getMap(interactMsgList.get(position));
                final int uid = DTH.getInt(map.get("uid"));
                final int liveId = DTH.getInt(map.get("liveid"));
                String sbody = DTH.getStr(map.get("sbody"));
                String img = DTH.getStr(map.get("img"));
                String stime = DTH.getStr(map.get("stime"));
                final int target = DTH.getInt(map.get("target"));

                ImageCacheHelper.showImageByThread(iv_interactmsg_face, ImageCacheHelper.getUserFaceKey(uid), img, 0, null);
                // The notice text goes into the nickname view, and the separate body view is
                // hidden.
                tv_interactmsg_nickname.setText(sbody);
                tv_interactmsg_body.setVisibility(View.GONE);
                tv_interactmsg_stime.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every row uses the same "InteractiveNotice" key, so a quick second tap
                        // on any row is rejected, not just a second tap on the same row.
                        if (!NoDoubleClickUtils.isDoubleClickByCmdId("InteractiveNotice")) {
                            if (target == 1) {//跳转到消息
                                Intent intent = new Intent(MyInteractiveNoticeActivity.this, MyMessageMaillistActivity.class);
                                intent.putExtra("stype", 2);
                                startActivity(intent);
                            }
                            if (target == 2) {
                                finish();
                            }
                            if (target == 3) {//跳转到直播间
                                // The live screen that opens depends on Constants.LIVE_SDK_TYPE.
                                // Both choices are started with request code 1002 and get the same
                                // two extras. A type other than 1 or 2 makes a target-3 tap do
                                // nothing.
                                if(Constants.LIVE_SDK_TYPE ==1) {
                                    Intent intent = new Intent(MyInteractiveNoticeActivity.this, LiveTencentActivity.class);
                                    intent.putExtra("LIVEID", liveId);
                                    intent.putExtra("ANCHORID", uid);
                                    startActivityForResult(intent, 1002);
                                }
                                if(Constants.LIVE_SDK_TYPE == 2) {
                                    Intent intent = new Intent(MyInteractiveNoticeActivity.this, LiveAudienceActivity.class);
                                    intent.putExtra("LIVEID", liveId);
                                    intent.putExtra("ANCHORID", uid);
                                    startActivityForResult(intent, 1002);
                                }
                            }
                            // Targets 4 and 5 open the same user page with the row's uid. Any
                            // target outside 1 to 5 makes the tap do nothing.
                            if (target == 4) {
                                Intent intent = new Intent(MyInteractiveNoticeActivity.this, OtherPeopleActivity.class);
                                intent.putExtra("uid", uid);
                                startActivity(intent);
                            }
                            if (target == 5) {
                                Intent intent = new Intent(MyInteractiveNoticeActivity.this, OtherPeopleActivity.class);
                                intent.putExtra("uid", uid);
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Appending "" turns the result of getTimeDiff into a String, whatever type it
                // returns.
                tv_interactmsg_stime.setText(TimeUtil.getTimeDiff(stime)+"");

                return convertView;
            }
        });

        //注册监听器
        iv_interactback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
