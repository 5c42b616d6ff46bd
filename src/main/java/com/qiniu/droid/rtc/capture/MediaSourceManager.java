/*
 * Creates video track sources by QNSourceType and keeps every one it creates until destroy.
 * getSource returns one cached source per type, except external video, which is new on every call
 * and tracked in a list. createSource picks the concrete class and hands it the shared Android
 * context, EGL context and factory, plus the error listener and configured camera ID for the
 * camera. destroy releases everything with the ENGINE target and empties both collections, so a
 * later getSource builds fresh sources.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.source.AudioTrackSource;
import com.qiniu.droid.rtc.source.CameraVideoTrack;
import com.qiniu.droid.rtc.source.CapturedVideoTrack;
import com.qiniu.droid.rtc.source.ExternalVideoTrack;
import com.qiniu.droid.rtc.source.ScreenVideoTrack;
import com.qiniu.droid.rtc.source.VideoTrackSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * 媒体源管理器，负责媒体源的获取和管理
 * Media source manager, responsible for obtaining and managing the source of media
 */
public class MediaSourceManager {
    private Context context;
    private EglBase.Context eglContext;
    private PeerConnectionFactory peerConnectionFactory;
    private QNRTCSetting setting;
    private final CaptureErrorListener errorListener;
    /**
     * One source per type, shared by every caller asking for that type.
     */
    private HashMap<QNSourceType, VideoTrackSource> sourceMap = new HashMap<>();
    /**
     * External sources, kept only so destroy can release them.
     */
    private List<VideoTrackSource> sourceList = new ArrayList<>();

    MediaSourceManager(Context context, EglBase.Context eglContext,
                       PeerConnectionFactory peerConnectionFactory, QNRTCSetting setting,
                       CaptureErrorListener errorListener) {
        this.context = context;
        this.eglContext = eglContext;
        this.peerConnectionFactory = peerConnectionFactory;
        this.setting = setting;
        this.errorListener = errorListener;
    }

    private EglBase.Context getEglContext() {
        return eglContext;
    }

    /**
     * 获取媒体源，外置视频源每次新建，其他类型按类型缓存
     * Get media source; external video sources are created every time, other types are cached by type
     *
     * @param type 媒体源的类型 type of source
     * @return 对应的媒体源 The corresponding source
     */
    public VideoTrackSource getSource(QNSourceType type) {
        if (type == QNSourceType.VIDEO_EXTERNAL) {
            VideoTrackSource source = createSource(type);
            sourceList.add(source);
            return source;
        }

        // A type that createSource does not handle is cached as null, and later calls return that
        // null from here.
        if (sourceMap.containsKey(type)) {
            return sourceMap.get(type);
        }

        VideoTrackSource source = createSource(type);
        sourceMap.put(type, source);
        return source;
    }

    private VideoTrackSource createSource(QNSourceType type) {
        VideoTrackSource videoTrackSource = null;
        switch (type) {
            case AUDIO:
                videoTrackSource = new AudioTrackSource(context, peerConnectionFactory);
                break;
            case VIDEO_CAMERA:
                // The camera ID is read when the source is created; because the source is cached,
                // a later change to the setting does not reach it until destroy.
                videoTrackSource = new CameraVideoTrack(context, peerConnectionFactory, errorListener, getEglContext(), setting.getCameraID());
                break;
            case VIDEO_SCREEN:
                videoTrackSource = new ScreenVideoTrack(context, peerConnectionFactory, getEglContext());
                break;
            case VIDEO_EXTERNAL:
                videoTrackSource = new ExternalVideoTrack(context, peerConnectionFactory, getEglContext());
                break;
            default:
                Logging.e("RTCMediaSourceManager", "unknown source type!");
                break;
        }
        // Only captured tracks get timestamp alignment, switched on when the hardware codec is
        // enabled; a null result skips this step.
        if (videoTrackSource instanceof CapturedVideoTrack) {
            CapturedVideoTrack capturedVideoTrack = ((CapturedVideoTrack) videoTrackSource);
            capturedVideoTrack.setAlignTimestamps(setting.isHWCodecEnabled());
        }
        return videoTrackSource;
    }

    public void destroy() {
        Logging.d("RTCMediaSourceManager", "destroy()");

        for (VideoTrackSource source : sourceMap.values()) {
            source.release(VideoTrackSource.ReleaseTarget.ENGINE);
        }
        sourceMap.clear();

        for (VideoTrackSource source : sourceList) {
            source.release(VideoTrackSource.ReleaseTarget.ENGINE);
        }
        sourceList.clear();
    }
}
