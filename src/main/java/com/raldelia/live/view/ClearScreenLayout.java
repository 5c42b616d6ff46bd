/*
 * Handles each gesture in two phases. onInterceptTouchEvent records the down point and lets
 * children see it until a move passes the touch slop, then takes over the stream so onTouchEvent
 * drags the registered views by their translation. On release a 200 ms animation settles them, and
 * no new drag starts while it runs. The owner must keep the room count and current index up to
 * date, and a page change reaches mListener only when the slide-out animation ends.
 */
package com.raldelia.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Live-room overlay container. A sideways swipe slides the "clear" views off to the right (and
 * back); a vertical swipe drags the "scroll" views and, past a quarter of the height, pages to the
 * previous (down swipe) or next (up swipe) room of the list. Touches that start on an excluded
 * view are left to that view.
 */
public class ClearScreenLayout extends RelativeLayout {
    private static final int NONE = 0, HORIZONTAL = 1, VERTICAL = 2;
    private final List<View> clearViews = new ArrayList<>();
    private final List<View> scrollViews = new ArrayList<>();
    private final List<View> expViews = new ArrayList<>();
    private final int touchSlop;
    /**
     * Room count and current index, set by the owner; they decide whether a vertical drag may
     * start and whether it may leave the first or last room.
     */
    private int listCount = 0;
    private int position = 0;
    private mListener listener;
    private float downX, downY;
    private int direction = NONE;
    private boolean excluded = false;
    /**
     * True while the clear views sit off screen at the full width; the next sideways drag starts
     * from there.
     */
    private boolean cleared = false;
    private boolean animating = false;

    public ClearScreenLayout(Context context) {
        this(context, null);
    }

    public ClearScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addClearViews(View view) {
        if (view != null && !clearViews.contains(view)) clearViews.add(view);
    }

    public void addSrcollViews(View view) {
        if (view != null && !scrollViews.contains(view)) scrollViews.add(view);
    }

    public void AddExpRect(View view) {
        if (view != null && !expViews.contains(view)) expViews.add(view);
    }

    public void setListCount(int count) {
        listCount = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(mListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the dragged views back in place, after a room change.
     */
    public void ShowRoomInfoY() {
        // After a page change the scroll views are left at plus or minus the full height, since
        // nothing here resets them, so the owner calls this once the new room is shown.
        for (View v : scrollViews) {
            v.setTranslationY(0);
        }
    }

    private boolean inExcludedView(MotionEvent ev) {
        Rect r = new Rect();
        for (View v : expViews) {
            // Raw screen coordinates are compared with each view's on-screen rectangle, so the
            // check does not depend on where the excluded view sits in the hierarchy.
            if (v.getVisibility() == VISIBLE && v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = NONE;
                excluded = inExcludedView(ev);
                // Returning false lets children still receive the down; after interception
                // onTouchEvent never sees it and measures from the start point stored here.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (excluded || animating) return false;
                // Intercepts only once a direction is locked, so taps and small moves still reach
                // the children.
                return pickDirection(ev.getX() - downX, ev.getY() - downY);
            default:
                return false;
        }
    }

    private boolean pickDirection(float dx, float dy) {
        if (direction == NONE) {
            // Example: slop 16, dx 20, dy 5 locks HORIZONTAL; dx 5, dy 30 locks VERTICAL only when
            // listCount is above 1, otherwise the gesture stays NONE and is never intercepted.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                direction = HORIZONTAL;
            } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && listCount > 1) {
                direction = VERTICAL;
            }
        }
        return direction != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = NONE;
                excluded = inExcludedView(ev);
                // Reached when no child took the down; claiming it keeps later moves coming here
                // unless the touch began on an excluded view.
                return !excluded;
            case MotionEvent.ACTION_MOVE:
                if (excluded || animating || !pickDirection(dx, dy)) return true;
                if (direction == HORIZONTAL) {
                    float base = cleared ? getWidth() : 0;
                    // Clamped to 0..width. Example: width 1080, already cleared, dx -300 gives
                    // 780, so the views slide back by 300.
                    float t = Math.max(0, Math.min(getWidth(), base + dx));
                    for (View v : clearViews) v.setTranslationX(t);
                } else {
                    // No dragging past the first or last room.
                    if ((dy > 0 && position <= 0) || (dy < 0 && position >= listCount - 1)) dy = 0;
                    for (View v : scrollViews) v.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction == HORIZONTAL) {
                    finishHorizontal(dx);
                } else if (direction == VERTICAL) {
                    finishVertical(dy);
                }
                direction = NONE;
                return true;
            default:
                return true;
        }
    }

    private void finishHorizontal(float dx) {
        // A quarter of the width toggles the state: with width 1080 a swipe right beyond 270
        // clears, and once cleared a swipe left beyond 270 restores; shorter swipes snap back to
        // the current state.
        if (!cleared && dx > getWidth() / 4f) {
            cleared = true;
        } else if (cleared && dx < -getWidth() / 4f) {
            cleared = false;
        }
        // Starts from where the drag left the first clear view, so the animation continues without
        // a jump.
        float from = clearViews.isEmpty() ? 0 : clearViews.get(0).getTranslationX();
        animate(from, cleared ? getWidth() : 0, true, null);
    }

    private void finishVertical(float dy) {
        float quarter = getHeight() / 4f;
        float from = scrollViews.isEmpty() ? 0 : scrollViews.get(0).getTranslationY();
        // An upward swipe (dy negative) past a quarter of the height goes to the next room and a
        // downward one to the previous; the listener runs only after the views have slid a full
        // height out.
        if (dy < -quarter && position < listCount - 1) {
            animate(from, -getHeight(), false, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPageDownFinished();
                }
            });
        } else if (dy > quarter && position > 0) {
            animate(from, getHeight(), false, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPageUpFinished();
                }
            });
        } else {
            // The swipe was too short, or it was at the end of the list: spring back to 0.
            animate(from, 0, false, null);
        }
    }

    private void animate(float from, float to, final boolean horizontal, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                for (View v : horizontal ? clearViews : scrollViews) {
                    if (horizontal) v.setTranslationX(value);
                    else v.setTranslationY(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (end != null) end.run();
            }
        });
        // Set before start so moves arriving during the animation are ignored; it is cleared in
        // onAnimationEnd, which also runs when the animation is cancelled.
        animating = true;
        animator.start();
    }

    /**
     * onPageUpFinished follows a downward swipe to the previous room, and onPageDownFinished
     * follows an upward swipe to the next one.
     */
    public interface mListener {
        void onPageUpFinished();

        void onPageDownFinished();
    }
}
