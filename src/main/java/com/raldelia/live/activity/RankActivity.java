/*
 * Shows two leaderboards, riches and charm, each as a podium for the top three users and a
 * scrolling list for the rest, with day, week and month groups and pull-to-refresh. A tab click or
 * a refresh calls getRichesList or getCharmList. These call RequestConnectionUtil directly and
 * post the content to mHandler. The handler stores it in richesList or charmList only if that
 * board is still the current one, then calls showRichesList or showCharmList to fill the views. A
 * show method with a null list fetches instead of drawing, so clearing the list field and calling
 * show loads a new group. initView must run before any other method, because all the others work
 * through the view fields it fills.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.adapter.RankListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.FaceRankView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.SVGARefreshHeader;
import com.raldelia.live.view.ViewNullTitle;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

/**
 * State shared by all methods: currentList says which board accepts results, richesGroup and
 * charmGroup say which period each request asks for, and richesList and charmList hold the last
 * board received for the current group.
 */
public class RankActivity extends BaseActivity {
    //标题
    private ImageView ivBack;  //返回上一页按钮
    /**
     * The selected tab shows its line VISIBLE; changeRankView sets both lines INVISIBLE, which
     * keeps their layout space.
     */
    private ImageView viewRichesLine;   //财富榜下方横线
    private ImageView viewCharmLine;  //魅力榜下方横线
    private TextView tvRichesTitle; //财富榜按钮
    private TextView tvCharmTitle; //魅力榜按钮
    /**
     * Only one of layRiches and layCharm is VISIBLE at a time; changeRankView sets both to GONE
     * before the clicked tab shows its own.
     */
    private RelativeLayout layRiches;  //财富榜界面
    private RelativeLayout layCharm;  //魅力榜界面

    /**
     * Each box wraps a whole podium slot (face, name, gender, level, value); the size switch in
     * showRichesList shows or hides these boxes, not the single widgets.
     */
    private LinearLayout box_riches_first;
    private LinearLayout box_riches_second;
    private LinearLayout box_riches_third;
    private FaceRankView frvRichesFirst;     //财富榜top头像等级框
    private FaceRankView frvRichesSecond;
    private FaceRankView frvRichesThird;
    private TextView tvRichesFirstName;
    private TextView tvRichesSecondName;
    private TextView tvRichesThirdName;
    private ImageView ivRichesFirstGender;
    private ImageView ivRichesSecondGender;
    private ImageView ivRichesThirdGender;
    private LevelRichesView lrvRichesFirst;
    private LevelRichesView lrvRichesSecond;
    private LevelRichesView lrvRichesThird;

    private TextView tvRichesFirstCost;
    private TextView tvRichesSecondCost;
    private TextView tvRichesThirdCost;
    private ListView lvRiches;  //财富榜列表
    /**
     * Shows the "榜单目前为空" title whenever the riches board has three entries or fewer.
     */
    private ViewNullTitle vnt_rank_riches; //财富榜返回空界面

    private LinearLayout box_charm_first;
    private LinearLayout box_charm_second;
    private LinearLayout box_charm_third;
    private FaceRankView frvCharmFirst;
    private FaceRankView frvCharmSecond;
    private FaceRankView frvCharmThird;
    private TextView tvCharmFirstName;
    private TextView tvCharmSecondName;
    private TextView tvCharmThirdName;
    private ImageView ivCharmFirstGender;
    private ImageView ivCharmSecondGender;
    private ImageView ivCharmThirdGender;
    private LevelCharmView lcvCharmFirst;
    private LevelCharmView lcvCharmSecond;
    private LevelCharmView lcvCharmThird;

    private TextView tvCharmFirstCost; //魅力值
    private TextView tvCharmSecondCost;
    private TextView tvCharmThirdCost;
    private ListView lvCharm; //魅力榜列表
    private ViewNullTitle vnt_rank_charm; //魅力榜返回空界面

    private RefreshLayout refreshRiches; //财富榜下拉刷新
    private RefreshLayout refreshCharm;     //魅力榜下拉刷新

    private TextView tvRichesDayRank; //财富日榜
    private TextView tvRichesWeekRank; //周榜
    private TextView tvRichesMonthRank; //月榜
    private TextView tvCharmDayRank; //魅力日榜
    private TextView tvCharmWeekRank; //魅力周榜
    private TextView tvCharmMonthRank; //魅力月榜

    /**
     * 1 is the riches board and 2 the charm board; the tab clicks set it, and mHandler drops any
     * result whose board doesn't match.
     */
    private int currentList = 1; //默认财富榜
    /**
     * Period passed to RequestConnectionUtil.richesIndex: the day, week and month tabs set 1, 2
     * and 3, and 1 is the value used by the first load in onCreate.
     */
    private int richesGroup = 1;   //getRichesList分组
    /**
     * Period passed to RequestConnectionUtil.charmIndex, set to 1, 2 or 3 by the charm day, week
     * and month tabs.
     */
    private int charmGroup = 1;    //getCharmList分组

