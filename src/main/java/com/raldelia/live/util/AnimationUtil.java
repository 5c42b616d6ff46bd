package com.raldelia.live.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the live rooms and the login screen.
 */
public class AnimationUtil {

    /** Slides a banner (VIP entrance, gift notice) in from the right edge. */
    public static Animation VIP() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /** Fades a view out. */
    public static Animation alphaAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        return animation;
    }

    /** Shakes a view sideways, e.g. the agreement checkbox left unticked. */
    public static void DouDongAnimation(Context context, View view) {
        float offset = ScaleUtils.dip2px(context, 6);
        TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(animation);
    }
}
