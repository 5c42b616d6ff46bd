/*
 * A wheel picker in which touch, scrolling and drawing share one state: the selected index plus a
 * pixel offset. Drags call moveBy directly. Flings and the final snap run through a Scroller,
 * which computeScroll replays through the same moveBy. moveBy turns each whole row passed into an
 * index change, so the offset stays within about half a row. onDraw paints the rows around the
 * selected index, and subclasses only supply drawItem. The listener fires only when a scroll
 * animation ends exactly on a row boundary.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker base: shows visibleItemCount rows with the selected one in the middle. Dragging or
 * flinging moves the wheel; when it stops, the nearest row is selected and the listener is told.
 */
public abstract class ScrollPickerView<T> extends View {
    private int visibleItemCount = 5;
    private List<T> data = new ArrayList<>();
    private int selected = 0;
    /**
     * Positive values move rows downward; moveBy keeps this between -h/2 and h/2, and at the first
     * or last row it holds it at 0 on the outward side.
     */
    private float offset = 0;           // drag offset in pixels from the selected row
    private float lastY;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Holds the Scroller position already applied, so computeScroll feeds moveBy only the
     * difference; each new scroll starts at y 0, so this must be reset to 0 with it.
     */
    private int lastScrollerY;
    private OnSelectedListener listener;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * Draws one row; relative is the row's distance from the middle (0 = selected), fractional
     * while moving.
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, float relative, float top, float itemHeight);

    public void setData(List<T> data) {
        // A null list becomes an empty one. The selection is clamped to the last row, so shrinking
        // from 10 rows to 3 with row 7 selected leaves row 2 selected; the offset is left as it
        // is.
        this.data = data == null ? new ArrayList<T>() : data;
        if (selected >= this.data.size()) {
            selected = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions, such as -1 from indexOf, are ignored.
        if (position < 0 || position >= data.size()) return;
        // Stopping any running fling or settle keeps computeScroll from moving the wheel off the
        // new row; the listener is not called for this change.
        scroller.forceFinished(true);
        selected = position;
        offset = 0;
        invalidate();
    }

    public T getSelectedItem() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Rows share the height evenly: a 250 px view with 5 visible rows gives 50 px rows.
        return getHeight() / (float) visibleItemCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the height is 0, which would also make itemHeight 0.
        if (data.isEmpty() || getHeight() == 0) return;
        float h = itemHeight();
        float middleTop = (getHeight() - h) / 2f;
        // Draws one extra row on each side, so with 5 visible rows i runs from -3 to 3 and rows
        // sliding in during a drag are already painted.
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = selected + i;
            if (position < 0 || position >= data.size()) continue;
            // Example: height 250 gives h 50 and middleTop 100; row i=1 with offset -20 gets top
            // 130 and relative (130-100)/50 = 0.6.
            float top = middleTop + i * h + offset;
            drawItem(canvas, data, position, (top - middleTop) / h, top, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained lazily for each gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a running fling, so the finger takes over from where the wheel
                // is.
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. Above 300 in either direction the release is a
                // fling; otherwise the wheel just snaps to the nearest row.
                velocityTracker.computeCurrentVelocity(1000);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Both branches start a Scroller run at y 0, so the applied position restarts from
                // 0.
                lastScrollerY = 0;
                if (Math.abs(vy) > 300) {
                    // The fling may travel three view heights either way; moveBy still stops the
                    // rows at the first and last entries.
                    scroller.fling(0, 0, 0, vy, 0, 0, -getHeight() * 3, getHeight() * 3);
                } else {
                    settle();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the wheel; whole rows passed are turned into a change of the selected row.
     */
    private void moveBy(float dy) {
        float h = itemHeight();
        // h is 0 before layout, and dividing a drag by it would be meaningless.
        if (h <= 0) return;
        offset += dy;
        // Example with h 50: offset 10 plus a drag of 20 gives 30, which is past 25, so selected
        // drops by one and the offset becomes -20.
        while (offset > h / 2 && selected > 0) {
            selected--;
            offset -= h;
        }
        while (offset < -h / 2 && selected < data.size() - 1) {
            selected++;
            offset += h;
        }
        // At either end the wheel cannot move past the first or last row.
        if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
            offset = 0;
        }
        invalidate();
    }

    private void settle() {
        lastScrollerY = 0;
        // Scrolls by minus the rounded offset over 150 ms, bringing the current row back to the
        // middle; a sub-pixel remainder is cleared in computeScroll.
        scroller.startScroll(0, 0, 0, Math.round(-offset), 150);
    }

    @Override
    public void computeScroll() {
        // Each step of a fling or settle is applied through moveBy, so flings change rows exactly
        // as drags do.
        if (scroller.computeScrollOffset()) {
            moveBy(scroller.getCurrY() - lastScrollerY);
            lastScrollerY = scroller.getCurrY();
            if (scroller.isFinished()) {
                // A fling that ends between rows gets a second settle toward the nearest row. Only
                // once less than half a pixel remains is the offset zeroed and the listener told.
                if (Math.round(-offset) != 0) {
                    settle();
                } else {
                    offset = 0;
                    if (listener != null) {
                        listener.onSelected(this, selected);
                    }
                }
            }
            invalidate();
        }
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
