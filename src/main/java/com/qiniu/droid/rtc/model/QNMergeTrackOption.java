/*
 * Holds where one track sits in a merge layout and serializes it under short keys: trackid, x, y,
 * w, h and supportsei. Only the track id, the SEI flag and the stretch mode can be read back. The
 * box values reach the outside only through toJsonObject.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.helper.JsonUtils;

import org.json.JSONObject;

/**
 * Layout of one track in a merge job: its box on the canvas, whether its SEI is kept, and an
 * optional stretch mode that overrides the job's.
 */
public class QNMergeTrackOption {
    private String mTrackId;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private boolean mSupportSEI;
    private QNStretchMode mStretchMode;

    public String getTrackId() {
        return mTrackId;
    }

    public void setTrackId(String trackId) {
        this.mTrackId = trackId;
    }

    public void setX(int x) {
        this.mX = x;
    }

    public void setY(int y) {
        this.mY = y;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public boolean isSupportSEI() {
        return mSupportSEI;
    }

    public void setSupportSEI(boolean supportSEI) {
        this.mSupportSEI = supportSEI;
    }

    public QNStretchMode getStretchMode() {
        return mStretchMode;
    }

    public void setStretchMode(QNStretchMode stretchMode) {
        this.mStretchMode = stretchMode;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // A null track id removes the key instead of storing null.
        JsonUtils.put(json, "trackid", mTrackId);
        JsonUtils.put(json, "x", mX);
        JsonUtils.put(json, "y", mY);
        JsonUtils.put(json, "w", mWidth);
        JsonUtils.put(json, "h", mHeight);
        // Always written, and false unless set.
        JsonUtils.put(json, "supportsei", mSupportSEI);
        // When set, this carries the same mode string as the stretchMode key of QNMergeJob; when
        // unset, the key is absent.
        if (mStretchMode != null) {
            JsonUtils.put(json, "stretchMode", mStretchMode.getMode());
        }
        return json;
    }
}
