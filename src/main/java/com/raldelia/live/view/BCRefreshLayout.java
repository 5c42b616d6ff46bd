/*
 * Adds no behaviour of its own: both constructors forward to SmartRefreshLayout, so every refresh
 * setting comes from that class or from layout attributes.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Pull-to-refresh layout of the hot live list.
 */
public class BCRefreshLayout extends SmartRefreshLayout {

    public BCRefreshLayout(Context context) {
        super(context);
    }

    public BCRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
