/*
 * Holds the settings of one forward job and turns them into a JSON object through toJsonObject.
 * The settings are an id, a target URL, at most one audio and one video track, and an internal
 * flag. The track setters only accept a track of the matching kind, so the JSON lists at most one
 * audio entry followed by at most one video entry. The internal flag is appended to the URL only
 * while serializing, so the stored URL itself is left unchanged.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.helper.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Logging;

public class QNForwardJob {
    private static final String TAG = "QNForwardJob";
    private String mForwardJobId;
    private String mPublishUrl;
    private QNTrackInfo mAudioTrack;
    private QNTrackInfo mVideoTrack;
    /**
     * Defaults to true, so a job that never calls setInternalForward serializes with
     * internal=true.
     */
    private boolean mInternalForward = true;

    public String getForwardJobId() {
        return mForwardJobId;
    }

    public void setForwardJobId(String forwardJobId) {
        this.mForwardJobId = forwardJobId;
    }

    public String getPublishUrl() {
        return mPublishUrl;
    }

    public void setPublishUrl(String publishUrl) {
        this.mPublishUrl = publishUrl;
    }

    public QNTrackInfo getAudioTrack() {
        return this.mAudioTrack;
    }

    public void setAudioTrack(QNTrackInfo audioTrack) {
        // A video track passed here is logged and ignored, and the previous audio track stays in
        // place; null is accepted and clears the slot.
        if (audioTrack != null && !audioTrack.isAudio()) {
            Logging.e(TAG, "Can not set video track by setAudioTrack !");
            return;
        }
        this.mAudioTrack = audioTrack;
    }

    public QNTrackInfo getVideoTrack() {
        return this.mVideoTrack;
    }

    public void setVideoTrack(QNTrackInfo videoTrack) {
        // An audio track passed here is logged and ignored in the same way, while null clears the
        // video slot.
        if (videoTrack != null && !videoTrack.isVideo()) {
            Logging.e(TAG, "Can not set audio track by setVideoTrack !");
            return;
        }
        this.mVideoTrack = videoTrack;
    }

    public boolean getInternalForward() {
        return mInternalForward;
    }

    public void setInternalForward(boolean internalForward) {
        this.mInternalForward = internalForward;
    }

    private String getPublishUrlInternal() {
        String paramStr;
        if (getPublishUrl().contains("?")) {
            paramStr = "&internal=";
        } else {
            paramStr = "?internal=";
        }
        return this.getPublishUrl() + paramStr + this.getInternalForward();
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", this.getForwardJobId());
        JsonUtils.put(json, "publishUrl", this.getPublishUrlInternal());
        // audioOnly is true only when an audio track is set and no video track is set; with
        // neither track it is false.
        JsonUtils.put(json, "audioOnly", this.getAudioTrack() != null && this.getVideoTrack() == null);

        // The tracks key is left out entirely when no track is set, rather than being written as
        // an empty array.
        if (mAudioTrack != null || mVideoTrack != null) {
            // tracks
            JSONArray tracksJson = new JSONArray();
            if (mAudioTrack != null) {
                JSONObject audioTrackJson = new JSONObject();
                JsonUtils.put(audioTrackJson, "trackid", mAudioTrack.getTrackId());
                tracksJson.put(audioTrackJson);
            }

            if (mVideoTrack != null) {
                JSONObject videoTrackJson = new JSONObject();
                JsonUtils.put(videoTrackJson, "trackid", mVideoTrack.getTrackId());
                tracksJson.put(videoTrackJson);
            }

            JsonUtils.put(json, "tracks", tracksJson);
        }

        Logging.i(TAG, "QNForwardJob json : " + json.toString());
        return json;
    }
}
