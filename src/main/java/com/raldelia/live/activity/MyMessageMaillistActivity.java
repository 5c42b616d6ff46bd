/*
 * Shows five contact lists as tabs on one screen: friend requests, friends, followed users, fans
 * and a block list. After a tab is chosen, only that tab's list and refresh container are visible.
 * onCreate reads the "stype" extra to pick the starting tab, binds the views and loads all five
 * lists once, then attaches click and pull-to-refresh listeners. A tab click resets every tab
 * through changeMaillistView, highlights the chosen one and starts its refresh, whose listener
 * reloads that list through the matching get...List method. Each loader fetches from
 * RequestConnectionUtil, builds a new adapter from the parsed list and closes the refresh or
 * load-more animation. The loadOrRefresh and LastVisiblePosition fields are shared by all five
 * lists.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.adapter.MsgApplyfriendListAdapter;
import com.raldelia.live.adapter.MsgAttentionListAdapter;
import com.raldelia.live.adapter.MsgBlackListAdapter;
import com.raldelia.live.adapter.MsgFansListAdapter;
import com.raldelia.live.adapter.MsgfriendListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

/**
 * Each tab is made of one refresh layout, one container, one list view, one title and one
 * indicator image, kept in parallel fields below in the order apply, friend, attention, fans,
 * black.
 */
public class MyMessageMaillistActivity extends BaseActivity {

