package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that lays out all of its rows, for use inside scroll and refresh containers.
 */
public class Mygridview extends GridView {

    public Mygridview(Context context) {
        super(context);
    }

    public Mygridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mygridview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
