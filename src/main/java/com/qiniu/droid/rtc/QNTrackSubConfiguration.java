/*
 * One simulcast layer offered for a remote video track, with whether it is the subscribed one.
 */
package com.qiniu.droid.rtc;

public class QNTrackSubConfiguration {
    protected QNTrackProfile mProfile;
    protected boolean mProfileSubscribed;
    protected boolean mChooseToSub;
    protected boolean mMaintainLayer;

    public QNTrackProfile getProfile() {
        return mProfile;
    }

    public boolean isProfileSubscribed() {
        return mProfileSubscribed;
    }
}
