/*
 * Engine settings given to QNRTCEngine.createEngine. Setters chain; values not set keep the
 * defaults below. toJsonObjectForSetting is the copy sent to the QoS reporter.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.helper.JsonUtils;

import org.json.JSONObject;

/**
 * Mutable settings bag. Each field starts at the default declared below, setters overwrite it and
 * return this so calls chain, and getters read it back. Setters check nothing and store what they
 * are given, object references included. toJsonObjectForSetting builds a fresh JSON snapshot of
 * the current values on each call.
 */
public class QNRTCSetting {

    public enum CAMERA_FACING_ID {
        BACK,
        FRONT
    }

    public enum TransportPolicy {
        FORCE_UDP,
        FORCE_TCP,
        PREFER_UDP
    }

    public enum BWEPolicy {
        TCC,
        GCC
    }

    /**
     * Front camera unless setCameraID chooses BACK. A null passed to that setter makes
     * toJsonObjectForSetting throw a NullPointerException at cameraID.name().
     */
    private CAMERA_FACING_ID cameraID = CAMERA_FACING_ID.FRONT;
    private boolean hwCodecEnabled = true;
    private boolean maintainResolution = false;
    private boolean encoderQualityMode = false;
    /**
     * Default is 600 * 1000 = 600000. setVideoBitrate replaces it as given, with no range check.
     */
    private int videoBitrate = 600 * 1000;
    /**
     * This class has no setter for it, so it stays 0 and the JSON copy reports 0.
     */
    private int audioBitrate = 0;
    private boolean lowAudioSampleRateEnabled = false;
    private boolean aec3Enabled = false;
    private boolean externalVideoInputEnabled = false;
    private boolean defaultAudioRouteToSpeakerphone = true;
    /**
     * The preview and encode defaults are two separate 640x480 at 20 fps objects, so changing the
     * public fields of one leaves the other alone.
     */
    private QNVideoFormat videoPreviewFormat = new QNVideoFormat(640, 480, 20);
    private QNVideoFormat videoEncodeFormat = new QNVideoFormat(640, 480, 20);
    /**
     * Starts as FORCE_UDP and bwePolicy as TCC. Neither has a setter here, so both keep these
     * values and appear in the JSON by enum name.
     */
    private TransportPolicy transportPolicy = TransportPolicy.FORCE_UDP;
    private BWEPolicy bwePolicy = BWEPolicy.TCC;
    private String fieldTrials = "";

    public QNRTCSetting setCameraID(CAMERA_FACING_ID cameraID) {
        this.cameraID = cameraID;
        return this;
    }

    public CAMERA_FACING_ID getCameraID() {
        return cameraID;
    }

    public QNRTCSetting setHWCodecEnabled(boolean enabled) {
        this.hwCodecEnabled = enabled;
        return this;
    }

    public boolean isHWCodecEnabled() {
        return hwCodecEnabled;
    }

    public QNRTCSetting setMaintainResolution(boolean maintainResolution) {
        this.maintainResolution = maintainResolution;
        return this;
    }

    public boolean isMaintainResolution() {
        return maintainResolution;
    }

    public boolean isEncoderQualityMode() {
        return encoderQualityMode;
    }

    public QNRTCSetting setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
        return this;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public QNRTCSetting setLowAudioSampleRateEnabled(boolean enabled) {
        this.lowAudioSampleRateEnabled = enabled;
        return this;
    }

    public boolean isLowAudioSampleRateEnabled() {
        return lowAudioSampleRateEnabled;
    }

    public QNRTCSetting setAEC3Enabled(boolean enabled) {
        this.aec3Enabled = enabled;
        return this;
    }

    public boolean isAEC3Enabled() {
        return aec3Enabled;
    }

    public QNRTCSetting setExternalVideoInputEnabled(boolean enabled) {
        this.externalVideoInputEnabled = enabled;
        return this;
    }

    public boolean isExternalVideoInputEnabled() {
        return externalVideoInputEnabled;
    }

    public QNRTCSetting setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        this.defaultAudioRouteToSpeakerphone = defaultToSpeaker;
        return this;
    }

    public boolean isDefaultAudioRouteToSpeakerphone() {
        return defaultAudioRouteToSpeakerphone;
    }

    /**
     * The object itself is stored, not a copy. Because QNVideoFormat has public fields, later
     * changes the caller makes to it show up in the getter and in the JSON. A null is stored too,
     * and String.valueOf later writes it as "null".
     */
    public QNRTCSetting setVideoPreviewFormat(QNVideoFormat format) {
        this.videoPreviewFormat = format;
        return this;
    }

    public QNVideoFormat getVideoPreviewFormat() {
        return videoPreviewFormat;
    }

    /**
     * Same storage rule as setVideoPreviewFormat: the reference is kept, so the caller must not
     * reuse and mutate the object unless it wants the setting to change.
     */
    public QNRTCSetting setVideoEncodeFormat(QNVideoFormat format) {
        this.videoEncodeFormat = format;
        return this;
    }

    public QNVideoFormat getVideoEncodeFormat() {
        return videoEncodeFormat;
    }

    public TransportPolicy getTransportPolicy() {
        return transportPolicy;
    }

    public BWEPolicy getBWEPolicy() {
        return bwePolicy;
    }

    public String getFieldTrials() {
        return fieldTrials;
    }

    /**
     * Each call builds a new JSONObject with fourteen keys. Enums go in by name(), booleans and
     * ints as they are, and video formats as their toString text. fieldTrials is left out of the
     * snapshot.
     */
    public JSONObject toJsonObjectForSetting() {
        JSONObject json = new JSONObject();
        // name() runs before putSafely is called, so a null camera id fails here. By default it
        // yields "FRONT".
        JsonUtils.putSafely(json, "camera_id", cameraID.name());
        JsonUtils.putSafely(json, "hw_codec", hwCodecEnabled);
        JsonUtils.putSafely(json, "maintain_resolution", maintainResolution);
        JsonUtils.putSafely(json, "encoder_quality_mode", encoderQualityMode);
        JsonUtils.putSafely(json, "video_bitrate", videoBitrate);
        JsonUtils.putSafely(json, "audio_bitrate", audioBitrate);
        JsonUtils.putSafely(json, "low_audio_sample_rate", lowAudioSampleRateEnabled);
        JsonUtils.putSafely(json, "aec3", aec3Enabled);
        JsonUtils.putSafely(json, "external_video_input", externalVideoInputEnabled);
        JsonUtils.putSafely(json, "default_speakerphone", defaultAudioRouteToSpeakerphone);
        // String.valueOf calls QNVideoFormat.toString, so the default becomes
        // "QNVideoFormat{640x480@20}", and a null format becomes "null".
        JsonUtils.putSafely(json, "preview_format", String.valueOf(videoPreviewFormat));
        JsonUtils.putSafely(json, "encode_format", String.valueOf(videoEncodeFormat));
        JsonUtils.putSafely(json, "transport_policy", transportPolicy.name());
        JsonUtils.putSafely(json, "bwe_policy", bwePolicy.name());
        return json;
    }
}
