package com.raldelia.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * PK score bar: a red bar on the left and a blue bar on the right, each labelled with its side's
 * income. The caller gives both bar widths in pixels.
 */
public class PkNumericalView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leftWidth = -1;
    private int rightWidth = -1;
    private long leftCount;
    private long rightCount;

    public PkNumericalView(Context context) {
        this(context, null);
    }

    public PkNumericalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPKCount(int leftWidth, int rightWidth, long leftCount, long rightCount) {
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.leftCount = leftCount;
        this.rightCount = rightCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before the first score the bar is split evenly; the given widths are scaled to this view.
        float total = leftWidth + rightWidth;
        float split = total > 0 ? w * leftWidth / total : w / 2f;
        barPaint.setColor(Color.parseColor("#FF3C6E"));
        canvas.drawRect(0, 0, split, h, barPaint);
        barPaint.setColor(Color.parseColor("#3C8CFF"));
        canvas.drawRect(split, 0, w, h, barPaint);
        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        float pad = h / 3f;
        canvas.drawText(String.valueOf(leftCount), pad, baseline, textPaint);
        String right = String.valueOf(rightCount);
        canvas.drawText(right, w - pad - textPaint.measureText(right), baseline, textPaint);
    }
}
