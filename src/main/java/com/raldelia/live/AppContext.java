package com.raldelia.live;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.SpUtil;

import java.lang.ref.WeakReference;

/**
 * The application. It keeps the activity last brought to the front, for code that has no context
 * of its own, and sets up at start what the rest of the app reads: the preferences, the image
 * cache, the display density, the default avatar and the version name.
 */
public class AppContext extends Application {
    private static AppContext instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SpUtil.initSp(this);
        float density = getResources().getDisplayMetrics().density;
        Constants.scalePxDP = density;
        ImageCacheHelper.init(density);
        try {
            // Null when the drawable is not a bitmap; the image helpers accept a null default.
            Constants.DefaultUserFace = BitmapFactory.decodeResource(getResources(), R.drawable.logo_side);
        } catch (Exception e) {
            Constants.DefaultUserFace = null;
        }
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null) {
                Constants.VERSION_NAME = versionName;
            }
        } catch (Exception e) {
            MyLog.e("AppContext", "versionName: " + e.getMessage());
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /** The application instance, null before onCreate. */
    public static AppContext getInstance() {
        return instance;
    }

    /** The activity last created or resumed and not yet destroyed; null when there is none. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
