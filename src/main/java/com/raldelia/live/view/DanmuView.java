/*
 * Runs a frame loop on the view's thread. add queues a message and starts the loop; every 16 ms
 * step moves flying items left, drops those past the left edge and places waiting ones into free
 * lanes, and onDraw paints them. The loop stops itself when nothing is flying or waiting, and the
 * next add restarts it. With repeat, finished messages go back into the queue once it empties, so
 * the loop keeps running.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raldelia.live.bean.DanmuBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Barrage overlay: each added message flies from the right edge to the left on one of several
 * lanes, with the sender's avatar in front of the text.
 */
public class DanmuView extends View {
    private static final long FRAME_MS = 16;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Messages not yet placed, in arrival order; a message waits here while every lane is busy.
     */
    private final LinkedList<DanmuBean> waiting = new LinkedList<>();
    private final List<Item> flying = new ArrayList<>();
    /**
     * Messages that have left the screen, kept only in repeat mode so they can be queued again.
     */
    private final List<DanmuBean> played = new ArrayList<>();
    private final float density;
    private int areaWidth, areaHeight;
    private boolean playing = false;
    private boolean repeat = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            // The invalidate after the last step draws the emptied screen before the loop ends.
            invalidate();
            if (playing) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        bgPaint.setColor(0x66000000);
    }

    /**
     * Sets the width of the flying area; 0 uses the view's own width.
     */
    public void setWidth(int width) {
        areaWidth = width;
    }

    /**
     * Sets the height of the flying area, which decides how many lanes there are.
     */
    public void setHeight(int height) {
        areaHeight = height;
    }

    /**
     * May be called from any thread (chat messages arrive on the UDP thread).
     */
    public void add(final DanmuBean bean) {
        if (bean == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                // The lists are only touched inside posted runnables, on the view's thread, as in
                // step and onDraw, never on the caller's thread.
                waiting.add(bean);
                if (!playing) {
                    // Restarts with the current repeat mode.
                    startPlay(repeat);
                }
            }
        });
    }

    /**
     * Starts the animation. With repeat, messages that have crossed the screen are queued again.
     */
    public void startPlay(boolean repeat) {
        this.repeat = repeat;
        // The guard keeps a second frame loop from being posted while one is running.
        if (!playing) {
            playing = true;
            post(frame);
        }
    }

    private int width() {
        return areaWidth > 0 ? areaWidth : getWidth();
    }

    private float laneHeight() {
        return 36 * density;
    }

    private void step() {
        // Each frame moves an item by the area width divided by 375 (6000 / 16), so a point
        // crosses the area in about six seconds; with width 1080 that is 2.88 pixels per frame.
        float speed = Math.max(width(), 1) / (6000f / FRAME_MS);
        for (Iterator<Item> it = flying.iterator(); it.hasNext(); ) {
            Item item = it.next();
            item.x -= speed;
            // An item is removed only when its right end has passed the left edge, so long
            // messages stay visible until they are fully gone.
            if (item.x + item.width < 0) {
                it.remove();
                if (repeat) {
                    played.add(item.bean);
                }
            }
        }
        // Lanes are 36 dp tall: with density 3 a lane is 108 px and a 600 px area holds 5 lanes;
        // there is always at least one lane.
        int lanes = Math.max(1, (int) ((areaHeight > 0 ? areaHeight : getHeight()) / laneHeight()));
        while (!waiting.isEmpty()) {
            int lane = freeLane(lanes);
            if (lane < 0) break;
            // New items start at the right edge of the area, just off screen.
            flying.add(new Item(waiting.poll(), lane, width()));
        }
        // Finished messages are queued again only after the waiting queue has drained, so new
        // messages go before replays.
        if (waiting.isEmpty() && repeat && !played.isEmpty()) {
            waiting.addAll(played);
            played.clear();
        }
        if (flying.isEmpty() && waiting.isEmpty()) {
            playing = false;
        }
    }

    /**
     * A lane is free once its last message has fully entered the screen plus a small gap.
     */
    private int freeLane(int lanes) {
        for (int lane = 0; lane < lanes; lane++) {
            boolean free = true;
            for (Item item : flying) {
                // Example with density 3: an item at x 900 with width 200 ends at 1100, plus 60 is
                // 1160, which is more than a width of 1080, so its lane is busy.
                if (item.lane == lane && item.x + item.width + 20 * density > width()) {
                    free = false;
                    break;
                }
            }
            if (free) return lane;
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lh = laneHeight();
        // The avatar is 8 dp smaller than the lane, leaving 4 dp above and below it.
        float faceSize = lh - 8 * density;
        for (Item item : flying) {
            float top = item.lane * lh + 4 * density;
            RectF bg = new RectF(item.x, top, item.x + item.width, top + faceSize);
            canvas.drawRoundRect(bg, faceSize / 2, faceSize / 2, bgPaint);
            if (item.face != null) {
                // Drawing the bitmap as a shader scaled onto the avatar square clips it to a
                // circle.
                BitmapShader shader = new BitmapShader(item.face, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix m = new Matrix();
                m.setScale(faceSize / item.face.getWidth(), faceSize / item.face.getHeight());
                m.postTranslate(item.x, top);
                shader.setLocalMatrix(m);
                facePaint.setShader(shader);
                canvas.drawCircle(item.x + faceSize / 2, top + faceSize / 2, faceSize / 2, facePaint);
            }
            // Centres the text vertically on the avatar row.
            float baseline = top + faceSize / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(item.text, item.x + faceSize + 6 * density, baseline, textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop; queued messages remain, and the next add restarts playback.
        playing = false;
        removeCallbacks(frame);
    }

    private class Item {
        final DanmuBean bean;
        final String text;
        final int lane;
        final float width;
        float x;
        Bitmap face;

        Item(DanmuBean bean, int lane, int startX) {
            this.bean = bean;
            this.text = bean.getBody() == null ? "" : bean.getBody();
            this.lane = lane;
            this.x = startX;
            float faceSize = laneHeight() - 8 * density;
            // The width covers the avatar, a 6 dp gap, the text and 12 dp of padding; onDraw uses
            // it for the pill background and step for leaving the screen.
            this.width = faceSize + 6 * density + textPaint.measureText(text) + 12 * density;
            if (bean.getFace() != null && !bean.getFace().equals("")) {
                try {
                    // The avatar loads asynchronously; until it arrives, or if starting the load
                    // throws, the item is drawn without it.
                    Glide.with(getContext()).asBitmap().load(bean.getFace()).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            face = resource;
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            face = null;
                        }
                    });
                } catch (Exception e) {
                    face = null;
                }
            }
        }
    }
}
