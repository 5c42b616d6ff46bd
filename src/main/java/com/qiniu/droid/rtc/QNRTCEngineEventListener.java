/*
 * Events of QNRTCEngine, delivered on the main thread.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.List;

/**
 * Single sink for everything the engine reports: room state, remote users joining, leaving and
 * reconnecting, publishing, muting and subscribing, statistics, audio routing, merge and forward
 * job results, errors and custom messages. Remote events pass the remote user id first, so one
 * listener can serve every peer in the room. Track events pass lists, so one notification may
 * cover several tracks.
 */
public interface QNRTCEngineEventListener {
    void onRoomStateChanged(QNRoomState state);

    void onRoomLeft();

    void onRemoteUserJoined(String remoteUserId, String userData);

    void onRemoteUserLeft(String remoteUserId);

    void onRemoteUserReconnecting(String remoteUserId);

    void onRemoteUserReconnected(String remoteUserId);

    void onLocalPublished(List<QNTrackInfo> trackInfoList);

    void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onSubscribedProfileChanged(String remoteUserId, List<QNTrackInfo> trackInfoList);

    void onKickedOut(String userId);

    void onStatisticsUpdated(QNStatisticsReport report);

    void onRemoteStatisticsUpdated(List<QNStatisticsReport> reportList);

    void onAudioRouteChanged(QNAudioDevice routing);

    void onCreateMergeJobSuccess(String mergeJobId);

    void onCreateForwardJobSuccess(String forwardJobId);

    /**
     * Failures arrive as a numeric code plus a description string through this one method.
     */
    void onError(int errorCode, String description);

    void onMessageReceived(QNCustomMessage message);
}
