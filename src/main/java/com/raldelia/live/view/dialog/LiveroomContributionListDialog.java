/*
 * Shows a dialog at the bottom of the screen that ranks the viewers who contributed to one anchor,
 * with day, week and month tabs. Each tab fetches its ranking from the server whenever it is
 * selected. onCreate binds every view in initView, loads the day tab, then wires the three tab
 * headers. Each loader calls changeGongXianView to reset the tabs, highlights its own tab, fills a
 * three-slot podium from the first three entries of the returned "top" list and passes the rest to
 * a LiveroomContributionListAdapter. While walking the list it records the logged-in user's
 * 1-based position in that period's rank field, which the bottom bar shows beside the user's own
 * "mydata" value.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.adapter.LiveroomContributionListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.FaceRankView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.Mylistview;
import com.raldelia.live.view.ViewNullTitle;

import java.util.List;
import java.util.Map;

/**
 * All three tabs share one no-data view, one own-rank bar and one adapter field, so whichever tab
 * loaded last decides what those show. Tapping a podium face opens a LiveUserInfoDialog for that
 * slot's user, guarded against repeated taps.
 */
public class LiveroomContributionListDialog extends Dialog {
    /**
     * The anchor whose contributors are ranked. It is sent to anchorArningsUserOrder for every
     * period and compared with UserInfo.uid to decide whether the own-rank bar is shown.
     */
    private int anchorId;
    /**
     * Kept for resource lookups and text appearances, and used as the context of the
     * LiveUserInfoDialog opened from podium faces.
     */
    private Context context;
    private LevelRichesView lcvUserRichesLevel;
    private ImageView ivUserFace, ivUserGender;
    private TextView tvUserName, tvUserPoints, tvUserNum;
    private ImageView ivDaySecondGender, ivDayFirstGender, ivDayThirdGender;
    private TextView tvDaySecondName, tvDaySecondCost, tvDayFirstName, tvDayFirstCost, tvDayThirdName, tvDayThirdCost;
    private FaceRankView frvDaySecondUface,frvDayFirstUface,frvDayThirdUface;
    private TextView tvDayTitle, tvWeekTitle, tvMonthTitle;
    private LevelRichesView DaySecondRichesLevel,lcvDayFirstRichesLevel,lcvDayThirdRichesLevel;
    private ImageView ivDayLine, ivWeekLine, ivMonthLine;
    private RelativeLayout rlayDayTitle, rlayWeekTitle, rlayMonthTitle;
    private LinearLayout rlDay, rlWeek, rlMonth;
    private Mylistview lvDayList,lvWeekList,lvMonthList;
    /**
     * One adapter reference reused by all tabs. Each successful load with more than three entries
     * replaces it with a new adapter over that period's entries from rank 4 on, so it only points
     * at the most recently built list.
     */
    private LiveroomContributionListAdapter liveroomContributionListAdapter;
    private ImageView ivWeekSecondGender, ivWeekFirstGender, ivWeekThirdGender;
    private TextView tvWeekSecondName, tvWeekSecondCost, tvWeekFirstName, tvWeekFirstCost, tvWeekThirdName, tvWeekThirdCost;
    private FaceRankView frvWeekSecondUface,frvWeekFirstUface,frvWeekThirdUface;
    private ImageView ivMonthSecondGender, ivMonthFirstGender, ivMonthThirdGender;
    private TextView tvMonthSecondName, tvMonthSecondCost, tvMonthFirstName, tvMonthFirstCost, tvMonthThirdName, tvMonthThirdCost;
    private FaceRankView frvMonthSecondUface,frvMonthFirstUface,frvMonthThirdUface;
    private LevelRichesView lcvWeekSecondRrichesLevel,lcvWeekFirstRrichesLevel,lcvWeekThirdRrichesLevel,lcvMmonthSecondRrichesLevel,lcvMonthFirstRrichesLevel,lcvMonthThirdRrichesLevel;
    private RelativeLayout rlList1, rlMyRank;
    private ViewNullTitle vntNoData;
    /**
     * Rank text per period, shown in tvUserNum. Each starts as the placeholder text and is
     * overwritten with "1" to "3", or a number from 4 up, when the logged-in user's uid appears in
     * that period's list. Nothing in this class sets it back, so a rank found on an earlier load
     * of the same tab is kept.
     */
    private String dayRank="未上榜", weekRank="未上榜", monthRank="未上榜";

