// Stand-in for SmartRefreshLayout (the served build needs the old support library). A FrameLayout that
// shows its content child; the header shows while refreshing and the footer while loading more. There is
// no drag gesture: autoRefresh()/autoLoadMore() start one and call the listener on the main looper, and
// pullToRefresh()/pullToLoadMore() do the same at once, as a finished user drag would. finish* calls may
// come from any thread; their state change runs on the main looper (at once when already there).
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private volatile boolean noMoreData;
    private volatile RefreshState state = RefreshState.None;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
                child.setVisibility(GONE);
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
                child.setVisibility(GONE);
            }
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        this.header = replace(this.header, header, Gravity.TOP, state == RefreshState.Refreshing);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        this.footer = replace(this.footer, footer, Gravity.BOTTOM, state == RefreshState.Loading);
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    private <T extends RefreshComponent> T replace(T old, T now, int gravity, boolean visible) {
        if (old != null && old.getView() != null && old.getView().getParent() == this) {
            removeView(old.getView());
        }
        if (now != null && now.getView() != null) {
            View v = now.getView();
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
            v.setVisibility(visible ? VISIBLE : GONE);
        }
        return now;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return header;
    }

    @Override
    public RefreshFooter getRefreshFooter() {
        return footer;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!startRefresh()) {
            return false;
        }
        mainHandler.post(this::notifyRefresh);
        return true;
    }

    @Override
    public boolean autoRefreshAnimationOnly() {
        return startRefresh();
    }

    @Override
    public boolean autoLoadMore() {
        if (!startLoadMore()) {
            return false;
        }
        mainHandler.post(this::notifyLoadMore);
        return true;
    }

    /** A completed pull-down: starts a refresh and calls the listener now. False if it cannot start. */
    public boolean pullToRefresh() {
        if (!startRefresh()) {
            return false;
        }
        notifyRefresh();
        return true;
    }

    /** A completed pull-up at the end of the content: starts a load-more and calls the listener now. */
    public boolean pullToLoadMore() {
        if (!startLoadMore()) {
            return false;
        }
        notifyLoadMore();
        return true;
    }

    private boolean startRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        setState(RefreshState.Refreshing);
        return true;
    }

    private boolean startLoadMore() {
        if (!enableLoadMore || noMoreData || loadMoreListener == null || state != RefreshState.None) {
            return false;
        }
        setState(RefreshState.Loading);
        return true;
    }

    private void notifyRefresh() {
        if (state != RefreshState.Refreshing) {
            return;
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void notifyLoadMore() {
        if (state == RefreshState.Loading && loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    private RefreshLayout finishRefresh(int delayed, boolean success) {
        onMain(() -> {
            if (state == RefreshState.Refreshing) {
                if (header != null) {
                    header.onFinish(this, success);
                }
                setState(RefreshState.None);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        onMain(() -> endLoadMore(true), delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        onMain(() -> endLoadMore(success), 0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        onMain(() -> {
            endLoadMore(true);
            applyNoMoreData();
        }, 0);
        return this;
    }

    private void endLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            if (footer != null) {
                footer.onFinish(this, success);
            }
            setState(RefreshState.None);
        }
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        onMain(this::applyNoMoreData, 0);
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    private void applyNoMoreData() {
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    @Override
    public boolean isNoMoreData() {
        return noMoreData;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    private void setState(RefreshState now) {
        RefreshState old = state;
        if (old == now) {
            return;
        }
        state = now;
        show(header, now == RefreshState.Refreshing);
        show(footer, now == RefreshState.Loading);
        if (header != null) {
            if (now == RefreshState.Refreshing) {
                header.onStartAnimator(this, headerHeight(), 0);
            }
            header.onStateChanged(this, old, now);
        }
        if (footer != null) {
            if (now == RefreshState.Loading) {
                footer.onStartAnimator(this, 0, 0);
            }
            footer.onStateChanged(this, old, now);
        }
    }

    private int headerHeight() {
        View v = header.getView();
        return v == null ? 0 : v.getHeight();
    }

    private void show(RefreshComponent c, boolean visible) {
        if (c != null && c.getView() != null && c.getView() != this) {
            c.getView().setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void onMain(Runnable r, int delayed) {
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.postDelayed(r, Math.max(delayed, 0));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((disableContentWhenRefresh && state == RefreshState.Refreshing)
                || (disableContentWhenLoading && state == RefreshState.Loading)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
