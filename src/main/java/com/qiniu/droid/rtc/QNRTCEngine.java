/*
 * Public entry of the real-time engine: createEngine builds the implementation, and every other
 * call is declared here and implemented by capture.RTCEngineImpl. Events come back through the
 * QNRTCEngineEventListener given at creation.
 */
package com.qiniu.droid.rtc;

import android.content.Context;

import com.qiniu.droid.rtc.capture.RTCEngineImpl;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import java.util.List;

/**
 * Abstract facade for one engine instance; createEngine is its only factory and always constructs
 * an RTCEngineImpl. Calls fall into groups: room membership, local track creation and publishing,
 * subscription to remote tracks, camera and preview control, per-track audio hooks, statistics,
 * external audio and video input, merge and forward jobs, and messaging. Track-scoped calls take
 * QNTrackInfo objects, except the remote volume setter, which takes a track id string.
 */
public abstract class QNRTCEngine {

    /**
     * Each call constructs a new implementation from the three arguments; no earlier engine is
     * cached or handed back.
     */
    public static QNRTCEngine createEngine(Context context, QNRTCSetting setting, QNRTCEngineEventListener listener) {
        return new RTCEngineImpl(context, setting, listener);
    }

    /**
     * Joins with no user data.
     */
    public void joinRoom(String token) {
        // Forwards to the two-argument abstract overload with an empty user-data string, so an
        // implementation only has to provide that overload.
        joinRoom(token, "");
    }

    /**
     * The builder's create() is where local QNTrackInfo objects come from for the track-scoped
     * calls below.
     */
    public abstract QNTrackInfoBuilder createTrackInfoBuilder();

    public abstract void destroyTrack(QNTrackInfo trackInfo);

    public abstract void setAutoSubscribe(boolean autoSubscribe);

    public abstract void startCapture();

    public abstract void setCapturePreviewWindow(QNSurfaceView localWindow);

    public abstract void setCaptureVideoCallBack(QNCaptureVideoCallback videoCallBack);

    public abstract void stopCapture();

    public abstract void setRenderWindow(QNTrackInfo trackInfo, QNSurfaceView renderWindow);

    public abstract void setRenderTextureWindow(QNTrackInfo trackInfo, QNTextureView renderWindow);

    /**
     * Registered per track, so each local audio track can carry its own extra-data and encryption
     * hooks. The receiving side registers a QNRemoteAudioPacketCallback on the remote track
     * through the next method.
     */
    public abstract void setLocalAudioPacketCallback(QNTrackInfo trackInfo, QNLocalAudioPacketCallback localAudioPacketCallback);

    public abstract void setRemoteAudioPacketCallback(QNTrackInfo trackInfo, QNRemoteAudioPacketCallback remoteAudioPacketCallback);