    /**
     * Only stores the arguments. No views exist yet, so everything that touches them waits for
     * onCreate.
     */
    public LiveroomContributionListDialog(Context context, int anchorId, int style) {
        super(context, style);
        this.context = context;
        this.anchorId=anchorId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_contributionlist);
        // Touching outside the window dismisses the dialog, and the window is pinned to the bottom
        // edge of the screen.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        // initView must run first, because initDayData and initClick both use fields that are only
        // assigned there. The day tab is the one preselected when the dialog opens.
        initView();
        initDayData();
        initClick();
    }


    private void initView() {
        // Tab headers, their title texts and the underline under the selected title;
        // changeGongXianView and the loaders switch these as a group.
        rlayDayTitle = (RelativeLayout) this.findViewById(R.id.layout_contributionlist_daytitle);
        rlayWeekTitle = (RelativeLayout) this.findViewById(R.id.layout_contributionlist_weektitle);
        rlayMonthTitle = (RelativeLayout) this.findViewById(R.id.layout_contributionlist_monthtitle);

        tvDayTitle = (TextView) this.findViewById(R.id.tv_contributionlist_daytitle);
        tvWeekTitle = (TextView) this.findViewById(R.id.tv_contributionlist_weektitle);
        tvMonthTitle = (TextView) this.findViewById(R.id.tv_contributionlist_monthtitle);

        ivDayLine = (ImageView) this.findViewById(R.id.iv_contributionlist_dayline);
        ivWeekLine = (ImageView) this.findViewById(R.id.iv_contributionlist_weekline);
        ivMonthLine = (ImageView) this.findViewById(R.id.iv_contributionlist_monthline);

        // Day podium. Each rank slot has a face, a name, a gender icon and a cost text. The week
        // and month blocks below follow the same pattern with their own ids.
        rlDay = (LinearLayout) this.findViewById(R.id.rlayout_day);
        frvDaySecondUface = (FaceRankView) this.findViewById(R.id.frv_daysecond_uface);
        tvDaySecondName = (TextView) this.findViewById(R.id.tv_daysecond_name);
        ivDaySecondGender = (ImageView) this.findViewById(R.id.iv_daysecond_gender);
        tvDaySecondCost = (TextView) this.findViewById(R.id.tv_daysecond_cost);
        frvDayFirstUface = (FaceRankView) this.findViewById(R.id.frv_dayfirst_uface);
        tvDayFirstName = (TextView) this.findViewById(R.id.tv_dayfirst_name);
        ivDayFirstGender = (ImageView) this.findViewById(R.id.iv_dayfirst_gender);
        tvDayFirstCost = (TextView) this.findViewById(R.id.tv_dayfirst_cost);
        frvDayThirdUface = (FaceRankView) this.findViewById(R.id.frv_daythird_uface);
        tvDayThirdName = (TextView) this.findViewById(R.id.tv_daythird_name);
        ivDayThirdGender = (ImageView) this.findViewById(R.id.iv_daythird_gender);
        tvDayThirdCost = (TextView) this.findViewById(R.id.tv_daythird_cost);

        rlWeek = (LinearLayout) this.findViewById(R.id.rlayout_week);
        frvWeekSecondUface = (FaceRankView) this.findViewById(R.id.frv_weeksecond_uface);
        tvWeekSecondName = (TextView) this.findViewById(R.id.tv_weeksecond_name);
        ivWeekSecondGender = (ImageView) this.findViewById(R.id.iv_weeksecond_gender);
        tvWeekSecondCost = (TextView) this.findViewById(R.id.tv_weeksecond_cost);
        frvWeekFirstUface = (FaceRankView) this.findViewById(R.id.frv_weekfirst_uface);
        tvWeekFirstName = (TextView) this.findViewById(R.id.tv_weekfirst_name);
        ivWeekFirstGender = (ImageView) this.findViewById(R.id.iv_weekfirst_gender);
        tvWeekFirstCost = (TextView) this.findViewById(R.id.tv_weekfirst_cost);
        frvWeekThirdUface = (FaceRankView) this.findViewById(R.id.frv_weekthird_uface);
        tvWeekThirdName = (TextView) this.findViewById(R.id.tv_weekthird_name);
        ivWeekThirdGender = (ImageView) this.findViewById(R.id.iv_weekthird_gender);
        tvWeekThirdCost = (TextView) this.findViewById(R.id.tv_weekthird_cost);

        rlMonth = (LinearLayout) this.findViewById(R.id.rlayout_month);
        frvMonthSecondUface = (FaceRankView) this.findViewById(R.id.frv_monthsecond_uface);
        tvMonthSecondName = (TextView) this.findViewById(R.id.tv_monthsecond_name);
        ivMonthSecondGender = (ImageView) this.findViewById(R.id.iv_monthsecond_gender);
        tvMonthSecondCost = (TextView) this.findViewById(R.id.tv_monthsecond_cost);
        frvMonthFirstUface = (FaceRankView) this.findViewById(R.id.frv_monthfirst_uface);
        tvMonthFirstName = (TextView) this.findViewById(R.id.tv_monthfirst_name);
        ivMonthFirstGender = (ImageView) this.findViewById(R.id.iv_monthfirst_gender);
        tvMonthFirstCost = (TextView) this.findViewById(R.id.tv_monthfirst_cost);
        frvMonthThirdUface = (FaceRankView) this.findViewById(R.id.frv_monththird_uface);
        tvMonthThirdName = (TextView) this.findViewById(R.id.tv_monththird_name);
        ivMonthThirdGender = (ImageView) this.findViewById(R.id.iv_monththird_gender);
        tvMonthThirdCost = (TextView) this.findViewById(R.id.tv_monththird_cost);

        // Riches-level badges for the nine podium slots, grouped by period in the same second,
        // first, third order as the views above.
        DaySecondRichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_daysecond_richeslevel);
        lcvDayFirstRichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_dayfirst_richeslevel);
        lcvDayThirdRichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_daythird_richeslevel);

        lcvWeekSecondRrichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_weeksecond_richeslevel);
        lcvWeekFirstRrichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_weekfirst_richeslevel);
        lcvWeekThirdRrichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_weekthird_richeslevel);

        lcvMmonthSecondRrichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_monthsecond_richeslevel);
        lcvMonthFirstRrichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_monthfirst_richeslevel);
        lcvMonthThirdRrichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_monththird_richeslevel);

        lcvUserRichesLevel = (LevelRichesView) this.findViewById(R.id.lcv_contributionlist_userricheslevel);

        // The bottom bar for the logged-in user, and the list container whose padding is cleared
        // when that bar is hidden.
        rlMyRank=(RelativeLayout) this.findViewById(R.id.rl_contribution_myrank);
        rlList1=(RelativeLayout) this.findViewById(R.id.rlayout_contributionlist_1);
        ivUserFace=(ImageView) this.findViewById(R.id.iv_contributionlist_userface);
        tvUserName=(TextView) this.findViewById(R.id.tv_contributionlist_username);
        ivUserGender=(ImageView) this.findViewById(R.id.iv_contributionlist_usergender);
        tvUserPoints=(TextView) this.findViewById(R.id.tv_contributionlist_userpoints);
        tvUserNum=(TextView) this.findViewById(R.id.tv_contributionlist_usernum);

        lvDayList=(Mylistview) this.findViewById(R.id.lv_daylist);
        lvWeekList=(Mylistview) this.findViewById(R.id.lv_weeklist);
        lvMonthList=(Mylistview) this.findViewById(R.id.lv_monthlist);

        // A single no-data view serves all three tabs, and each loader shows or hides it from its
        // own list.
        vntNoData = (ViewNullTitle) this.findViewById(R.id.iv_contributionlist_nodata);
        vntNoData.setNullTitle("暂无数据");


        // The user bar is filled here from the global UserInfo. The week and month loaders repeat
        // these three calls on success, while the day loader relies on this one.
        ImageCacheHelper.showImageByThread(ivUserFace, UserInfo.uid+"", UserInfo.uface, 0, null);
        tvUserName.setText(UserInfo.nickname);
        ivUserGender.setImageDrawable(ImageUtil.judgeSex(context, UserInfo.usex));

        // When the viewer is the anchor, the own-rank bar is removed and rlList1 loses all its
        // padding.
        if (anchorId==UserInfo.uid){
            rlMyRank.setVisibility(View.GONE);
            rlList1.setPadding(0,0,0,0);
        }

        // Fetches the logged-in user's profile and reads content, then "riches", then "slevel" for
        // the bar's level badge. If the request reports failure, the badge is left as the layout
        // defines it.
        ResultMsg resultMsg= RequestConnectionUtil.viewUserInfo(UserInfo.uid);
        if (resultMsg.success){
            Map<String,Object> map= DTH.getMap(DTH.getMap(resultMsg.getContent()).get("riches"));
            int slevel=DTH.getInt(map.get("slevel"));
            lcvUserRichesLevel.setLevelRicheNum(slevel, 13);
        }
    }


    private void initDayData() {
        // Resets all three tabs to the unselected look; the next lines restyle only the day title.
        // The color is applied after setTextAppearance because a text appearance can also set a
        // text color, and the later call wins.
        changeGongXianView();
        tvDayTitle.setTypeface(Typeface.DEFAULT);
        tvDayTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        tvDayTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));

        // The underline and the day panel become visible again after changeGongXianView hid them.
        ivDayLine.setVisibility(View.VISIBLE);
        rlDay.setVisibility(View.VISIBLE);

        // Period 1 requests the day ranking; the week and month loaders pass 2 and 3. The content
        // map carries a "top" list, which the code reads in order, with index 0 as first place,
        // and a "mydata" entry for the current user.
        ResultMsg msg=RequestConnectionUtil.anchorArningsUserOrder(anchorId, 1);
        if (msg.success){
            Map<String,Object> map= DTH.getMap(msg.getContent());
            List<Object> topList=DTH.getList(map.get("top"));
            // A missing list skips the podium and the scrolling list. The same null case is
            // checked again below to decide the no-data view.
            if (topList!=null){
                if (topList.size() > 0) {
                   // Index 0 fills the first-place slot and gets head frame 1. If it is the
                   // logged-in user, the day rank becomes "1".
                   Map<String,Object> top1= DTH.getMap(topList.get(0));
                    // uid1 is final because the anonymous click listener below captures it. Each
                    // slot's listener therefore opens the user who held that slot when the list
                    // was loaded.
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    tvDayFirstCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));
                    lcvDayFirstRichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvDayFirstName.setText(nickname1);
                    ivDayFirstGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvDayFirstUface.setUserFaceRank(uid1, uface1, 80);
                    frvDayFirstUface.setHeadFrameRank(1);
                  if (uid1== UserInfo.uid){
                      dayRank="1";
                  }

                    frvDayFirstUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });


                }
                // Index 1 fills the second-place slot with head frame 2 and can set the day rank
                // to "2". The local names top1 and uid1 are reused here but hold the second entry.
                if (topList.size() > 1) {
                    Map<String,Object> top1= DTH.getMap(topList.get(1));
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    DaySecondRichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvDaySecondName.setText(nickname1);
                    ivDaySecondGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvDaySecondUface.setUserFaceRank(uid1,  uface1, 80);
                    frvDaySecondUface.setHeadFrameRank(2);
                    tvDaySecondCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                        dayRank="2";
                    }
                    frvDaySecondUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });

                }
                // Index 2 fills the third-place slot with head frame 3 and can set the day rank to
                // "3".
                if (topList.size() > 2) {
                    Map<String,Object> top1= DTH.getMap(topList.get(2));
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvDayThirdRichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvDayThirdName.setText(nickname1);
                    ivDayThirdGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvDayThirdUface.setUserFaceRank(uid1,  uface1, 80);
                    frvDayThirdUface.setHeadFrameRank(3);
                    tvDayThirdCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));
                    if (uid1== UserInfo.uid){
                        dayRank="3";
                    }


                    frvDayThirdUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });

                }
                // Entries from index 3 on go to the scrolling list. subList is a view backed by
                // topList, not a copy, and the adapter receives that view.
                if (topList.size() > 3) {

                    List<Object> subList=topList.subList(3, topList.size());

                    // Rank is list index plus one, and subList index i is list index i + 3, which
                    // gives i + 4. For example, the user at subList index 1, which is list index
                    // 4, is shown as rank 5. If the uid matched more than once, the later position
                    // would win.
                    for (int i=0;i<subList.size();i++){
                        Map<String,Object> mapUser= DTH.getMap(subList.get(i));

                        int uid=DTH.getInt(mapUser.get("uid"));
                        if (uid==UserInfo.uid){
                            dayRank=String.valueOf(i+4);
                        }
                    }

                    liveroomContributionListAdapter = new LiveroomContributionListAdapter(context, subList);
                    lvDayList.setAdapter(liveroomContributionListAdapter);

                }
            }
            // The no-data view shows only when the list is null or empty. If the request itself
            // fails, this block is skipped and the view keeps whatever state the previous load
            // left.
            if (topList == null || topList.size() == 0) {
                vntNoData.setVisibility(View.VISIBLE);
            }else{
                vntNoData.setVisibility(View.GONE);
            }

            // mydata holds the logged-in user's own contribution. Its value is written to the bar
            // only when its uid equals UserInfo.uid; otherwise tvUserPoints keeps its previous
            // text.
            Map<String,Object> map1=DTH.getMap(map.get("mydata"));
            if (map1!=null&&map1.size()>0){
                int uid2=DTH.getInt(map1.get("uid"));
                String svalue=DTH.getStr(map1.get("svalue"));

                if (uid2== UserInfo.uid){
                    tvUserPoints.setText("贡献值:" + StringUtil.moneyToString(svalue));
                }
            }
        }
        // This runs even when the request failed, so the bar shows whatever dayRank currently
        // holds.
        tvUserNum.setText(dayRank);

    }


    /**
     * Follows the same flow as initDayData for the week ranking, using the week panel, underline,
     * podium and list.
     */
    private void initWeekData() {
        changeGongXianView();
        tvWeekTitle.setTypeface(Typeface.DEFAULT);
        tvWeekTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        tvWeekTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));


        ivWeekLine.setVisibility(View.VISIBLE);
        rlWeek.setVisibility(View.VISIBLE);


        // Period 2 selects the week ranking from the same endpoint and response shape as the day
        // tab.
        ResultMsg msg=RequestConnectionUtil.anchorArningsUserOrder(anchorId, 2);
        if (msg.success){
            Map<String,Object> map= DTH.getMap(msg.getContent());
            List<Object> topList=DTH.getList(map.get("top"));
            if (topList!=null){
                if (topList.size() > 0) {
                    // The first entry fills the week's first-place slot with head frame 1 and can
                    // set weekRank to "1".
                    Map<String,Object> top1= DTH.getMap(topList.get(0));

                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvWeekFirstRrichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvWeekFirstName.setText(nickname1);
                    ivWeekFirstGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvWeekFirstUface.setUserFaceRank(uid1,  uface1, 80);
                    frvWeekFirstUface.setHeadFrameRank(1);
                    tvWeekFirstCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                       weekRank="1";
                    }

                    // Each listener captures its own final uid1, so the three faces open different
                    // users even though the local names are the same.
                    frvWeekFirstUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });
                }
                // The second entry fills the second-place slot with frame 2 and can set weekRank
                // to "2".
                if (topList.size() > 1) {
                    Map<String,Object> top1= DTH.getMap(topList.get(1));
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvWeekSecondRrichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvWeekSecondName.setText(nickname1);
                    ivWeekSecondGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvWeekSecondUface.setUserFaceRank(uid1,  uface1, 80);
                    frvWeekSecondUface.setHeadFrameRank(2);
                    tvWeekSecondCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                       weekRank="2";
                    }

                    frvWeekSecondUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });
                }
                // The third entry fills the third-place slot with frame 3 and can set weekRank to
                // "3".
                if (topList.size() > 2) {
                    Map<String,Object> top1= DTH.getMap(topList.get(2));
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvWeekThirdRrichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvWeekThirdName.setText(nickname1);
                    ivWeekThirdGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvWeekThirdUface.setUserFaceRank(uid1, uface1, 80);
                    frvWeekThirdUface.setHeadFrameRank(3);
                    tvWeekThirdCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                       weekRank="3";
                    }

                    frvWeekThirdUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });
                }
                // The same i + 4 rule as the day list applies: subList index 0 is overall rank 4.
                if (topList.size() > 3) {

                    List<Object> subList=topList.subList(3, topList.size());
                    for (int i=0;i<subList.size();i++){
                        Map<String,Object> mapUser= DTH.getMap(subList.get(i));

                        int uid=DTH.getInt(mapUser.get("uid"));
                        if (uid==UserInfo.uid){
                            weekRank=String.valueOf(i+4);
                        }
                    }
                    // The shared adapter field now points at the week list, and the previous
                    // adapter stays only on the list view it was set on.
                    liveroomContributionListAdapter = new LiveroomContributionListAdapter(context, subList);
                    lvWeekList.setAdapter(liveroomContributionListAdapter);

                }
            }
            // The no-data view follows this period's list, replacing the state the previous tab
            // left.
            if (topList == null || topList.size() == 0) {
                vntNoData.setVisibility(View.VISIBLE);
            }else{
                vntNoData.setVisibility(View.GONE);
            }
            // Refreshes the user bar from UserInfo on every successful week load.
            ImageCacheHelper.showImageByThread(ivUserFace, UserInfo.uid+"", UserInfo.uface, 0, null);
            tvUserName.setText(UserInfo.nickname);
            ivUserGender.setImageDrawable(ImageUtil.judgeSex(context, UserInfo.usex));

            // The week's own contribution value is written only when mydata's uid matches the
            // logged-in user.
            Map<String,Object> map1=DTH.getMap(map.get("mydata"));
            if (map1!=null&&map1.size()>0){
                int uid2=DTH.getInt(map1.get("uid"));
                String svalue=DTH.getStr(map1.get("svalue"));

                if (uid2== UserInfo.uid){
                    tvUserPoints.setText("贡献值:" + StringUtil.moneyToString(svalue));
                }
            }
        }

        // Shown whether or not the request succeeded, from the weekRank field.
        tvUserNum.setText(weekRank);

    }

    /**
     * Month version of initDayData, using period 3 and the month panel, underline, podium and
     * list.
     */
    private void initMonthData() {
        changeGongXianView();
        tvMonthTitle.setTypeface(Typeface.DEFAULT);
        tvMonthTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        tvMonthTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));


        ivMonthLine.setVisibility(View.VISIBLE);
        rlMonth.setVisibility(View.VISIBLE);


        // Period 3 selects the month ranking.
        ResultMsg msg=RequestConnectionUtil.anchorArningsUserOrder(anchorId, 3);
        if (msg.success){
            Map<String,Object> map= DTH.getMap(msg.getContent());
            List<Object> topList=DTH.getList(map.get("top"));
            if (topList!=null){
                if (topList.size() > 0) {
                    // The first entry fills the month's first-place slot with head frame 1 and can
                    // set monthRank to "1".
                    Map<String,Object> top1= DTH.getMap(topList.get(0));

                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvMonthFirstRrichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvMonthFirstName.setText(nickname1);
                    ivMonthFirstGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvMonthFirstUface.setUserFaceRank(uid1,  uface1, 80);
                    frvMonthFirstUface.setHeadFrameRank(1);
                    tvMonthFirstCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                        monthRank="1";
                    }
                    frvMonthFirstUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });
                }
                if (topList.size() > 1) {
                    // The second entry fills the second-place slot with frame 2 and its badge
                    // lcvMmonthSecondRrichesLevel, and can set monthRank to "2".
                    Map<String,Object> top1= DTH.getMap(topList.get(1));
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvMmonthSecondRrichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvMonthSecondName.setText(nickname1);
                    ivMonthSecondGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvMonthSecondUface.setUserFaceRank(uid1,  uface1, 80);
                    frvMonthSecondUface.setHeadFrameRank(2);
                    tvMonthSecondCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                        monthRank="2";
                    }
                    frvMonthSecondUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });
                }
                if (topList.size() > 2) {
                    // The third entry fills the third-place slot with frame 3 and can set
                    // monthRank to "3".
                    Map<String,Object> top1= DTH.getMap(topList.get(2));
                    final int uid1 = DTH.getInt(top1.get("uid"));
                    String nickname1 = DTH.getStr(top1.get("nickname"));
                    boolean usex1 = DTH.getBool(top1.get("usex"));
                    String uface1 = DTH.getStr(top1.get("uface"));
                    String svalue1 = DTH.getStr(top1.get("svalue"));
                    int rcihes_level1 = DTH.getInt(top1.get("riches_level"));

                    lcvMonthThirdRrichesLevel.setLevelRicheNum(rcihes_level1, 13);
                    tvMonthThirdName.setText(nickname1);
                    ivMonthThirdGender.setImageDrawable(ImageUtil.judgeSex(context, usex1));
                    frvMonthThirdUface.setUserFaceRank(uid1,  uface1, 80);
                    frvMonthThirdUface.setHeadFrameRank(3);
                    tvMonthThirdCost.setText("贡献值:" + StringUtil.moneyToString(svalue1));

                    if (uid1== UserInfo.uid){
                        monthRank="3";
                    }
                    frvMonthThirdUface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(uid1);
                        }
                    });
                }
                if (topList.size() > 3) {

                    // Entries from rank 4 on. A match at subList index i sets monthRank to i + 4;
                    // for example, index 2 gives "6".
                    List<Object> subList=topList.subList(3, topList.size());
                    for (int i=0;i<subList.size();i++){
                        Map<String,Object> mapUser= DTH.getMap(subList.get(i));

                        int uid=DTH.getInt(mapUser.get("uid"));
                        if (uid==UserInfo.uid){
                            monthRank=String.valueOf(i+4);
                        }
                    }
                    liveroomContributionListAdapter = new LiveroomContributionListAdapter(context, subList);
                    lvMonthList.setAdapter(liveroomContributionListAdapter);
                }
            }

            // Visible only for a null or empty month list.
            if (topList == null || topList.size() == 0) {
                vntNoData.setVisibility(View.VISIBLE);
            }else{
                vntNoData.setVisibility(View.GONE);
            }

            // As in the week loader, the user bar is refilled from UserInfo before the month's
            // mydata value is applied.
            ImageCacheHelper.showImageByThread(ivUserFace, UserInfo.uid+"", UserInfo.uface, 0, null);
            tvUserName.setText(UserInfo.nickname);
            ivUserGender.setImageDrawable(ImageUtil.judgeSex(context, UserInfo.usex));
            Map<String,Object> map1=DTH.getMap(map.get("mydata"));
            if (map1!=null&&map1.size()>0){
                int uid2=DTH.getInt(map1.get("uid"));
                String svalue=DTH.getStr(map1.get("svalue"));

                if (uid2==UserInfo.uid){
                    tvUserPoints.setText("贡献值:" + StringUtil.moneyToString(svalue));
                }
            }
        }

        // Written even after a failed request, from whatever monthRank holds.
        tvUserNum.setText(monthRank);

    }


    /**
     * Each tab header reloads its period from the server on every tap, including a tap on the tab
     * that is already selected.
     */
    private void initClick() {
        rlayDayTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDayData();
            }
        });
        rlayWeekTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWeekData();
            }
        });
        rlayMonthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMonthData();
            }
        });
    }

    /**
     * 打开用户信息对话框
     */
    public void openUserInfo(int uid) {
        // The user info dialog opens only when NoDoubleClickUtils does not report a repeat for the
        // "userinfo" command id, so a tap it counts as a repeat opens nothing.
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("userinfo")) {
            // The new dialog gets this dialog's context, the gift_dialog_style theme and the
            // tapped uid.
            LiveUserInfoDialog uiDialog = new LiveUserInfoDialog(context, uid, R.style.gift_dialog_style);
            uiDialog.show();
        }
    }


    /**
     * Puts all three tabs in the unselected state. Every loader calls this first and then styles
     * only its own tab, so after any load exactly one panel is visible and one title looks
     * selected.
     */
    private void changeGongXianView() {
        rlDay.setVisibility(View.GONE);
        rlWeek.setVisibility(View.GONE);
        rlMonth.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps each underline's space in the layout, so the header
        // does not shift when the selection moves.
        ivDayLine.setVisibility(View.INVISIBLE);
        ivWeekLine.setVisibility(View.INVISIBLE);
        ivMonthLine.setVisibility(View.INVISIBLE);

        tvDayTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvWeekTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvMonthTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));

        // All titles go back to the normal 14 style; the selected loader then applies the 18
        // medium style to its own title.
        tvDayTitle.setTextAppearance(context, R.style.textSize14_styleNormal);
        tvWeekTitle.setTextAppearance(context, R.style.textSize14_styleNormal);
        tvMonthTitle.setTextAppearance(context, R.style.textSize14_styleNormal);

    }

    @Override
    public void dismiss() {
        // Removes the "dialog" command id from NoDoubleClickUtils once the window is dismissed.
        // This id is separate from the "userinfo" id checked in openUserInfo.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }

}
