/*
 * Runs a real-time audio/video room session on top of WebRTC and forwards the public engine API to
 * helper objects. The constructor builds the audio manager, the peer connection factory, the
 * signal client, the room (RtcRoom) and the media source manager, and every video renderer shares
 * one EGL context. Public calls are checked against roomState and then passed to lazily created
 * publish and subscribe transports, the camera track, the audio manager or the signal client.
 * Events from the signal client and the room arrive in inner listener classes, which update
 * roomState and post app callbacks to the main thread. Call joinRoom before any publish or
 * subscribe call, and call destroy last.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;
import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRemoteAudioPacketCallback;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFrame;
import com.qiniu.droid.rtc.qos.QosReporter;
import com.qiniu.droid.rtc.helper.JsonUtils;
import com.qiniu.droid.rtc.helper.PeerConnectionFactoryHelper;
import com.qiniu.droid.rtc.helper.RtcConfigHelper;
import com.qiniu.droid.rtc.listener.PubTransport;
import com.qiniu.droid.rtc.listener.SubTransport;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;
import com.qiniu.droid.rtc.renderer.audio.AudioMixer;
import com.qiniu.droid.rtc.renderer.audio.AudioResampler;
import com.qiniu.droid.rtc.renderer.audio.AudioRouteListener;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioManager;
import com.qiniu.droid.rtc.session.Producer;
import com.qiniu.droid.rtc.session.RemotePeer;
import com.qiniu.droid.rtc.session.RemoteTrack;
import com.qiniu.droid.rtc.session.RtcRoom;
import com.qiniu.droid.rtc.session.RtcRoomListener;
import com.qiniu.droid.rtc.session.RtcTrackInfo;
import com.qiniu.droid.rtc.session.RtcTrackInfoBuilder;
import com.qiniu.droid.rtc.signal.ResponseCallback;
import com.qiniu.droid.rtc.signal.SignalClient2;
import com.qiniu.droid.rtc.signal.SignalListener;
import com.qiniu.droid.rtc.signal.SignalMethod;
import com.qiniu.droid.rtc.source.CameraVideoTrack;
import com.qiniu.droid.rtc.source.ExternalVideoTrack;
import com.qiniu.droid.rtc.source.VideoTrackSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;

/**
 * Master tracks created by publish, publishAudio and publishVideo are kept in masterTracks and
 * released by the engine. Tracks the app builds itself through createTrackInfoBuilder stay the
 * app's to release with destroyTrack.
 */
public class RTCEngineImpl extends QNRTCEngine {
    private CameraVideoTrack cameraTrack;
    private Context appContext;
    private PeerConnectionFactory peerConnectionFactory;
    private QNSurfaceView localWindow;
    /**
     * One EGL context shared by the factory, the source manager, the local preview and every
     * remote renderer. destroy releases it only after all renderers built on it have been
     * released.
     */
    private final EglBase eglBase = EglBase.create();
    /**
     * Remote renderers initialized by setRenderWindow are remembered here so destroy can release
     * them. Being a set, a window passed several times is stored once.
     */
    private Set<QNSurfaceView> remoteSurfaceViews = new HashSet<>();
    /**
     * Same role as remoteSurfaceViews, but for texture-based renderers added by
     * setRenderTextureWindow.
     */
    private Set<QNTextureView> remoteTextureViews = new HashSet<>();
    private SignalClient2 signalClient;
    private CaptureListener waterMarkManager;
    /**
     * Starts at IDLE, and joinRoom is accepted only in that state. It changes only through
     * updateRoomState, which is driven by the signal and room listeners.
     */
    private QNRoomState roomState = QNRoomState.IDLE;
    /**
     * Created on first use by getPubConnection and set to null in onRoomClosed, so the next
     * session gets a new transport.
     */
    private PubTransport pubConnection;
    /**
     * Created on first use by getSubConnection and set to null in onRoomClosed, like
     * pubConnection.
     */
    private SubTransport subConnection;
    private RtcRoom trackManager;
    private MediaSourceManager videoSourceManager;
    /**
     * Written by setAutoSubscribe on the caller's thread and read in notifyRemotePublished on the
     * main thread. Volatile makes the latest write visible there.
     */
    private volatile boolean autoSubscribe;
    /**
     * Set by leaveRoom and cleared by SignalEventListener.onClosed. This makes sure onRoomLeft is
     * sent only for a close that the app asked for.
     */
    private boolean leavingRoom;
    private QNAudioMixingManager audioMixingManager;
    private String roomToken;
    private String userData;
    private QNRTCEngineEventListener eventListener;
    private QNRTCSetting setting;
    /**
     * Master tracks keyed by their local id, so removeUnpublishedTracks can tell them apart from
     * tracks the app created.
     */
    private Map<String, Producer> masterTracks = new HashMap<>();
    /**
     * Converts audio pushed in a foreign format to the audio manager's format. It is set to null
     * in destroy.
     */
    private AudioResampler audioProcessor;
    /**
     * Every app-facing callback is posted through this handler, so listeners always run on the
     * main looper whatever thread raised the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RTCAudioManager audioManager;

    /**
     * Order matters here. The audio manager must exist before the factory, because the factory is
     * built with its audio device module. The factory and the signal client must exist before
     * RtcRoom and MediaSourceManager, which take them as constructor arguments.
     */
    public RTCEngineImpl(Context context, QNRTCSetting setting, QNRTCEngineEventListener eventListener) {
        appContext = context.getApplicationContext();

        waterMarkManager = new CaptureListener(appContext);
        waterMarkManager.setBeautySetting(null);

        // A null setting is replaced by a default QNRTCSetting, so the setting field is never null
        // after construction.
        if (null == setting) {
            setting = new QNRTCSetting();
        }
        this.setting = setting;

        setEventListener(eventListener);

        autoSubscribe = true;

        // init2 has to run before isSoftAecEnabled is read. When that config flag is on, AEC3 is
        // forced on in the setting before the factory is built from it.
        RtcConfigHelper.getInstance().init2(appContext);

        if (RtcConfigHelper.getInstance().isSoftAecEnabled()) {
            setting.setAEC3Enabled(true);
        }

        QosReporter.getInstance().init(appContext);
        QosReporter.getInstance().reportDefaultSetting(setting.toJsonObjectForSetting());
        RtcConfigHelper.getInstance().fetchConfigIfNeeded();

        initAudioManager(appContext);

        // The factory takes the audio manager's device module, the shared EGL context and the
        // final setting, including any AEC3 override made above.
        peerConnectionFactory = PeerConnectionFactoryHelper.createPeerConnectionFactory(appContext, audioManager.getAudioDeviceModule(), getEglContext(), setting);

        SignalEventListener signalEventListener = new SignalEventListener();
        signalClient = new SignalClient2(signalEventListener);

        RoomEventHandler trackEventListener = new RoomEventHandler();
        trackManager = new RtcRoom(appContext, setting, trackEventListener, peerConnectionFactory, signalClient);
        videoSourceManager = new MediaSourceManager(appContext, getEglContext(), peerConnectionFactory, setting, new EngineErrorListener());
        // The VIDEO_CAMERA source is cast to CameraVideoTrack and given the capture listener,
        // which applies beauty and watermark settings to camera frames.
        cameraTrack = (CameraVideoTrack) videoSourceManager.getSource(QNSourceType.VIDEO_CAMERA);
        cameraTrack.setCaptureListener(waterMarkManager);
        audioProcessor = new AudioResampler();
    }

    private EglBase.Context getEglContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Only publish paths and setLocalVideoSEI create the transport. unPublishTracks and muteTracks
     * read the field directly, so they never create a transport that was not there.
     */
    private PubTransport getPubConnection() {
        if (null == pubConnection) {
            pubConnection = trackManager.createPubTransport();
        }
        return pubConnection;
    }

    /**
     * Only subscribeTracks creates the subscribe transport. updateSubscribeTracks and
     * unSubscribeTracks use the existing field and stop with an error log when it is null.
     */
    private SubTransport getSubConnection() {
        if (null == subConnection) {
            subConnection = trackManager.createSubTransport();
        }
        return subConnection;
    }

    @Override
    public QNTrackInfoBuilder createTrackInfoBuilder() {
        // Each call returns a new builder bound to this engine, its setting, the source manager
        // and the room, so tracks it builds can use the shared sources.
        return new RtcTrackInfoBuilder(this, setting, videoSourceManager, trackManager);
    }

