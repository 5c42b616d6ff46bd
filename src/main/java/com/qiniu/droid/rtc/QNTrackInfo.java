/*
 * Public description of a local or remote track: ids, kind, tag, master and mute flags, and the
 * subscription configurations of a remote video track. The session classes extend it and set the
 * protected fields.
 */
package com.qiniu.droid.rtc;

import java.util.List;

public class QNTrackInfo {
    protected String mTrackId;
    protected String mUserId;
    protected QNTrackKind mTrackKind;
    protected List<QNTrackSubConfiguration> mConfigures;
    private String mTag;
    private boolean mMaster;
    private boolean mMuted;

    public String getTrackId() {
        return mTrackId;
    }

    public String getUserId() {
        return mUserId;
    }

    public QNTrackKind getTrackKind() {
        return mTrackKind;
    }

    public boolean isAudio() {
        return QNTrackKind.AUDIO.equals(mTrackKind);
    }

    public boolean isVideo() {
        return QNTrackKind.VIDEO.equals(mTrackKind);
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public boolean isMaster() {
        return mMaster;
    }

    public void setMaster(boolean master) {
        mMaster = master;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    @Override
    public String toString() {
        return "[ trackId: " + mTrackId + ", userId: " + mUserId + ", kind: " + mTrackKind + ", tag: " + mTag
                + ", master: " + mMaster + ", muted: " + mMuted + " ]";
    }
}
