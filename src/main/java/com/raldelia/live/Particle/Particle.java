package com.raldelia.live.Particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.raldelia.live.Particle.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One particle: an image that moves from its start point with a constant speed and acceleration
 * for a given time to live. update() moves it and reports whether it is still alive; draw() paints
 * it with its current scale, rotation and alpha.
 */
public class Particle {
    protected Bitmap mImage;
    protected long mStartingMilisecond;
    protected long mTimeToLive;

    public float mCurrentX;
    public float mCurrentY;
    public float mScale = 1f;
    public int mAlpha = 255;
    public float mRotation;

    private float mInitialX, mInitialY;
    private float mSpeedX, mSpeedY;
    private float mAccelerationX, mAccelerationY;
    private float mRotationSpeed;
    private final List<ParticleModifier> mModifiers = new ArrayList<>();
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint();

    protected Particle() {
    }

    public Particle(Bitmap bitmap) {
        mImage = bitmap;
    }

    /** Speeds in pixels per millisecond, acceleration in pixels per square millisecond. */
    public void configure(long timeToLive, float x, float y, float speedX, float speedY,
                          float accelerationX, float accelerationY, float rotationSpeed) {
        mTimeToLive = timeToLive;
        mInitialX = x;
        mInitialY = y;
        mSpeedX = speedX;
        mSpeedY = speedY;
        mAccelerationX = accelerationX;
        mAccelerationY = accelerationY;
        mRotationSpeed = rotationSpeed;
    }

    public void addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
    }

    public void activate(long startingMilisecond) {
        mStartingMilisecond = startingMilisecond;
        mCurrentX = mInitialX;
        mCurrentY = mInitialY;
        mAlpha = 255;
    }

    /** Moves the particle to its place at time now; false once its time to live is over. */
    public boolean update(long now) {
        long activeAge = now - mStartingMilisecond;
        if (activeAge > mTimeToLive) {
            return false;
        }
        mCurrentX = mInitialX + mSpeedX * activeAge + mAccelerationX * activeAge * activeAge;
        mCurrentY = mInitialY + mSpeedY * activeAge + mAccelerationY * activeAge * activeAge;
        mRotation = mRotationSpeed * activeAge / 1000f;
        for (ParticleModifier modifier : mModifiers) {
            modifier.apply(this, activeAge);
        }
        return true;
    }

    public void draw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        int halfWidth = mImage.getWidth() / 2;
        int halfHeight = mImage.getHeight() / 2;
        mMatrix.reset();
        mMatrix.postRotate(mRotation, halfWidth, halfHeight);
        mMatrix.postScale(mScale, mScale, halfWidth, halfHeight);
        mMatrix.postTranslate(mCurrentX, mCurrentY);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mImage, mMatrix, mPaint);
    }
}