    @Override
    public void destroyTrack(QNTrackInfo trackInfo) {
        // Only Producer instances, meaning local tracks, can be released. Any other QNTrackInfo,
        // or null, only logs a warning.
        if (trackInfo instanceof Producer) {
            trackManager.releaseLocalTrack((Producer) trackInfo);
        } else {
            Logging.w("QNRTCEngine", "destroyTrack(), dummy param");
        }
    }

    /**
     * Builds a master track of the given source type. When the result is a Producer, it is
     * recorded in masterTracks under its local id so the engine can release it later on unpublish,
     * publish failure or room close.
     */
    private QNTrackInfo createMasterTrack(QNSourceType sourceType) {
        QNTrackInfo trackInfo = createTrackInfoBuilder()
                .setSourceType(sourceType)
                .setMaster(true)
                .create();

        if (trackInfo instanceof Producer) {
            Producer track = (Producer) trackInfo;
            masterTracks.put(track.getLocalId(), track);
        }
        return trackInfo;
    }

    @Override
    public void setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }

    /**
     * The replacement image is cleared first, so capture goes back to live camera frames. Capture
     * starts with the setting's preview format.
     */
    @Override
    public void startCapture() {
        Logging.d("QNRTCEngine", "startCapture()");

        if (null != cameraTrack) {
            cameraTrack.setReplaceImage(null);
            cameraTrack.startCapture2(setting.getVideoPreviewFormat());
        }
    }

    /**
     * A null window is ignored, and so is the window that is already set, which keeps it from
     * being initialized twice. A different earlier window is released before the new one is
     * initialized with the shared EGL context and bound to the camera track.
     */
    @Override
    public void setCapturePreviewWindow(QNSurfaceView localWindow) {
        if (localWindow == null) {
            Logging.w("QNRTCEngine", "skip setLocalWindow, dummy param");
            return;
        }

        if (localWindow == this.localWindow) {
            Logging.w("QNRTCEngine", "skip setLocalWindow, duplicated");
            return;
        }
        if (this.localWindow != null) {
            this.localWindow.release();
        }

        this.localWindow = localWindow;
        localWindow.init(getEglContext(), null);
        this.localWindow.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        cameraTrack.setRenderView(this.localWindow);
    }

    @Override
    public void setCaptureVideoCallBack(QNCaptureVideoCallback videoCallBack) {
        cameraTrack.setCaptureVideoCallback(videoCallBack);
    }

    @Override
    public void stopCapture() {
        Logging.d("QNRTCEngine", "stopCapture()");

        cameraTrack.stopCapture2();
    }

    /**
     * Only video tracks of type RtcTrackInfo are accepted. A non-null window is initialized, set
     * to aspect-fill scaling and recorded for release in destroy. A null window skips all of that
     * but is still passed to setVideoSink.
     */
    @Override
    public void setRenderWindow(QNTrackInfo trackInfo, QNSurfaceView renderWindow) {
        Logging.d("QNRTCEngine", "setRenderWindow()");

        if (trackInfo == null) {
            Logging.w("QNRTCEngine", "skip setRenderWindow, dummy param");
            return;
        }

        if (!QNTrackKind.VIDEO.equals(trackInfo.getTrackKind())) {
            Logging.w("QNRTCEngine", "skip setRenderWindow for audio track");
            return;
        }

        if (trackInfo instanceof RtcTrackInfo) {
            if (renderWindow != null) {
                renderWindow.init(getEglContext(), null);
                renderWindow.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

                remoteSurfaceViews.add(renderWindow);
            }

            ((RtcTrackInfo) trackInfo).setVideoSink(renderWindow);
        } else {
            Logging.w("QNRTCEngine", "skip setRenderWindow, invalidate trackInfo, it seems impossible, just add log in case.");
        }
    }

    /**
     * Same flow as setRenderWindow, but for a texture view. Initialized views are recorded in
     * remoteTextureViews so destroy releases them.
     */
    @Override
    public void setRenderTextureWindow(QNTrackInfo trackInfo, QNTextureView renderWindow) {
        Logging.d("QNRTCEngine", "setRenderTextureWindow()");

        if (trackInfo == null) {
            Logging.w("QNRTCEngine", "skip setRenderWindow, dummy param");
            return;
        }

        if (!QNTrackKind.VIDEO.equals(trackInfo.getTrackKind())) {
            Logging.w("QNRTCEngine", "skip setRenderWindow for audio track");
            return;
        }

        if (trackInfo instanceof RtcTrackInfo) {
            if (renderWindow != null) {
                renderWindow.init(getEglContext(), null);
                renderWindow.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

                remoteTextureViews.add(renderWindow);
            }

            ((RtcTrackInfo) trackInfo).setVideoSink(renderWindow);
        } else {
            Logging.w("QNRTCEngine", "skip setRenderWindow, invalidate trackInfo, it seems impossible, just add log in case.");
        }
    }

    /**
     * Accepts only audio Producer tracks. The callback is set on the track that the room holds for
     * this local id, not on the trackInfo object passed in.
     */
    @Override
    public void setLocalAudioPacketCallback(QNTrackInfo trackInfo, QNLocalAudioPacketCallback localAudioPacketCallback) {
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e("QNRTCEngine", "trackInfo null or is not audio track when invoke setLocalAudioPacketCallback");
            return;
        }
        if (trackInfo instanceof Producer){
            trackManager.getTrackByKey(((Producer) trackInfo).getLocalId()).setAudioPacketCallback(localAudioPacketCallback);
        }
    }

    /**
     * Accepts only audio RemoteTrack instances. The room's remote track with the same track id
     * gets the callback.
     */
    @Override
    public void setRemoteAudioPacketCallback(QNTrackInfo trackInfo, QNRemoteAudioPacketCallback remoteAudioPacketCallback) {
        if (trackInfo == null || ! trackInfo.isAudio()) {
            Logging.e("QNRTCEngine", "trackInfo null or is not audio track when invoke QNRemoteAudioPacketCallback");
            return;
        }
        if (trackInfo instanceof RemoteTrack){
            trackManager.findRemoteTrack(trackInfo.getTrackId()).setRemoteAudioPacketCallback(remoteAudioPacketCallback);
        }
    }

    /**
     * A null or empty track id, a null callback, an unknown track or a non-audio track all return
     * silently. A null callback therefore leaves the current one in place.
     */
    @Override
    public void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback remoteAudioCallback) {
        if (trackInfo == null || TextUtils.isEmpty(trackInfo.getTrackId())) {
            return;
        }

        if (remoteAudioCallback == null) {
            return;
        }

        RemoteTrack track = trackManager.findRemoteTrack(trackInfo.getTrackId());
        if (track == null || !QNTrackKind.AUDIO.equals(track.getTrackKind())) {
            return;
        }
        track.setRemoteAudioCallback(remoteAudioCallback);
    }

    /**
     * Local tracks go to the audio manager, which meters captured audio. Remote tracks get the
     * callback on the room's matching RemoteTrack.
     */
    @Override
    public void setAudioVolumeCallback(QNTrackInfo trackInfo, QNAudioVolumeCallback audioVolumeCallback) {
        if (trackInfo == null || ! trackInfo.isAudio()) {
            Logging.e("QNRTCEngine", "trackInfo null or is not audio track when invoke setAudioVolumeCallback");
            return;
        }

        if (trackInfo instanceof Producer){
             audioManager.setAudioVolumeCallback(trackInfo, audioVolumeCallback);
        } else if (trackInfo instanceof RemoteTrack){
             trackManager.findRemoteTrack(trackInfo.getTrackId()).setAudioVolumeCallback(audioVolumeCallback);
        }
    }

    @Override
    public void setEventListener(QNRTCEngineEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public QNRoomState getRoomState() {
        return roomState;
    }

    private boolean isRoomConnected() {
        return roomState == QNRoomState.CONNECTED || roomState == QNRoomState.RECONNECTED;
    }

    /**
     * Accepted only from IDLE, so a second call while connecting or connected is logged and
     * dropped. The token and user data are kept, and state changes arrive later through
     * RoomEventHandler.
     */
    @Override
    public void joinRoom(String token, String userData) {
        Logging.d("QNRTCEngine", "joinRoom()");

        if (roomState != QNRoomState.IDLE) {
            Logging.e("QNRTCEngine", "join room when room state is " + roomState.name());
            return;
        }

        roomToken = token;
        this.userData = userData;

        trackManager.joinRoom(token, userData);
    }

    /**
     * Publishes only the master tracks that are missing. For example, if a master audio track
     * already exists, only a camera master track is created and published. If both exist, the list
     * stays empty and nothing is sent.
     */
    @Override
    public void publish() {
        Logging.d("QNRTCEngine", "publish()");

        if (!isRoomConnected()) {
            // Goes through notifyError, so the failure is reported to QoS and posted to the app's
            // onError.
            notifyError(new CaptureError(20500, "Please invoke joinRoom() first ! Can't publish when roomState is not connected"));
            return;
        }

        List<QNTrackInfo> trackInfoList = new ArrayList<>();

        QNTrackInfo audioTrack = trackManager.findTrack(QNTrackKind.AUDIO, true);
        if (audioTrack != null) {
            Logging.e("QNRTCEngine", "already publish master audio track");
        } else {
            trackInfoList.add(createMasterTrack(QNSourceType.AUDIO));
        }

        QNTrackInfo videoTrack = trackManager.findTrack(QNTrackKind.VIDEO, true);
        if (videoTrack != null) {
            Logging.e("QNRTCEngine", "already publish master video track");
        } else {
            trackInfoList.add(createMasterTrack(QNSourceType.VIDEO_CAMERA));
        }

        if (!trackInfoList.isEmpty()) {
            publishTracks(trackInfoList);
        }
    }

    @Override
    public void unPublish() {
        Logging.d("QNRTCEngine", "unPublish()");

        // Either lookup may return null when no master track of that kind exists. unPublishTracks
        // skips null entries, so unpublishing only audio or only video still works.
        unPublishTracks(Arrays.asList(new QNTrackInfo[]{
                trackManager.findTrack(QNTrackKind.AUDIO, true),
                trackManager.findTrack(QNTrackKind.VIDEO, true)}));
    }

    @Override
    public void publishAudio() {
        Logging.d("QNRTCEngine", "publishAudio()");

        if (!isRoomConnected()) {
            notifyError(new CaptureError(20500, "Please invoke joinRoom() first ! Can't publish audio when roomState is not connected"));
            return;
        }

        QNTrackInfo trackInfo = trackManager.findTrack(QNTrackKind.AUDIO, true);
        if (trackInfo != null) {
            Logging.e("QNRTCEngine", "already publish master audio track");
            return;
        }

        // Returns early when a master audio track already exists, so repeated calls never publish
        // a second master audio track.
        publishTracks(Collections.singletonList(createMasterTrack(QNSourceType.AUDIO)));
    }

    /**
     * The muted flag is set on the track first, then the change goes to the pub transport through
     * muteTracks. Without a master audio track the call only logs a warning.
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        Logging.d("QNRTCEngine", "muteLocalAudio() " + mute);

        Producer localTrack = trackManager.findTrack(QNTrackKind.AUDIO, true);
        if (null == localTrack) {
            Logging.w("QNRTCEngine", "mute local audio error, can't find master audio track!!");
            return;
        }
        localTrack.setMuted(mute);
        muteTracks(Collections.singletonList((QNTrackInfo) localTrack));
    }

    @Override
    public void unPublishAudio() {
        Logging.d("QNRTCEngine", "unPublishAudio()");

        // A missing master track becomes a single-null list, which unPublishTracks reduces to an
        // empty removal.
        unPublishTracks(Collections.singletonList((QNTrackInfo) trackManager.findTrack(QNTrackKind.AUDIO, true)));
    }

    @Override
    public void publishVideo() {
        Logging.d("QNRTCEngine", "publishVideo()");

        if (!isRoomConnected()) {
            notifyError(new CaptureError(20500, "Please invoke joinRoom() first ! Can't publish video when roomState is not connected"));
            return;
        }

        QNTrackInfo trackInfo = trackManager.findTrack(QNTrackKind.VIDEO, true);
        if (trackInfo != null) {
            Logging.e("QNRTCEngine", "already publish master video track");
            return;
        }

        // Same guard as publishAudio: at most one camera master track is published.
        publishTracks(Collections.singletonList(createMasterTrack(QNSourceType.VIDEO_CAMERA)));
    }

    /**
     * Same order as muteLocalAudio: set the flag on the master video track, then send it through
     * muteTracks.
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        Logging.d("QNRTCEngine", "muteLocalVideo() " + mute);

        Producer localTrack = trackManager.findTrack(QNTrackKind.VIDEO, true);
        if (null == localTrack) {
            Logging.w("QNRTCEngine", "mute local video error, can't find master video track!!");
            return;
        }
        localTrack.setMuted(mute);
        muteTracks(Collections.singletonList((QNTrackInfo) localTrack));
    }

    @Override
    public void unPublishVideo() {
        Logging.d("QNRTCEngine", "unPublishVideo()");

        unPublishTracks(Collections.singletonList((QNTrackInfo) trackManager.findTrack(QNTrackKind.VIDEO, true)));
    }

    /**
     * Items that are not Producer instances are dropped without a log. The pub transport is
     * created here on first publish. If creation returns null, the whole call is abandoned.
     */
    @Override
    public void publishTracks(List<QNTrackInfo> trackInfoList) {
        Logging.d("QNRTCEngine", "publishTracks()");

        if (!isRoomConnected()) {
            Logging.e("QNRTCEngine", "Please invoke joinRoom() first ! Can't publish tracks when roomState is not connected");
            return;
        }

        if (null != trackInfoList && !trackInfoList.isEmpty()) {
            List<Producer> localTracks = new ArrayList<>();
            for (QNTrackInfo trackInfo : trackInfoList) {
                if (trackInfo instanceof Producer) {
                    localTracks.add((Producer) trackInfo);
                }
            }

            PubTransport pc = getPubConnection();
            if (pc == null) {
                Logging.e("QNRTCEngine", "publishTracks(), fail to create pub-pc!");
                return;
            }
            pc.addProducers(localTracks);
        } else {
            Logging.w("QNRTCEngine", "publishTracks(), trackInfoList null or empty!");
        }
    }

    /**
     * There is no room-state check here. Each item is resolved again by its track id through the
     * room, and null items or items with an empty id are skipped. Only an existing pub transport
     * is used.
     */
    @Override
    public void unPublishTracks(List<QNTrackInfo> trackInfoList) {
        Logging.d("QNRTCEngine", "unPublishTracks()");

        if (null != trackInfoList && !trackInfoList.isEmpty()) {
            List<Producer> localTracks = new ArrayList<>();
            for (QNTrackInfo trackInfo : trackInfoList) {
                if (null == trackInfo) {
                    continue;
                }
                if (TextUtils.isEmpty(trackInfo.getTrackId())) {
                    Logging.w("QNRTCEngine", "unPublishTracks(), skip item, it's trackId null or empty!");
                    continue;
                }

                Producer track = trackManager.getTrackById(trackInfo.getTrackId());
                if (null != track) {
                    localTracks.add(track);
                } else {
                    Logging.w("QNRTCEngine", "unPublishTracks(), can't find related track, id : " + trackInfo.getTrackId());
                }
            }

            PubTransport pc = pubConnection;
            if (pc == null) {
                Logging.e("QNRTCEngine", "unPublishTracks(), fail to get pub-pc!");
                return;
            }
            pc.removeProducers(localTracks);
        } else {
            Logging.w("QNRTCEngine", "unPublishTracks(), trackInfoList null or empty!");
        }
    }

    /**
     * A Producer is used as passed in. Other track infos are looked up by track id, and unknown
     * ids are logged and skipped before the list goes to the existing pub transport.
     */
    @Override
    public void muteTracks(List<QNTrackInfo> trackInfoList) {
        Logging.d("QNRTCEngine", "muteTracks()");

        if (null != trackInfoList && !trackInfoList.isEmpty()) {
            List<Producer> localTracks = new ArrayList<>();

            for (QNTrackInfo trackInfo : trackInfoList) {
                Producer track = null;
                if (trackInfo instanceof Producer) {
                    track = (Producer) trackInfo;
                } else {
                    track = trackManager.getTrackById(trackInfo.getTrackId());
                }

                if (null != track) {
                    localTracks.add(track);
                } else {
                    Logging.w("QNRTCEngine", "muteTracks, can't find track, id : " + trackInfo.getTrackId());
                }
            }

            PubTransport pc = pubConnection;
            if (pc == null) {
                Logging.e("QNRTCEngine", "muteTracks(), fail to get pub-pc!");
                return;
            }
            pc.muteProducers(localTracks);
        } else {
            Logging.w("QNRTCEngine", "unPublishTracks, trackInfoList null or empty!");
        }
    }

    /**
     * Each item is resolved in one of two ways: a RemoteTrack is used directly, while any other
     * track info is looked up through the remote user with its userId and then that user's
     * consumer with its trackId. Unresolved items are logged and skipped. The sub transport is
     * created here if needed.
     */
    @Override
    public void subscribeTracks(List<QNTrackInfo> trackInfoList) {
        Logging.d("QNRTCEngine", "subscribeTracks()");

        if (!isRoomConnected()) {
            Logging.e("QNRTCEngine", "Please invoke joinRoom() first ! Can't subscribe when roomState is not connected");
            return;
        }

        if (null != trackInfoList && !trackInfoList.isEmpty()) {
            List<RemoteTrack> remoteTracks = new ArrayList<>();

            for (QNTrackInfo trackInfo : trackInfoList) {
                RemoteTrack track = null;

                if (trackInfo instanceof RemoteTrack) {
                    track = (RemoteTrack) trackInfo;
                } else {
                    String userId = trackInfo.getUserId();
                    String trackId = trackInfo.getTrackId();

                    RemotePeer user = trackManager.getRemoteUser(userId);
                    if (null != user) {
                        track = user.getConsumer(trackId);
                    }
                }

                if (null != track) {
                    remoteTracks.add(track);
                } else {
                    Logging.w("QNRTCEngine", "subscribeTracks, can't find track, id : " + trackInfo.getTrackId());
                }
            }

            SubTransport pc = getSubConnection();
            if (pc == null) {
                Logging.e("QNRTCEngine", "subscribeTracks(), fail to create sub-pc!");
                return;
            }
            pc.addConsumers2(remoteTracks);
        } else {
            Logging.w("QNRTCEngine", "subscribeTracks, trackInfoList null or empty!");
        }
    }

    /**
     * Same resolution as subscribeTracks, with null items skipped. It needs a sub transport that
     * already exists, so subscribeTracks must have run first in this session.
     */
    @Override
    public void updateSubscribeTracks(List<QNTrackInfo> trackInfoList) {
        Logging.d("QNRTCEngine", "updateSubscribeTracks()");

        if (!isRoomConnected()) {
            Logging.e("QNRTCEngine", "updateSubscribeTracks, Please invoke joinRoom() first !");
            return;
        }

        if (null != trackInfoList && !trackInfoList.isEmpty()) {
            List<RemoteTrack> remoteTracks = new ArrayList<>();

            for (QNTrackInfo trackInfo : trackInfoList) {
                if (null == trackInfo) {
                    continue;
                }
                RemoteTrack track = null;

                if (trackInfo instanceof RemoteTrack) {
                    track = (RemoteTrack) trackInfo;
                } else {
                    String userId = trackInfo.getUserId();
                    String trackId = trackInfo.getTrackId();

                    RemotePeer user = trackManager.getRemoteUser(userId);
                    if (null != user) {
                        track = user.getConsumer(trackId);
                    }
                }

                if (null != track) {
                    remoteTracks.add(track);
                } else {
                    Logging.w("QNRTCEngine", "updateSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
                }
            }
            SubTransport pc = subConnection;
            if (pc == null) {
                Logging.e("QNRTCEngine", "updateSubscribeTracks(), fail to get sub-pc!");
                return;
            }
            pc.updateSubscribeTracks2(remoteTracks);
        } else {
            Logging.w("QNRTCEngine", "updateSubscribeTracks, trackInfoList null or empty!");
        }
    }

    /**
     * Same resolution as subscribeTracks. The matched tracks are removed from the existing sub
     * transport.
     */
    @Override
    public void unSubscribeTracks(List<QNTrackInfo> trackInfoList) {
        Logging.d("QNRTCEngine", "unSubscribeTracks()");

        if (!isRoomConnected()) {
            Logging.e("QNRTCEngine", "Please invoke joinRoom() first ! Can't unSubscribe when roomState is not connected");
            return;
        }

        if (null != trackInfoList && !trackInfoList.isEmpty()) {
            List<RemoteTrack> remoteTracks = new ArrayList<>();

            for (QNTrackInfo trackInfo : trackInfoList) {
                RemoteTrack track = null;
                if (trackInfo instanceof RemoteTrack) {
                    track = (RemoteTrack) trackInfo;
                } else {
                    String userId = trackInfo.getUserId();
                    String trackId = trackInfo.getTrackId();

                    RemotePeer user = trackManager.getRemoteUser(userId);
                    if (null != user) {
                        track = user.getConsumer(trackId);
                    }
                }

                if (null != track) {
                    remoteTracks.add(track);
                } else {
                    Logging.w("QNRTCEngine", "unSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
                }
            }

            SubTransport pc = subConnection;
            if (pc == null) {
                Logging.e("QNRTCEngine", "unSubscribeTracks(), fail to get sub-pc!");
                return;
            }
            pc.removeConsumers2(remoteTracks);
        } else {
            Logging.w("QNRTCEngine", "unSubscribeTracks, trackInfoList null or empty!");
        }
    }

    @Override
    public void leaveRoom() {
        // The flag is set before the room is told to leave, so SignalEventListener.onClosed can
        // tell this close apart from one the app did not ask for.
        leavingRoom = true;

        trackManager.leaveRoom(DisconnectReason.LOCAL);
    }

    @Override
    public List<QNRTCUser> getUserList() {
        return trackManager.getRemoteUsers();
    }

    /**
     * True when the room knows of no remote users at the moment of the call.
     */
    @Override
    public boolean isFirstUser() {
        return trackManager.isRemoteUsersEmpty();
    }

    /**
     * The camera controls below pass straight through to the camera track; the engine keeps no
     * camera state of its own.
     */
    @Override
    public void switchCamera(QNCameraSwitchResultCallback callback) {
        cameraTrack.switchCamera(callback);
    }

    @Override
    public boolean turnLightOn() {
        return cameraTrack.turnLightOn();
    }

    @Override
    public boolean turnLightOff() {
        return cameraTrack.turnLightOff();
    }

    @Override
    public void manualFocus(float rectWidth, float rectHeight, int pointX, int pointY) {
        cameraTrack.manualFocus(rectWidth, rectHeight, pointX, pointY);
    }

    @Override
    public void setExposureCompensation(int index) {
        cameraTrack.setExposureCompensation(index);
    }

    @Override
    public int getMaxExposureCompensation() {
        return cameraTrack.getMaxExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        return cameraTrack.getMinExposureCompensation();
    }

    @Override
    public void setZoom(float value) {
        cameraTrack.setZoom(value);
    }

    @Override
    public List<Float> getZooms() {
        return cameraTrack.getZooms();
    }

    /**
     * Mirrors the captured camera frames on the camera track, unlike setPreviewMirror, which only
     * flips the local preview view.
     */
    @Override
    public void setMirror(boolean mirror) {
        cameraTrack.setMirror(mirror);
    }

    /**
     * Changes only how the local preview window draws, and does nothing until a preview window has
     * been set.
     */
    @Override
    public void setPreviewMirror(boolean mirror) {
        if (null != localWindow) {
            localWindow.setMirror(mirror);
        }
    }

    @Override
    public void muteRemoteAudio(boolean mute) {
        audioManager.muteRemoteAudio(mute);
    }

    /**
     * A null or empty id, an unknown track or a non-audio track is ignored. Otherwise the volume
     * is set on that one remote track.
     */
    @Override
    public void setRemoteAudioVolume(String trackId, double volume) {
        if (trackId == null || TextUtils.isEmpty(trackId)) {
            return;
        }
        RemoteTrack track = trackManager.findRemoteTrack(trackId);
        if (track == null || !QNTrackKind.AUDIO.equals(track.getTrackKind())) {
            return;
        }
        track.setVolume(volume);
    }

    @Override
    public void setLocalAudioRecordVolume(double volume) {
        // The accepted range is 0.0 to 10.0, both ends included. For example, 10.0 is applied,
        // while 10.5 or -0.1 only logs a warning.
        if (volume < 0.0 || volume > 10.0) {
            Logging.w("QNRTCEngine", "Not support parameter");
            return;
        }
        if (null != audioManager) {
            audioManager.setRecordVolume(volume);
        }
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        cameraTrack.setPreviewEnabled(enabled);
    }

    @Override
    public void setBeauty(QNBeautySetting qnBeautySetting) {
        waterMarkManager.setBeautySetting(qnBeautySetting);
    }

    /**
     * Stored in the setting as well as applied to the audio manager, so the value stays in the
     * setting.
     */
    @Override
    public void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        setting.setDefaultAudioRouteToSpeakerphone(defaultToSpeaker);
        audioManager.setDefaultAudioRouteToSpeakerphone(defaultToSpeaker);

    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public void setAudioSourceCallback(QNAudioSourceCallback callback) {
        audioManager.setAudioSourceCallback(callback);
    }

    /**
     * Only the transports that exist at call time are affected. A transport created later, for
     * instance by a first publish, does not pick up this setting from here.
     */
    @Override
    public void enableStatistics() {
        if (subConnection != null) {
            subConnection.enableDefaultStats();
        }
        if (pubConnection != null) {
            pubConnection.enableDefaultStats();
        }
    }

    /**
     * Same as the no-argument form, but with the given interval. The interval is also sent to the
     * QoS reporter.
     */
    @Override
    public void enableStatistics(int interval) {
        if (subConnection != null) {
            subConnection.enableStats(interval);
        }
        if (pubConnection != null) {
            pubConnection.enableStats(interval);
        }
        QosReporter.getInstance().reportStatisticsPeriod(interval);
    }

    @Override
    public void disableStatistics() {
        if (subConnection != null) {
            subConnection.disableStats();
        }
        if (pubConnection != null) {
            pubConnection.disableStats();
        }
    }

    /**
     * Frames are delivered only to local tracks whose source is an ExternalVideoTrack. An unknown
     * track id, a camera-backed track or a null frame is dropped without a log.
     */
    @Override
    public void pushVideoBuffer(String trackId, QNVideoFrame qnVideoFrame) {
        if (trackManager == null || qnVideoFrame == null) {
            return;
        }

        VideoTrackSource source;

        Producer track = trackManager.getTrackById(trackId);

        if (track == null) {
            return;
        }

        source = track.getSource();
        if (source instanceof ExternalVideoTrack) {
            ((ExternalVideoTrack) source).inputFrame(qnVideoFrame.buffer, qnVideoFrame.width, qnVideoFrame.height, qnVideoFrame.rotation, qnVideoFrame.timestampNs);
        }
    }

    @Override
    @Deprecated
    public void pushAudioBuffer(byte[] buffer) {
        audioManager.pushAudioBuffer(buffer);
    }

    /**
     * Audio already in the audio manager's format is pushed unchanged. Other formats are resampled
     * to that format first, and a null resample result is dropped. After destroy, audioProcessor
     * is null, so buffers in another format are no longer delivered.
     */
    @Override
    public void pushAudioBuffer(byte[] buffer, QNAudioFormat fromFormat) {
        if (audioManager.getAudioFormat().equals(fromFormat)) {
            audioManager.pushAudioBuffer(buffer);
        } else {
            if (audioProcessor != null) {
                byte[] newBuffer = audioProcessor.resample(buffer, fromFormat, audioManager.getAudioFormat());
                if (newBuffer != null) {
                    audioManager.pushAudioBuffer(newBuffer);
                }
            }
        }
    }

    /**
     * The request goes through the signal client. Success or failure comes back to
     * CreateMergeJobListener, which either posts onCreateMergeJobSuccess or reports the error.
     */
    @Override
    public void createMergeJob(QNMergeJob job) {
        if (null == job) {
            Logging.w("QNRTCEngine", "skip createMergeJob, dummy parameters");
            return;
        }

        if (isRoomConnected()) {
            signalClient.sendWithCallback(SignalMethod.CREATE_MERGE_JOB, job.toJsonObject(), new CreateMergeJobListener());
        } else {
            Logging.w("QNRTCEngine", "skip createMergeJob, connection hasn't established");
        }
    }

    /**
     * Each option is written twice. The option's own JSON goes under "add" in the signal request.
     * A second copy, rewritten to use track_id, stretch_mode and support_sei with the keys
     * trackid, stretchMode and supportsei removed, is collected for the QoS report. The stream id
     * is sent only when it is non-empty.
     */
    @Override
    public void setMergeStreamLayouts(List<QNMergeTrackOption> trackOptions, String streamId) {
        if (null != trackOptions && !trackOptions.isEmpty()) {
            if (isRoomConnected()) {
                JSONObject params = new JSONObject();
                if (!TextUtils.isEmpty(streamId)) {
                    JsonUtils.put(params, "id", streamId);
                }
                JSONArray optionsJsonArray = new JSONArray();
                JSONArray trackArray = new JSONArray();
                JSONObject trackJson;
                for (QNMergeTrackOption qnMergeTrackOption : trackOptions) {
                    optionsJsonArray.put(qnMergeTrackOption.toJsonObject());
                    trackJson = qnMergeTrackOption.toJsonObject();
                    JsonUtils.put(trackJson, "track_id", qnMergeTrackOption.getTrackId());
                    if (qnMergeTrackOption.getStretchMode() != null) {
                        JsonUtils.put(trackJson, "stretch_mode", qnMergeTrackOption.getStretchMode().getMode());
                    }
                    JsonUtils.put(trackJson, "support_sei", qnMergeTrackOption.isSupportSEI());
                    trackJson.remove("trackid");
                    trackJson.remove("stretchMode");
                    trackJson.remove("supportsei");
                    trackArray.put(trackJson);
                }
                JsonUtils.put(params, "add", optionsJsonArray);
                signalClient.sendWithCallback(SignalMethod.UPDATE_MERGE_TRACKS, params, new MergeStreamResponseListener());
                QosReporter.getInstance().reportUpdateMergeTracks(streamId, trackArray, null);
            } else {
                Logging.w("QNRTCEngine", "skip setMergeStreamLayouts, connection hasn't established");
            }
        } else {
            Logging.w("QNRTCEngine", "skip setMergeStreamLayouts, dummy parameters");
        }
    }

    /**
     * Mirrors setMergeStreamLayouts, but the options go under "remove". The QoS copy renames only
     * trackid to track_id and is passed as the removed list, with null for the added list.
     */
    @Override
    public void removeMergeStreamLayouts(List<QNMergeTrackOption> removedTracks, String streamId) {
        if (null != removedTracks && !removedTracks.isEmpty()) {
            if (isRoomConnected()) {
                JSONObject params = new JSONObject();
                if (!TextUtils.isEmpty(streamId)) {
                    JsonUtils.put(params, "id", streamId);
                }
                JSONArray optionsJsonArray = new JSONArray();
                JSONArray trackArray = new JSONArray();
                JSONObject trackJson;
                for (QNMergeTrackOption qnMergeTrackOption : removedTracks) {
                    optionsJsonArray.put(qnMergeTrackOption.toJsonObject());
                    trackJson = qnMergeTrackOption.toJsonObject();
                    JsonUtils.put(trackJson, "track_id", qnMergeTrackOption.getTrackId());
                    trackJson.remove("trackid");
                    trackArray.put(trackJson);
                }
                JsonUtils.put(params, "remove", optionsJsonArray);
                signalClient.sendWithCallback(SignalMethod.UPDATE_MERGE_TRACKS, params, new MergeStreamResponseListener());
                QosReporter.getInstance().reportUpdateMergeTracks(streamId, null, trackArray);
            } else {
                Logging.w("QNRTCEngine", "skip removeMergeStreamLayouts, connection hasn't established");
            }
        } else {
            Logging.w("QNRTCEngine", "skip removeMergeStreamLayouts, dummy parameters");
        }
    }

    /**
     * Stops the merge stream with no delay.
     */
    @Override
    public void stopMergeStream(String streamId) {
        stopMergeStream(streamId, 0L);
    }

    /**
     * Sent without a response callback, so the app gets no success or failure event. An empty
     * stream id is left out of the request, while the delay is always included.
     */
    @Override
    public void stopMergeStream(String streamId, long delayMillisecond) {
        Logging.d("QNRTCEngine", "stopMergeStream");
        if (!isRoomConnected()) {
            Logging.w("QNRTCEngine", "skip stopMergeStream, connection hasn't established");
            return;
        }
        JSONObject param = new JSONObject();
        if (!TextUtils.isEmpty(streamId)) {
            JsonUtils.put(param, "id", streamId);
        }
        JsonUtils.put(param, "delayMillisecond", delayMillisecond);
        signalClient.send(SignalMethod.STOP_MERGE_STREAM, param);
        QosReporter.getInstance().reportStopMerge(streamId);
    }

    /**
     * A job with neither an audio nor a video track is refused before any connection check. Valid
     * jobs go to the room, whose onForwardJobCreated reports the new id.
     */
    @Override
    public void createForwardJob(QNForwardJob job) {
        if (null == job) {
            Logging.w("QNRTCEngine", "skip createForwardJob, dummy parameters");
            return;
        }
        if (null == job.getAudioTrack() && null == job.getVideoTrack()) {
            Logging.w("QNRTCEngine", "skip createForwardJob, QNForwardJob must contain one track at least");
            return;
        }
        if (isRoomConnected()) {
            trackManager.createForwardJob(job);
        } else {
            Logging.w("QNRTCEngine", "skip createForwardJob, connection hasn't established");
        }
    }

    /**
     * Stops the forward job with no delay.
     */
    @Override
    public void stopForwardJob(String jobId) {
        stopForwardJob(jobId, 0L);
    }

    /**
     * Like stopMergeStream, this is sent without a callback, and the job id is included only when
     * it is non-empty.
     */
    @Override
    public void stopForwardJob(String jobId, long delayMillisecond) {
        Logging.d("QNRTCEngine", "stopForwardJob");
        if (!isRoomConnected()) {
            Logging.w("QNRTCEngine", "skip stopForwardJob, connection hasn't established");
            return;
        }
        JSONObject param = new JSONObject();
        if (!TextUtils.isEmpty(jobId)) {
            JsonUtils.put(param, "id", jobId);
        }
        JsonUtils.put(param, "delayMillisecond", delayMillisecond);
        signalClient.send(SignalMethod.STOP_FORWARD_JOB, param);
        QosReporter.getInstance().reportStopForwardJob(jobId);
    }

    /**
     * The watermark is applied by the capture listener attached to the camera track in the
     * constructor.
     */
    @Override
    public void setVideoWaterMark(QNVideoWaterMark wm) {
        if (null != waterMarkManager) {
            waterMarkManager.setWaterMark(wm);
        }
    }

    @Override
    public void clearVideoWaterMark() {
        if (null != waterMarkManager) {
            waterMarkManager.clearWaterMark();
        }
    }

    /**
     * A non-null image stops camera capture, then becomes the camera track's output. A null image
     * restarts capture, which already clears the image; clearing it again here leaves the same
     * final state.
     */
    @Override
    public void pushCameraTrackWithImage(QNImage image) {
        if (null != image) {
            stopCapture();
        } else {
            startCapture();
        }
        cameraTrack.setReplaceImage(image);
    }

    /**
     * Sent as a CONTROL signal carrying the kick-out command value and the target as playerid.
     * KickOutUserListener handles the reply.
     */
    @Override
    public void kickOutUser(final String userId) {
        if (isRoomConnected()) {
            JSONObject param = new JSONObject();
            JsonUtils.put(param, "command", SignalMethod.CONTROL_KICK_OUT_USER.getValue());
            JsonUtils.put(param, "playerid", userId);
            signalClient.sendWithCallback(SignalMethod.CONTROL, param, new KickOutUserListener(userId));
        } else {
            Logging.w("QNRTCEngine", "skip kickOutUser, connection hasn't established");
        }
    }

    /**
     * Tears down in dependency order. The audio manager goes first, then the room is left if it is
     * not IDLE, then the room, the sources and the signal client are destroyed. Renderers, which
     * use the EGL context, are released before eglBase.
     */
    @Override
    public void destroy() {
        Logging.i("QNRTCEngine", "destroy()");

        releaseAudioManager();

        if (roomState != QNRoomState.IDLE) {
            leaveRoom();
        }

        if (null != trackManager) {
            trackManager.destroy();
        }

        if (null != videoSourceManager) {
            videoSourceManager.destroy();
        }

        if (null != signalClient) {
            signalClient.destroy();
        }

        if (null != localWindow) {
            localWindow.release();
            localWindow = null;
        }

        for (QNSurfaceView display : remoteSurfaceViews) {
            display.release();
        }
        remoteSurfaceViews.clear();

        for (QNTextureView display : remoteTextureViews) {
            display.release();
        }
        remoteTextureViews.clear();

        masterTracks.clear();

        if (null != waterMarkManager) {
            waterMarkManager.release();
        }

        // Runnables already posted to mainHandler check eventListener when they run. Nulling it
        // here means queued notifications are dropped rather than delivered after destroy.
        eventListener = null;

        if (audioMixingManager != null) {
            audioMixingManager.stopAudioMixing();
        }

        if (audioProcessor != null) {
            audioProcessor.release();
            audioProcessor = null;
        }

        eglBase.release();

        PeerConnectionFactoryHelper.stopTracing();
        QosReporter.getInstance().reportUninit();
    }

    /**
     * Created on first call from the audio manager's format and kept for later calls. destroy and
     * onRoomClosed stop its mixing.
     */
    @Override
    public QNAudioMixingManager getAudioMusicMixingManager() {
        if (audioMixingManager == null) {
            audioMixingManager = new AudioMixer(audioManager.getAudioFormat(), audioManager);
        }
        return audioMixingManager;
    }

    /**
     * The file is opened for read and write, created if missing and truncated. detachFd passes the
     * raw descriptor to the factory together with -1 as the size-limit argument. An open failure
     * is only logged.
     */
    @Override
    public void startAudioProcessingDump(String path) {

        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(
                    new File(path), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            peerConnectionFactory.startAecDump(fd.detachFd(), -1);
        } catch (IOException e) {
            Logging.e("QNRTCEngine", "Can not open aecdump file", e);
        }
    }

    @Override
    public void stopAudioProcessingDump() {
        peerConnectionFactory.stopAecDump();
    }

    /**
     * Messages always go out with type "normal" as the second argument. The userId list is passed
     * through unchanged. Empty messages are refused, and so is any call made while not connected.
     */
    @Override
    public void sendMessage(List<String> userId, String type, String message) {
        if (!isRoomConnected()) {
            Logging.e("QNRTCEngine", "Can't sendMessage when roomState is not connected.");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Logging.e("QNRTCEngine", "Can't send dummy message");
            return;
        }
        trackManager.sendMessage(userId, "normal", type, message);
    }

    /**
     * Audio tracks are skipped with a warning, and tracks that are not Producer instances are
     * dropped. The pub transport is created if needed, so SEI can be set before any publish.
     */
    @Override
    public void setLocalVideoSEI(List<QNTrackInfo> trackInfos, String seiMessage, int repeatCount) {
        if (trackInfos == null) {
            Logging.w("QNRTCEngine", "Track infos can not be null");
            return;
        }
        List<Producer> localTracks = new ArrayList<>();

        for (QNTrackInfo trackInfo : trackInfos) {
            if (trackInfo.isAudio()) {
                Logging.w("QNRTCEngine", "Can't send sei message with audio track : " + trackInfo.getTrackId());
                continue;
            }

            if (trackInfo instanceof Producer) {
                localTracks.add((Producer) trackInfo);
            }
        }
        if (localTracks.isEmpty()) {
            Logging.w("QNRTCEngine", "No valid tracks for sei sending");
            return;
        }

        PubTransport pc = getPubConnection();
        if (pc == null) {
            Logging.e("QNRTCEngine", "sendSEIMessage(), fail to create pub-pc!");
            return;
        }
        pc.setLocalVideoSei(localTracks, seiMessage, repeatCount);
    }

    /**
     * Shorthand for a state change with no cause: code 0 and an empty message.
     */
    private void setRoomState(QNRoomState newState) {
        updateRoomState(newState, 0, "");
    }

    /**
     * A repeated state is ignored, so each transition is reported to the app and to QoS once. The
     * field changes at once on the calling thread, while the listener gets the captured state
     * later on the main thread. QoS receives the enum's ordinal.
     */
    private void updateRoomState(QNRoomState roomState, int code, String msg) {
        if (this.roomState == roomState) {
            return;
        }

        Logging.d("QNRTCEngine", "updateRoomState() " + roomState.name());

        this.roomState = roomState;
        mainHandler.post(() -> notifyRoomStateChanged(roomState));

        QosReporter.getInstance().reportRoomStateChanged(roomState.ordinal(), code, msg);
    }

    private void notifyRoomStateChanged(QNRoomState roomState) {
        if (eventListener != null) {
            eventListener.onRoomStateChanged(roomState);
        }
    }

    /**
     * The route listener is attached before start, so route changes that happen during start are
     * delivered.
     */
    private void initAudioManager(Context context) {
        audioManager = RTCAudioManager.create(context.getApplicationContext(), setting);
        audioManager.setAudioRouteListener(new AudioDeviceListener());
        audioManager.start();
    }

    /**
     * The route listener is detached before release, so release cannot trigger onAudioRouteChanged
     * into a half-destroyed engine.
     */
    private void releaseAudioManager() {
        if (audioManager != null) {
            audioManager.setAudioRouteListener(null);
            audioManager.release();
        }
    }

    /**
     * Receives events from SignalClient2. Connection success moves on to room authentication,
     * reconnects and closes update roomState, and onClose finishes a leave the app asked for.
     */
    private class SignalEventListener implements SignalListener {

        @Override
        public void onConnected() {
            // Once the signaling socket is up, the room authenticates. The CONNECTED state comes
            // later, through RoomEventHandler.onConnected.
            trackManager.authenticate();
        }

        @Override
        public void onReconnecting(int code, String errMsg) {
            updateRoomState(QNRoomState.RECONNECTING, code, errMsg);
        }

        @Override
        public void onError(CaptureError error) {
            // these signal failures close the room and are reported to the app as error 20111
            if (error.getErrorCode() == 20110) {
                updateRoomState(QNRoomState.IDLE, error.getErrorCode(), error.getErrorMessage());
                Logging.e("QNRTCEngine", "sdk inner error, " + error.toString());
                notifyError(new CaptureError(20111, error.getErrorMessage()));
            } else if (error.getErrorCode() == 20100) {
                updateRoomState(QNRoomState.IDLE, error.getErrorCode(), error.getErrorMessage());
                Logging.e("QNRTCEngine", "sdk inner error, " + error.toString());
                notifyError(new CaptureError(20111, error.getErrorMessage()));
            } else {
                // Other signal errors are forwarded unchanged and leave roomState as it is.
                notifyError(error);
            }
        }

        @Override
        public void onClosed(int code, String msg) {
            // Any close moves to IDLE. onRoomLeft is posted only when leaveRoom set the flag, and
            // the flag is reset so a later close does not repeat it.
            updateRoomState(QNRoomState.IDLE, code, msg);

            if (leavingRoom) {
                leavingRoom = false;
                mainHandler.post(() -> notifyRoomLeft());
            }
        }

        private void notifyRoomLeft() {
            if (eventListener != null) {
                eventListener.onRoomLeft();
            }
        }
    }

    /**
     * Receives room events from RtcRoom. It maps connection progress onto roomState, cleans up
     * master tracks and transports on close, and posts every remote and publish event to the app
     * listener on the main thread.
     */
    private class RoomEventHandler implements RtcRoomListener {

        @Override
        public void onError(CaptureError error) {
            // Errors 20103 and 20111 also move the state to IDLE. Every error, including these, is
            // then passed to notifyError.
            if (error.getErrorCode() == 20103) {
                updateRoomState(QNRoomState.IDLE, error.getErrorCode(), error.getErrorMessage());
            } else if (error.getErrorCode() == 20111) {
                updateRoomState(QNRoomState.IDLE, error.getErrorCode(), error.getErrorMessage());
            }

            notifyError(error);
        }

        @Override
        public void onConnecting() {
            setRoomState(QNRoomState.CONNECTING);
        }

        @Override
        public void onConnected() {
            // A connect that follows RECONNECTING is reported as RECONNECTED. Any other connect is
            // reported as CONNECTED, which isRoomConnected accepts either way.
            if (roomState == QNRoomState.RECONNECTING) {
                setRoomState(QNRoomState.RECONNECTED);
            } else {
                setRoomState(QNRoomState.CONNECTED);
            }

            // Transports that already exist are asked to reconnect. Transports never created stay
            // null until the next publish or subscribe.
            if (pubConnection != null) {
                pubConnection.tryAutoReconnect();
            }
            if (subConnection != null) {
                subConnection.tryAutoReconnect();
            }
        }

        @Override
        public void onRoomClosed(DisconnectReason reason) {
            Logging.d("QNRTCEngine", "onRoomClosed : " + reason.name());
            // Dropping both transports makes the lazy getters create new ones in the next session,
            // rather than reusing transports of the closed room.
            pubConnection = null;
            subConnection = null;

            // Master tracks are destroyed and the map is cleared here, so a later room close does
            // not release them again.
            for (Producer track : masterTracks.values()) {
                trackManager.releaseLocalTrack(track);
            }
            masterTracks.clear();

            // Mixing is stopped on every room close, since the published audio it fed no longer
            // exists.
            if (audioMixingManager != null) {
                audioMixingManager.stopAudioMixing();
            }
        }

        /**
         * Each remote-user event below follows the same pattern: post to the main thread, then a
         * notify helper checks eventListener when it runs, so a listener removed in the meantime
         * gets nothing.
         */
        @Override
        public void onRemoteUserJoined(RemotePeer user) {
            mainHandler.post(() -> notifyRemoteUserJoined(user));
        }

        private void notifyRemoteUserJoined(RemotePeer user) {
            if (eventListener != null) {
                eventListener.onRemoteUserJoined(user.getUserId(), user.getUserData());
            }
        }

        @Override
        public void onRemoteUserLeft(RemotePeer user) {
            mainHandler.post(() -> notifyRemoteUserLeft(user));
        }

        private void notifyRemoteUserLeft(RemotePeer user) {
            if (eventListener != null) {
                eventListener.onRemoteUserLeft(user.getUserId());
            }
        }

        @Override
        public void onRemoteUserReconnecting(RemotePeer user) {
            mainHandler.post(() -> notifyRemoteUserReconnecting(user));
        }

        private void notifyRemoteUserReconnecting(RemotePeer user) {
            if (eventListener != null) {
                eventListener.onRemoteUserReconnecting(user.getUserId());
            }
        }

        @Override
        public void onRemoteUserReconnected(RemotePeer user) {
            mainHandler.post(() -> notifyRemoteUserReconnected(user));
        }

        private void notifyRemoteUserReconnected(RemotePeer user) {
            if (eventListener != null) {
                eventListener.onRemoteUserReconnected(user.getUserId());
            }
        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
            mainHandler.post(() -> notifyLocalPublished(trackInfoList));
        }

        private void notifyLocalPublished(List<QNTrackInfo> trackInfoList) {
            if (eventListener != null) {
                eventListener.onLocalPublished(trackInfoList);
            }
        }

        /**
         * A master track that failed to publish is released and forgotten, so a later publish call
         * creates a fresh one instead of finding a stale track.
         */
        @Override
        public void onLocalPublishFailed(List<QNTrackInfo> trackInfoList) {
            Logging.d("QNRTCEngine", "onLocalPublishedFailed()");

            removeUnpublishedTracks(trackInfoList);
        }

        /**
         * Unpublished master tracks are released in the same way as failed ones.
         */
        @Override
        public void onLocalUnpublished(List<QNTrackInfo> trackInfoList) {
            Logging.d("QNRTCEngine", "onLocalUnPublished()");

            removeUnpublishedTracks(trackInfoList);
        }

        /**
         * Only tracks found in masterTracks by local id are released and removed. Tracks the app
         * built itself are left alone, as are items that are not Producer instances.
         */
        private void removeUnpublishedTracks(List<QNTrackInfo> trackInfoList) {
            for (QNTrackInfo trackInfo : trackInfoList) {
                Producer track = null;
                if (trackInfo instanceof Producer) {
                    track = (Producer) trackInfo;
                    String trackId = track.getLocalId();
                    if (masterTracks.containsKey(trackId)) {
                        trackManager.releaseLocalTrack(track);
                        masterTracks.remove(trackId);
                    }
                }
            }
        }

        /**
         * Only logged; the app gets no callback for its own mute changes.
         */
        @Override
        public void onLocalTracksMuted(List<QNTrackInfo> trackInfoList) {
            Logging.d("QNRTCEngine", "onMuteLocalTracks()");
        }

        @Override
        public void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList) {
            mainHandler.post(() -> notifyRemotePublished(userId, trackInfoList));
        }

        /**
         * The app hears about the new tracks before auto-subscribe runs, and both happen on the
         * main thread. subscribeTracks checks again that the room is still connected.
         */
        private void notifyRemotePublished(String userId, List<QNTrackInfo> trackInfoList) {
            if (eventListener != null) {
                eventListener.onRemotePublished(userId, trackInfoList);
            }

            if (autoSubscribe) {
                subscribeTracks(trackInfoList);
            }
        }

        @Override
        public void onRemoteUnpublished(String userId, List<QNTrackInfo> trackInfoList) {
            mainHandler.post(() -> notifyRemoteUnpublished(userId, trackInfoList));
        }

        private void notifyRemoteUnpublished(String userId, List<QNTrackInfo> trackInfoList) {
            if (eventListener != null) {
                eventListener.onRemoteUnpublished(userId, trackInfoList);
            }
        }

        @Override
        public void onRemoteUserMuted(String userId, List<QNTrackInfo> trackInfoList) {
            mainHandler.post(() -> notifyRemoteUserMuted(userId, trackInfoList));
        }

        private void notifyRemoteUserMuted(String userId, List<QNTrackInfo> trackInfoList) {
            if (eventListener != null) {
                eventListener.onRemoteUserMuted(userId, trackInfoList);
            }
        }

        @Override
        public void onSubscribed(String userId, List<QNTrackInfo> trackInfoList) {
            mainHandler.post(() -> notifySubscribed(userId, trackInfoList));
        }

        private void notifySubscribed(String userId, List<QNTrackInfo> trackInfoList) {
            if (eventListener != null) {
                eventListener.onSubscribed(userId, trackInfoList);
            }
        }

        @Override
        public void onSubscribedProfileChanged(String userId, List<QNTrackInfo> trackInfoList) {
            mainHandler.post(() -> notifySubscribedProfileChanged(userId, trackInfoList));
        }

        private void notifySubscribedProfileChanged(String userId, List<QNTrackInfo> trackInfoList) {
            if (eventListener != null) {
                eventListener.onSubscribedProfileChanged(userId, trackInfoList);
            }
        }

        /**
         * Only logged. Remote tracks reach the app through onSubscribed instead.
         */
        @Override
        public void onRemoteMediaTrackAdded(String userId, MediaStreamTrack addedTrack) {
            Logging.d("QNRTCEngine", "remote media track added " + addedTrack.id());
        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport report) {
            mainHandler.post(() -> notifyStatisticsUpdated(report));
        }

        private void notifyStatisticsUpdated(QNStatisticsReport report) {
            if (eventListener != null) {
                eventListener.onStatisticsUpdated(report);
            }
        }

        @Override
        public void onRemoteStatisticsUpdated(List<QNStatisticsReport> list) {
            mainHandler.post(() -> notifyRemoteStatisticsUpdated(list));
        }

        private void notifyRemoteStatisticsUpdated(List<QNStatisticsReport> list) {
            if (eventListener != null) {
                eventListener.onRemoteStatisticsUpdated(list);
            }
        }

        @Override
        public void onKickedOut(String userId) {
            mainHandler.post(() -> notifyKickedOut(userId));
        }

        private void notifyKickedOut(String userId) {
            if (eventListener != null) {
                eventListener.onKickedOut(userId);
            }
        }

        @Override
        public void onMessagesReceived(List<QNCustomMessage> list) {
            mainHandler.post(() -> notifyMessagesReceived(list));
        }

        /**
         * A received batch is delivered as separate onMessageReceived calls, in list order.
         */
        private void notifyMessagesReceived(List<QNCustomMessage> list) {
            if (eventListener != null) {
                for (QNCustomMessage message : list) {
                    eventListener.onMessageReceived(message);
                }
            }
        }

        /**
         * Only logged; no app callback exists for transport readiness.
         */
        @Override
        public void onTransportReady(String transportId) {
            Logging.d("QNRTCEngine", "transport ready, id " + transportId);
        }

        @Override
        public void onForwardJobCreated(String forwardJobId) {
            mainHandler.post(() -> notifyForwardJobCreated(forwardJobId));
        }

        private void notifyForwardJobCreated(String forwardJobId) {
            if (eventListener != null) {
                eventListener.onCreateForwardJobSuccess(forwardJobId);
            }
        }
    }

    /**
     * A null error is ignored. A non-null error is logged and reported to QoS even when no
     * listener is set. Only the app callback depends on eventListener, and it is checked again
     * when the posted runnable runs.
     */
    private void notifyError(CaptureError error) {
        if (error == null) {
            return;
        }

        Logging.e("QNRTCEngine", "notifyError() " + error.toString());

        QosReporter.getInstance().reportSdkError(error.getErrorCode(), error.getErrorMessage());

        if (eventListener == null) {
            return;
        }

        mainHandler.post(() -> notifyErrorToListener(error));
    }

    private void notifyErrorToListener(CaptureError error) {
        if (eventListener != null) {
            eventListener.onError(error.getErrorCode(), error.getErrorMessage());
        }
    }

    /**
     * The QoS report is sent at once on the calling thread. The app notification is posted to the
     * main thread.
     */
    private class AudioDeviceListener implements AudioRouteListener {

        @Override
        public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {
            mainHandler.post(() -> notifyAudioRouteChanged(qnAudioDevice));

            QosReporter.getInstance().reportDeviceChanged(true, qnAudioDevice.value());
        }

        private void notifyAudioRouteChanged(QNAudioDevice qnAudioDevice) {
            if (eventListener != null) {
                eventListener.onAudioRouteChanged(qnAudioDevice);
            }
        }
    }

    /**
     * startTime is taken when the listener is constructed, which is when createMergeJob sends the
     * request, so the QoS report covers the full round trip.
     */
    private class CreateMergeJobListener implements ResponseCallback {
        private long startTime = System.currentTimeMillis();

        @Override
        public void onResponse(SignalMethod command, CaptureError error, JSONObject response) {
            QosReporter.getInstance().reportCreateMergeJob(startTime, System.currentTimeMillis(), "", error);
            // A non-zero code means failure and is passed to notifyError. On code 0, the job id is
            // read from the response.
            if (error.getErrorCode() != 0) {
                Logging.w("QNRTCEngine", "CreateMergeJob fail: " + error.toString());
                notifyError(error);
                return;
            }

            // optString returns an empty string when "id" is absent, so the app then receives an
            // empty job id.
            String jobId = response.optString("id");
            mainHandler.post(() -> notifyMergeJobCreated(jobId));
        }

        private void notifyMergeJobCreated(String mergeJobId) {
            if (eventListener != null) {
                eventListener.onCreateMergeJobSuccess(mergeJobId);
            }
        }
    }

    private class MergeStreamResponseListener implements ResponseCallback {

        @Override
        public void onResponse(SignalMethod command, CaptureError error, JSONObject response) {
            // Only failures are acted on. A successful layout update produces no app callback.
            if (error.getErrorCode() != 0) {
                Logging.w("QNRTCEngine", "SetMergeStreamLayouts fail: " + error.toString());
                notifyError(error);
            }
        }
    }

    /**
     * Passed to MediaSourceManager, so capture and source errors reach the app through the same
     * notifyError path.
     */
    private class EngineErrorListener implements CaptureErrorListener {
        @Override
        public void onError(CaptureError error) {
            notifyError(error);
        }
    }

    /**
     * userID and startTime are fixed when kickOutUser sends the request. Both go into the QoS
     * report, which is sent whatever the outcome.
     */
    private class KickOutUserListener implements ResponseCallback {
        private long startTime = System.currentTimeMillis();
        private String userID;

        KickOutUserListener(String id) {
            userID = id;
        }

        @Override
        public void onResponse(SignalMethod command, CaptureError error, JSONObject response) {
            QosReporter.getInstance().reportKickout(userID, startTime, error);
            if (error.getErrorCode() != 0) {
                Logging.w("QNRTCEngine", "KickOutUser fail: " + error.toString());
                notifyError(error);
                return;
            }
            String toCmd = response.optString("command");
            // A reply with no command field is logged as an error and not treated as success.
            if (toCmd.isEmpty()) {
                Logging.e("QNRTCEngine", "Error message: " + response);
                return;
            }

            // Replies for another command are ignored. A matching reply only logs the playerid and
            // raises no app callback.
            if (!toCmd.equals(SignalMethod.CONTROL_KICK_OUT_USER.getValue())) {
                return;
            }
            String playerId = response.optString("playerid");
            Logging.i("QNRTCEngine", "kick out user: " + playerId + ", done");
        }
    }
}
