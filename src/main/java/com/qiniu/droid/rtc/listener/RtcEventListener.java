package com.qiniu.droid.rtc.listener;

import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.capture.CaptureErrorListener;
import com.qiniu.droid.rtc.session.Producer;
import com.qiniu.droid.rtc.session.RemoteTrack;

import java.util.List;

import org.webrtc.MediaStreamTrack;

/**
 * Callback contract for room and track events; it extends CaptureErrorListener, so implementers must
 * also provide that interface's methods. Every method here is abstract, so each must be
 * implemented.
 */
public interface RtcEventListener extends CaptureErrorListener {

    /**
     * 用户离开房间回调
     *
     * @param userId 用户 ID
     */
    public void onUserLeft(String userId);
    /**
     * 订阅到远端媒体轨道回调
     *
     * @param userId 用户 ID
     * @param track  媒体轨道
     */
    public void onTrackSubscribed(String userId, MediaStreamTrack track);
    /**
     * 本地媒体发布回调
     *
     * @param trackInfoList  媒体信息列表
     */
    void onLocalTracksPublished(List<Producer> trackInfoList);

    /**
     * 本地媒体取消发布回调
     *
     * @param trackInfoList  媒体信息列表
     */
    void onLocalTracksUnpublished(List<Producer> trackInfoList);

    /**
     * 远端媒体发布回调
     *
     * @param trackInfoList  媒体信息列表
     */
    void onRemoteTracksPublished(List<Producer> trackInfoList);

    /**
     * 远端媒体取消发布回调
     *
     * @param trackInfoList  媒体信息列表
     */
    void onRemoteTracksUnpublished(List<Producer> trackInfoList);

    /**
     * Local mute state changed; the list carries remote tracks (RemoteTrack) rather than
     * producers.
     */
    void onLocalTracksMuted(List<RemoteTrack> mutedTrackInfos);

    /**
     * Remote mute state changed; the entries are RemoteTrack, like the local mute callback
     * above.
     */
    void onRemoteTracksMuted(List<RemoteTrack> trackInfoList);
    /**
     * 统计信息回调
     *
     * @param report 当前的统计数据
     */
    void onStatisticsReport(QNStatisticsReport report);

    /**
     * 统计信息列表回调
     *
     * @param qnStatisticsReports 当前的统计数据列表
     */
    void onStatisticsReports(List<QNStatisticsReport> qnStatisticsReports);

}
