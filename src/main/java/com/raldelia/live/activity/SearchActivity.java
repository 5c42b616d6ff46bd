/*
 * Shows a search screen with two lists. The first is a user-search result list that is fetched
 * again on every non-empty change of the query text. The second is a paged grid of live rooms,
 * with the page number held in the static curPage. onCreate runs initView, initData and initClick
 * in that order, so views are found before initData loads page 0 and before listeners are
 * attached. Pull-down resets the paging state and reloads page 0, while load-more moves to the
 * next page and appends. getLiveList reads loadOrRefresh to decide whether to replace or merge
 * currList and which finish call the refresh layout gets.
 */
package com.raldelia.live.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.adapter.RisingLiveGridViewAdapter;
import com.raldelia.live.adapter.SearchAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ErrorProcessUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.view.Mygridview;
import com.raldelia.live.view.Mylistview;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    private SearchView searchView;
    private Button btnCancel;
    private View contentViewGroup;
    private Mygridview myGridView;
    private RefreshLayout refreshLayout;
    private Mylistview myListview = null;
    private RisingLiveGridViewAdapter liveGridViewAdapter = null;
    /**
     * Rows currently shown in the grid. A refresh replaces the list, a load-more appends to it,
     * and a tap indexes it by grid position, so its order must match what the adapter shows.
     */
    private List currList;
    /**
     * Grid's first visible position, taken just before a load-more and restored after the new page
     * is bound so the grid does not jump back to the top.
     */
    int LastVisiblePosition = 0;
    /**
     * Zero-based page index sent to the server. It is static, so every instance of this activity
     * shares the same counter.
     */
    static int curPage;
    /**
     * 0 marks the pending request as a refresh that replaces currList, 1 as a load-more that
     * appends. Both the success and failure paths of getLiveList branch on it.
     */
    int loadOrRefresh = 0;

    /**
     * Runs on the main looper. Message -2 is posted when a load-more returns an empty page, and
     * marks the footer as having no more data.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == -2) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        setFitSystemWindow(true);
        // Order matters: initData and initClick use the views found here, and initData already
        // issues the first page request.
        initView();
        initData();
        initClick();
    }

    public void initView() {
        myListview = findViewById(R.id.mylv_search_list);
        btnCancel = findViewById(R.id.btn_cancel_search);
        searchView = findViewById(R.id.searchView);
        myGridView = findViewById(R.id.mygv_search_list);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    /**
     * Starts over as a refresh. For example, a pull-down after three load-mores resets curPage
     * from 3 to 0 and LastVisiblePosition to 0, so the result replaces the list instead of being
     * appended.
     */
    public void externalRefresh() {
        loadOrRefresh = 0;
        LastVisiblePosition = 0;
        curPage = 0;
        refresh();
    }

    /**
     * Shared by refresh and load-more; the caller sets loadOrRefresh and curPage first.
     * autoRefreshAnimationOnly plays the header animation without firing the refresh listener
     * again, then the page is fetched inline.
     */
    public void refresh() {

        // Finds the grid again if it is missing and gives it an empty selector so tapped cells
        // show no highlight.
        if (myGridView == null) {
            myGridView = findViewById(R.id.mygv_search_list);
            myGridView.setSelector(new ColorDrawable(0));
        }
        refreshLayout.autoRefreshAnimationOnly();

        getLiveList();
    }

    public void initData() {
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("请输入用户ID或靓号进行搜索");
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setUnderLinetransparent(searchView);
        // Looks up the framework's search clear button by its id name and shrinks it to zero size
        // so it takes no room.
        ImageView close_Btn = (ImageView) findViewById(getResources().getIdentifier("android:id/search_close_btn", null, null));
        close_Btn.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        // Loads the first page; loadOrRefresh is still 0, so the result replaces currList.
        curPage = 0;
        getLiveList();
    }

    public void initClick() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Dropping focus hides the keyboard. Returning false leaves the SearchView to run
                // its default submit action.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each non-empty edit sends a search and binds a new adapter. Clearing the text
                // leaves the previous results on screen.
                if (newText.length() != 0) {
                    ResultMsg result = RequestConnectionUtil.search(newText);
                    if (result.success) {
                        // The response content is a map whose users entry holds the matching
                        // users.
                        Map m = (Map) DTH.getMap(result.getContent());
                        List list = DTH.getList(m.get("users"));
                        SearchAdapter searchAdapter = new SearchAdapter(SearchActivity.this, list);
                        myListview.setAdapter(searchAdapter);

                    } else {
                        ErrorProcessUtil.processConnectionError(SearchActivity.this, result);
                    }
                }
                return false;
            }
        });
        // Binds whatever adapter initData's first fetch created, or null if that fetch did not
        // succeed; getLiveList binds it again after each successful load.
        myGridView.setAdapter(liveGridViewAdapter);
        myGridView.setSelector(new ColorDrawable(0));
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A repeated tap that NoDoubleClickUtils reports for this command id is ignored.
                if (NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    return;
                }

                // Position i indexes currList directly, so the grid must be showing currList
                // unchanged.
                Map map = DTH.getMap(currList.get(i));
                int liveId = DTH.getInt(map.get("liveid"));
                int anchorId = DTH.getInt(map.get("uid"));
                String pullUrl = DTH.getStr(map.get("pull"));
                // LIVE_SDK_TYPE picks the player screen: 1 opens LiveTencentActivity, 2 opens
                // LiveAudienceActivity, and any other value opens nothing. Both get the room id,
                // pull address, anchor id and the whole list, under request code 1002.
                if (Constants.LIVE_SDK_TYPE == 1) {
                    Intent intent = new Intent(SearchActivity.this, LiveTencentActivity.class);
                    intent.putExtra("LIVEID", liveId);
                    intent.putExtra("LIVEPULL", pullUrl);
                    intent.putExtra("ANCHORID", anchorId);
                    intent.putExtra("LIVELIST", (Serializable) currList);
                    startActivityForResult(intent, 1002);
                }

                if (Constants.LIVE_SDK_TYPE == 2) {
                    Intent intent = new Intent(SearchActivity.this, LiveAudienceActivity.class);
                    intent.putExtra("LIVEID", liveId);
                    intent.putExtra("LIVEPULL", pullUrl);
                    intent.putExtra("ANCHORID", anchorId);
                    intent.putExtra("LIVELIST", (Serializable) currList);
                    startActivityForResult(intent, 1002);
                }

            }
        });

        refreshLayout.setRefreshHeader(new SVGARefreshHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                externalRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Marks append mode and moves to the next page, remembering the scroll position
                // first. For example, from page 0 with cell 6 first visible, page 1 is requested
                // and the grid returns to cell 6.
                loadOrRefresh = 1;
                curPage++;
                LastVisiblePosition = myGridView.getFirstVisiblePosition();
                refresh();
            }
        });
    }

    public void getLiveList() {
        try {
            // Requests page curPage, with the fixed first argument 2.
            ResultMsg result = RequestConnectionUtil.getLiveList(2, curPage);
            if (result.success) {
                List list = DTH.getList(result.getContent());
                if (loadOrRefresh == 1) {
                    // An empty page in append mode leaves currList as it is and posts -2 for the
                    // footer; finishLoadMore below still runs.
                    if (list.size() > 0) {
                        mergeList(list);
                    } else {
                        mHandler.sendEmptyMessage(-2);
                    }

                }
                if (loadOrRefresh == 0) {
                    currList = list;
                }

                try {
                    // The adapter is created once and reused; every successful load hands it the
                    // current list and binds it to the grid again.
                    if (liveGridViewAdapter == null)
                    {
                        liveGridViewAdapter = new RisingLiveGridViewAdapter(this, currList);
                    }

                    liveGridViewAdapter.setLiveList(currList);
                    myGridView.setAdapter(liveGridViewAdapter);
                    liveGridViewAdapter.notifyDataSetChanged();
                    if (loadOrRefresh == 1) {
                        myGridView.setSelection(LastVisiblePosition);
                        if(currList != null &&currList.size()>0) {
                            myGridView.setSelection(LastVisiblePosition);
                        }
                        refreshLayout.finishLoadMore();
                    } else {
                        // The refresh header closes after a 300 ms delay.
                        refreshLayout.finishRefresh(300);
                    }
                } catch (Exception e) {
                    MyMsgShow.showMsg(e, "SearchActivity.search");
                }
            } else {
                DialogUtil.showToastTop(this, result.msg);
                // On failure a load-more steps the page back, so the next load-more asks for the
                // same page again. For example, if page 2 fails, curPage returns to 1 and the
                // retry requests 2.
                if (loadOrRefresh == 1) {
                    curPage--;
                    refreshLayout.finishLoadMore(false);
                } else {
                    refreshLayout.finishRefresh(false);
                }
            }
        } catch (Exception e) {
            MyMsgShow.showMsg(e, "SearchActivity");
        }
    }

    /**
     * Appends in place when a list exists, so the object held by the adapter and passed to player
     * screens is the same one that grows.
     */
    public void mergeList(List mlist) {
        if (currList == null) {
            currList = mlist;
        } else {
            currList.addAll(mlist);
        }
    }

    /**
     * Reads SearchView's private mSearchPlate field by reflection and gives that view a
     * transparent background. If the field is missing or inaccessible, the stack trace is printed
     * and the look stays as it was.
     */
    private void setUnderLinetransparent(SearchView searchView) {
        try {
            Class<?> argClass = searchView.getClass();
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true); //暴力反射 只有暴力反射才能拿到私有属性
            View mView = (View) ownField.get(searchView);
            mView.setBackgroundColor(Color.TRANSPARENT);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down events are checked. The keyboard closes when
        // KeyBoardUtil.isShouldHideKeyboard returns true for the focused view and this event, and
        // the event is then passed on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {
                KeyBoardUtil.closeKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * On API 21 and up, content is laid out under a transparent status bar; on API 19 and 20 the
     * translucent status flag is used instead; older versions are left as they are.
     */
    @TargetApi(21)
    public void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    /**
     * Caches the first child of the content frame, which is the root of the activity's layout, and
     * sets whether it pads itself for system bars. It must run after setContentView so that child
     * exists.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
