/*
 * Base for holders that inflate the layout from getLayoutId into mContentView without attaching
 * it, then call init; addToParent attaches it later.
 */
package com.raldelia.live.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsViewHolder {
    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        mContentView = LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false);
        // init runs inside this base constructor, so a subclass's own field initializers have not
        // run yet and its constructor body comes after.
        init();
    }

    protected abstract int getLayoutId();

    public abstract void init();

    protected <T extends View> T findViewById(int viewId) {
        return (T) mContentView.findViewById(viewId);
    }

    public void addToParent() {
        if (mParentView != null && mContentView != null) {
            mParentView.addView(mContentView);
        }
    }
}