    /**
     * Raw entries as DTH.getList returned them; each is read through DTH.getMap. Null means no
     * data for the current group yet, and that makes showRichesList fetch instead of draw.
     */
    List richesList;  //财富榜列表数据
    List charmList;  //魅力榜列表数据

    /**
     * Message codes that tell mHandler which board a posted result belongs to; getRichesList sends
     * what_rich and getCharmList sends what_charm.
     */
    final int what_rich = 1;
    final int what_charm = 2;
    /**
     * Bound to the main looper, so the view updates in handleMessage run on the UI thread,
     * whichever thread posted the message.
     */
    Handler mHandler =  new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any exception while binding a result is logged through MyLog and dropped, so a
            // malformed entry leaves the screen as it was instead of crashing.
            try {
                switch (msg.what) {
                    case what_rich:
                        // A riches result that arrives after the user has moved to the charm tab
                        // is thrown away. richesList then stays as it was, and the next riches tab
                        // click uses it or fetches again.
                        if (currentList == 1) {               //财富榜
                            // If DTH.getList returns null, richesList stays null and
                            // showRichesList is not called, so the next showRichesList call starts
                            // another request.
                            richesList = DTH.getList(msg.obj);
                            if (richesList != null) showRichesList();
                        }
                        break;
                    case what_charm:
                        if (currentList == 2) {               //魅力榜
                            charmList = DTH.getList(msg.obj);
                            if (charmList != null) showCharmList();
                        }
                        break;
                }
                // Runs after every message, so every click and refresh listener, including the
                // refresh headers, is set again each time a result arrives.
                initClick();
            } catch (Exception e) {
                // The error is logged under the "RankActivity" tag with only its message.
                MyLog.e("RankActivity", "handleMessage: " + e.getMessage());
            }
        }
    };

    /**
     * 窗口获得焦点时，移除cmdid
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Clears the "MyFragment" command id from NoDoubleClickUtils each time the window gains
        // focus, not when it loses it.
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rank);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // setFitSystemWindow reads the first child of the content frame, so it only works after
        // setContentView has added the layout.
        setFitSystemWindow(true);
        // initView must come before the other calls, which all use its fields. The showRichesList
        // that follows finds richesList null, so it requests group 1 of the riches board instead
        // of drawing.
        initView();
        //显示财富榜
        showRichesList();
        //设置点击事件
        initClick();
    }

    /*关联视图*/
    public void initView() {
        //标题
        ivBack = findViewById(R.id.iv_rank_back);
        //财富榜
        tvRichesTitle = findViewById(R.id.tv_rank_riches_title);  //财富榜
        viewRichesLine = findViewById(R.id.view_rank_riches_line); //财富榜下方横线
        layRiches = findViewById(R.id.layout_rank_riches); //财富榜界面
        //财富榜头像
        box_riches_first = findViewById(R.id.box_riches_first); //第一名总盒子
        box_riches_second = findViewById(R.id.box_riches_second); //第二名总盒子
        box_riches_third = findViewById(R.id.box_riches_third); //第三名总盒子
        frvRichesFirst = findViewById(R.id.frv_rank_riches_first);  //第一名头像
        frvRichesSecond = findViewById(R.id.frv_rank_riches_second); //第二名头像
        frvRichesThird = findViewById(R.id.frv_rank_riches_third);  //第三名头像
        tvRichesFirstName = findViewById(R.id.tv_rank_riches_firstname); //第一名昵称
        tvRichesSecondName = findViewById(R.id.tv_rank_riches_secondname); //第二名昵称
        tvRichesThirdName = findViewById(R.id.tv_rank_riches_thirdname); //第三名昵称
        ivRichesFirstGender = findViewById(R.id.iv_rank_riches_firstgender); //第一名性别
        ivRichesSecondGender = findViewById(R.id.iv_rank_riches_secondgender); //第二名性别
        ivRichesThirdGender = findViewById(R.id.iv_rank_riches_thirdgender); //第三名性别
        lrvRichesFirst = findViewById(R.id.lrv_riches_first);  //第一名财富等级
        lrvRichesSecond = findViewById(R.id.lrv_riches_second); //第二名财富等级
        lrvRichesThird = findViewById(R.id.lrv_riches_third);    //第三名财富等级
        tvRichesFirstCost = findViewById(R.id.tv_rank_riches_firstcost); //第一名财富值
        tvRichesSecondCost = findViewById(R.id.tv_rank_riches_secondcost); //第二名财富值
        tvRichesThirdCost = findViewById(R.id.tv_rank_riches_thirdcost); //第三名财富值
        //财富榜列表
        lvRiches = findViewById(R.id.lv_rank_riches); //财富榜列表
        // The empty-board title view for riches; showRichesList sets it to GONE once there are
        // more than three entries.
        vnt_rank_riches = findViewById(R.id.vnt_rank_riches);
        //魅力榜
        tvCharmTitle = findViewById(R.id.tv_rank_charm_title); //魅力榜
        viewCharmLine = findViewById(R.id.view_rank_charm_line); //魅力榜下方横线
        layCharm = findViewById(R.id.layout_rank_charm);  //魅力榜界面
        //魅力榜头像
        box_charm_first = findViewById(R.id.box_charm_first); //第一名总盒子
        box_charm_second = findViewById(R.id.box_charm_second); //第二名总盒子
        box_charm_third = findViewById(R.id.box_charm_third); //第三名总盒子
        frvCharmFirst = findViewById(R.id.frv_rank_charm_first); //第一名头像
        frvCharmSecond = findViewById(R.id.frv_rank_charm_second); //第二名头像
        frvCharmThird = findViewById(R.id.frv_rank_charm_third); //第三名头像
        tvCharmFirstName = findViewById(R.id.tv_rank_charm_firstname); //第一名昵称
        tvCharmSecondName = findViewById(R.id.tv_rank_charm_secondname); //第二名昵称
        tvCharmThirdName = findViewById(R.id.tv_rank_charm_thirdname); //第三名昵称
        ivCharmFirstGender = findViewById(R.id.iv_rank_charm_firstgender); //第一名性别
        ivCharmSecondGender = findViewById(R.id.iv_rank_charm_secondgender); //第二名性别
        ivCharmThirdGender = findViewById(R.id.iv_rank_charm_thirdgender); //第三名性别
        lcvCharmFirst = findViewById(R.id.lcv_charm_first);   //第一名魅力等级
        lcvCharmSecond = findViewById(R.id.lcv_charm_second);  //第二名魅力等级
        lcvCharmThird = findViewById(R.id.lcv_charm_third); //第三名魅力等级

        tvCharmFirstCost = findViewById(R.id.tv_rank_charm_firstcost); //第一名魅力值
        tvCharmSecondCost = findViewById(R.id.tv_rank_charm_secondcost); //第二名魅力值
        tvCharmThirdCost = findViewById(R.id.tv_rank_charm_thirdcost); //第三名魅力值
        //魅力榜列表
        lvCharm = findViewById(R.id.lv_rank_charm); //魅力榜列表
        vnt_rank_charm = findViewById(R.id.vnt_rank_charm);

        // The SVGA header and the listeners for both refresh layouts are attached in initClick,
        // not here.
        refreshRiches = findViewById(R.id.refreshLayout1); //财富榜刷新SVG，这里用SVG
        refreshCharm = findViewById(R.id.refreshLayout2);  //魅力榜刷新SVG，这里用SVG

        tvRichesDayRank= findViewById(R.id.tv_rank_riches_dayrank); //财富日榜
        tvRichesWeekRank = findViewById(R.id.tv_rank_riches_weekrank); //周榜
        tvRichesMonthRank = findViewById(R.id.tv_rank_riches_monthrank); //月榜
        tvCharmDayRank = findViewById(R.id.tv_rank_charm_dayrank); //魅力日榜
        tvCharmWeekRank = findViewById(R.id.tv_rank_charm_weekrank); //魅力周榜
        tvCharmMonthRank = findViewById(R.id.tv_rank_charm_monthrank); //魅力月榜

    }

    /**
     * List position that load-more restores with setSelection; every pull refresh resets it to 0.
     */
    int LastVisiblePosition = 0;
    /**
     * 1 means the request came from a load-more, so the list scrolls back to LastVisiblePosition
     * and finishLoadMore ends it. Any other value is a pull refresh, ended by finishRefresh.
     */
    int loadOrRefresh = 0;

    /**
     * 获取魅力榜列表
     */
    public void getCharmList() {
        // RequestConnectionUtil.charmIndex returns the result directly instead of through a
        // callback, and charmGroup picks the day, week or month board.
        ResultMsg resultMsg = RequestConnectionUtil.charmIndex(charmGroup);
        if (resultMsg.success) {
            Message msg = new Message();
            msg.what = what_charm;
            msg.obj = resultMsg.getContent();
            // sendMessage only queues the message: charmList is still the old value when the
            // following lines run, and it is replaced when mHandler handles the message.
            mHandler.sendMessage(msg);
            // rankListAdapter is one field shared by both boards. It is created only the first
            // time either fetch succeeds, and uses whichever list field holds data at that moment.
            if (rankListAdapter==null) rankListAdapter = new RankListAdapter(RankActivity.this, charmList);
            rankListAdapter.notifyDataSetChanged();
            // After a load-more the list scrolls back to where it was. Otherwise
            // finishRefresh(300) closes the header after a 300 ms delay.
            if (loadOrRefresh == 1) {
                //滚动到上一次位置
                lvCharm.setSelection(LastVisiblePosition);
                //结束加载更多
                refreshCharm.finishLoadMore();
            } else refreshCharm.finishRefresh(300);

        }
        else refreshCharm.finishRefresh(300);
    }

    /**
     * 获取财富榜列表
     */
    public void getRichesList() {
        // Same flow as getCharmList, but uses richesGroup and the riches views; the result reaches
        // richesList only through mHandler.
        ResultMsg returnMsg = RequestConnectionUtil.richesIndex(richesGroup);
        // On failure only the refresh header is closed, so the podium and list keep the previous
        // board.
        if (returnMsg.success) {
            Message msg = new Message();
            msg.what = what_rich;
            msg.obj = returnMsg.getContent();
            // The handler stores the content only if currentList is still 1 when the message runs,
            // not when the request was made.
            mHandler.sendMessage(msg);
            if (rankListAdapter== null) rankListAdapter = new RankListAdapter(RankActivity.this, richesList);
            rankListAdapter.notifyDataSetChanged();
            if (loadOrRefresh == 1) {
                //滚动到上一次位置
                lvRiches.setSelection(LastVisiblePosition);
                //结束加载更多
                refreshRiches.finishLoadMore();
            } else refreshRiches.finishRefresh(300);

        }
        else refreshRiches.finishRefresh(300);
    }

    /**
     * 显示财富榜list(第一名到第三名)
     */
    public void showRichesList() {
        // A null list means nothing has been received for this group. The method fetches and
        // returns, and mHandler calls it again once the data is in richesList.
        if (richesList == null) {
            getRichesList();
            return;
        }
        //设置第一名信息
        if (richesList.size() > 0) {
            // Each podium slot reads uid, nickname, uface, riches, riches_level and usex from its
            // entry's map. Slots past the list size keep whatever they showed before; the size
            // switch below hides them.
            Map obj0 = DTH.getMap(richesList.get(0));  //获取Map数据：uid、nickname、riches、riches_level、uface、usex
            int firstUid = DTH.getInt(obj0.get("uid")); //拿到uid
            String firstNickname = DTH.getStr(obj0.get("nickname")); //拿到nickname
            String firstUface = DTH.getStr(obj0.get("uface"));
            // The raw riches value goes through StringUtil.moneyToString before the "财富值:" prefix
            // is added.
            String firstRiches = StringUtil.moneyToString(DTH.getStr(obj0.get("riches")));
            int firstRichesLevel = DTH.getInt(obj0.get("riches_level"));

            boolean firstUsex = DTH.getBool(obj0.get("usex")); //性别

            ivRichesFirstGender.setImageDrawable(ImageUtil.judgeSex(this,firstUsex));  //性别图标
            lrvRichesFirst.setLevelRicheNum(firstRichesLevel,13); //等级图标、等级数字
            frvRichesFirst.setUserFaceRank(firstUid, firstUface, 103.0F); //头像
            tvRichesFirstName.setText(firstNickname);  //昵称
            tvRichesFirstCost.setText("财富值:"+firstRiches);  //财富值
            frvRichesFirst.setHeadFrameRank(1); //第一名头像框(传入1-3的值)
            // The listener keeps this call's firstUid, so a later bind with a new board sets a new
            // listener and the old uid no longer applies.
            frvRichesFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherPaper(firstUid);
                }
            });

        }
        //设置第二名信息
        if (richesList.size() > 1) {
            // Rank two is filled only when there are at least two entries, with its own face size
            // and frame rank 2.
            Map obj1 = DTH.getMap(richesList.get(1));  //获取Map数据：uid、nickname、riches、riches_level、uface、usex
            int secondUid = DTH.getInt(obj1.get("uid")); //拿到uid
            String secondNickname = DTH.getStr(obj1.get("nickname")); //拿到nickname
            String secondUface = DTH.getStr(obj1.get("uface"));
            String secondRiches = StringUtil.moneyToString(DTH.getStr(obj1.get("riches")));
            int secondRichesLevel = DTH.getInt(obj1.get("riches_level"));

            boolean secondUsex = DTH.getBool(obj1.get("usex")); //性别

            ivRichesSecondGender.setImageDrawable(ImageUtil.judgeSex(this,secondUsex));  //性别图标
            lrvRichesSecond.setLevelRicheNum(secondRichesLevel,13); //等级图标、等级数字
            frvRichesSecond.setUserFaceRank(secondUid, secondUface, 88.0F); //头像
            frvRichesSecond.setHeadFrameRank(2); //第二名头像框(传入1-3的值)
            tvRichesSecondName.setText(secondNickname);  //昵称
            tvRichesSecondCost.setText("财富值:"+secondRiches);  //财富值
            frvRichesSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherPaper(secondUid);
                }
            });
        }
        //设置第三名信息
        if (richesList.size()>2) {
            // Rank three is filled only when there are at least three entries, with frame rank 3.
            Map obj2 = DTH.getMap(richesList.get(2));  //获取Map数据：uid、nickname、riches、riches_level、uface、usex
            int thirdUid = DTH.getInt(obj2.get("uid")); //拿到uid
            String thirdNickname = DTH.getStr(obj2.get("nickname")); //拿到nickname
            String thirdUface = DTH.getStr(obj2.get("uface"));
            String thirdRiches = StringUtil.moneyToString(DTH.getStr(obj2.get("riches")));
            int thirdRichesLevel = DTH.getInt(obj2.get("riches_level"));

            boolean thirdUsex = DTH.getBool(obj2.get("usex")); //性别

            ivRichesThirdGender.setImageDrawable(ImageUtil.judgeSex(this,thirdUsex));  //性别图标
            lrvRichesThird.setLevelRicheNum(thirdRichesLevel,13); //等级图标、等级数字
            frvRichesThird.setUserFaceRank(thirdUid, thirdUface, 87.0F); //头像
            frvRichesThird.setHeadFrameRank(3); //第三名头像框(传入1-3的值)
            tvRichesThirdName.setText(thirdNickname);  //昵称
            tvRichesThirdCost.setText("财富值:"+thirdRiches);  //财富值
            frvRichesThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherPaper(thirdUid);
                }
            });
        }
        //设置第3名以后用listview显示
        if (richesList.size() > 3) {
            // Only entries past the podium go to the list. For example, a board of 5 entries
            // builds an adapter over subList(3, 5), which is 2 rows, and hides the empty title.
            vnt_rank_riches.setVisibility(View.GONE);
            // subList is a view backed by richesList and not a copy, so the adapter sees the same
            // entries the handler stored.
            List list = richesList.subList(3, richesList.size());
            // The third argument is 1 for the riches adapter and 2 for the charm adapter in
            // showCharmList.
            RankListAdapter richesListAdapter = new RankListAdapter(RankActivity.this, list,1);

            richesListAdapter.onItemClickListener(new RankListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Map map = DTH.getMap(richesList.get(position));
                    // A row whose entry DTH.getMap can't read as a map opens nothing.
                    if (map==null) return;
                    int other_uid = DTH.getInt(map.get("uid"));  //拿到主播uid
                    openOtherPaper(other_uid);  //跳转到个人主页
                }
            });

            lvRiches.setAdapter(richesListAdapter);
        } else {
            // With three entries or fewer there are no list rows, so the empty-board title is
            // shown below the podium.
            vnt_rank_riches.setVisibility(View.VISIBLE);
            vnt_rank_riches.setNullTitle("榜单目前为空");
        }
        // The other board's list is hidden so that only the riches list can show while this board
        // is drawn.
        lvCharm.setVisibility(View.INVISIBLE);
        //如果数据列表大小，是0~2，隐藏其中某几个，避免闪烁
        switch (richesList.size()) {
            // Each podium box is shown only if its rank exists, and the list only above three
            // entries. For example, size 2 shows first and second and hides third and the list.
            // INVISIBLE keeps each box's space, so the other boxes don't shift.
            case 3:
                box_riches_first.setVisibility(View.VISIBLE);
                box_riches_second.setVisibility(View.VISIBLE);
                box_riches_third.setVisibility(View.VISIBLE);
                lvRiches.setVisibility(View.INVISIBLE);
                break;
            case 2:
                box_riches_first.setVisibility(View.VISIBLE);
                box_riches_second.setVisibility(View.VISIBLE);
                box_riches_third.setVisibility(View.INVISIBLE);
                lvRiches.setVisibility(View.INVISIBLE);
                break;
            case 1:
                box_riches_first.setVisibility(View.VISIBLE);
                box_riches_second.setVisibility(View.INVISIBLE);
                box_riches_third.setVisibility(View.INVISIBLE);
                lvRiches.setVisibility(View.INVISIBLE);
                break;
            case 0:
                box_riches_first.setVisibility(View.INVISIBLE);
                box_riches_second.setVisibility(View.INVISIBLE);
                box_riches_third.setVisibility(View.INVISIBLE);
                lvRiches.setVisibility(View.INVISIBLE);
                break;
            // More than three entries: the full podium plus the list of the remaining entries.
            default: //大于3
                box_riches_first.setVisibility(View.VISIBLE);
                box_riches_second.setVisibility(View.VISIBLE);
                box_riches_third.setVisibility(View.VISIBLE);
                lvRiches.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**跳转到用户个人主页
     *
     * @param open_uid 用户uid
     */
    public void openOtherPaper(int open_uid) {
        // A repeated tap under the "OtherPeopleActivity" command id returns early, so rapid clicks
        // on faces or rows start only one profile screen.
        if(NoDoubleClickUtils.isDoubleClickByCmdId("OtherPeopleActivity")){
            return;
        }
        Intent intent = new Intent(RankActivity.this, OtherPeopleActivity.class);
        // The profile screen receives the user id as an int extra under the key "uid".
        intent.putExtra("uid",open_uid);
        startActivity(intent);
    }

    /**
     * 显示魅力榜list(第一名到第三名)
     */
    public void showCharmList() {
        // Same rule as showRichesList: a null charmList starts getCharmList and returns, and the
        // handler calls back here once data has arrived.
        if (charmList == null) {
            getCharmList();
            return;
        }
        //设置第一名信息
        if (charmList.size() > 0) {
            // Charm entries carry charm and charm_level instead of riches and riches_level; the
            // other keys match the riches board.
            Map obj0 = DTH.getMap(charmList.get(0));  //获取Map数据：uid、nickname、charm、charm_level、uface、usex
            int firstUid = DTH.getInt(obj0.get("uid")); //拿到uid
            String firstNickname = DTH.getStr(obj0.get("nickname")); //拿到nickname
            String firstUface = DTH.getStr(obj0.get("uface"));
            // The raw charm value goes through StringUtil.moneyToString before the "魅力值:" prefix
            // is added.
            String firstCharm = StringUtil.moneyToString(DTH.getStr(obj0.get("charm")));
            int firstCharmLevel = DTH.getInt(obj0.get("charm_level"));

            boolean firstUsex = DTH.getBool(obj0.get("usex")); //性别

            ivCharmFirstGender.setImageDrawable(ImageUtil.judgeSex(this,firstUsex));  //性别图标
            lcvCharmFirst.setLevelCharmNum(firstCharmLevel,13); //等级图标、等级数字
            // The face sizes 103, 88 and 87 and the frame ranks 1 to 3 match those used for the
            // riches podium.
            frvCharmFirst.setUserFaceRank(firstUid, firstUface, 103.0F); //头像
            frvCharmFirst.setHeadFrameRank(1); //第一名头像框(传入1-3的值)
            tvCharmFirstName.setText(firstNickname);  //昵称
            tvCharmFirstCost.setText("魅力值:"+firstCharm);  //魅力值
            frvCharmFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherPaper(firstUid);
                }
            });

        }
        //设置第二名信息
        if (charmList.size() > 1) {
            Map obj1 = DTH.getMap(charmList.get(1));  //获取Map数据：uid、nickname、charm、charm_level、uface、usex
            int secondUid = DTH.getInt(obj1.get("uid")); //拿到uid
            String secondNickname = DTH.getStr(obj1.get("nickname")); //拿到nickname
            String secondUface = DTH.getStr(obj1.get("uface"));
            String secondCharm = StringUtil.moneyToString(DTH.getStr(obj1.get("charm")));
            int secondCharmLevel = DTH.getInt(obj1.get("charm_level"));

            boolean secondUsex = DTH.getBool(obj1.get("usex")); //性别

            ivCharmSecondGender.setImageDrawable(ImageUtil.judgeSex(this,secondUsex));  //性别图标
            lcvCharmSecond.setLevelCharmNum(secondCharmLevel,13); //等级图标、等级数字
            frvCharmSecond.setUserFaceRank(secondUid, secondUface, 88.0F); //头像
            frvCharmSecond.setHeadFrameRank(2); //第二名头像框(传入1-3的值)
            tvCharmSecondName.setText(secondNickname);  //昵称
            tvCharmSecondCost.setText("魅力值:"+secondCharm);  //魅力值
            frvCharmSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherPaper(secondUid);
                }
            });
        }
        //设置第三名信息
        if (charmList.size() > 2) {
            Map obj2 = DTH.getMap(charmList.get(2));  //获取Map数据：uid、nickname、charm、charm_level、uface、usex
            int thirdUid = DTH.getInt(obj2.get("uid")); //拿到uid
            String thirdNickname = DTH.getStr(obj2.get("nickname")); //拿到nickname
            String thirdUface = DTH.getStr(obj2.get("uface"));
            String thirdCharm = StringUtil.moneyToString(DTH.getStr(obj2.get("charm")));
            int thirdCharmLevel = DTH.getInt(obj2.get("charm_level"));

            boolean thirdUsex = DTH.getBool(obj2.get("usex")); //性别

            ivCharmThirdGender.setImageDrawable(ImageUtil.judgeSex(this,thirdUsex));  //性别图标
            lcvCharmThird.setLevelCharmNum(thirdCharmLevel,13); //等级图标、等级数字
            frvCharmThird.setUserFaceRank(thirdUid, thirdUface, 87.0F); //头像
            frvCharmThird.setHeadFrameRank(3); //第三名头像框(传入1-3的值)
            tvCharmThirdName.setText(thirdNickname);  //昵称
            tvCharmThirdCost.setText("魅力值:"+thirdCharm);  //魅力值
            frvCharmThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherPaper(thirdUid);
                }
            });
        }
        //设置第3名以后用listview显示
        if (charmList.size() > 3) {
            // More than three entries: rows from index 3 onward go to the list and the empty title
            // is removed.
            vnt_rank_charm.setVisibility(View.GONE);
            List list = charmList.subList(3, charmList.size());
            // subList(3, size) is backed by charmList, so a board of 4 entries gives a one-row
            // list.
            RankListAdapter charmListAdapter = new RankListAdapter(RankActivity.this, list,2);

            charmListAdapter.onItemClickListener(new RankListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Map map = DTH.getMap(charmList.get(position));
                    // A row whose entry DTH.getMap can't read as a map opens nothing.
                    if (map==null) return;
                    int other_uid = DTH.getInt(map.get("uid"));  //拿到主播uid
                    openOtherPaper(other_uid);  //跳转到个人主页
                }
            });

            lvCharm.setAdapter(charmListAdapter);
        } else {
            // Three entries or fewer show the empty-board title instead of list rows.
            vnt_rank_charm.setVisibility(View.VISIBLE);
            vnt_rank_charm.setNullTitle("榜单目前为空");
        }
        // The riches list is hidden so that only the charm list can show while this board is
        // drawn.
        lvRiches.setVisibility(View.INVISIBLE);
        //如果数据列表大小，是0~2，隐藏其中某几个，避免闪烁
        switch (charmList.size()) {
            // Mirrors the riches switch: a box shows only if its rank exists, and the list only
            // above three entries, with INVISIBLE keeping each box's space.
            case 3:
                box_charm_first.setVisibility(View.VISIBLE);
                box_charm_second.setVisibility(View.VISIBLE);
                box_charm_third.setVisibility(View.VISIBLE);
                lvCharm.setVisibility(View.INVISIBLE);
                break;
            case 2:
                box_charm_first.setVisibility(View.VISIBLE);
                box_charm_second.setVisibility(View.VISIBLE);
                box_charm_third.setVisibility(View.INVISIBLE);
                lvCharm.setVisibility(View.INVISIBLE);
                break;
            case 1:
                box_charm_first.setVisibility(View.VISIBLE);
                box_charm_second.setVisibility(View.INVISIBLE);
                box_charm_third.setVisibility(View.INVISIBLE);
                lvCharm.setVisibility(View.INVISIBLE);
                break;
            case 0:
                box_charm_first.setVisibility(View.INVISIBLE);
                box_charm_second.setVisibility(View.INVISIBLE);
                box_charm_third.setVisibility(View.INVISIBLE);
                lvCharm.setVisibility(View.INVISIBLE);
                break;
            default: //大于3
                box_charm_first.setVisibility(View.VISIBLE);
                box_charm_second.setVisibility(View.VISIBLE);
                box_charm_third.setVisibility(View.VISIBLE);
                lvCharm.setVisibility(View.VISIBLE);
                break;
        }
    }

    /*单击事件*/
    public void initClick() {
        /*
        1返回上一页按钮
         */
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the one that opened it.
                RankActivity.this.finish();
            }
        });

        /*
        2财富榜按钮
        */
        tvRichesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeRankView first resets both tabs, then the lines below mark only the riches
                // tab as selected.
                changeRankView();
                layRiches.setVisibility(View.VISIBLE); //显示财富榜
                viewRichesLine.setVisibility(View.VISIBLE); //显示财富榜按钮下方横线
                tvRichesTitle.setTextAppearance(RankActivity.this,R.style.textSize22_colorBlackGongGao_fontFamilyMedium);//财富榜按钮字体样式
                // currentList must be set before showRichesList, because mHandler drops riches
                // results while it is 2.
                currentList = 1;
                showRichesList();
                // autoRefresh plays the header and fires the riches OnRefreshListener, which
                // requests the current group again through getRichesList.
                refreshRiches.autoRefresh();
            }
        });

        /*
        3魅力榜按钮
         */
        tvCharmTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankView();
                layCharm.setVisibility(View.VISIBLE); //显示魅力榜
                viewCharmLine.setVisibility(View.VISIBLE); //显示魅力榜按钮下方横线
                tvCharmTitle.setTextAppearance(RankActivity.this,R.style.textSize22_colorBlackGongGao_fontFamilyMedium); //魅力榜按钮字体样式
                // Set before showCharmList so that mHandler accepts the charm result this click
                // triggers.
                currentList = 2;
                showCharmList();
                // Starts a charm pull refresh, which calls getCharmList through the listener set
                // below.
                refreshCharm.autoRefresh();
            }
        });

        /*
        4财富日榜
        */
        tvRichesDayRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every riches group tab is reset first, then only the clicked one gets white text
                // and the pink background.
                changeRankRichesGroupView();
                tvRichesDayRank.setTextColor(getResources().getColor(R.color.white));
                tvRichesDayRank.setBackground(getResources().getDrawable(R.drawable.layout_circlecorner_8_mainpink_bg_noradius));
                // Clearing the list makes the following showRichesList fetch the new group instead
                // of redrawing the old one.
                richesList=null;
                richesGroup = 1;
                showRichesList();
            }
        });

        /*
        5财富周榜
        */
        tvRichesWeekRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankRichesGroupView();
                tvRichesWeekRank.setTextColor(getResources().getColor(R.color.white));
                tvRichesWeekRank.setBackground(getResources().getDrawable(R.drawable.layout_circlecorner_8_mainpink_bg_noradius));
                // Week board: group 2, loaded the same way as the day tab.
                richesList=null;
                richesGroup = 2;
                showRichesList();
            }
        });

        /*
        6财富月榜
        */
        tvRichesMonthRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankRichesGroupView();
                tvRichesMonthRank.setTextColor(getResources().getColor(R.color.white));
                tvRichesMonthRank.setBackground(getResources().getDrawable(R.drawable.layout_circlecorner_8_mainpink_bg_noradius));
                // Month board: group 3, loaded the same way as the day tab.
                richesList=null;
                richesGroup = 3;
                showRichesList();
            }
        });

        /*
        7魅力日榜
        */
        tvCharmDayRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the three charm group tabs before marking the clicked one.
                changeRankCharmGroupView();
                tvCharmDayRank.setTextColor(getResources().getColor(R.color.white));
                tvCharmDayRank.setBackground(getResources().getDrawable(R.drawable.layout_circlecorner_8_mainpink_bg_noradius));
                // A null charmList makes showCharmList fetch charmIndex(1) instead of drawing the
                // cached board.
                charmList=null;
                charmGroup = 1;
                showCharmList();
            }
        });

        /*
        8魅力周榜
        */
        tvCharmWeekRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankCharmGroupView();
                tvCharmWeekRank.setTextColor(getResources().getColor(R.color.white));
                tvCharmWeekRank.setBackground(getResources().getDrawable(R.drawable.layout_circlecorner_8_mainpink_bg_noradius));
                // Week board for charm: group 2.
                charmList=null;
                charmGroup = 2;
                showCharmList();
            }
        });

        /*
        9魅力月榜
        */
        tvCharmMonthRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRankCharmGroupView();
                tvCharmMonthRank.setTextColor(getResources().getColor(R.color.white));
                tvCharmMonthRank.setBackground(getResources().getDrawable(R.drawable.layout_circlecorner_8_mainpink_bg_noradius));
                // Month board for charm: group 3.
                charmList=null;
                charmGroup = 3;
                showCharmList();
            }
        });

        /*
        10 财富榜下拉刷新
         */
        refreshRiches.setRefreshHeader(new SVGARefreshHeader(RankActivity.this));
        refreshRiches.isRefreshing();
        // Blocks touches on the list while a refresh or load-more is running, so rows can't be
        // tapped while the board is replaced.
        refreshRiches.setDisableContentWhenRefresh(true);
        refreshRiches.setDisableContentWhenLoading(true);
        this.refreshRiches.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull refresh clears the load-more mode and the saved scroll position before
                // fetching the current group again.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                getRichesList();
            }
        });

        /*
        11 魅力榜下拉刷新
         */
        refreshCharm.setRefreshHeader(new SVGARefreshHeader(RankActivity.this));
        refreshCharm.isRefreshing();
        // Same settings as the riches refresh: content is blocked while refreshing or loading.
        refreshCharm.setDisableContentWhenRefresh(true);
        refreshCharm.setDisableContentWhenLoading(true);
        this.refreshCharm.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the load mode and scroll position, then fetches the current charm group.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                getCharmList();
            }
        });

    }

    /*更改排行榜视图*/
    private void changeRankView() {
        // Puts both tabs in the unselected state; the click handler then shows and styles only the
        // chosen one.
        layRiches.setVisibility(View.GONE);
        layCharm.setVisibility(View.GONE);
        tvRichesTitle.setTextAppearance(this, R.style.textSize20_colorBlack_696871_70_fontFamilyMedium);
        tvCharmTitle.setTextAppearance(this, R.style.textSize20_colorBlack_696871_70_fontFamilyMedium);
        viewRichesLine.setVisibility(View.INVISIBLE);
        viewCharmLine.setVisibility(View.INVISIBLE);
    }
    /*更改财富榜分组视图*/
    private void changeRankRichesGroupView() {
        // Returns all three riches group tabs to the unselected color with no background.
        tvRichesDayRank.setTextColor(getResources().getColor(R.color.colorMyZhuYe));
        tvRichesWeekRank.setTextColor(getResources().getColor(R.color.colorMyZhuYe));
        tvRichesMonthRank.setTextColor(getResources().getColor(R.color.colorMyZhuYe));
        tvRichesDayRank.setBackground(null);
        tvRichesWeekRank.setBackground(null);
        tvRichesMonthRank.setBackground(null);
    }
    /*更改魅力榜分组视图*/
    private void changeRankCharmGroupView() {
        // Returns all three charm group tabs to the unselected color with no background.
        tvCharmDayRank.setTextColor(getResources().getColor(R.color.colorMyZhuYe));
        tvCharmWeekRank.setTextColor(getResources().getColor(R.color.colorMyZhuYe));
        tvCharmMonthRank.setTextColor(getResources().getColor(R.color.colorMyZhuYe));
        tvCharmDayRank.setBackground(null);
        tvCharmWeekRank.setBackground(null);
        tvCharmMonthRank.setBackground(null);
    }

    /**
     * Shared by getRichesList and getCharmList; the adapters that fill lvRiches and lvCharm are
     * built new in the show methods.
     */
    private RankListAdapter rankListAdapter;
    // 内容根视图，用于设置fitsSystemWindows
    private View contentViewGroup;
    /**
     * Sets fitsSystemWindows on the layout's root view, so content can be placed below the status
     * bar that StatusBarTransparentUtil made transparent.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        // The root is looked up once and cached. It must be first called after setContentView,
        // otherwise getChildAt(0) finds no child.
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content))
                    .getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

}
