/*
 * Holds a track profile with an ssrc id; the no-argument constructor chooses HIGH, and the
 * one-argument constructor sets the ssrc id to 0L.
 */
package com.qiniu.droid.rtc.session;

import com.qiniu.droid.rtc.QNTrackProfile;

public class TrackProfileConfig {
    protected QNTrackProfile profile;
    protected Long ssrcId;
    public TrackProfileConfig() {
        this(QNTrackProfile.HIGH);
    }

    public TrackProfileConfig(QNTrackProfile profile) {
        this(profile, 0L);
    }

    public TrackProfileConfig(QNTrackProfile profile, Long ssrcId) {
        this.profile = profile;
        this.ssrcId = ssrcId;
    }
}
