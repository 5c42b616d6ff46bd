/*
 * Binds a list of ongoing PK matches to rows; each match is a map whose "apply" and "accept"
 * sub-maps describe the two anchors. Each row shows both sides' viewer count, nickname and income.
 * The income share drives a progress bar, and whichever side leads, or a tie, picks one of three
 * avatar layouts. Tapping an avatar opens a viewer activity, chosen by Constants.LIVE_SDK_TYPE,
 * for that side's anchor. It passes the anchor's live id, anchor id and pull string, plus a list
 * of the same side's maps from every match. Those two lists are adapter fields that each getView
 * call refills and that every row's listeners read when they fire.
 */
package com.raldelia.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PkingLiveListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Activity used both to build the intents and to start them for a result, so results come back
     * to it with request code 1002.
     */
    private Activity activity;
    private List list;
    private LayoutInflater mInflater;
    /**
     * Apply sub-maps of every match, in list order; cleared and refilled on each getView call, so
     * after any bind its size equals the list's size.
     */
    private List applyList = new ArrayList();
    /**
     * Accept sub-maps of every match, kept in step with applyList the same way.
     */
    private List acceptList = new ArrayList();

    public PkingLiveListAdapter(Context storeContext, Activity activity, List itemList) {

        mInflater = LayoutInflater.from(storeContext);
        context = storeContext;
        this.activity = activity;
        list = itemList;
    }

    public int getCount() {
        // There is no null check here, so the list passed to the constructor or to setLiveList
        // must not be null.
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row each time and ignores convertView, so all views and listeners below
        // belong to this call only.
        convertView = mInflater.inflate(R.layout.item_pk_live_list, parent, false) ;

        RelativeLayout rl_pklive_left = (RelativeLayout)convertView.findViewById(R.id.rl_pklive_left);
        ImageView iv_ldder1 = (ImageView)convertView.findViewById(R.id.iv_ldder1);
        ImageView iv_ldder2 = (ImageView)convertView.findViewById(R.id.iv_ldder2);

        RelativeLayout rl_pklive_right = (RelativeLayout)convertView.findViewById(R.id.rl_pklive_right);
        ImageView iv_ldder3 = (ImageView)convertView.findViewById(R.id.iv_ldder3);
        ImageView iv_ldder4 = (ImageView)convertView.findViewById(R.id.iv_ldder4);

        LinearLayout ll_pklive_55 = (LinearLayout)convertView.findViewById(R.id.layout_55);
        ImageView iv_pklive_bgleft = (ImageView)convertView.findViewById(R.id.iv_pklive_bgleft);
        ImageView iv_pklive_bgright = (ImageView)convertView.findViewById(R.id.iv_pklive_bgright);

        TextView tv_pklive_leftnum = (TextView)convertView.findViewById(R.id.tv_pklive_leftnum);
        TextView tv_pklive_rightnum = (TextView)convertView.findViewById(R.id.tv_pklive_rightnum);

        ProgressBar pb_pklive = (ProgressBar)convertView.findViewById(R.id.pb_pklive);

        ImageView iv_pklive_leftanchor= (ImageView)convertView.findViewById(R.id.iv_pklive_leftanchor);
        ImageView iv_pklive_rightanchor= (ImageView)convertView.findViewById(R.id.iv_pklive_rightanchor);

        TextView tv_pklive_leftnickname = (TextView)convertView.findViewById(R.id.tv_pklive_leftnickname);
        TextView tv_pklive_rightnickname = (TextView)convertView.findViewById(R.id.tv_pklive_rightnickname);

        TextView tv_pklive_leftincome = (TextView)convertView.findViewById(R.id.tv_pklive_leftincome);
        TextView tv_pklive_rightincome = (TextView)convertView.findViewById(R.id.tv_pklive_rightincome);


        // 绑定数据
        Map itemData = DTH.getMap(list.get(position));
        // The two sides are read separately; the apply side fills the left column and the accept
        // side the right.
        Map accept = DTH.getMap(itemData.get("accept"));
        Map apply = DTH.getMap(itemData.get("apply"));
        // Ids, live ids and pull strings are final because the avatar click listeners capture
        // them.
        final int applyId = DTH.getInt(apply.get("uid"));
        final int applyLiveid = DTH.getInt(apply.get("liveid"));
        int applyUsercount = DTH.getInt(apply.get("usercount"));
        String applyNickname = DTH.getStr(apply.get("nickname"));
        String applyImg = DTH.getStr(apply.get("img"));
        final String applyPull = DTH.getStr(apply.get("pull"));
        long applyIncome = DTH.getLong(apply.get("income"));
        final int acceptId = DTH.getInt(accept.get("uid"));
        final int acceptLiveid = DTH.getInt(accept.get("liveid"));
        int acceptUsercount = DTH.getInt(accept.get("usercount"));
        String acceptNickname = DTH.getStr(accept.get("nickname"));
        String acceptImg = DTH.getStr(accept.get("img"));
        final String acceptPull = DTH.getStr(accept.get("pull"));
        long acceptIncome = DTH.getLong(accept.get("income"));

        tv_pklive_leftnum.setText(String.valueOf(applyUsercount));
        tv_pklive_leftnickname.setText(applyNickname);
        tv_pklive_leftincome.setText(String.valueOf(applyIncome));
        tv_pklive_rightnum.setText(String.valueOf(acceptUsercount));
        tv_pklive_rightnickname.setText(acceptNickname);
        tv_pklive_rightincome.setText(String.valueOf(acceptIncome));

        // 计算两边进度，进度条显示的边 大于90% 小于10% 取中间值
        long allIncome = applyIncome + acceptIncome;
        // Worked example: apply 300 and accept 100 give allIncome 400 and 100*300/400 = 75, so the
        // bar shows 75. Integer division truncates, so 1 and 2 give 33. 990 and 10 give 99,
        // clamped to 90, and 5 and 995 give 0, raised to 10. When both are zero the division is
        // skipped and the bar shows 50.
        int ratio;
        if (allIncome == 0) {
            ratio = 50;
        } else {
            // Multiplying before dividing keeps a whole-number percentage; l is the apply side's
            // share of the combined income.
            long l = 100 * applyIncome / allIncome;

            if (l > 90) {
                ratio = 90;
            } else if (l < 10) {
                ratio = 10;
            } else {
                // l is already within 10 to 90 here, so turning its decimal text back into an int
                // cannot overflow.
                ratio = Integer.parseInt(String.valueOf(l));
            }
        }

        // 根据双方收入来设置进度条
        pb_pklive.setProgress(ratio);

        // Both shared lists are rebuilt from the whole match list, not just this row, each time
        // any row is bound. Listeners read the fields when tapped, so they pass whatever the
        // latest bind built.
        acceptList.clear();
        applyList.clear();
        for (int i = 0; i < list.size(); i ++) {
            Map mapItem = DTH.getMap(list.get(i));

            Map acceptT = DTH.getMap(mapItem.get("accept"));
            Map applyT = DTH.getMap(mapItem.get("apply"));
            acceptList.add(acceptT);
            applyList.add(applyT);
        }

        //左边赢
        if (applyIncome > acceptIncome) {
            // Exactly one of the three income comparisons holds, so exactly one of the left-lead,
            // right-lead and even layouts is made visible and the other two are set to GONE.
            rl_pklive_left.setVisibility(View.VISIBLE);
            rl_pklive_right.setVisibility(View.GONE);
            ll_pklive_55.setVisibility(View.GONE);
            // 加载小头像
            ImageCacheHelper.showImageByThread(iv_ldder1,ImageCacheHelper.getliveKey(applyId), applyImg, 9, Constants.DefaultUserFace);

            // In the left-lead layout, iv_ldder1 shows the apply anchor and iv_ldder2 the accept
            // anchor, each keyed by getliveKey of that anchor's uid.
            ImageCacheHelper.showImageByThread(iv_ldder2,ImageCacheHelper.getliveKey(acceptId), acceptImg, 9, Constants.DefaultUserFace);

        }
        //右边赢
        if (applyIncome < acceptIncome) {
            rl_pklive_left.setVisibility(View.GONE);
            // The right-lead layout keeps the same split: iv_ldder3 shows the apply anchor and
            // iv_ldder4 the accept anchor.
            rl_pklive_right.setVisibility(View.VISIBLE);
            ll_pklive_55.setVisibility(View.GONE);
            // 加载小头像
            ImageCacheHelper.showImageByThread(iv_ldder3,ImageCacheHelper.getliveKey(applyId), applyImg, 9, Constants.DefaultUserFace);

            ImageCacheHelper.showImageByThread(iv_ldder4,ImageCacheHelper.getliveKey(acceptId), acceptImg, 9, Constants.DefaultUserFace);
        }
        // 5：5
        if (applyIncome == acceptIncome) {
            rl_pklive_left.setVisibility(View.GONE);
            rl_pklive_right.setVisibility(View.GONE);
            // On a tie, including both incomes zero, the even layout shows the two anchors in the
            // larger background images.
            ll_pklive_55.setVisibility(View.VISIBLE);

            ImageCacheHelper.showImageByThread(iv_pklive_bgleft,ImageCacheHelper.getliveKey(applyId), applyImg, 9, Constants.DefaultUserFace);
            ImageCacheHelper.showImageByThread(iv_pklive_bgright,ImageCacheHelper.getliveKey(acceptId), acceptImg, 9, Constants.DefaultUserFace);
        }


        // 点击左边-头像-跳转到左边主播
        iv_ldder1.setOnClickListener(new View.OnClickListener() {
            // Listeners are attached to all six avatar views whatever their visibility. Views set
            // to GONE receive no taps, so only the two in the visible layout can open a room.
            @Override
            public void onClick(View v) {
                //防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    // LIVE_SDK_TYPE 1 opens LiveTencentActivity and 2 opens LiveAudienceActivity
                    // with identical extras; any other value opens nothing.
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent intent = new Intent(activity, LiveTencentActivity.class);
                            intent.putExtra("LIVEID", applyLiveid);
                            intent.putExtra("ANCHORID", applyId);
                            intent.putExtra("LIVEPULL", applyPull);
                            // The raw List field must be cast to choose the Serializable overload
                            // of putExtra. The object passed is applyList as it stands when the
                            // tap happens.
                            intent.putExtra("LIVELIST",  (Serializable)applyList);
                            // Started for a result with request code 1002, the same code every
                            // avatar uses, so the code alone does not tell the activity which side
                            // was opened.
                            activity.startActivityForResult(intent, 1002);
                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent intent = new Intent(activity, LiveAudienceActivity.class);
                            intent.putExtra("LIVEID", applyLiveid);
                            intent.putExtra("ANCHORID", applyId);
                            intent.putExtra("LIVEPULL", applyPull);
                            intent.putExtra("LIVELIST",  (Serializable)applyList);
                            activity.startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        // 点击右边-头像-跳转到右边主播
        iv_ldder2.setOnClickListener(new View.OnClickListener() {
            // Right-side twin of the left listener: it sends the accept anchor's live id, id and
            // pull string together with acceptList.
            @Override
            public void onClick(View v) {
                //防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    // All six listeners pass the same command id, "AudienceActivity", to the
                    // double-click check before choosing an activity.
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent intent = new Intent(activity, LiveTencentActivity.class);
                            intent.putExtra("LIVEID", acceptLiveid);
                            intent.putExtra("ANCHORID", acceptId);
                            intent.putExtra("LIVEPULL", acceptPull);
                            intent.putExtra("LIVELIST",  (Serializable)acceptList);
                            activity.startActivityForResult(intent, 1002);

                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent intent = new Intent(activity, LiveAudienceActivity.class);
                            intent.putExtra("LIVEID", acceptLiveid);
                            intent.putExtra("ANCHORID", acceptId);
                            intent.putExtra("LIVEPULL", acceptPull);
                            intent.putExtra("LIVELIST",  (Serializable)acceptList);
                            activity.startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        // 点击左边-头像-跳转到左边主播
        iv_ldder3.setOnClickListener(new View.OnClickListener() {
            // Left avatar of the right-lead layout; it opens the apply anchor exactly as iv_ldder1
            // does.
            @Override
            public void onClick(View v) {
                //防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent intent = new Intent(activity, LiveTencentActivity.class);
                            intent.putExtra("LIVEID", applyLiveid);
                            intent.putExtra("ANCHORID", applyId);
                            intent.putExtra("LIVEPULL", applyPull);
                            intent.putExtra("LIVELIST",  (Serializable)applyList);
                            activity.startActivityForResult(intent, 1002);
                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent intent = new Intent(activity, LiveAudienceActivity.class);
                            intent.putExtra("LIVEID", applyLiveid);
                            intent.putExtra("ANCHORID", applyId);
                            intent.putExtra("LIVEPULL", applyPull);
                            intent.putExtra("LIVELIST",  (Serializable)applyList);
                            activity.startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        // 点击右边-头像-跳转到右边主播
        iv_ldder4.setOnClickListener(new View.OnClickListener() {
            // Right avatar of the right-lead layout; it opens the accept anchor exactly as
            // iv_ldder2 does.
            @Override
            public void onClick(View v) {
                //防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent intent = new Intent(activity, LiveTencentActivity.class);
                            intent.putExtra("LIVEID", acceptLiveid);
                            intent.putExtra("ANCHORID", acceptId);
                            intent.putExtra("LIVEPULL", acceptPull);
                            intent.putExtra("LIVELIST",  (Serializable)acceptList);
                            activity.startActivityForResult(intent, 1002);

                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent intent = new Intent(activity, LiveAudienceActivity.class);
                            intent.putExtra("LIVEID", acceptLiveid);
                            intent.putExtra("ANCHORID", acceptId);
                            intent.putExtra("LIVEPULL", acceptPull);
                            intent.putExtra("LIVELIST",  (Serializable)acceptList);
                            activity.startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        // 点击左边-头像-跳转到左边主播
        iv_pklive_bgleft.setOnClickListener(new View.OnClickListener() {
            // Left image of the even layout, opening the apply anchor like the other left avatars.
            @Override
            public void onClick(View v) {
                //防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent intent = new Intent(activity, LiveTencentActivity.class);
                            intent.putExtra("LIVEID", applyLiveid);
                            intent.putExtra("ANCHORID", applyId);
                            intent.putExtra("LIVEPULL", applyPull);
                            intent.putExtra("LIVELIST",  (Serializable)applyList);
                            activity.startActivityForResult(intent, 1002);
                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent intent = new Intent(activity, LiveAudienceActivity.class);
                            intent.putExtra("LIVEID", applyLiveid);
                            intent.putExtra("ANCHORID", applyId);
                            intent.putExtra("LIVEPULL", applyPull);
                            intent.putExtra("LIVELIST",  (Serializable)applyList);
                            activity.startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        // 点击右边-头像-跳转到右边主播
        iv_pklive_bgright.setOnClickListener(new View.OnClickListener() {
            // Right image of the even layout, opening the accept anchor like the other right
            // avatars.
            @Override
            public void onClick(View v) {
                //防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent intent = new Intent(activity, LiveTencentActivity.class);
                            intent.putExtra("LIVEID", acceptLiveid);
                            intent.putExtra("ANCHORID", acceptId);
                            intent.putExtra("LIVEPULL", acceptPull);
                            intent.putExtra("LIVELIST",  (Serializable)acceptList);
                            activity.startActivityForResult(intent, 1002);

                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent intent = new Intent(activity, LiveAudienceActivity.class);
                            intent.putExtra("LIVEID", acceptLiveid);
                            intent.putExtra("ANCHORID", acceptId);
                            intent.putExtra("LIVEPULL", acceptPull);
                            intent.putExtra("LIVELIST",  (Serializable)acceptList);
                            activity.startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the list view shows the
     * new data only after the caller notifies it. The new list must not be null, since getCount
     * reads its size.
     */
    public void setLiveList(List liveList) {
        this.list = liveList;
    }
}
