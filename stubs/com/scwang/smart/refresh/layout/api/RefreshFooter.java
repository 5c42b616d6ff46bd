// Stand-in for SmartRefreshLayout's footer type.
package com.scwang.smart.refresh.layout.api;

public interface RefreshFooter extends RefreshComponent {
    /** Shows or clears the "no more data" state; returns whether the footer handles it. */
    default boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
}
