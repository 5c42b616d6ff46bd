/*
 * Shows a grid of popular live rooms under a web banner and a search entry, fetching pages of
 * rooms on a pool thread and drawing them on the main thread. Pull-to-refresh and load-more both
 * end in refresh(), which runs the header animation and calls getLiveList. getLiveList fixes the
 * page and mode, fetches the page, then posts -1, -2 or -3 to mHandler, which either calls
 * showList or closes the indicator. currList, curPage, loadOrRefresh and LastVisiblePosition carry
 * state between these steps. Tapping a room opens a player activity and stops the two-minute
 * auto-refresh timer, which onActivityResult starts again on return.
 */
package com.raldelia.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.SearchActivity;
import com.raldelia.live.activity.WebByTokenActivity;
import com.raldelia.live.adapter.RisingLiveGridViewAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.BCRefreshLayout;
import com.raldelia.live.view.Mygridview;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HotLiveFragment extends BaseLazyFragment {
	private static final String TAG = "HotLiveFragment";
	private Mygridview gridView = null;
	private RisingLiveGridViewAdapter liveGridViewAdapter = null;
	/**
	 * Zero-based index of the last requested page; it is static, so every instance of this
	 * fragment shares it. Refresh sets it to 0, load-more adds one, and loadFailed can step it
	 * back.
	 */
	static int curPage = 0;
	/**
	 * Called on the main thread when a load attempt ends, whether the list was drawn, the request
	 * failed or showList threw.
	 */
	public interface onLiveListLoadFinishedListener {
		void liveListLoadFinish();
	}
 
	onLiveListLoadFinishedListener listener; 
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void LiveListLoadFinishedListener(onLiveListLoadFinishedListener listener) {
		 this.listener = listener;
	}
	private Context context;
	private LinearLayout laySearch;
	private WebView wvShuffling;
	public HotLiveFragment() {

	}
 
	/**
	 * With the no-arg constructor, context stays null until refresh falls back to getContext().
	 */
	public HotLiveFragment(Context context  ) {
		this.context = context;
	 }

	@Override
	View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hot_live, container, false);
	}

	private BCRefreshLayout refreshLayout;
	@Override
	public void onResume() {
	 	super.onResume();
		// A non-null list means a page was loaded before, so coming back only redraws it; on the
		// first resume paging is reset and page 0 is fetched.
		if ( currList!= null){
			showList();
		}  else {
			loadOrRefresh = 0;
			LastVisiblePosition = 0;
			curPage = 0;	refresh();
		}
	}



	/**
	 * Rows of the grid, each read as a map through DTH. A refresh replaces it, and load-more
	 * replaces it with a merged copy.
	 */
	private List currList;
	@Override
	public void initView() {
		laySearch = view.findViewById(R.id.layout_search);
		laySearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//防止重复点击
				if (NoDoubleClickUtils.isDoubleClick()) {
					return;
				}
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			}
		});
		gridView = view.findViewById(R.id.gv_hot_live);
		// The adapter is still null on first setup; showList creates it and sets it again.
		gridView.setAdapter(liveGridViewAdapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//防止重复点击
				String code = "AudienceActivity";
				if (NoDoubleClickUtils.isDoubleClickByCmdId(code)) {
					return;
				}
				// The click position indexes currList directly, which is also the adapter's list
				// once showList has run.
				Map obj = DTH.getMap(currList.get(position));
				int liveid = DTH.getInt(obj.get("liveid"));
				int uid = DTH.getInt(obj.get("uid"));
				String livePullUrl =  DTH.getStr(obj.get("pull"));
				// Only SDK types 1 and 2 open a player; any other value opens nothing but still
				// stops the timer. Request code 1002 is what onActivityResult checks before
				// restarting the timer.
				if(Constants.LIVE_SDK_TYPE == 1){
					Intent in = new Intent(getActivity(), LiveTencentActivity.class);
					in.putExtra("LIVEID", liveid);
					in.putExtra("LIVEPULL", livePullUrl );
					in.putExtra("ANCHORID", uid);
					in.putExtra("LIVELIST", (Serializable) currList);
					startActivityForResult(in, 1002);
				}
				if(Constants.LIVE_SDK_TYPE == 2){
					Intent in = new Intent(getActivity(), LiveAudienceActivity.class);
					in.putExtra("LIVEID", liveid);
					in.putExtra("LIVEPULL", livePullUrl);
					in.putExtra("ANCHORID", uid);
					in.putExtra("LIVELIST", (Serializable) currList);
					startActivityForResult(in, 1002);
				}
				// Stops auto-refresh so the list is not reloaded while a player is open.
				stopTimer();
			}
		});
		wvShuffling = view.findViewById(R.id.wv_hot_shuffling);
		WebSettings settings = wvShuffling.getSettings();
		settings.setJavaScriptEnabled(true);//设置支持JavaScript脚本
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);// 设置允许访问文件数据
		settings.setSupportZoom( true );
		settings.setBuiltInZoomControls(true);//设置显示缩放按钮
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The cached banner page is used whenever one exists, whatever its age; the network is
		// used only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		wvShuffling.setWebChromeClient(new WebChromeClient());
		//不使用页面默认处理方式   设置页面不跳转
		wvShuffling.setWebViewClient(new ExampleWebViewClient());//设置Native如何处理WebView内容
		wvShuffling.loadUrl(Constants.BANNER_URL);//加载轮播页面
		// Returning false leaves the touch with the WebView, while the three calls let it and its
		// ancestors keep intercepting drags that start on the banner.
		wvShuffling.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 允许父容器拦截触摸事件
				wvShuffling .requestDisallowInterceptTouchEvent(false);
				wvShuffling .getParent().requestDisallowInterceptTouchEvent(false);
				wvShuffling .getParent().getParent().requestDisallowInterceptTouchEvent(false);

				return false;
			}
		});

		refreshLayout = view.findViewById(R.id.refreshLayout);
		refreshLayout. setRefreshHeader(new SVGARefreshHeader(getActivity()));
		refreshLayout. setRefreshFooter(new ClassicsFooter(getActivity()));

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新监听
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				//刷新数据
				externalRefresh();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载更多监听
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Load-more mode asks for the next page and remembers the first visible item, so
				// showList can scroll back there after it resets the adapter.
				loadOrRefresh = 1;
				curPage++;
				LastVisiblePosition = gridView.getFirstVisiblePosition();
				refresh();
				//获取更多数据
			}
		});
	}
	@Override
	 void loadData() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A back press normally ends the player with RESULT_CANCELED, so both results restart
		// auto-refresh.
		if ((requestCode == 1002) && ((resultCode == Activity.RESULT_OK) || (resultCode == Activity.RESULT_CANCELED))) {
			startTimer();
		}
	}

	/**
	 * Goes back to page 0 in replace mode; used by pull-to-refresh and the timer.
	 */
	public void externalRefresh(){
		loadOrRefresh = 0;
		LastVisiblePosition = 0;
		curPage = 0;
		refresh();
	}

	public void refresh() {
		if (context == null) {
			context = this.getContext();
		}
		// A null view means the layout is not inflated yet, so nothing is fetched.
		if (view == null) {
			return;
		}
		if ( gridView == null){
			gridView = view.findViewById(R.id.gv_hot_live);
			gridView.setSelector(new  ColorDrawable(Color.TRANSPARENT));
		}
		// Shows the refresh animation while getLiveList runs; a handler message closes it later.
		refreshLayout.autoRefreshAnimationOnly();//自动刷新
		getLiveList();

	}
	private class ExampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never navigates by itself; only URLs containing
			// "newfrm" open a separate activity, and any other link is ignored.
			if(url .contains("newfrm")){
				//进入活动
				jumpUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			//https请求错误的时候调用
			handler.cancel();//取消访问
		}

	}
	private void jumpUrl(String url){
		Intent intent = new Intent(getActivity(), WebByTokenActivity.class);
		intent.putExtra("url",url);
		startActivity(intent);
	}
	int LastVisiblePosition = 0;
	int loadOrRefresh = 0;
	/**
	 * Results arrive on a pool thread, and this handler moves them to the main thread: -1 redraws
	 * the list, -2 marks that there is no more data, -3 closes the indicator after a failed request.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					// The mode comes from arg1, not the field, so showList closes the indicator
					// that belongs to this request even if a newer request has changed the field.
					loadOrRefresh = msg.arg1;
					showList();	break;
				case -3:
					if (msg.arg1 == 1) {
						refreshLayout.finishLoadMore();
					} else {
						refreshLayout.finishRefresh();
					}
					if (listener != null){
						listener.liveListLoadFinish();
					}
					break;
				case -2:
 					refreshLayout.finishLoadMoreWithNoMoreData();
					//回调关闭（并标记暂无新数据）
 					break;
			}
		}
	};
	public  void getLiveList( ) {
		// Both values are copied now because taps on the main thread can change the fields before
		// the pool task runs; the copies also let loadFailed see whether curPage has moved on.
		final int mode = loadOrRefresh;
		final int page = curPage;

		singleThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					int type = 2;//2人气
 					ResultMsg resultMsg = RequestConnectionUtil.getLiveList(type, page);
					if (resultMsg.success) {
						List list = DTH.getList(resultMsg.getContent());
						if (mode == 1) {
							if (list.size() > 0) {
								mergeList(list);
							} else {
								// For an empty load-more page, -2 is queued before -1, so the
								// no-more-data mark is handled first and showList then redraws the
								// unchanged list.
								mHandler.sendEmptyMessage(-2);
							}
 						}
						if (mode == 0) {
							// Replace mode drops the old rows, so a refresh always starts again
							// from the returned page.
							currList = list;
						}
						mHandler.obtainMessage(-1, mode, 0).sendToTarget();
					} else {
						// The server's message is shown, then the indicator is closed through
						// loadFailed.
						DialogUtil.showToastTop(context, resultMsg.msg);
						loadFailed(mode, page);
					}

				} catch (Exception e) {
					MyMsgShow.showMsg(e, TAG);
					loadFailed(mode, page);
				}
			}

		});

	}

	private void loadFailed(int mode, int page) {
		// Takes back a failed load-more step so the next one asks for the same page: curPage 3
		// fails, becomes 2, and the next load-more asks for 3 again. The equality check leaves
		// curPage alone if a refresh reset it meanwhile.
		if (mode == 1 && curPage == page) {
			curPage--;
		}
		mHandler.obtainMessage(-3, mode, 0).sendToTarget();
	}

	/**
	 * A new list is built so the list held by the adapter is never changed off the main thread.
	 */
	public void mergeList(List list) {
		List merged = new ArrayList();
		// A null list counts as empty, so the first merge is just the new page.
		if (currList != null) {
			merged.addAll(currList);
		}
		merged.addAll(list);
		currList = merged;
	}

	public void showList() {
		try {
			if (liveGridViewAdapter == null) {
				liveGridViewAdapter = new RisingLiveGridViewAdapter(context, currList);
			}
			liveGridViewAdapter .setLiveList(currList);
			gridView.setAdapter(liveGridViewAdapter);
			liveGridViewAdapter.notifyDataSetChanged();
			// setAdapter above scrolls back to the top, so load-more restores the position saved
			// before the request.
			if (loadOrRefresh == 1) {
				gridView.setSelection(LastVisiblePosition);
				//记住当前位置
 				if (currList != null && currList.size() > 0) {
					gridView. setSelection(LastVisiblePosition);
				}
 				refreshLayout.finishLoadMore();
			} else {
				// The refresh header closes after a 300 ms delay.
				refreshLayout.finishRefresh(300);
			}
			if (listener != null){
				listener.liveListLoadFinish();
			}
		} catch (Exception e) {
			MyMsgShow.showMsg(e, TAG + ".showList");
			if (listener != null){
				listener.liveListLoadFinish();
			}
		}
	}
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			externalRefresh();
			MyLog.d(TAG, "自动刷新");
		}
	};
	public void startTimer() {
		// Only one timer runs; calls made while it exists do nothing. It first fires after 2 * 60
		// * 1000 = 120000 ms, then every 120000 ms.
		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the refresh is posted to
					// handler to run on the main thread.
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = "";
					message.sendToTarget();
				}
			};
			timer.schedule(task, 2 * 60 * 1000, 2 * 60 * 1000);
		}
	}

	/***  暂停Timer */
	public void stopTimer() {
		if (timer != null) {
			// A cancelled Timer can't schedule again, so the field is cleared and startTimer can
			// build a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void onDestroy() {
		stopTimer();
		// Removes auto-refresh messages already queued, so none run after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
