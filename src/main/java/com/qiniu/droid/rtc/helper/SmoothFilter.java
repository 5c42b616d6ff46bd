/*
 * Smooths a stream of samples exponentially, weighting the history by the decay raised to the
 * elapsed time, and records when the last update happened.
 */
package com.qiniu.droid.rtc.helper;

/**
 * 平滑滤波器
 */
public class SmoothFilter {
    double decay;
    long lastUpdateMillis;
    double smoothed;
    final float maxValue = -1;

    /**
     * @param decay 平滑系数
     */
    public SmoothFilter(float decay) {
        setDecay(decay);
    }

    public void setDecay(float decay) {
        this.decay = decay;
        // -1 means no sample yet, so changing the decay restarts the filter, which takes the next
        // sample as it is.
        this.smoothed = -1;
    }

    /**
     * 值更新
     *
     * @param timeDelta 时间差
     * @param newValue  新值
     * @return 平滑后的值
     */
    public double update(float timeDelta, float newValue) {
        if (smoothed == -1) {
            smoothed = newValue;
        } else {
            if (timeDelta == 1) {
                smoothed = decay * smoothed + (1 - decay) * newValue;
            } else {
                // Example: decay 0.9 and timeDelta 2 give 0.81, so smoothed 10 and newValue 20
                // become 0.81*10 + 0.19*20 = 11.9; with timeDelta 1 the result is 11.
                double decay2 = Math.pow(decay, timeDelta);
                smoothed = decay2 * smoothed + (1 - decay2) * newValue;
            }
        }
        if (maxValue != -1 && smoothed > maxValue) {
            smoothed = maxValue;
        }
        lastUpdateMillis = System.currentTimeMillis();
        return smoothed;
    }

    public double getSmoothed() {
        return smoothed;
    }

    public long getLastUpdateMillis() {
        return lastUpdateMillis;
    }
}
