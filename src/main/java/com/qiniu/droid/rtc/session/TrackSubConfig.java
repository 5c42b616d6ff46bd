/*
 * Holds subscription settings for one remote track. It defaults to the HIGH profile with every
 * inherited flag false, until setProfileSubscribed marks the profile as subscribed.
 */
package com.qiniu.droid.rtc.session;

import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNTrackSubConfiguration;

public class TrackSubConfig extends QNTrackSubConfiguration {

    public TrackSubConfig() {
        this(QNTrackProfile.HIGH);
    }

    public TrackSubConfig(QNTrackProfile profile) {
        mProfile = profile;
        mProfileSubscribed = false;
        mChooseToSub = false;
        mMaintainLayer = false;
    }

    public void setProfileSubscribed(boolean subscribed) {
        mProfileSubscribed = subscribed;
    }
}
