// Stand-in for SmartRefreshLayout's header/footer base: the view to show plus optional state hooks.
package com.scwang.smart.refresh.layout.api;

import android.view.View;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public interface RefreshComponent {
    View getView();

    /** The layout's state changed (e.g. None -> Refreshing). */
    default void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    /** A refresh / load-more started and the component is shown. */
    default void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    /** The refresh / load-more finished; the component is hidden next. */
    default void onFinish(RefreshLayout refreshLayout, boolean success) {
    }

    default void setPrimaryColors(int... colors) {
    }
}
