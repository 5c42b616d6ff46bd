/*
 * Builds a vertical, centred LinearLayout holding one grey, padded TextView, whose default caption
 * setNullTitle replaces.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty-state placeholder: a centred caption shown when a list has nothing to show.
 */
public class ViewNullTitle extends LinearLayout {
    private TextView tvNullTitle;

    public ViewNullTitle(Context context) {
        this(context, null);
    }

    public ViewNullTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvNullTitle = new TextView(context);
        tvNullTitle.setGravity(Gravity.CENTER);
        tvNullTitle.setTextColor(Color.parseColor("#999999"));
        // Set in sp so it follows the font scale.
        tvNullTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 20 dp converted to pixels: at a density of 2 this gives 40 px on every side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        tvNullTitle.setPadding(padding, padding, padding, padding);
        // Default caption, shown until setNullTitle is called.
        tvNullTitle.setText("暂无数据");
        addView(tvNullTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNullTitle(String title) {
        tvNullTitle.setText(title);
    }
}
