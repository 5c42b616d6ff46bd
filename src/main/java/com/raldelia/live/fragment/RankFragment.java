/*
 * Shows two leaderboards, riches and charm, as tabs. The top three entries of the selected board
 * fill fixed header slots, and entries from the fourth on fill a ListView. onResume clears the
 * selected board and calls its show method, which finds the list null and fetches it on the
 * inherited singleThreadPool. The result travels as a Message to mHandler on the main looper,
 * which parses it with DTH.getList and calls the show method again, this time to render.
 * currentList is shared state: title taps change it, and the handler drops a result meant for the
 * board that is not selected.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.adapter.RankListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.FaceRankView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

/**
 * Gets its layout from getMyView and its widget lookups from initView. The view, singleThreadPool,
 * popupWindow and hideProgressBar members it relies on are not declared here and so come from
 * BaseLazyFragment.
 */
public class RankFragment extends BaseLazyFragment {
    private Context context;
    /**
     * The context is stored for resources, inflation and adapters; with the no-argument
     * constructor onResume takes it from the host.
     */
    public RankFragment(Context context){
        this.context=context;
    }
    /**
     * Leaves context null; onResume fills it from getContext before any resource lookup uses it.
     */
    public RankFragment(){
    }

    /**
     * Selected board. onResume and mHandler branch on it, and only the two title taps in initClick
     * change it after construction.
     */
    private int currentList = 1;//1-财富，2-魅力
    /**
     * Group value passed to RequestConnectionUtil.richesIndex; no code in this class changes it
     * from 2.
     */
    private int richesGroup = 2;
    /**
     * Group value passed to RequestConnectionUtil.charmIndex; it also stays 2 here.
     */
    private int charmGroup = 2;

