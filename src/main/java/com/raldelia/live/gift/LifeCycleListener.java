/*
 * Declares two no-argument callbacks, onCreate and onResume, for implementers.
 */
package com.raldelia.live.gift;

public interface LifeCycleListener {
    void onCreate();

    void onResume();
}
