/*
 * Runs the countdown on the main looper: start shows max and posts tick, and each tick subtracts
 * interval and either reposts itself or shows the end text and notifies the listener.
 */
package com.raldelia.live.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts down from max to 0 in a TextView, one step every interval seconds. When it reaches 0 the
 * view shows the given end text and the listener is told.
 */
public class CountDownTextViewHelper {
    private final TextView view;
    private final String endText;
    private final int max;
    private final int interval;
    private int count;
    private OnFinishListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: max 5 and interval 2 show 5, 3, 1; the next tick reaches -1, the end text
            // replaces the number, and the listener fires once.
            count -= interval;
            if (count > 0) {
                view.setText(String.valueOf(count));
                handler.postDelayed(this, interval * 1000L);
            } else {
                view.setText(endText);
                if (listener != null) {
                    listener.finish();
                }
            }
        }
    };

    public CountDownTextViewHelper(TextView view, String endText, int max, int interval) {
        this.view = view;
        this.endText = endText;
        this.max = max;
        // Clamped to at least 1, so each tick waits at least a second and count always falls.
        this.interval = Math.max(1, interval);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing any pending tick first lets start be called again without two chains running.
        handler.removeCallbacks(tick);
        count = max;
        view.setText(String.valueOf(count));
        handler.postDelayed(tick, interval * 1000L);
    }

    public interface OnFinishListener {
        void finish();
    }
}