    private TextView tvRichesTitle;//财富榜标题
    private ImageView viewRichesLine;//财富榜底下的线
    private RelativeLayout layRiches;//财富榜总布局
    private LinearLayout box_riches_first;//财富头像
    private LinearLayout box_riches_second;//~
    private LinearLayout box_riches_third;//~
    private FaceRankView frvRichesFirst;//财富榜前三名
    private FaceRankView frvRichesSecond;//~
    private FaceRankView frvRichesThird;//~
    private TextView tvRichesFirstName;//用户名字
    private TextView tvRichesSecondName;//~
    private TextView tvRichesThirdName;//~
    private ImageView ivRichesFirstGender;//性别
    private ImageView ivRichesSecondGender;//~
    private ImageView ivRichesThirdGender;//~
    private LevelRichesView lrvRichesFirst;
    private LevelRichesView lrvRichesSecond;
    private LevelRichesView lrvRichesThird;
    private TextView tvRichesFirstCost;//财富值
    private TextView tvRichesSecondCost;//~
    private TextView tvRichesThirdCost;//~
    private ListView lvRiches;//第4名起财富列表
    private TextView tvCharmTitle;//魅力榜标题
    private ImageView viewCharmLine;//魅力榜底下的线
    private RelativeLayout layCharm;//魅力榜总布局
    private LinearLayout box_charm_first;//魅力头像
    private LinearLayout box_charm_second;//~
    private LinearLayout box_charm_third;//~
    private FaceRankView frvCharmFirst;//魅力榜前三名
    private FaceRankView frvCharmSecond;//~
    private FaceRankView frvCharmThird;//~
    private TextView tvCharmFirstName;//用户名字
    private TextView tvCharmSecondName;//~
    private TextView tvCharmThirdName;//~
    private ImageView ivCharmFirstGender;//性别
    private ImageView ivCharmSecondGender;//~
    private ImageView ivCharmThirdGender;//~
    private LevelCharmView lcvCharmFirst;
    private LevelCharmView lcvCharmSecond;
    private LevelCharmView lcvCharmThird;
    private TextView tvCharmFirstCost;//魅力数量
    private TextView tvCharmSecondCost;//~
    private TextView tvCharmThirdCost;//~
    private ListView lvCharm;//第4名起魅力列表
    /**
     * Created lazily by the first successful fetch of either board and then reused. The two
     * ListViews are given their own adapters, which showRichesList and showCharmList build.
     */
    private RankListAdapter rankListAdapter;
    private RefreshLayout refreshRiches;
    private RefreshLayout refreshCharm;
    /**
     * Raw entries from DTH.getList. null means not yet loaded, which makes the show methods start
     * a fetch instead of rendering.
     */
    List richesList;
    List charmList;
    /**
     * Row the ListView is scrolled back to when a fetch finishes with loadOrRefresh at 1; both
     * refresh listeners reset it to 0.
     */
    int LastVisiblePosition = 0;
    /**
     * Both refresh listeners set this to 0, so a finished fetch closes the refresh header rather
     * than ending a load-more.
     */
    int loadOrRefresh = 0;//0-refresh,1-onLoadMore

    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not here.
        View view = inflater.inflate(R.layout.activity_rank,container,false);
        return view;
    }

    @Override
    void initView() {
        // Looks up every widget once in the inherited view, so all later methods can use the
        // fields directly; each cast must match the type in activity_rank.
        tvRichesTitle = (TextView)view.findViewById(R.id.tv_rank_riches_title);
        viewRichesLine = (ImageView)view.findViewById(R.id.view_rank_riches_line);
        layRiches = (RelativeLayout)view.findViewById(R.id.layout_rank_riches);
        box_riches_first = (LinearLayout)view.findViewById(R.id.box_riches_first);
        box_riches_second = (LinearLayout)view.findViewById(R.id.box_riches_second);
        box_riches_third = (LinearLayout)view.findViewById(R.id.box_riches_third);
        frvRichesFirst = (FaceRankView)view.findViewById(R.id.frv_rank_riches_first);
        frvRichesSecond = (FaceRankView)view.findViewById(R.id.frv_rank_riches_second);
        frvRichesThird = (FaceRankView)view.findViewById(R.id.frv_rank_riches_third);
        tvRichesFirstName = (TextView) view.findViewById(R.id.tv_rank_riches_firstname);
        tvRichesSecondName = (TextView) view.findViewById(R.id.tv_rank_riches_secondname);
        tvRichesThirdName = (TextView) view.findViewById(R.id.tv_rank_riches_thirdname);
        ivRichesFirstGender = (ImageView) view.findViewById(R.id.iv_rank_riches_firstgender);
        ivRichesSecondGender = (ImageView) view.findViewById(R.id.iv_rank_riches_secondgender);
        ivRichesThirdGender = (ImageView) view.findViewById(R.id.iv_rank_riches_thirdgender);
        lrvRichesFirst =(LevelRichesView)view.findViewById(R.id.lrv_riches_first);
        lrvRichesSecond = (LevelRichesView)view.findViewById(R.id.lrv_riches_second);
        lrvRichesThird = (LevelRichesView)view.findViewById(R.id.lrv_riches_third);
        tvRichesFirstCost = (TextView) view.findViewById(R.id.tv_rank_riches_firstcost);
        tvRichesSecondCost = (TextView) view.findViewById(R.id.tv_rank_riches_secondcost);
        tvRichesThirdCost = (TextView) view.findViewById(R.id.tv_rank_riches_thirdcost);
        lvRiches = (ListView) view.findViewById(R.id.lv_rank_riches);
        tvCharmTitle = (TextView)view.findViewById(R.id.tv_rank_charm_title);
        viewCharmLine = (ImageView)view.findViewById(R.id.view_rank_charm_line);
        layCharm = (RelativeLayout)view.findViewById(R.id.layout_rank_charm);
        box_charm_first = (LinearLayout)view.findViewById(R.id.box_charm_first);
        box_charm_second = (LinearLayout)view.findViewById(R.id.box_charm_second);
        box_charm_third = (LinearLayout)view.findViewById(R.id.box_charm_third);
        frvCharmFirst = (FaceRankView) view.findViewById(R.id.frv_rank_charm_first);
        frvCharmSecond = (FaceRankView) view.findViewById(R.id.frv_rank_charm_second);
        frvCharmThird = (FaceRankView)view.findViewById(R.id.frv_rank_charm_third);
        tvCharmFirstName = (TextView) view.findViewById(R.id.tv_rank_charm_firstname);
        tvCharmSecondName = (TextView) view.findViewById(R.id.tv_rank_charm_secondname);
        tvCharmThirdName = (TextView) view.findViewById(R.id.tv_rank_charm_thirdname);
        ivCharmFirstGender = (ImageView) view.findViewById(R.id.iv_rank_charm_firstgender);
        ivCharmSecondGender = (ImageView) view.findViewById(R.id.iv_rank_charm_secondgender);
        ivCharmThirdGender = (ImageView) view.findViewById(R.id.iv_rank_charm_thirdgender);
        lcvCharmFirst =(LevelCharmView)view.findViewById(R.id.lcv_charm_first);
        lcvCharmSecond = (LevelCharmView)view.findViewById(R.id.lcv_charm_second);
        lcvCharmThird = (LevelCharmView)view.findViewById(R.id.lcv_charm_third);
        tvCharmFirstCost = (TextView) view.findViewById(R.id.tv_rank_charm_firstcost);
        tvCharmSecondCost = (TextView) view.findViewById(R.id.tv_rank_charm_secondcost);
        tvCharmThirdCost = (TextView) view.findViewById(R.id.tv_rank_charm_thirdcost);
        lvCharm = (ListView) view.findViewById(R.id.lv_rank_charm);
        refreshRiches = (RefreshLayout) view.findViewById(R.id.refreshLayout1);
        refreshCharm = (RefreshLayout) view.findViewById(R.id.refreshLayout2);
    }

    /**
     * Left empty; loading is instead started from onResume through the show methods.
     */
    @Override
    void loadData() {

    }
    @Override
    public void onResume(){
        super.onResume();
        if (context == null) context = getContext();
        if (currentList == 1) {
            // Clearing the cached list makes showRichesList fetch afresh instead of redrawing old
            // data each time the fragment resumes.
            richesList = null;
            // changeRankView first resets both tabs to the unselected look, and the following
            // lines highlight the selected one.
            changeRankView();
            layRiches.setVisibility(View.VISIBLE);
            viewRichesLine.setVisibility(View.VISIBLE);
            tvRichesTitle.setTextColor(context.getResources().getColor(R.color.colorMain));
            tvRichesTitle.setTextSize(20);
            showRichesList();
            // autoRefresh plays the refresh header. Once initClick has set the listener, this also
            // calls getRichesList.
            refreshRiches.autoRefresh();
        } else if (currentList == 2) {
            charmList = null;
            changeRankView();
            layCharm.setVisibility(View.VISIBLE);
            viewCharmLine.setVisibility(View.VISIBLE);
            tvCharmTitle.setTextColor(context.getResources().getColor(R.color.colorMain));
            tvCharmTitle.setTextSize(20);
            showCharmList();
            refreshCharm.autoRefresh();
        } else {
            showRichesList();
            initClick();
        }
    }
    /**
     * Shows the progress popup, then runs the blocking charmIndex request on the inherited pool
     * thread so the main thread is not held. The parsed list reaches charmList later, through
     * mHandler.
     */
    public void getCharmList(){
        showProgressBar(view);
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResultMsg resultMsg = RequestConnectionUtil.charmIndex(charmGroup);

                // Only a successful result carries a list to the handler; otherwise the list stays
                // as it was.
                if (resultMsg.isSuccess()) {
                    // Carries the raw content with what_charm; mHandler parses it on the main
                    // thread and drops it if the charm tab is no longer selected.
                    Message msg = new Message();
                    msg.what = what_charm;
                    msg.obj = resultMsg.getContent();
                    mHandler.sendMessage(msg);

                    if (rankListAdapter == null) {
                        rankListAdapter = new RankListAdapter(context, charmList);
                    }
                    rankListAdapter.notifyDataSetChanged();

                    //刷新结束
                    if (loadOrRefresh == 1) {
                        // With loadOrRefresh at 1 the list returns to the saved row and the
                        // load-more footer closes. Otherwise the refresh header closes after a 300
                        // ms delay.
                        lvCharm.setSelection(LastVisiblePosition);
                        refreshCharm.finishLoadMore();
                    } else {
                        refreshCharm.finishRefresh(300);
                    }
                } else {
                    // The failure path closes the header and sends what 0. No case in mHandler
                    // matches 0, yet it still hides the progress popup and runs initClick.
                    refreshCharm.finishRefresh(300);
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }
    /**
     * Works like getCharmList for the riches board: richesIndex with richesGroup, a what_rich
     * message, and the refreshRiches layout.
     */
    public void getRichesList(){
        showProgressBar(view);
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResultMsg resultMsg = RequestConnectionUtil.richesIndex(richesGroup);

                if(resultMsg.success){
                    Message msg = new Message();
                    msg.what = what_rich;
                    msg.obj= resultMsg.getContent();
                    mHandler.sendMessage(msg);

                    if (rankListAdapter == null) {
                        rankListAdapter = new RankListAdapter(context, richesList);
                    }
                    rankListAdapter.notifyDataSetChanged();

                    //刷新结束
                    if (loadOrRefresh == 1) {
                        lvRiches.setSelection(LastVisiblePosition);
                        refreshRiches.finishLoadMore();
                    } else {
                        refreshRiches.finishRefresh(300);
                    }
                }   else {
                    refreshRiches.finishRefresh(300);
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * These values equal the case labels 1 and 2 in mHandler, so changing one means changing the
     * other.
     */
    final int what_rich = 1 ;
    final int what_charm = 2 ;
    /**
     * Bound to the main looper so rendering from pool-thread results runs on the UI thread. Any
     * exception thrown while parsing or rendering is caught and logged, which skips
     * hideProgressBar and initClick for that message.
     */
    Handler mHandler =new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what){
                    case 1:
                        // A riches result that arrives after the user has switched to the charm
                        // tab is discarded, so richesList stays unchanged and is fetched again on
                        // the next visit.
                        if (currentList == 1) {
                            richesList = DTH.getList(msg.obj);
                            if (richesList != null) showRichesList();
                        }
                        break;
                    case 2:
                        if (currentList == 2) {
                            charmList = DTH.getList(msg.obj);
                            if (charmList != null) showCharmList();
                        }
                        break;
                }
                hideProgressBar();
                initClick();
            }catch (Exception e){
                MyLog.e("RankFragment", "handleMessage: " + e.getMessage());
            }
        }
    };


    /**
     * When richesList is null it only starts a fetch, and the handler calls it back to render.
     * Otherwise it fills slot i for each index below the list size up to 3, puts the rest into
     * lvRiches, and sets visibility from the size.
     */
    public void showRichesList(){//财富榜
        if (richesList == null) {
            getRichesList();
        } else {
            if(richesList.size() > 0){
                // Each slot reads uid, nickname, uface, riches, riches_level and usex from the
                // entry's map. The riches value goes through StringUtil.moneyToString before
                // display.
                Map firstMap = DTH.getMap(richesList.get(0));
                final int firstUid = DTH.getInt(firstMap.get("uid"));
                String firstNickname =DTH.getStr(firstMap.get("nickname"));
                String firstuface = DTH.getStr(firstMap.get("uface"));
                String firstCost = DTH.getStr(firstMap.get("riches"));
                int firstLevel = DTH.getInt(firstMap.get("riches_level"));
                firstCost = StringUtil.moneyToString(firstCost);
                boolean firstSex = DTH.getBool(firstMap.get("usex"));

                ivRichesFirstGender.setImageDrawable(ImageUtil.judgeSex(context,firstSex));

                lrvRichesFirst.setLevelRicheNum(firstLevel,13);

                // Face size argument shrinks by rank: 120 for first, 98 for second, 95 for third;
                // setHeadFrameRank gets the rank number itself.
                frvRichesFirst.setUserFaceRank(firstUid,firstuface,120f);
                tvRichesFirstName.setText(firstNickname);
                tvRichesFirstCost.setText("财富值:" + firstCost);
                frvRichesFirst.setHeadFrameRank(1);
                // uid is captured as a final local, so each face keeps opening the user it showed
                // when the list was rendered.
                frvRichesFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherPaper(firstUid);
                    }
                });

            }
            if(richesList.size() > 1){
                Map secondMap = DTH.getMap(richesList.get(1));
                final int secondUid = DTH.getInt(secondMap.get("uid"));
                String secondNickname =DTH.getStr(secondMap.get("nickname"));
                String seconduface = DTH.getStr(secondMap.get("uface"));
                String secondCost = DTH.getStr(secondMap.get("riches"));
                int secondLevel = DTH.getInt(secondMap.get("riches_level"));
                secondCost = StringUtil.moneyToString(secondCost);
                boolean secondSex = DTH.getBool(secondMap.get("usex"));

                ivRichesSecondGender.setImageDrawable(ImageUtil.judgeSex(context,secondSex));

                lrvRichesSecond.setLevelRicheNum(secondLevel,13);
                frvRichesSecond.setUserFaceRank(secondUid,seconduface,98f);
                frvRichesSecond.setHeadFrameRank(2);
                tvRichesSecondName.setText(secondNickname);
                tvRichesSecondCost.setText("财富值:" + secondCost);

                frvRichesSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherPaper(secondUid);
                    }
                });

            }
            if(richesList.size() > 2){
                Map thirdMap = DTH.getMap(richesList.get(2));
                final int thirdUid = DTH.getInt(thirdMap.get("uid"));
                String thirdNickname =DTH.getStr(thirdMap.get("nickname"));
                String thirduface = DTH.getStr(thirdMap.get("uface"));
                String thirdCost = DTH.getStr(thirdMap.get("riches"));
                int thirdLevel = DTH.getInt(thirdMap.get("riches_level"));
                thirdCost = StringUtil.moneyToString(thirdCost);
                boolean thirdSex = DTH.getBool(thirdMap.get("usex"));

                ivRichesThirdGender.setImageDrawable(ImageUtil.judgeSex(context,thirdSex));

                lrvRichesThird.setLevelRicheNum(thirdLevel,13);
                frvRichesThird.setUserFaceRank(thirdUid,thirduface,95f);
                frvRichesThird.setHeadFrameRank(3);
                tvRichesThirdName.setText(thirdNickname);
                tvRichesThirdCost.setText("财富值:" + thirdCost);

                frvRichesThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherPaper(thirdUid);
                    }
                });
            }

            if(richesList.size() > 3){

                // subList is a view of richesList from index 3. A list of 10 entries gives 7 rows
                // for ranks 4 to 10.
                List laterList = richesList.subList(3,richesList.size());
                // A fresh adapter is built on each render; type 1 marks riches rows, and
                // showCharmList passes 2 for charm rows.
                RankListAdapter adapter = new RankListAdapter(getContext(),laterList, 1);
                adapter.onItemClickListener(new RankListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Map map= DTH.getMap(richesList.get(position));
                        // Returns without navigating when DTH.getMap yields null for the entry.
                        if (map==null){
                            return;
                        }
                        int itemid =  DTH.getInt(map.get("uid"));
                        openOtherPaper(itemid);
                    }
                });
                lvRiches.setAdapter(adapter);
            }

            // Hides the charm list so it cannot show while the riches board is selected.
            lvCharm.setVisibility(View.INVISIBLE);
            //按照数量隐藏item
            switch (richesList.size()){
                // Visibility follows the entry count: 0 hides every slot and the list, 2 shows
                // only the first two boxes, 3 shows all boxes, and any count above 3 also shows
                // lvRiches.
                case 0:
                    box_riches_first.setVisibility(View.INVISIBLE);
                    box_riches_second.setVisibility(View.INVISIBLE);
                    box_riches_third.setVisibility(View.INVISIBLE);
                    lvRiches.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    box_riches_first.setVisibility(View.VISIBLE);
                    box_riches_second.setVisibility(View.INVISIBLE);
                    box_riches_third.setVisibility(View.INVISIBLE);
                    lvRiches.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    box_riches_first.setVisibility(View.VISIBLE);
                    box_riches_second.setVisibility(View.VISIBLE);
                    box_riches_third.setVisibility(View.INVISIBLE);
                    lvRiches.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    box_riches_first.setVisibility(View.VISIBLE);
                    box_riches_second.setVisibility(View.VISIBLE);
                    box_riches_third.setVisibility(View.VISIBLE);
                    lvRiches.setVisibility(View.INVISIBLE);
                    break;
                default:
                    box_riches_first.setVisibility(View.VISIBLE);
                    box_riches_second.setVisibility(View.VISIBLE);
                    box_riches_third.setVisibility(View.VISIBLE);
                    lvRiches.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    //魅力榜
    public void showCharmList(){
        if (charmList == null) {
            getCharmList();
        } else {
            // Same slot filling as showRichesList, but reading the charm and charm_level keys and
            // labelling the value as charm.
            if(charmList.size() > 0){
                Map firstMap = DTH.getMap(charmList.get(0));
                final int firstUid = DTH.getInt(firstMap.get("uid"));
                String firstNickname =DTH.getStr(firstMap.get("nickname"));
                String firstuface = DTH.getStr(firstMap.get("uface"));
                String firstCost = DTH.getStr(firstMap.get("charm"));
                int firstLevel = DTH.getInt(firstMap.get("charm_level"));
                firstCost = StringUtil.moneyToString(firstCost);
                boolean firstSex = DTH.getBool(firstMap.get("usex"));

                ivCharmFirstGender.setImageDrawable(ImageUtil.judgeSex(context,firstSex));

                lcvCharmFirst.setLevelCharmNum(firstLevel,13);
                frvCharmFirst.setUserFaceRank(firstUid,firstuface,120f);
                frvCharmFirst.setHeadFrameRank(1);
                tvCharmFirstName.setText(firstNickname);
                tvCharmFirstCost.setText("魅力值:" + firstCost);

                frvCharmFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherPaper(firstUid);
                    }
                });
            }
            if(charmList.size() > 1){
                Map secondMap = DTH.getMap(charmList.get(1));
                final int secondUid = DTH.getInt(secondMap.get("uid"));
                String secondNickname =DTH.getStr(secondMap.get("nickname"));
                String seconduface = DTH.getStr(secondMap.get("uface"));
                String secondCost = DTH.getStr(secondMap.get("charm"));
                int secondLevel = DTH.getInt(secondMap.get("charm_level"));
                secondCost = StringUtil.moneyToString(secondCost);
                boolean secondSex = DTH.getBool(secondMap.get("usex"));

                ivCharmSecondGender.setImageDrawable(ImageUtil.judgeSex(context,secondSex));

                lcvCharmSecond.setLevelCharmNum(secondLevel,13);
                frvCharmSecond.setUserFaceRank(secondUid,seconduface,98f);
                frvCharmSecond.setHeadFrameRank(2);
                tvCharmSecondName.setText(secondNickname);
                tvCharmSecondCost.setText("魅力值:" + secondCost);

                frvCharmSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherPaper(secondUid);
                    }
                });
            }
            if(charmList.size() > 2){
                Map thirdMap = DTH.getMap(charmList.get(2));
                final int thirdUid = DTH.getInt(thirdMap.get("uid"));
                String thirdNickname =DTH.getStr(thirdMap.get("nickname"));
                String thirduface = DTH.getStr(thirdMap.get("uface"));
                String thirdCost = DTH.getStr(thirdMap.get("charm"));
                int thirdLevel = DTH.getInt(thirdMap.get("charm_level"));
                thirdCost = StringUtil.moneyToString(thirdCost);
                boolean thirdSex = DTH.getBool(thirdMap.get("usex"));

                ivCharmThirdGender.setImageDrawable(ImageUtil.judgeSex(context,thirdSex));

                lcvCharmThird.setLevelCharmNum(thirdLevel,13);
                frvCharmThird.setUserFaceRank(thirdUid,thirduface,95f);
                frvCharmThird.setHeadFrameRank(3);
                tvCharmThirdName.setText(thirdNickname);
                tvCharmThirdCost.setText("魅力值:" + thirdCost);

                frvCharmThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherPaper(thirdUid);
                    }
                });
            }

            if(charmList.size() > 3){

                List laterList = charmList.subList(3,charmList.size());

                // Type 2 marks charm rows in RankListAdapter; the rows cover ranks 4 onward of
                // charmList.
                RankListAdapter adapter = new RankListAdapter(getContext(),laterList, 2);
                adapter.onItemClickListener(new RankListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Map map= DTH.getMap(charmList.get(position));
                        if (map==null){
                            return;
                        }
                        int itemid =  DTH.getInt(map.get("uid"));
                        openOtherPaper(itemid);
                    }
                });
                lvCharm.setAdapter(adapter);
            }

            // Hides the riches list so it cannot show while the charm board is selected.
            lvRiches.setVisibility(View.INVISIBLE);
            //按照数量隐藏item
            switch (charmList.size()){
                // Same count rules as the riches board: 0 shows nothing, 1 or 2 show that many
                // boxes, 3 shows all three, and more also shows lvCharm.
                case 0:
                    box_charm_first.setVisibility(View.INVISIBLE);
                    box_charm_second.setVisibility(View.INVISIBLE);
                    box_charm_third.setVisibility(View.INVISIBLE);
                    lvCharm.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    box_charm_first.setVisibility(View.VISIBLE);
                    box_charm_second.setVisibility(View.INVISIBLE);
                    box_charm_third.setVisibility(View.INVISIBLE);
                    lvCharm.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    box_charm_first.setVisibility(View.VISIBLE);
                    box_charm_second.setVisibility(View.VISIBLE);
                    box_charm_third.setVisibility(View.INVISIBLE);
                    lvCharm.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    box_charm_first.setVisibility(View.VISIBLE);
                    box_charm_second.setVisibility(View.VISIBLE);
                    box_charm_third.setVisibility(View.VISIBLE);
                    lvCharm.setVisibility(View.INVISIBLE);
                    break;
                default:
                    box_charm_first.setVisibility(View.VISIBLE);
                    box_charm_second.setVisibility(View.VISIBLE);
                    box_charm_third.setVisibility(View.VISIBLE);
                    lvCharm.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Runs after every message mHandler handles, so these listeners and headers are replaced on
     * each fetch result. Until the first result arrives, title taps and pull-to-refresh do
     * nothing.
     */
    public void initClick(){
        tvRichesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps follow the onResume order: reset both tabs, highlight this one, set
                // currentList before showing so a result arriving later is accepted, then render
                // the cache or fetch.
                changeRankView();
                layRiches.setVisibility(View.VISIBLE);
                viewRichesLine.setVisibility(View.VISIBLE);
                tvRichesTitle.setTextColor(context.getResources().getColor(R.color.colorMain));
                tvRichesTitle.setTextSize(20);
                currentList = 1;
                showRichesList();
                refreshRiches.autoRefresh();
            }
        });

        tvCharmTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankView();
                layCharm.setVisibility(View.VISIBLE);
                viewCharmLine.setVisibility(View.VISIBLE);
                tvCharmTitle.setTextColor(context.getResources().getColor(R.color.colorMain));
                tvCharmTitle.setTextSize(20);
                currentList = 2;
                showCharmList();
                refreshCharm.autoRefresh();
            }
        });
        
        //财富
        refreshRiches.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        //是否正在刷新
        refreshRiches.isRefreshing();
        // Content ignores touches while refreshing or loading, so rows cannot be tapped while the
        // list may be replaced.
        refreshRiches.setDisableContentWhenRefresh(true);
        refreshRiches.setDisableContentWhenLoading(true);
        refreshRiches.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull always counts as a full refresh: mode 0 and position 0 make the finished
                // fetch close the header without scrolling.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                getRichesList();
            }
        });
        //魅力
        refreshCharm.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        //是否正在刷新
        refreshCharm.isRefreshing();
        refreshCharm.setDisableContentWhenRefresh(true);
        refreshCharm.setDisableContentWhenLoading(true);
        refreshCharm.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                getCharmList();
            }
        });
    }

    //进入他人主页
    public void openOtherPaper(int otheruid){
        // The activity starts only when NoDoubleClickUtils does not report a repeat for the
        // OtherPeopleActivity command id. The target reads the user as the int extra uid.
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("OtherPeopleActivity")){
            Intent intent = new Intent(getContext(), OtherPeopleActivity.class);
            intent.putExtra("uid",otheruid);
            startActivity(intent);
        }
    }
    /**
     * Puts both tabs in the unselected state, with layouts GONE, white 18-size titles and hidden
     * underlines. Every caller then re-highlights exactly one tab.
     */
    private void changeRankView(){
        layRiches.setVisibility(View.GONE);
        layCharm.setVisibility(View.GONE);
        //取消选中
        tvRichesTitle.setTextColor(context.getResources().getColor(R.color.white));
        tvCharmTitle.setTextColor(context.getResources().getColor(R.color.white));
        viewRichesLine.setVisibility(View.INVISIBLE);
        viewCharmLine.setVisibility(View.INVISIBLE);
        tvRichesTitle.setTextSize(18);
        tvCharmTitle.setTextSize(18);
    }
    @Override
    public void showProgressBar(View view){
        // Reuses the inherited popupWindow and sizes it to its content each time. Because it is
        // focusable, it takes focus while shown; it stays up until hideProgressBar runs from
        // mHandler.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Inflated with the stored context, so this needs context to be set first; onResume sets
        // it before any fetch begins.
        View accept = LayoutInflater.from(context).inflate(R.layout.progress_bar_login, null);

        popupWindow.setContentView(accept);
        //显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.CENTER,0, 0);
    }
}
