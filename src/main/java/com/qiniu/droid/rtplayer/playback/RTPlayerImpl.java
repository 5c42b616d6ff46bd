/*
 * Plays a real-time stream by wiring a PlayerConnection to WebRTC tracks and reporting progress to
 * an EventListener. initPlayer must run first: it builds the connection with a ConnectionObserver,
 * and playUrl then starts it. The observer's events store the EGL context, attach a VideoFrameSink
 * or AudioDataSink to each new track and move the shared state field to ready, stop or error. The
 * sinks push frames to the surface or texture view and move state to playing (3) on the first
 * media data. Every listener callback and renderer init is posted to a main-looper handler, and
 * the lock guards connection calls and the track and sink fields.
 */
package com.qiniu.droid.rtplayer.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtplayer.QNConfiguration;
import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNRTPlayer;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;
import com.qiniu.droid.rtplayer.QNSize;
import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.qiniu.droid.rtplayer.render.QNTextureView;
import com.qiniu.droid.rtplayer.util.DebugFileManager;
import com.qiniu.droid.rtplayer.util.PlayerLog;

import java.nio.ByteBuffer;

import org.webrtc.AudioSink;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class RTPlayerImpl implements QNRTPlayer {
    private Context context;
    private QNRTPlayer.EventListener eventListener;
    private PlayerConnection connection;
    private QNSurfaceView surfaceView;
    private QNTextureView textureView;
    private QNRTPlayerSetting setting;
    private VideoFrameSink videoSink;
    private AudioDataSink audioSink;
    // 0 idle, 1 init, 2 ready, 3 playing, 4 stop, 5 error
    private int state = 0;
    /**
     * Guards connection calls and the track and sink fields; state itself is read and written
     * outside it, including from the connection and sink callbacks.
     */
    private final Object lock = new Object();
    /**
     * Holds the last accepted value in the range 0 to 1, even if no audio track existed when it
     * was set.
     */
    private float volume = 1.f;
    private VideoTrack videoTrack;
    private AudioTrack audioTrack;
    /**
     * Set by event type 1; initRenderers passes whatever this holds when it runs, so it is still
     * null if no type 1 event has arrived.
     */
    private EglBase.Context eglContext;
    private QNConfiguration configuration;
    private QNRTPlayerUrl url;
    private DebugFileManager debugHelper;
    /**
     * Bound to the main looper, so listener callbacks and renderer init run on the UI thread, not
     * on the thread that delivered the event or frame.
     */
    private Handler handler;

    public RTPlayerImpl(Context context) {
        this.context = context;
        this.debugHelper = new DebugFileManager();
        debugHelper.init(this.context);
        this.configuration = new QNConfiguration();
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initPlayer(QNRTPlayerSetting setting) {
        this.setting = setting;
        // releasePlayer sets debugHelper to null, so it is rebuilt here to let a released player
        // be initialized again.
        if (debugHelper == null) {
            debugHelper = new DebugFileManager();
            debugHelper.init(this.context);
        }
        // The observer receives every stream event from this connection, and state moves from idle
        // to init (1).
        this.connection = new PlayerConnection(this.context, setting, new ConnectionObserver());
        this.state = 1;
        dispatchStateChanged();
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setSurfaceRenderWindow(QNSurfaceView surfaceView) {
        // Releases the old view before replacing it; passing null releases the current view and
        // leaves none.
        if (this.surfaceView != null) {
            PlayerLog.info("release " + this.surfaceView);
            this.surfaceView.release();
        }
        this.surfaceView = surfaceView;
    }

    @Override
    public void setTextureRenderWindow(QNTextureView textureView) {
        if (this.textureView != null) {
            PlayerLog.info("release " + this.textureView);
            this.textureView.release();
        }
        this.textureView = textureView;
    }

    @Override
    public void playUrl(QNRTPlayerUrl playerUrl) {
        // Requires a prior initPlayer (state not idle) and a non-null URL string.
        if (state == 0
                || null == playerUrl || null == playerUrl.getURL()) {
            PlayerLog.warn("skip in " + stateName(state) + " with " + playerUrl);
            return;
        }

        // A repeat of the current URL is ignored only while playing (state 3) and only without
        // forceReset; in ready (2) or error (5) the same URL restarts the connection.
        if (null != this.url && state == 3
                && playerUrl.getURL().equals(this.url.getURL()) && !playerUrl.isForceReset()) {
            PlayerLog.warn("skip url " + playerUrl.getURL() + " play operation");
            return;
        }

        this.url = playerUrl;

        // State does not change here; it advances to ready and then to playing through connection
        // events and the first media data.
        synchronized (lock) {
            this.connection.start(playerUrl);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == 3;
    }

    @Override
    public boolean hasVideo() {
        return videoTrack != null;
    }

    @Override
    public boolean hasAudio() {
        return audioTrack != null;
    }

    @Override
    public int getPlayerState() {
        return state;
    }

    @Override
    public void muteVideo(boolean mute) {
        // Ignored in idle and init; in every later state it acts only if a video track has
        // arrived.
        if (state == 0
                || state == 1) {
            PlayerLog.warn("skip in " + stateName(state));
            return;
        }

        PlayerLog.info("muteVideo " + mute);
        synchronized (lock) {
            if (videoTrack != null) {
                // Only flips the track's enabled flag; the sink stays attached.
                videoTrack.setEnabled(!mute);
            }
        }
    }

    @Override
    public void muteAudio(boolean mute) {
        if (state == 0
                || state == 1) {
            PlayerLog.warn("skip in " + stateName(state));
            return;
        }

        PlayerLog.info("muteAudio " + mute);
        synchronized (lock) {
            if (audioTrack != null) {
                audioTrack.setEnabled(!mute);
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        if (state == 0
                || state == 1) {
            PlayerLog.warn("skip in " + stateName(state));
            return;
        }

        // Out-of-range values are rejected, not clamped: 1.5 leaves the stored volume unchanged.
        if (volume < 0.f || volume > 1.f) {
            PlayerLog.warn("setVolume invalid " + volume);
            return;
        }

        PlayerLog.info("setVolume " + volume);
        synchronized (lock) {
            if (audioTrack != null) {
                audioTrack.setVolume(volume);
            }
            this.volume = volume;
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void configurePlayer(QNConfiguration configuration) {
        if (state == 0) {
            PlayerLog.warn("skip in " + stateName(state));
            return;
        }

        // Only two keys are read: the stats interval must be a Long and the debug flag a Boolean.
        // Accepted values are copied into this player's own configuration, which getConfigure
        // returns, and any other key is ignored.
        Object value = configuration.getConfigure("QNPlayConfStat");
        if (null != value) {
            synchronized (lock) {
                if (value instanceof Long && null != connection) {
                    connection.setStatsInterval((Long) value);
                    this.configuration.setConfigure("QNPlayConfStat", value);
                } else {
                    PlayerLog.warn("unexpected condition, value: " + value
                            + "; connection: " + connection);
                }
            }
        }

        value = configuration.getConfigure("QNPlayConfDebugFile");
        if (null != value) {
            if (value instanceof Boolean) {
                debugHelper.setEnabled((Boolean)value);
                this.configuration.setConfigure("QNPlayConfDebugFile", value);
            } else {
                PlayerLog.warn("unexpected condition, value: " + value);
            }
        }
    }

    @Override
    public QNConfiguration getConfigure() {
        return configuration;
    }

    @Override
    public void stopPlay() {
        // Acts in ready, playing and error states. State becomes stop (4) only when the connection
        // later reports event type 5, not here.
        if (state == 0
                || state == 1
                || state == 4) {
            PlayerLog.warn("skip in " + stateName(state));
            return;
        }

        synchronized (lock) {
            if (connection != null) {
                connection.stop();
            } else {
                PlayerLog.warn("unexpected null connection");
            }
            // Dropping the references makes hasVideo and hasAudio report false, and the next track
            // event installs fresh sinks.
            videoTrack = null;
            videoSink = null;
            audioTrack = null;
            audioSink = null;
        }
    }

    @Override
    public void releasePlayer() {
        // stopPlay returns early in idle, init and stop, so release can run from any state.
        stopPlay();
        if (surfaceView != null) {
            surfaceView.release();
        }
        if (textureView != null) {
            textureView.release();
        }
        synchronized (lock) {
            if (connection != null) {
                this.connection.release();
                this.connection = null;
            }
        }
        // Back to idle; initPlayer must run again before playUrl works, and only the application
        // context is held after release.
        this.state = 0;
        dispatchStateChanged();
        if (debugHelper != null) {
            debugHelper.release();
            debugHelper = null;
        }
        if (this.context != null) {
            this.context = this.context.getApplicationContext();
        }
    }

    private void dispatchStateChanged() {
        PlayerLog.info("state change " + stateName(this.state));
        // The listener receives the value state holds when the runnable runs on the main thread,
        // which can be later than the change logged above.
        handler.post(() -> notifyPlayerStateChanged());
    }

    private void notifyPlayerStateChanged() {
        if (eventListener != null)
            eventListener.onPlayerStateChanged(this.state);
    }

    /**
     * Values outside 0 to 5 map to UNKNOWN.
     */
    String stateName(int state) {
        switch (state) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_INIT";
            case 2:
                return "STATE_READY";
            case 3:
                return "STATE_PLAYING";
            case 4:
                return "STATE_STOP";
            case 5:
                return "STATE_ERROR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Attached to one video track. It receives frames on the thread that delivers them, forwards
     * them to the views and posts first-frame and size events.
     */
    private class VideoFrameSink implements VideoSink {
        private boolean firstFrame = true;
        /**
         * Cleared when a sink for a newer video track replaces this one, so frames from the old
         * track stop drawing.
         */
        private boolean renderEnabled = true;
        private long lastFrameTime;
        private QNSize frameSize;

        @Override
        public void onFrame(VideoFrame videoFrame) {
            if (firstFrame) {
                firstFrame = false;
                // Info code 0 is posted once per sink instance; a new video track gets a new sink
                // and reports its first frame again.
                handler.post(() -> dispatchFirstFrame());
            }

            if (renderEnabled) {
                if (surfaceView != null) {
                    surfaceView.onFrame(videoFrame);
                }
                if (textureView != null) {
                    textureView.onFrame(videoFrame);
                }
            }

            // Uses rotated dimensions, so a 1280x720 frame with 90 degree rotation reports
            // 720x1280. The first frame always posts, and later frames post only when the size
            // differs.
            if (null == frameSize
                    || frameSize.width != videoFrame.getRotatedWidth()
                    || frameSize.height != videoFrame.getRotatedHeight()) {
                frameSize = new QNSize(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight());
                handler.post(() -> dispatchSizeChanged());
            }

            lastFrameTime = System.currentTimeMillis();
            // Only init or ready are promoted to playing; frames arriving in stop or error leave
            // state unchanged.
            if (state == 1 || state == 2) {
                state = 3;
                RTPlayerImpl.this.dispatchStateChanged();
            }
        }

        private void dispatchFirstFrame() {
            if (eventListener != null)
                eventListener.onPlayerInfo(0, null);
        }

        private void dispatchSizeChanged() {
            if (eventListener != null)
                eventListener.onPlayerInfo(2, frameSize);
        }

        public void setRenderEnabled(boolean renderEnabled) {
            this.renderEnabled = renderEnabled;
        }
    }

    /**
     * Audio is not rendered here; this sink only posts first-data info (code 1) and promotes state
     * to playing.
     */
    private class AudioDataSink implements AudioSink {
        private boolean firstData = true;
        private long lastDataTime;

        @Override
        public void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames) {
            if (firstData) {
                firstData = false;
                handler.post(() -> dispatchFirstData());
            }

            lastDataTime = System.currentTimeMillis();
            if (state == 1 || state == 2) {
                state = 3;
                RTPlayerImpl.this.dispatchStateChanged();
            }
        }

        private void dispatchFirstData() {
            if (eventListener != null)
                eventListener.onPlayerInfo(1, null);
        }
    }

    private class ConnectionObserver implements StreamEventListener {
        @Override
        public void onEvent(PlayerEvent event) {
            // 1 egl context, 2 track added, 3 ready, 4 stats, 5 stopped
            switch (event.getType()) {
                case 1:
                    eglContext = (EglBase.Context) event.getPayload().value;
                    break;
                case 2:
                    MediaStreamTrack track = (MediaStreamTrack) event.getPayload().value;
                    boolean isVideo = track.kind().equals("video");
                    boolean isAudio = track.kind().equals("audio");
                    // Posted only for video and only if a view is set at this moment; the
                    // renderers use the EGL context current when the runnable runs.
                    if (isVideo && (surfaceView != null || textureView != null)) {
                        handler.post(this::initRenderers);
                    }
                    synchronized (lock) {
                        if (isVideo) {
                            videoTrack = (VideoTrack) track;
                            // The old sink is disabled instead of removed from its track, so a
                            // replaced video track stops drawing.
                            if (videoSink != null) {
                                videoSink.setRenderEnabled(false);
                            }
                            videoSink = new VideoFrameSink();
                            videoTrack.addSink(videoSink);
                        } else if (isAudio) {
                            audioTrack = (AudioTrack) track;
                            audioSink = new AudioDataSink();
                            audioTrack.addSink(audioSink);
                        }
                    }
                    // Reports info code 4 for video; a track of any other kind, audio included,
                    // reports 3.
                    handler.post(() -> dispatchTrackReady(isVideo));
                    break;
                case 3:
                    // Ready only; playing follows when the first frame or audio data reaches a
                    // sink.
                    state = 2;
                    dispatchStateChanged();
                    break;
                case 4:
                    // The stats payload is forwarded unchanged as info code 5.
                    handler.post(() -> dispatchTrackInfo(event));
                    break;
                case 5:
                    state = 4;
                    dispatchStateChanged();
                    break;
            }
        }

        private void initRenderers() {
            if (surfaceView != null) {
                surfaceView.init(eglContext, null);
            }
            if (textureView != null) {
                textureView.init(eglContext, null);
            }
        }

        private void dispatchTrackReady(boolean isVideo) {
            if (eventListener != null)
                eventListener.onPlayerInfo(isVideo ? 4 : 3, null);
        }

        @Override
        public void onError(QNError error) {
            // Error is set without a state-change callback; the listener learns of it through
            // onPlayerError only.
            state = 5;
            handler.post(() -> dispatchError(error));
        }

        private void dispatchError(QNError error) {
            if (eventListener != null) {
                eventListener.onPlayerError(error);
            }
        }

        private void dispatchTrackInfo(PlayerEvent event) {
            if (eventListener != null) {
                eventListener.onPlayerInfo(5, event.getPayload().value);
            }
        }
    }
}
