/*
 * Holds the settings of one merge job as plain fields filled by setters and turns them into the
 * JSON object sent for that job. toJsonObject reads each field when it is called, so all setters
 * must run before it. Fields never set go out as 0, or are left out when they are objects. Only
 * the job id can be read back.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.helper.JsonUtils;

import org.json.JSONObject;
import org.webrtc.Logging;

/**
 * A merge job: the server mixes the room's tracks into one stream of this size and pushes it to
 * the publish URL. Bitrates are set in bps and sent in kbps.
 */
public class QNMergeJob {
    private static final String TAG = "QNMergeJob";
    private String mMergeJobId;
    private String mPublishUrl;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private int mBitrate;
    private int mMinBitrate;
    private int mMaxBitrate;
    private QNStretchMode mStretchMode;

    public String getMergeJobId() {
        return mMergeJobId;
    }

    public void setMergeJobId(String mergeJobId) {
        this.mMergeJobId = mergeJobId;
    }

    public void setPublishUrl(String publishUrl) {
        this.mPublishUrl = publishUrl;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setFps(int fps) {
        this.mFps = fps;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public void setMinBitrate(int minBitrate) {
        this.mMinBitrate = minBitrate;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.mMaxBitrate = maxBitrate;
    }

    public void setStretchMode(QNStretchMode stretchMode) {
        this.mStretchMode = stretchMode;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // A null id or publish URL leaves that key out, because JSONObject.put removes the mapping
        // for a null value; a JSONException becomes a RuntimeException in JsonUtils.put.
        JsonUtils.put(json, "id", mMergeJobId);
        JsonUtils.put(json, "publishUrl", mPublishUrl);
        JsonUtils.put(json, "width", mWidth);
        JsonUtils.put(json, "height", mHeight);
        JsonUtils.put(json, "fps", mFps);
        // Integer division truncates: 1,500,000 bps sends 1500, and any value under 1000 bps sends
        // 0.
        JsonUtils.put(json, "kbps", mBitrate / 1000);
        JsonUtils.put(json, "minKbps", mMinBitrate / 1000);
        JsonUtils.put(json, "maxKbps", mMaxBitrate / 1000);
        // With no stretch mode the key is left out rather than sent as null.
        if (mStretchMode != null) {
            JsonUtils.put(json, "stretchMode", mStretchMode.getMode());
        }
        Logging.i(TAG, "QNMergeJob json : " + json.toString());
        return json;
    }
}
