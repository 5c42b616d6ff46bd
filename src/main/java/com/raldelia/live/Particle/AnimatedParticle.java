/*
 * A particle whose bitmap follows the frames of an AnimationDrawable, chosen by the time since the
 * particle started. The constructor shows frame 0 and adds up the frame durations. Update first
 * defers to Particle.update, then maps elapsed time onto a frame, looping the animation or ending
 * the particle if it is one-shot.
 */
package com.raldelia.live.Particle;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

/**
 * 一个Particle动画。
 */
public class AnimatedParticle extends Particle {


    private AnimationDrawable mAnimationDrawable;

    private int mTotalTime;

    public AnimatedParticle(AnimationDrawable animationDrawable) {
        mAnimationDrawable = animationDrawable;
        // Every frame is cast to BitmapDrawable; any other frame type throws ClassCastException.
        mImage = ((BitmapDrawable) mAnimationDrawable.getFrame(0)).getBitmap();
        mTotalTime = 0;
        //计算动画的总时长。
        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
            mTotalTime += mAnimationDrawable.getDuration(i);
        }
    }

    @Override
    public boolean update(long now) {
        boolean res = super.update(now);
        if (res) {
            //利用时间差值来显示动画的不同帧
            //状态更新：根据当前playtime及粒子出现的初始时间，确定应该显示哪一帧图片
            long t = 0;
            long playTime = now - mStartingMilisecond;
            if (playTime > mTotalTime) {
                if (mAnimationDrawable.isOneShot()) {
                    // A one-shot animation that has played through ends the particle, even if
                    // super.update kept it alive.
                    return false;
                } else {
                    // With frames of 100, 100 and 100 ms the total is 300. A playTime of 350 wraps
                    // to 50, which selects frame 0.
                    playTime = playTime % mTotalTime;
                }
            }
            for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
                t += mAnimationDrawable.getDuration(i);
                // Picks the first frame whose running total passes playTime. At 150 ms, t goes to
                // 100 (not past) and then 200 (past), so frame 1 is shown.
                if (t > playTime) {
                    mImage = ((BitmapDrawable) mAnimationDrawable.getFrame(i)).getBitmap();
                    break;
                }
            }
        }
        return res;
    }
}
