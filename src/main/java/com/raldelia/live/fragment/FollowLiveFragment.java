/*
 * Shows the anchors the user follows in two grids, live and not live, with paging and
 * pull-to-refresh. Each entry goes to one grid by its liveid: any nonzero value means live, and 0
 * means not live. onResume re-shows the cached list if there is one. Otherwise externalRefresh
 * resets to page 0 and calls refresh, which calls getLiveList, which calls showList. The
 * loadOrRefresh flag is set before each request and read by both getLiveList and showList. It
 * decides whether a page replaces the lists or is appended to them. Tapping an entry opens a
 * player activity chosen by Constants.LIVE_SDK_TYPE.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.adapter.RisingLiveGridViewAdapter;
import com.raldelia.live.adapter.RisingOffLiveGridViewAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.Mygridview;
import com.raldelia.live.view.SVGARefreshHeader;
import com.raldelia.live.view.ViewNullTitle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的关注-直播-列表
 * 加载数据要放在onResume
 */
public class FollowLiveFragment extends BaseLazyFragment {
    private static final String TAG = "FollowLiveFragment";
    /**
     * Static, so every instance of this fragment shares the same page counter. externalRefresh
     * sets it back to 0, and each load-more adds 1 before the request.
     */
    static int curPage = 0;
    private ViewNullTitle vntOn;
    private ViewNullTitle vntNull;
    private TextView tvOn;
    private TextView tvOff;
    private Context context;
    private View rootView;
    /**
     * Stays null until the first refresh succeeds. onResume treats a non-null value as a cached
     * list, and load-more appends each new page to it.
     */
    private List curLiveList;
    private Mygridview myGridViewOn = null;
    private Mygridview myGridViewOff = null;
    /**
     * Holds only the most recent page from the server. showList checks its size to decide whether
     * to show the "not following anyone" placeholder.
     */
    private List liveList;
    private RisingLiveGridViewAdapter liveOnGridViewAdapter= null;
    private RisingOffLiveGridViewAdapter liveOffGridViewAdapter= null;
    /**
     * Entries whose liveid is nonzero. liveOffList holds the entries whose liveid is 0. Both are
     * created in the constructor so the adapters never receive a null list.
     */
    private List liveOnList;
    private List liveOffList;
    /**
     * The first visible grid position saved before a load-more. showList scrolls both grids back
     * to it after the page arrives.
     */
    int LastVisiblePosition =0;
    //加载刷新 0是刷新 1是加载
    int loadOrRefresh = 0;
    RefreshLayout refreshLayout;
    /**
     * The adapters are left null here. showList creates them the first time it runs.
     */
    public FollowLiveFragment() {
        liveList = new ArrayList();
        liveOnGridViewAdapter= null;
        liveOffGridViewAdapter= null;
        liveOnList = new ArrayList();
        liveOffList= new ArrayList();
    }

    /**
     * A context passed here is used for toasts and adapters. When it is null, refresh falls back
     * to getContext().
     */
    public FollowLiveFragment(Context context) {
        this();
        this.context = context;
    }

