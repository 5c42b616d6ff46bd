/*
 * Events of RtcRoom for its owner (the engine). The abstract methods are named after what they
 * report. The default methods are the names RtcRoom and the transports fire, each forwarding to
 * the event it stands for; note that several fired names say something else than they mean
 * (onUserLeft is "transport ready", onRemoteTracksPublished is "local tracks unpublished").
 */
package com.qiniu.droid.rtc.session;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.capture.DisconnectReason;

import java.util.List;

import org.webrtc.MediaStreamTrack;

/**
 * Implementers write only the abstract report methods; each fired event reaches them only through
 * the default method that maps it, so overriding a default changes what that fired name delivers.
 */
public interface RtcRoomListener {

    /**
     * Reached from onRoomError.
     */
    void onError(CaptureError error);

    void onConnecting();

    void onConnected();

    /**
     * Reached from onLeave with the same DisconnectReason.
     */
    void onRoomClosed(DisconnectReason reason);

    void onRemoteUserJoined(RemotePeer user);

    void onRemoteUserLeft(RemotePeer user);

    void onRemoteUserReconnecting(RemotePeer user);

    void onRemoteUserReconnected(RemotePeer user);

    /**
     * Reached from onLocalTracksPublished.
     */
    void onLocalPublished(List<QNTrackInfo> trackInfoList);

    void onLocalPublishFailed(List<QNTrackInfo> trackInfoList);

    void onLocalUnpublished(List<QNTrackInfo> trackInfoList);

    void onLocalTracksMuted(List<QNTrackInfo> trackInfoList);

    void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList);

    void onRemoteUnpublished(String userId, List<QNTrackInfo> trackInfoList);

    void onRemoteUserMuted(String userId, List<QNTrackInfo> trackInfoList);

    void onSubscribed(String userId, List<QNTrackInfo> trackInfoList);

    void onSubscribedProfileChanged(String userId, List<QNTrackInfo> trackInfoList);

    void onRemoteMediaTrackAdded(String userId, MediaStreamTrack addedTrack);

    /**
     * Gets the single report fired as onStatisticsReport, while a list fired as
     * onStatisticsReports goes to onRemoteStatisticsUpdated below.
     */
    void onStatisticsUpdated(QNStatisticsReport report);

    void onRemoteStatisticsUpdated(List<QNStatisticsReport> list);

    void onKickedOut(String userId);

    void onMessagesReceived(List<QNCustomMessage> list);

    /**
     * Reached only from onUserLeft, which passes its argument on as the transport id.
     */
    void onTransportReady(String transportId);

    void onForwardJobCreated(String forwardJobId);

    default void onJoinPrepare() {
        onConnecting();
    }

    default void onAuthSuccess() {
        onConnected();
    }

    default void onLeave(DisconnectReason reason) {
        onRoomClosed(reason);
    }

    default void onRoomError(CaptureError error) {
        onError(error);
    }

    default void onKicked(String userId) {
        onKickedOut(userId);
    }

    default void onPeerJoined(RemotePeer user) {
        onRemoteUserJoined(user);
    }

    default void onPeerLeft(RemotePeer user) {
        onRemoteUserLeft(user);
    }

    default void onPeerReconnecting(RemotePeer user) {
        onRemoteUserReconnecting(user);
    }

    default void onPeerReconnected(RemotePeer user) {
        onRemoteUserReconnected(user);
    }

    /**
     * A peer departure fired as onPeerLeft goes to onRemoteUserLeft; this name carries a transport
     * id to onTransportReady instead.
     */
    default void onUserLeft(String transportId) {
        onTransportReady(transportId);
    }

    default void onLocalTracksPublished(List<QNTrackInfo> tracks) {
        onLocalPublished(tracks);
    }

    /**
     * Delivered as onLocalPublishFailed; the owner's onLocalUnpublished is reached from
     * onRemoteTracksPublished below.
     */
    default void onLocalTracksUnpublished(List<QNTrackInfo> tracks) {
        onLocalPublishFailed(tracks);
    }

    /**
     * Takes no userId, unlike the remote-track events further down, and forwards to
     * onLocalUnpublished.
     */
    default void onRemoteTracksPublished(List<QNTrackInfo> tracks) {
        onLocalUnpublished(tracks);
    }

    /**
     * Also without a userId; forwards to onLocalTracksMuted.
     */
    default void onRemoteTracksUnpublished(List<QNTrackInfo> tracks) {
        onLocalTracksMuted(tracks);
    }

    /**
     * Although it carries a userId and track infos, it is delivered as onSubscribed.
     */
    default void onTracksMutedLocally(String userId, List<QNTrackInfo> tracks) {
        onSubscribed(userId, tracks);
    }

    default void onRemoteTracksAdded(String userId, List<QNTrackInfo> tracks) {
        onRemotePublished(userId, tracks);
    }

    default void onRemoteTracksRemoved(String userId, List<QNTrackInfo> tracks) {
        onRemoteUnpublished(userId, tracks);
    }

    default void onRemoteTracksMuted(String userId, List<QNTrackInfo> tracks) {
        onRemoteUserMuted(userId, tracks);
    }

    default void onTrackProfileChanged(String userId, List<QNTrackInfo> tracks) {
        onSubscribedProfileChanged(userId, tracks);
    }

    /**
     * Passes the WebRTC track itself, not track infos, so the owner can attach it; the info-level
     * subscription event comes through onTracksMutedLocally.
     */
    default void onTrackSubscribed(String userId, MediaStreamTrack track) {
        onRemoteMediaTrackAdded(userId, track);
    }

    default void onCustomMessages(List<QNCustomMessage> messages) {
        onMessagesReceived(messages);
    }

    default void onStatisticsReport(QNStatisticsReport report) {
        onStatisticsUpdated(report);
    }

    default void onStatisticsReports(List<QNStatisticsReport> reports) {
        onRemoteStatisticsUpdated(reports);
    }

    /**
     * A connected forward job is reported to the owner as onForwardJobCreated with its job id.
     */
    default void onForwardJobConnected(String jobId) {
        onForwardJobCreated(jobId);
    }
}