    public abstract void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback remoteAudioCallback);

    public abstract void setAudioVolumeCallback(QNTrackInfo trackInfo, QNAudioVolumeCallback audioVolumeCallback);

    public abstract void setEventListener(QNRTCEngineEventListener eventListener);

    public abstract QNRoomState getRoomState();

    /**
     * Every join goes through this overload, including the one-argument joinRoom above.
     */
    public abstract void joinRoom(String token, String userData);

    public abstract void publish();

    public abstract void unPublish();

    public abstract void publishAudio();

    public abstract void muteLocalAudio(boolean mute);

    public abstract void unPublishAudio();

    public abstract void publishVideo();

    public abstract void muteLocalVideo(boolean mute);

    public abstract void unPublishVideo();

    /**
     * The list forms let one call act on several tracks. The single-kind calls above take no track
     * argument at all.
     */
    public abstract void publishTracks(List<QNTrackInfo> trackInfoList);

    public abstract void unPublishTracks(List<QNTrackInfo> trackInfoList);

    public abstract void muteTracks(List<QNTrackInfo> trackInfoList);

    public abstract void subscribeTracks(List<QNTrackInfo> trackInfoList);

    public abstract void updateSubscribeTracks(List<QNTrackInfo> trackInfoList);

    public abstract void unSubscribeTracks(List<QNTrackInfo> trackInfoList);

    public abstract void leaveRoom();

    public abstract List<QNRTCUser> getUserList();

    public abstract boolean isFirstUser();

    public abstract void switchCamera(QNCameraSwitchResultCallback callback);

    public abstract boolean turnLightOn();

    public abstract boolean turnLightOff();

    public abstract void manualFocus(float rectWidth, float rectHeight, int pointX, int pointY);

    public abstract void setExposureCompensation(int index);

    public abstract int getMaxExposureCompensation();

    public abstract int getMinExposureCompensation();

    public abstract void setZoom(float value);

    public abstract List<Float> getZooms();

    public abstract void setMirror(boolean mirror);

    public abstract void setPreviewMirror(boolean mirror);

    public abstract void muteRemoteAudio(boolean mute);

    /**
     * Addresses the remote track by its id string (QNTrackInfo.getTrackId), unlike the
     * QNTrackInfo-based setters above.
     */
    public abstract void setRemoteAudioVolume(String trackId, double volume);

    public abstract void setLocalAudioRecordVolume(double volume);

    public abstract void setPreviewEnabled(boolean enabled);

    public abstract void setBeauty(QNBeautySetting qnBeautySetting);

    public abstract void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker);

    public abstract void setSpeakerphoneOn(boolean on);

    public abstract void setAudioSourceCallback(QNAudioSourceCallback callback);

    public abstract void enableStatistics();

    /**
     * Overload that lets the caller pick the interval; the no-argument form leaves the choice to
     * the implementation.
     */
    public abstract void enableStatistics(int interval);

    public abstract void disableStatistics();

    /**
     * The frame is routed by track id. QNVideoFrame carries its own width, height, rotation and
     * timestamp, so each push can describe a different frame.
     */
    public abstract void pushVideoBuffer(String trackId, QNVideoFrame qnVideoFrame);

    /**
     * Superseded by the overload below, which also passes the buffer's PCM layout as a
     * QNAudioFormat.
     */
    @Deprecated
    public abstract void pushAudioBuffer(byte[] buffer);

    public abstract void pushAudioBuffer(byte[] buffer, QNAudioFormat fromFormat);

    public abstract void createMergeJob(QNMergeJob job);

    public abstract void setMergeStreamLayouts(List<QNMergeTrackOption> trackOptions, String streamId);

    public abstract void removeMergeStreamLayouts(List<QNMergeTrackOption> removedTracks, String streamId);

    public abstract void stopMergeStream(String streamId);

    /**
     * Same as the one-argument stop, plus a delay value; the forward-job stop below has the same
     * pair of overloads.
     */
    public abstract void stopMergeStream(String streamId, long delayMillisecond);

    public abstract void createForwardJob(QNForwardJob job);

    public abstract void stopForwardJob(String jobId);

    public abstract void stopForwardJob(String jobId, long delayMillisecond);

    public abstract void setVideoWaterMark(QNVideoWaterMark wm);

    public abstract void clearVideoWaterMark();

    public abstract void pushCameraTrackWithImage(QNImage image);

    public abstract void kickOutUser(String userId);

    public abstract void destroy();

    /**
     * Hands out the mixing manager; stopAudioMixing is the only operation its interface declares.
     */
    public abstract QNAudioMixingManager getAudioMusicMixingManager();

    public abstract void startAudioProcessingDump(String path);

    public abstract void stopAudioProcessingDump();

    /**
     * Addresses a list of user ids, so one call can reach several room members; type and message
     * are free strings.
     */
    public abstract void sendMessage(List<String> userId, String type, String message);

    /**
     * Applies one SEI string to several local tracks at once, together with a repeat count.
     */
    public abstract void setLocalVideoSEI(List<QNTrackInfo> trackInfos, String seiMessage, int repeatCount);
}
