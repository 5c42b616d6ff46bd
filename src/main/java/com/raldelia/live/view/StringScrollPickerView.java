/*
 * Paints each wheel row as horizontally centred text whose size and colour depend on the row's
 * distance from the middle.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

/**
 * Text wheel: the middle row is large and dark, rows further out get smaller and lighter.
 */
public class StringScrollPickerView extends ScrollPickerView<String> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;

    public StringScrollPickerView(Context context) {
        this(context, null);
    }

    public StringScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in scaled pixels, 18 sp and 13 sp, so they follow the user's font scale.
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        maxTextSize = 18 * sp;
        minTextSize = 13 * sp;
    }

    @Override
    protected void drawItem(Canvas canvas, List<String> data, int position, float relative, float top, float itemHeight) {
        // Distance is clamped to 1, so rows a full step or more away all use the minimum size. At
        // distance 0.4 the size is 18 - 5 * 0.4 = 16 sp and the colour is still the dark one; the
        // colour switches at 0.5.
        float distance = Math.min(1f, Math.abs(relative));
        paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * distance);
        paint.setColor(distance < 0.5f ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        String text = String.valueOf(data.get(position));
        float x = (getWidth() - paint.measureText(text)) / 2f;
        // Ascent is negative, so subtracting half of descent plus ascent puts the glyphs' vertical
        // middle on the row's middle.
        float y = top + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, x, y, paint);
    }
}