    /**
     * 返回子view
     */
    @Override
    View getMyView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_live, container, false);
    }

    /**
     * Data is loaded here rather than in initView. Returning to the fragment re-shows curLiveList
     * without a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        //缓存的列表加载
        if(curLiveList!=null){
            showList();
        }else{
            externalRefresh();
        }
    }


    /**
     * 初始化界面
     */
    @Override
    public void initView() {
        // Sets rootView. refresh does nothing while rootView is null, so no request is sent before
        // this runs.
        rootView = view;
        tvOn = (TextView)rootView.findViewById(R.id.tv_follow_on);
        tvOff = (TextView)rootView.findViewById(R.id.tv_follow_off);
        vntOn = (ViewNullTitle)rootView.findViewById(R.id.vnt_follow_on);
        vntNull = (ViewNullTitle)rootView.findViewById(R.id.vnt_follow_null);

        myGridViewOn = (Mygridview)rootView.findViewById(R.id.mygv_follow_on);
        // On first creation the adapter is still null at this point. showList builds it later and
        // attaches it to the grid.
        myGridViewOn.setAdapter(liveOnGridViewAdapter);
        //去除GridView的默认的选择的框
        myGridViewOn.setSelector(new ColorDrawable(Color.TRANSPARENT));
        myGridViewOn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both grids use the same double-click key, so a quick second tap on either grid
                // is ignored.
                if(!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")){
                    // position indexes liveOnList, the same list the live-grid adapter was given.
                    // The two must stay in step for the tap to open the right room.
                    Map map = DTH.getMap(liveOnList.get(position));
                    int liveid = DTH.getInt(map.get("liveid"));
                    int uid = DTH.getInt(map.get("uid"));
                    String pull = DTH.getStr(map.get("pull"));
                    if(Constants.LIVE_SDK_TYPE==1){
                        Intent intent = new Intent(getActivity(), LiveTencentActivity.class);
                        intent.putExtra("LIVEID",liveid);
                        intent.putExtra("ANCHORID",uid);
                        intent.putExtra("LIVEPULL",pull);
                        intent.putExtra("LIVELIST",(Serializable) liveOnList);
                        startActivityForResult(intent,1002);
                    }
                    // In this branch the activity is passed curLiveList, the whole followed list,
                    // rather than liveOnList.
                    if(Constants.LIVE_SDK_TYPE==2){
                        Intent intent = new Intent(getActivity(), LiveAudienceActivity.class);
                        intent.putExtra("LIVEID",liveid);
                        intent.putExtra("ANCHORID",uid);
                        intent.putExtra("LIVEPULL",pull);
                        intent.putExtra("LIVELIST",(Serializable) curLiveList);
                        startActivityForResult(intent,1002);
                    }
                }
            }
        });

        myGridViewOff = (Mygridview)rootView.findViewById(R.id.mygv_follow_off);
        myGridViewOff.setAdapter(liveOffGridViewAdapter);
        //去除GridView的默认的选择的框
        myGridViewOff.setSelector(new ColorDrawable(Color.TRANSPARENT));
        myGridViewOff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")){
                    // position indexes liveOffList, the list held by the offline-grid adapter.
                    // Both SDK branches pass liveOffList as the room list.
                    Map map = DTH.getMap(liveOffList.get(position));
                    int liveid = DTH.getInt(map.get("liveid"));
                    int uid = DTH.getInt(map.get("uid"));
                    String pull = DTH.getStr(map.get("pull"));
                    if(Constants.LIVE_SDK_TYPE==1){
                        Intent intent = new Intent(getActivity(), LiveTencentActivity.class);
                        intent.putExtra("LIVEID",liveid);
                        intent.putExtra("ANCHORID",uid);
                        intent.putExtra("LIVEPULL",pull);
                        intent.putExtra("LIVELIST",(Serializable) liveOffList);
                        startActivityForResult(intent,1002);
                    }
                    if(Constants.LIVE_SDK_TYPE==2){
                        Intent intent = new Intent(getActivity(), LiveAudienceActivity.class);
                        intent.putExtra("LIVEID",liveid);
                        intent.putExtra("ANCHORID",uid);
                        intent.putExtra("LIVEPULL",pull);
                        intent.putExtra("LIVELIST",(Serializable) liveOffList);
                        startActivityForResult(intent,1002);
                    }
                }
            }
        });
        //刷新布局控件
        refreshLayout = (RefreshLayout)rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // A pull-down always restarts from page 0, replacing the lists instead of appending to
        // them.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                externalRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more mode makes getLiveList append the page rather than replace the lists.
                // The second assignment to LastVisiblePosition overwrites the first, so the saved
                // value is the offline grid's first visible position.
                loadOrRefresh = 1;
                curPage++;
                LastVisiblePosition= myGridViewOn.getFirstVisiblePosition();
                LastVisiblePosition= myGridViewOff.getFirstVisiblePosition();
                refresh();
            }
        });
        // If the user-info request fails, a toast is shown and the rest of initView is skipped.
        ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        Map map = DTH.getMap(resultMsg.getContent());
        int followNum = DTH.getInt(DTH.getStr(map.get("follow")));
    }

    @Override
    void loadData() {

    }

    private void processJoinChannelError(ResultMsg obj) {
        MyLog.d(TAG,"无法进入直播间"+"--错误代码"+obj.getCode());
        int errCode = obj.getCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重新加载列表
     */
    public void externalRefresh() {
        // For example, after three load-mores curPage is 3. This sets it back to 0 and clears the
        // saved scroll position before requesting.
        loadOrRefresh = 0;
        LastVisiblePosition = 0;
        curPage = 0;
        refresh();
    }

    /**
     * 重新加载列表
     */
    public void refresh() {
        // The grids are looked up again here if they are null. This lets refresh run even if
        // initView did not keep the references.
        if (context == null) {
            context = getContext();
        }
        if(rootView==null){
            return;//并未加载界面无需加载数据
        }
        if(myGridViewOn==null){
            myGridViewOn = (Mygridview)rootView.findViewById(R.id.mygv_follow_on);
            myGridViewOn.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        if(myGridViewOff==null){
            myGridViewOff = (Mygridview)rootView.findViewById(R.id.mygv_follow_off);
            myGridViewOff.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        refreshLayout.autoRefreshAnimationOnly();//仅自动刷新动画,并不触发OnRefreshListener.onRefresh，我们手动调用.外部调用也可以刷新动画
        getLiveList();
    }

    /**
     * 获取视频列表
     */
    public void getLiveList(){
        try {
            // The first argument is the list type: 1 lists the anchors that the user named by the
            // token follows.
            int uid = 1;
            // curPage picks the page. It is 0 for a refresh and 1 or more for a load-more.
            ResultMsg resultMsg = RequestConnectionUtil.getLiveList(uid,curPage);
            if (!resultMsg.success) {
                DialogUtil.showToastTop(context, resultMsg.msg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
                return;
            }
            // A failed request or null content leaves every list unchanged and ends the refresh or
            // load-more animation.
            liveList = DTH.getList(resultMsg.getContent());
            if(liveList==null){
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
                return;
            }
            // Sorts the page into the live and offline lists whatever the mode. For example, a
            // page with liveids 12, 0 and 7 adds two entries to liveOnList and one to liveOffList.
            // In refresh mode these lists are cleared and filled again below.
            for(int i = 0; i < liveList.size(); i++) {
                Map map = DTH.getMap(liveList.get(i));
                int liveid = DTH.getInt(map.get("liveid"));
                if(liveid!=0){
                    liveOnList.add(map);
                }
                if(liveid==0){
                    liveOffList.add(map);
                }
            }
            // mergeList needs curLiveList to be non-null, which is true once a refresh has
            // succeeded. An empty page posts the no-more-data message and returns before showList,
            // so the grids are not redrawn.
            if(loadOrRefresh==1){
                if(liveList.size()>0){
                    mergeList(curLiveList, liveList);
                }else{
                    mHandler.sendEmptyMessage(-2);
                    return;
                }
            }
            //刷新-赋值替换
            if(loadOrRefresh==0){
                //关键地方，要把设为空，否则会重复累加
                liveOnList.clear();
                liveOffList.clear();
                // curLiveList now points to the same list object as liveList. Later load-more
                // pages are appended into that object.
                curLiveList = null;//释放
                curLiveList = liveList;
                for(int i = 0; i < liveList.size(); i++) {
                    Map map = DTH.getMap(liveList.get(i));
                    int liveid = DTH.getInt(map.get("liveid"));
                    if(liveid!=0){
                        liveOnList.add(map);
                    }
                    if(liveid==0){
                        liveOffList.add(map);
                    }
                }
                // Adapters that already exist are given the rebuilt lists. Null adapters are
                // created with these lists in showList.
                if(liveOnGridViewAdapter!=null){
                    liveOnGridViewAdapter.setLiveList(liveOnList);
                }
                if(liveOffGridViewAdapter!=null){
                    liveOffGridViewAdapter.setLiveList(liveOffList);
                }
            }
            showList();
        }catch (Exception e){
            MyMsgShow.showMsg(e, TAG);
        }
    }

    /**
     * Appends source to dest in place, so dest must be non-null. Anything holding a reference to
     * dest sees the new items.
     */
    public void mergeList(List dest,List source){
        dest.addAll(source);
    }

    /**
     * 显示列表
     * 无内容-显示文字提示--有内容-列表
     */
    public void showList() {
        // Adapters are built lazily around the live and offline lists. This requires initView to
        // have run first, because the grids are used directly here.
        if (liveOnGridViewAdapter== null) {
            liveOnGridViewAdapter = new RisingLiveGridViewAdapter(context,liveOnList);
            liveOnGridViewAdapter.setLiveList(liveOnList);
            myGridViewOn.setAdapter(liveOnGridViewAdapter);
        }
        if (liveOffGridViewAdapter== null) {
            liveOffGridViewAdapter = new RisingOffLiveGridViewAdapter(context,liveOffList);
            liveOffGridViewAdapter.setLiveList(liveOffList);
            myGridViewOff.setAdapter(liveOffGridViewAdapter);
        }
        vntOn.setNullTitle("您关注的主播没有开播");
        vntNull.setNullTitle("您还未关注主播");
        liveOnGridViewAdapter.notifyDataSetChanged();
        liveOffGridViewAdapter.notifyDataSetChanged();
        // The empty check looks only at liveList, the latest page, not at the merged total.
        if(liveList.size()<=0){
            //隐藏--OnOff
            tvOn.setVisibility(View.GONE);
            tvOff.setVisibility(View.GONE);
            myGridViewOn.setVisibility(View.GONE);
            myGridViewOff.setVisibility(View.GONE);
            vntOn.setVisibility(View.GONE);
            vntNull.setVisibility(View.VISIBLE);
        }else {
            // With no live anchors, the header still shows the count, for example "(0)". The
            // empty-live placeholder takes the grid's place.
            if(liveOnList.size()<=0){
                tvOn.setText("直播中"+"("+DTH.getStr(liveOnList.size())+")");
                tvOn.setVisibility(View.VISIBLE);
                vntOn.setVisibility(View.VISIBLE);
                vntNull.setVisibility(View.GONE);
                myGridViewOn.setVisibility(View.GONE);
            }else{
                tvOn.setText("直播中"+"("+DTH.getStr(liveOnList.size())+")");
                tvOn.setVisibility(View.VISIBLE);
                vntOn.setVisibility(View.GONE);
                vntNull.setVisibility(View.GONE);
                myGridViewOn.setVisibility(View.VISIBLE);
            }
            // With no offline anchors, only the count header stays visible. In both branches the
            // placeholder for not following anyone is hidden, because liveList is non-empty here.
            if(liveOffList.size()<=0){
                tvOff.setText("未开播"+"("+DTH.getStr(liveOffList.size())+")");
                tvOff.setVisibility(View.VISIBLE);
                myGridViewOff.setVisibility(View.GONE);
                //隐藏
                vntNull.setVisibility(View.GONE);
            }else{
                tvOff.setText("未开播"+"("+DTH.getStr(liveOffList.size())+")");
                tvOff.setVisibility(View.VISIBLE);
                myGridViewOff.setVisibility(View.VISIBLE);
                //隐藏
                vntNull.setVisibility(View.GONE);
            }
        }
        // In load-more mode the page is already in curLiveList; this scrolls both grids back to
        // the saved first-visible position and ends the load-more state. When the page is empty,
        // it posts the no-more-data message instead.
        if(loadOrRefresh==1){
            if(liveList.size()>0){
                //赋值
                if(liveList!=null){
                    if(liveList.size()>0){
                        myGridViewOn.setSelection(LastVisiblePosition);
                        myGridViewOff.setSelection(LastVisiblePosition);

                        vntNull.setVisibility(View.GONE);
                    }
                }
                //加载完成
                refreshLayout.finishLoadMore();
            }else{
                mHandler.sendEmptyMessage(-2);
                return;
            }
        }
        // The delay is in milliseconds. It runs after a refresh and after a load-more that
        // returned data, but not when load-more posted the no-more-data message.
        refreshLayout.finishRefresh(300);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. A -1 message redraws the
     * lists, and a -2 message marks that there is no more data to load.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    showList();
                    break;
                case -2:
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    break;
            }
        }
    };

}
