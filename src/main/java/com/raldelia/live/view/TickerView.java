/*
 * Replaces normal TextView drawing with a vertical roll for a short time after the text changes.
 * setText keeps the previous text and starts a ValueAnimator. The animator's updates set progress
 * and redraw the view. While progress is below 1, onDraw paints both texts shifted up by progress
 * times the height. Otherwise onDraw falls back to ordinary TextView drawing.
 */
package com.raldelia.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counter text that rolls: when the text changes while the view is shown, the old value slides up
 * and out while the new one slides in from below.
 */
public class TickerView extends TextView {
    private static final long ROLL_DURATION = 200;
    private CharSequence oldText;
    /**
     * 1 means no roll is running; setText sets it to 0 and the animator drives it back to 1.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public TickerView(Context context) {
        super(context);
    }

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Read before super.setText replaces it.
        CharSequence previous = getText();
        super.setText(text, type);
        // The TextView constructor already calls setText, before the fields are set up.
        if (previous == null || previous.length() == 0 || previous.toString().equals(String.valueOf(text))
                || !isShown()) {
            return;
        }
        // A change made during a roll cancels that roll and starts a new one from the text shown
        // just before this call.
        oldText = previous;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Set before start so the very next frame already draws the roll instead of the plain
        // text.
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The animator ends at exactly 1, which restores normal drawing.
        if (progress >= 1f || oldText == null) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline that centres the text vertically; fm.ascent is negative.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        // Example: with height 40 and progress 0.25, the old text is drawn 10 px above centre and
        // the new one 30 px below it. Both move up together, and the clip hides whatever leaves
        // the view.
        float shift = getHeight() * progress;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        drawCentered(canvas, paint, oldText.toString(), baseline - shift);
        drawCentered(canvas, paint, getText().toString(), baseline + getHeight() - shift);
        canvas.restore();
    }

    private void drawCentered(Canvas canvas, Paint paint, String text, float baseline) {
        // Centres the text within the compound padding; the view's own gravity is not applied
        // during the roll.
        float x = (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - paint.measureText(text)) / 2f
                + getCompoundPaddingLeft();
        canvas.drawText(text, x, baseline, paint);
    }
}
