/*
 * Shows the live rooms of list type 3 from RequestConnectionUtil.getLiveList in a grid with
 * pull-down refresh and pull-up paging, and opens the tapped room. externalRefresh resets to page
 * 0 and replaces curLiveList, while a load-more bumps curPage and appends. The request runs on
 * singleThreadPool, and results come back to mHandler on the main looper as -1, -2 or -3. A tap
 * passes the room's id, anchor id, pull address and the whole current list to one of two player
 * activities, chosen by Constants.LIVE_SDK_TYPE. The background task and the main-thread handler
 * share loadOrRefresh, curPage and LastVisiblePosition.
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
import android.widget.GridView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.adapter.RisingLiveGridViewAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RisingLiveFragment extends BaseLazyFragment {
    private static final String TAG = "RisingLiveFragment";
    private Context context;
    private GridView gridView=null;
    private RisingLiveGridViewAdapter liveGridViewAdapter=null;
    RefreshLayout refreshLayout;
    /**
     * Static, so every instance of this class shares it. externalRefresh resets it to 0, and
     * onLoadFailed decrements it after a failed load-more.
     */
    static int curPage=0;
    /**
     * The list shown in the grid and handed to the player. It stays null until the first refresh
     * succeeds.
     */
    private List curLiveList;
    int LastVisiblePosition=0;
    int loadOrRefresh=0;    //区分加载还是刷新，0为刷新，1为加载

    public RisingLiveFragment(Context context) {
        this.context = context;
    }

    public RisingLiveFragment() {

    }

    @Override
    View getMyView(LayoutInflater inflaterView, ViewGroup container, Bundle savedInstanceState) {
        return inflaterView.inflate(R.layout.fragment_rising_live,container,false);
    }

    @Override
    void loadData() {

    }

    @Override
    public void onResume(){

        super.onResume();

        // A cached list is redrawn on return from the player; a null one triggers a fresh fetch
        // from page 0.
        if(curLiveList!=null){
            showList();
        }else{
            externalRefresh();
        }

    }

    @Override
    public void initView() {
        gridView = (GridView) view.findViewById(R.id.view_live_grid);

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a repeated tap under the same command id, so a quick double tap does not
                // open two player screens.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {

                    // Reads the room at the tapped position from curLiveList. The keys liveid, uid
                    // and pull supply the room id, anchor id and stream address passed on below.
                    Map liveMap = DTH.getMap(curLiveList.get(position));
                    int liveid = DTH.getInt(liveMap.get("liveid"));
                    int anchorid = DTH.getInt(liveMap.get("uid"));
                    String liveurl = DTH.getStr(liveMap.get("pull"));

                    // LIVE_SDK_TYPE 1 and 2 open different player activities with the same extras
                    // and request code 1002. Any other value opens nothing.
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        Intent ja = new Intent(getActivity(), LiveTencentActivity.class);
                        ja.putExtra("LIVEID", liveid);
                        ja.putExtra("ANCHORID", anchorid);
                        ja.putExtra("LIVEPULL", liveurl);
                        // The whole current list is passed as well. The cast throws if that list
                        // object is not Serializable at run time.
                        ja.putExtra("LIVELIST", (Serializable) curLiveList);
                        startActivityForResult(ja, 1002);

                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        Intent ja = new Intent(getActivity(), LiveAudienceActivity.class);
                        ja.putExtra("LIVEID", liveid);
                        ja.putExtra("ANCHORID", anchorid);
                        ja.putExtra("LIVEPULL", liveurl);
                        ja.putExtra("LIVELIST", (Serializable) curLiveList);
                        startActivityForResult(ja, 1002);
                    }
                }
            }
        });


        refreshLayout=(RefreshLayout)view.findViewById(R.id.refreshLayout);


        // 设置下拉刷新监听
        refreshLayout.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                externalRefresh();
            }
        });

        // 上拉加载监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadOrRefresh=1;
                curPage++;
                // Saves the first visible cell so showList can scroll back to it after the adapter
                // is reset with the longer list.
                LastVisiblePosition=gridView.getFirstVisiblePosition();
                refresh();
            }
        });

    }

    /**
     * Logs the server's error code for a failed room entry.
     */
    private void processJoinChannelError(ResultMsg msg) {
        MyLog.d(TAG, "无法进入直播间--错误代码" + msg.getCode());
        msg.getCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 请求刷新数据
     */
    public void externalRefresh(){
        loadOrRefresh=0;
        LastVisiblePosition=0;
        curPage=0;
        refresh();
    }

    public void refresh(){
        if(context==null){
            context = getContext();
        }
        // Looks the grid up again only when initView has not set it and the root view already
        // exists.
        if(gridView==null && view!=null) {
            gridView = (GridView) view.findViewById(R.id.view_live_grid);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        refreshLayout.autoRefreshAnimationOnly();
        getLiveList();

    }

    /**
     * 刷新数据 并显示
     */
    public void refresh(List liveList){
        // Only tells the existing adapter to redraw. showList must have created
        // liveGridViewAdapter before this is called.
        liveGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * 获取直播列表 并自动刷新
     */
    public void getLiveList(){

        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Type 3 selects this list on the server. curPage is read when the task runs,
                    // not when it is queued.
                    ResultMsg msg=RequestConnectionUtil.getLiveList(3,curPage);
                    if(msg.success) {
                        List liveList = DTH.getList(msg.getContent());
                        // A null list ends the task without posting any message.
                        if(liveList==null){
                            return;
                        }
                        // A non-empty load-more page goes to the handler for merging. An empty one
                        // posts -2 and then falls through to the plain -1 below, so showList also
                        // runs and ends the load-more.
                        if(loadOrRefresh==1) {
                            if(liveList.size()>0){
                                mHandler.obtainMessage(-1, liveList).sendToTarget();
                                return;
                            }else{
                                mHandler.sendEmptyMessage(-2);
                            }
                        }
                        // A refresh replaces the displayed list before the main thread redraws it.
                        if(loadOrRefresh==0){
                            curLiveList=liveList;
                        }

                        mHandler.sendEmptyMessage(-1);
                    }else{
                        MyLog.e(TAG,"获取直播列表异常");
                        onLoadFailed();
                    }
                }catch(Exception ex){
                    MyLog.e(TAG,"run:" + ex.getMessage());
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * Runs on the background thread. It rolls back the page increment of a failed load-more, for
     * example page 4 back to 3, so the next pull-up asks for 4 again, then posts -3.
     */
    private void onLoadFailed(){
        if(loadOrRefresh==1){
            curPage--;
        }
        mHandler.sendEmptyMessage(-3);
    }

    /**
     * Appends in place. Because dest is curLiveList, later taps also hand the longer list to the
     * player.
     */
    public void mergeList(List dest, List source){
       dest.addAll(source);

    }

    public void showList(){
        // Builds the adapter once; later calls reuse it with the current list.
        if (liveGridViewAdapter == null) {
            liveGridViewAdapter = new RisingLiveGridViewAdapter(context, curLiveList);

        }
        liveGridViewAdapter.setLiveList(curLiveList);
        gridView.setAdapter(liveGridViewAdapter);
        liveGridViewAdapter.notifyDataSetChanged();
        // A load-more keeps the saved scroll position; a refresh finishes after 300 ms.
        if(loadOrRefresh==1) {
            gridView.setSelection(LastVisiblePosition);
            refreshLayout.finishLoadMore();
        }else{
            refreshLayout.finishRefresh(300);
        }
    }

    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    // Merges a load-more page into the shown list when one is attached; a plain -1
                    // only redraws.
                    if(msg.obj!=null && curLiveList!=null){
                        mergeList(curLiveList,(List)msg.obj);
                    }
                    showList();
                    break;
                case -2:
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    break;
                case -3:
                    // Passing false ends the footer or header animation as failed rather than
                    // successful.
                    if(loadOrRefresh==1) {
                        refreshLayout.finishLoadMore(false);
                    }else{
                        refreshLayout.finishRefresh(false);
                    }
                    break;
            }
        }
    };

}
