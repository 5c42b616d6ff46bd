/*
 * Shows a pull-to-refresh, paged list of PK live rooms fetched with
 * RequestConnectionUtil.pkLiveList. A pull-down resets to page 0 and replaces curLiveList, while a
 * pull-up increments curPage and appends the next page. The request runs on singleThreadPool, and
 * its outcome is posted to mHandler on the main looper. The codes are -1 (show, optionally with a
 * page to merge), -2 (no more data) and -3 (failure). loadOrRefresh and LastVisiblePosition are
 * set before each request and tell the handler and showList which animation to finish and where to
 * scroll back to.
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
import android.widget.ListView;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.adapter.PkingLiveListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PkLiveFragment extends BaseLazyFragment {
    private static final String TAG = "PkLiveFragment";
    private Context context;
    private View rootView;
    private ListView listView=null;
    /**
     * Overwritten by each response in getLiveList, so it holds the last page fetched rather than
     * the whole list.
     */
    private List liveList=new ArrayList();
    private PkingLiveListAdapter pkingLiveListAdapter=null;
    RefreshLayout refreshLayout;
    /**
     * Static, so every instance of this class shares the page number. externalRefresh sets it to
     * 0, and a failed load-more steps it back by one.
     */
    static int curPage=0;
    /**
     * The list actually displayed. It stays null until the first successful refresh, and onResume
     * uses that to choose between redrawing and fetching.
     */
    private List curLiveList;
    /**
     * First visible row, saved before a load-more. showList restores it so the list does not jump
     * to the top when the adapter is reset.
     */
    int LastVisiblePosition=0;
    int loadOrRefresh=0;    //区分加载还是刷新，0为刷新，1为加载

    public PkLiveFragment(Context context) {
        this.context = context;
    }

    public PkLiveFragment() {

    }

    public PkLiveFragment(Context context, List liveList) {
        this.context=context;
        this.liveList=liveList;
    }

    @Override
    View getMyView(LayoutInflater inflaterView, ViewGroup container, Bundle savedInstanceState) {
        return inflaterView.inflate(R.layout.fragment_pk_live,container,false);
    }

    @Override
    void loadData() {

    }

    @Override
    public void onResume(){

        super.onResume();

        // Reuses the cached list when the user comes back to the fragment. Only a resume with no
        // successful refresh yet goes to the network.
        if(curLiveList!=null){
            showList();
        }else{
            externalRefresh();
        }
    }

    @Override
    public void initView() {
        rootView= view;
        listView=(ListView)rootView.findViewById(R.id.lv_live_pk);
        // pkingLiveListAdapter is still null on a fresh fragment; showList creates it and sets it
        // again once data arrives.
        listView.setAdapter(pkingLiveListAdapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshLayout=(RefreshLayout)rootView.findViewById(R.id.refreshLayout);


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
                // Example: with page 2 shown, a pull-up requests page 3. If that fails, the -3
                // branch returns curPage to 2, so the next pull-up asks for page 3 again.
                loadOrRefresh=1;
                curPage++;
                LastVisiblePosition=listView.getFirstVisiblePosition();
                refresh();
            }
        });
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
        if(listView==null){
            listView =(ListView) rootView.findViewById(R.id.view_live_grid);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        // Plays the refresh header animation only; getLiveList starts the actual request.
        refreshLayout.autoRefreshAnimationOnly();
        getLiveList();

    }

    /**
     * 获取直播列表 并自动刷新
     */
    public void getLiveList(){
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ResultMsg msg=RequestConnectionUtil.pkLiveList(curPage);
                    // On a refresh, the fetched page becomes curLiveList before -1 is sent without
                    // an object. On a load-more, the page travels in msg.obj and is merged on the
                    // main thread, and an empty page sends -2 instead.
                    if(msg.success) {
                        liveList = DTH.getList(msg.getContent());
                        if(loadOrRefresh==1) {
                            if(liveList.size()<=0){
                                mHandler.sendEmptyMessage(-2);
                                return;
                            }
                            mHandler.obtainMessage(-1, liveList).sendToTarget();
                            return;
                        }
                        if(loadOrRefresh==0){
                            curLiveList=liveList;
                        }
                        mHandler.sendEmptyMessage(-1);
                    }else{
                        // A failed response and any exception both end as -3.
                        mHandler.sendEmptyMessage(-3);
                    }
                }catch(Exception ex){
                    MyLog.e(TAG,"run:" + ex.getMessage());
                    mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }

    /**
     * Appends source to dest in place. The handler passes curLiveList as dest, so the displayed
     * list grows.
     */
    public void mergeList(List dest, List source){
        dest.addAll(source);

    }
    public void showList() {
        // Nothing to show before the first successful refresh.
        if (curLiveList == null) {
            return;
        }
        if (pkingLiveListAdapter == null) {
            pkingLiveListAdapter = new PkingLiveListAdapter(context, getActivity(), curLiveList);

        }
        // The adapter is created once and afterwards handed the current list. It is then
        // reattached and notified so the rows redraw.
        pkingLiveListAdapter.setLiveList(curLiveList);
        listView.setAdapter(pkingLiveListAdapter);
        pkingLiveListAdapter.notifyDataSetChanged();
        // Ends whichever gesture started the request: a load-more restores the saved scroll
        // position, and a refresh finishes after a 300 ms delay.
        if(loadOrRefresh==1) {
            listView.setSelection(LastVisiblePosition);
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
                    // Merges only when a page object is attached and a list already exists. A
                    // refresh message carries no object and just redraws.
                    if(msg.obj!=null && curLiveList!=null){
                        mergeList(curLiveList,(List)msg.obj);
                    }
                    showList();
                    break;
                case -2:
                    // Marks that no further page exists, so the footer stops offering load-more.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    break;
                case -3:
                    // Undoes the page increment of a failed load-more, so the same page is
                    // requested next time.
                    if(loadOrRefresh==1){
                        curPage--;
                        refreshLayout.finishLoadMore();
                    }else{
                        refreshLayout.finishRefresh();
                    }
                    break;
            }
        }
    };
}