    private RefreshLayout refreshApply, refreshFriend, refreshAttention, refreshFans, refreshBlack;
    private ListView lvMsgApply, lvMsgFriend, lvMsgAttention, lvMsgFans, lvMsgBlack;
    private LinearLayout layApplyRefresh, layFriendRefresh, layAttentionRefresh, layFansRefresh, layBlackRefresh;
    private TextView tvApply, tvFriend, tvAttention, tvFans, tvBlack, tvBroadcastReminder;
    private ImageView ivApply, ivFriend, ivAttention, ivFans, ivBlack, ivReturn;
    /**
     * Starting tab from the launching intent's "stype" extra: 1 selects attention, 2 fans, 3
     * friends. 0 (the default when the extra is absent) or any other value selects nothing and
     * keeps the layout's own visibility.
     */
    private int classid = 0;
    private MsgApplyfriendListAdapter applyFriendAdapter;
    private MsgfriendListAdapter friendListAdapter;
    private MsgAttentionListAdapter attentionListAdapter;
    private MsgFansListAdapter fansListAdapter;
    private MsgBlackListAdapter blackListAdapter;
    /**
     * Row to scroll back to after a load-more. Every refresh listener resets it to 0, and the
     * loaders read it only when loadOrRefresh is 1. A single value is shared by all five lists.
     */
    private int LastVisiblePosition = 0;
    /**
     * 1 marks a load-more, so the loaders restore LastVisiblePosition and call finishLoadMore. Any
     * other value makes them close the refresh header instead. Every refresh listener sets it to 0
     * before reloading.
     */
    private int loadOrRefresh = 0;
    /**
     * Root view of the inflated layout, looked up lazily and cached by setFitSystemWindow.
     */
    private View contentViewGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_msg_maillist);
        //透明状态栏
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        //系统栏是否能覆盖布局
        setFitSystemWindow(true);

        NoDoubleClickUtils.removeCmdId("myMessageIntent");
        Intent intent = getIntent();
        // A missing extra yields 0, so initview highlights no tab.
        classid = intent.getIntExtra("stype",0);

        // Order matters: initview assigns the view fields that the loaders and listeners
        // dereference, so calling initdata or initClick first would throw a NullPointerException.
        initview();//跟页面元素绑定，并根据stype设置初始选中项

        initdata();//加载各个列表

        // Listeners are attached only after the first load, so the initial fetches run directly
        // rather than through the refresh listeners, and their finishRefresh calls reach layouts
        // that never started refreshing.
        initClick();//点击事件

    }
    //跟页面元素绑定，并根据stype设置初始选中项
    private void initview(){
        layApplyRefresh=findViewById(R.id.lay_apply_refresh);
        layFriendRefresh=findViewById(R.id.lay_friend_refresh);
        layAttentionRefresh=findViewById(R.id.lay_attention_refresh);
        layFansRefresh=findViewById(R.id.lay_fans_refresh);
        layBlackRefresh=findViewById(R.id.lay_black_refresh);
        refreshApply=findViewById(R.id.refreshLayout_apply);
        refreshFriend=findViewById(R.id.refreshLayout_friend);
        refreshAttention=findViewById(R.id.refreshLayout_attention);
        refreshFans=findViewById(R.id.refreshLayout_fans);
        refreshBlack=findViewById(R.id.refreshLayout_black);
        ivReturn=findViewById(R.id.iv_maillist_return);
        lvMsgApply=findViewById(R.id.lv_msg_apply);
        lvMsgFriend=findViewById(R.id.lv_msg_friend);
        lvMsgAttention=findViewById(R.id.lv_msg_attention);
        lvMsgFans=findViewById(R.id.lv_msg_fans);
        lvMsgBlack=findViewById(R.id.lv_msg_black);
        tvApply=findViewById(R.id.tv_ml_apply);
        tvFriend=findViewById(R.id.tv_ml_friend);
        tvAttention=findViewById(R.id.tv_ml_attention);
        tvFans=findViewById(R.id.tv_ml_fans);
        tvBlack=findViewById(R.id.tv_ml_blacklist);
        ivApply=findViewById(R.id.iv_ml_apply);
        ivFriend=findViewById(R.id.iv_ml_friend);
        ivAttention=findViewById(R.id.iv_ml_attention);
        ivFans=findViewById(R.id.iv_ml_fans);
        ivBlack=findViewById(R.id.iv_ml_blacklist);
        tvBroadcastReminder=findViewById(R.id.tv_maillist_broadcastreminder);
        // Transparent selectors stop the list views from drawing a highlight behind pressed or
        // focused rows.
        lvMsgApply.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvMsgFriend.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvMsgAttention.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvMsgFans.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvMsgBlack.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //根据stype，设置显示屏幕，样式样式是否被选中
        if (classid==1){
            changeMaillistView();
            ivAttention.setVisibility(View.VISIBLE);
            tvAttention.setTextAppearance(this,R.style.textSize18_styleNo);
            // The color is set after the text appearance because an appearance style can carry its
            // own text color, which would otherwise replace the highlight.
            tvAttention.setTextColor(getResources().getColor(R.color.colorBottomMain));
            lvMsgAttention.setVisibility(View.VISIBLE);
            layAttentionRefresh.setVisibility(View.VISIBLE);
        }
        if (classid==2){
            changeMaillistView();
            ivFans.setVisibility(View.VISIBLE);
            tvFans.setTextAppearance(this,R.style.textSize18_styleNo);
            tvFans.setTextColor(getResources().getColor(R.color.colorBottomMain));
            lvMsgFans.setVisibility(View.VISIBLE);
            layFansRefresh.setVisibility(View.VISIBLE);
        }
        if (classid==3){
            changeMaillistView();
            ivFriend.setVisibility(View.VISIBLE);
            tvFriend.setTextAppearance(this,R.style.textSize18_styleNo);
            tvFriend.setTextColor(getResources().getColor(R.color.colorBottomMain));
            lvMsgFriend.setVisibility(View.VISIBLE);
            layFriendRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches all five lists one after another, whichever tab is visible, so hidden tabs already
     * hold rows before their first refresh.
     */
    private void initdata(){
        getApplyList();
        getFriendList();
        getAttentionList();
        getFansList();
        getBlackList();

    }
    private void initClick(){
        //返回按钮
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //跳转至我发起的提醒页面
        tvBroadcastReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyStartedToRemindActivity with no extras.
                Intent intent=new Intent(MyMessageMaillistActivity.this, MyStartedToRemindActivity.class);
                startActivity(intent);
            }
        });
        //申请，获取申请列表
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same sequence is used for every tab. First reset all five tabs, then show
                // this tab's container, indicator and list and highlight its title. autoRefresh
                // then plays the header animation and invokes the OnRefreshListener registered
                // below, which reloads the list.
                changeMaillistView();
                layApplyRefresh.setVisibility(View.VISIBLE);
                ivApply.setVisibility(View.VISIBLE);
                tvApply.setTextAppearance(MyMessageMaillistActivity.this,R.style.textSize18_styleNo);
                tvApply.setTextColor(getResources().getColor(R.color.colorBottomMain));
                lvMsgApply.setVisibility(View.VISIBLE);
                refreshApply.autoRefresh();//自动刷新会调用实际调用刷新事件
            }
        });
        //好友列表
        tvFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMaillistView();
                layFriendRefresh.setVisibility(View.VISIBLE);
                ivFriend.setVisibility(View.VISIBLE);
                tvFriend.setTextAppearance(MyMessageMaillistActivity.this,R.style.textSize18_styleNo);
                tvFriend.setTextColor(getResources().getColor(R.color.colorBottomMain));
                lvMsgFriend.setVisibility(View.VISIBLE);
                refreshFriend.autoRefresh();
            }
        });
        //关注列表
        tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMaillistView();
                layAttentionRefresh.setVisibility(View.VISIBLE);
                ivAttention.setVisibility(View.VISIBLE);
                tvAttention.setTextAppearance(MyMessageMaillistActivity.this,R.style.textSize18_styleNo);
                tvAttention.setTextColor(getResources().getColor(R.color.colorBottomMain));
                lvMsgAttention.setVisibility(View.VISIBLE);
                refreshAttention.autoRefresh();
            }
        });
        //粉丝
        tvFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMaillistView();
                layFansRefresh.setVisibility(View.VISIBLE);
                ivFans.setVisibility(View.VISIBLE);
                tvFans.setTextAppearance(MyMessageMaillistActivity.this,R.style.textSize18_styleNo);
                tvFans.setTextColor(getResources().getColor(R.color.colorBottomMain));
                lvMsgFans.setVisibility(View.VISIBLE);
                refreshFans.autoRefresh();
            }
        });
        //黑名单
        tvBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMaillistView();
                layBlackRefresh.setVisibility(View.VISIBLE);
                ivBlack.setVisibility(View.VISIBLE);
                tvBlack.setTextAppearance(MyMessageMaillistActivity.this,R.style.textSize18_styleNo);
                tvBlack.setTextColor(getResources().getColor(R.color.colorBottomMain));
                lvMsgBlack.setVisibility(View.VISIBLE);
                refreshBlack.autoRefresh();
            }
        });

        // Each of the five layouts gets its own SVGARefreshHeader instance for its pull-down
        // animation.
        refreshApply.setRefreshHeader(new SVGARefreshHeader(this));
        refreshApply.isRefreshing();
        refreshApply.setDisableContentWhenRefresh(true);//当正在刷新的时候禁止拖动

        refreshApply.setDisableContentWhenLoading(true);//当正在加载的时候禁止拖动


        refreshApply.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets the shared paging state so that getApplyList takes its refresh branch and
                // calls finishRefresh.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                refreshApply.autoRefresh();
                // getApplyList closes the refresh in both its success and failure branches, so a
                // failed request does not leave the header showing.
                getApplyList();
            }
        });
        refreshFriend.setRefreshHeader(new SVGARefreshHeader(this));
        refreshFriend.isRefreshing();
        refreshFriend.setDisableContentWhenRefresh(true);//当正在刷新的时候禁止拖动
        refreshFriend.setDisableContentWhenLoading(true);//当正在加载的时候禁止拖动
        refreshFriend.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Same pattern as the apply tab, applied to the friend list.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                refreshFriend.autoRefresh();
                getFriendList();
            }
        });
        refreshAttention.setRefreshHeader(new SVGARefreshHeader(this));
        refreshAttention.isRefreshing();
        refreshAttention.setDisableContentWhenRefresh(true);//当正在刷新的时候禁止拖动
        refreshAttention.setDisableContentWhenLoading(true);//当正在加载的时候禁止拖动
        refreshAttention.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Same pattern, applied to the attention list.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                refreshAttention.autoRefresh();
                getAttentionList();
            }
        });
        refreshFans.setRefreshHeader(new SVGARefreshHeader(this));
        refreshFans.isRefreshing();
        refreshFans.setDisableContentWhenRefresh(true);//当正在刷新的时候禁止拖动
        refreshFans.setDisableContentWhenLoading(true);//当正在加载的时候禁止拖动
        refreshFans.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Same pattern, applied to the fans list.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                refreshFans.autoRefresh();
                getFansList();
            }
        });
        refreshBlack.setRefreshHeader(new SVGARefreshHeader(this));
        refreshBlack.isRefreshing();
        refreshBlack.setDisableContentWhenRefresh(true);//当正在刷新的时候禁止拖动
        refreshBlack.setDisableContentWhenLoading(true);//当正在加载的时候禁止拖动
        refreshBlack.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Same pattern, applied to the block list.
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                refreshBlack.autoRefresh();
                getBlackList();
            }
        });

    }

    /**
     *申请列表显示
     */
    public void getApplyList(){
        // The result is read as soon as the call returns, in the same method, with no callback.
        ResultMsg result = RequestConnectionUtil.applyFriendsList();
        if (result.success) {
            // DTH.getList turns the response content into the raw List the adapter is built from.
            List listMap = DTH.getList(result.getContent());
            // A new adapter replaces the previous one on every call, so the list shows only the
            // latest response and never appends to earlier rows.
            applyFriendAdapter = new MsgApplyfriendListAdapter(this,listMap);
            lvMsgApply.setAdapter(applyFriendAdapter);
            if (applyFriendAdapter == null) {
                applyFriendAdapter = new MsgApplyfriendListAdapter(this,listMap);
            }
            applyFriendAdapter.notifyDataSetChanged();
            // When loadOrRefresh is 1, the list scrolls back to LastVisiblePosition and the
            // load-more footer closes. Otherwise the refresh header closes after a 300 ms delay.
            // Example: after a pull-down the listener has set loadOrRefresh to 0, so
            // finishRefresh(300) runs.
            if (loadOrRefresh == 1) {
                lvMsgApply.setSelection(LastVisiblePosition);
                refreshApply.finishLoadMore();
            } else {
                refreshApply.finishRefresh(300);
            }
        } else {
            // On failure the previous adapter and its rows stay in place, and only the refresh
            // header is closed.
            refreshApply.finishRefresh(300);
        }

    }

    /**
     * 好友列表显示
     */
    public void getFriendList(){
        // The friends tab reads RequestConnectionUtil.friendsList, and its rows go to lvMsgFriend
        // through friendListAdapter.
        ResultMsg result = RequestConnectionUtil.friendsList();

            if (result.success) {
                List listMap = DTH.getList(result.getContent());
                friendListAdapter = new MsgfriendListAdapter(this,listMap);
                lvMsgFriend.setAdapter(friendListAdapter);
                if (friendListAdapter == null) {
                    friendListAdapter = new MsgfriendListAdapter(this,listMap);
                }
                friendListAdapter.notifyDataSetChanged();
                // Same branch as in getApplyList: load-more restores the row position; otherwise
                // the header closes after 300 ms.
                if (loadOrRefresh == 1) {
                    lvMsgFriend.setSelection(LastVisiblePosition);
                    refreshFriend.finishLoadMore();
                } else {
                    refreshFriend.finishRefresh(300);
                }

            } else {
                refreshFriend.finishRefresh(300);
            }
    }
    /**
     * 我的关注列表显示
     */
    public void getAttentionList(){


            // The attention tab reads RequestConnectionUtil.attentionList, and its rows go to
            // lvMsgAttention through attentionListAdapter.
            ResultMsg result = RequestConnectionUtil.attentionList();
            if (result.success) {
                List listMap = DTH.getList(result.getContent());
                attentionListAdapter = new MsgAttentionListAdapter(this,listMap);
                lvMsgAttention.setAdapter(attentionListAdapter);
                if (attentionListAdapter == null) {
                    attentionListAdapter = new MsgAttentionListAdapter(this,listMap);
                }
                attentionListAdapter.notifyDataSetChanged();
                if (loadOrRefresh == 1) {
                    lvMsgAttention.setSelection(LastVisiblePosition);
                    refreshAttention.finishLoadMore();
                } else {
                    refreshAttention.finishRefresh(300);
                }
            } else {
                // A failed request keeps the current rows and only closes the header.
                refreshAttention.finishRefresh(300);
            }

    }
    /**
     * 我的粉丝列表显示
     */
    public void getFansList(){
            // The fans tab reads RequestConnectionUtil.followList, and its rows go to lvMsgFans
            // through fansListAdapter.
            ResultMsg result = RequestConnectionUtil.followList();
            if (result.success) {
                List listMap = DTH.getList(result.getContent());
                fansListAdapter = new MsgFansListAdapter(this,listMap);
                lvMsgFans.setAdapter(fansListAdapter);
                if (fansListAdapter == null) {
                    fansListAdapter = new MsgFansListAdapter(this,listMap);
                }
                fansListAdapter.notifyDataSetChanged();
                // Same load-more or refresh branch as the other loaders, driven by the shared
                // loadOrRefresh value.
                if (loadOrRefresh == 1) {
                    lvMsgFans.setSelection(LastVisiblePosition);
                    refreshFans.finishLoadMore();
                } else {
                    refreshFans.finishRefresh(300);
                }

            } else {
                refreshFans.finishRefresh(300);
            }
    }
    /**
     * 我的黑名单列表显示
     */
    public void getBlackList(){
            // The block-list tab reads RequestConnectionUtil.blackList, and its rows go to
            // lvMsgBlack through blackListAdapter.
            ResultMsg result = RequestConnectionUtil.blackList();
            if (result.success) {
                List listMap = DTH.getList(result.getContent());
                blackListAdapter = new MsgBlackListAdapter(this,listMap);
                lvMsgBlack.setAdapter(blackListAdapter);
                if (blackListAdapter == null) {
                    blackListAdapter = new MsgBlackListAdapter(this,listMap);
                }
                blackListAdapter.notifyDataSetChanged();
                if (loadOrRefresh == 1) {
                    lvMsgBlack.setSelection(LastVisiblePosition);
                    refreshBlack.finishLoadMore();
                } else {
                    refreshBlack.finishRefresh(300);
                }

            } else {
                // A failed request keeps the current rows and only closes the header.
                refreshBlack.finishRefresh(300);
            }
    }

    /**
     * 改变maillistView的显示状态
     */
    private void changeMaillistView(){
        // Returns all five tabs to their unselected state. Callers re-highlight one tab
        // afterwards, so this must run first or it would undo their selection.
        tvApply.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvFriend.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvAttention.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvFans.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvBlack.setTextColor(getResources().getColor(R.color.colorQianjinGray));

        // The 16 style here against the 18 style used for a selected title is what makes the
        // chosen tab look larger.
        tvApply.setTextAppearance(this,R.style.textSize16_styleNo);
        tvFriend.setTextAppearance(this,R.style.textSize16_styleNo);
        tvAttention.setTextAppearance(this,R.style.textSize16_styleNo);
        tvFans.setTextAppearance(this,R.style.textSize16_styleNo);
        tvBlack.setTextAppearance(this,R.style.textSize16_styleNo);

        // INVISIBLE rather than GONE keeps each indicator's space, so the tab row does not shift
        // when the selection moves.
        ivApply.setVisibility(View.INVISIBLE);
        ivFriend.setVisibility(View.INVISIBLE);
        ivAttention.setVisibility(View.INVISIBLE);
        ivFans.setVisibility(View.INVISIBLE);
        ivBlack.setVisibility(View.INVISIBLE);

        // Lists and their refresh containers become GONE so the hidden tabs take no space in the
        // content area.
        lvMsgApply.setVisibility(View.GONE);
        lvMsgFriend.setVisibility(View.GONE);
        lvMsgAttention.setVisibility(View.GONE);
        lvMsgFans.setVisibility(View.GONE);
        lvMsgBlack.setVisibility(View.GONE);

        layApplyRefresh.setVisibility(View.GONE);
        layFriendRefresh.setVisibility(View.GONE);
        layAttentionRefresh.setVisibility(View.GONE);
        layFansRefresh.setVisibility(View.GONE);
        layBlackRefresh.setVisibility(View.GONE);
    }

    /**
     * 系统栏是否能覆盖布局
     *
     * @param fitSystemWindow
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        // Looked up once: the first child of android.R.id.content is the root of the layout set by
        // setContentView. Calling this before setContentView would leave getChildAt(0) null and
        // make the next line throw.
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        }
        // With true, the root view applies padding for the system bars, which keeps the layout
        // clear of the status bar made transparent in onCreate.
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }


}
