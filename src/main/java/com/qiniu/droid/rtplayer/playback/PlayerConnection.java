/*
 * Runs a receive-only WebRTC playback session. Every public call is posted to one private
 * HandlerThread. There a lazily built PeerSession creates a peer connection, makes an SDP offer,
 * posts it as JSON to the stream's host, and applies the returned answer. Progress and failures
 * reach the StreamEventListener as numbered PlayerEvents and QNError codes. A self-reposting
 * StatsPoller on the same thread asks the session for WebRTC stats, which are condensed into
 * QNRTPlayerStats. Call start, optionally stop and start again, then release, which drains the
 * queue and quits the thread.
 */
package com.qiniu.droid.rtplayer.playback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerStats;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;
import com.qiniu.droid.rtplayer.util.Holders;
import com.qiniu.droid.rtplayer.util.HttpSender;
import com.qiniu.droid.rtplayer.util.PlayerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PlayerConnection {
    private Context context;
    private QNRTPlayerSetting settings;
    /**
     * Bound to the looper of the thread started in the constructor. Session work and the stats
     * poller all run there in posting order, so session state is touched from one thread.
     */
    private Handler handler;
    private StreamEventListener listener;
    /**
     * Minimum gap in ms between stats events. Zero or less keeps the poller from requesting stats
     * at all.
     */
    private long statsInterval;
    private PeerSession session;
    /**
     * Set by release to end the poller's reposting; start clears it again.
     */
    private boolean stopped;

    public PlayerConnection(final Context context, final QNRTPlayerSetting settings, final StreamEventListener listener) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;

        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        // Polling starts at once but does nothing until a session exists and statsInterval is
        // positive.
        handler.post(new StatsPoller());
    }

    public void start(final QNRTPlayerUrl streamUrl) {
        stopped = false;
        // Negotiation blocks on SDP callbacks and on the HTTP post, so it runs on the handler
        // thread rather than the caller's.
        handler.post(() -> connect(streamUrl));
    }

    private void connect(QNRTPlayerUrl streamUrl) {
        // The session, with its EGL context, audio module and factory, is built once and reused by
        // later starts; negotiate replaces only the peer connection.
        if (session == null) {
            session = new PeerSession();
        }
        session.negotiate(streamUrl.getURL(), streamUrl.isHttpPost());
    }

    public void setStatsInterval(long ms) {
        statsInterval = ms;
    }

    public void stop() {
        handler.post(this::stopSession);
    }

    private void stopSession() {
        if (session != null) {
            session.stopPlayback();
        }
    }

    public void release() {
        stopped = true;
        handler.post(this::releaseSession);
        // releaseSession is queued before waitForQueue's marker. quitSafely still runs it if the
        // 5000 ms wait ends first.
        waitForQueue(5000);
        handler.getLooper().quitSafely();
    }

    private void releaseSession() {
        if (session != null) {
            session.release();
        }
    }

    /**
     * Posts a marker runnable and waits until it runs, which shows every task posted earlier has
     * finished. Posting while holding the monitor keeps the marker from notifying before wait
     * releases the lock, so the wakeup cannot be missed. Returns true once the wait ends by notify
     * or timeout, and false only if interrupted.
     */
    private boolean waitForQueue(long timeout){
        final Object done = new Object();
        final Runnable runner = new Runnable() {
            @Override
            public void run() {
                synchronized (done) {
                    done.notifyAll();
                }
            }
        };

        synchronized (done) {
            handler.post(runner);
            try {
                done.wait(timeout);
                // Drops the marker if the wait ended by timeout before it ran.
                handler.removeCallbacks(runner);
                return true;
            } catch (InterruptedException e) {
                PlayerLog.info("waitDone interrupted");
                return false;
            }
        }
    }

    /**
     * Owns the WebRTC objects for one player and serves as its PeerConnection.Observer. Its
     * methods are called from the handler thread, while observer and SDP callbacks come from
     * WebRTC.
     */
    private class PeerSession implements PeerConnection.Observer {
        final EglBase eglBase = EglBase.create();
        StatsCalculator statsCalculator = new StatsCalculator();
        PeerConnectionFactory factory;
        PeerConnection peerConnection;
        JavaAudioDeviceModule audioModule;
        /**
         * True while a connection is being disposed, so ICE state changes caused by teardown are
         * not reported as errors.
         */
        boolean closing;
        /**
         * Time of the last stats event. Starting at 0 lets the first ready report go out at once.
         */
        long lastStatsTime;

        PeerSession() {
            // event type 1: EGL context created
            listener.onEvent(new PlayerEvent(1, new PlayerEvent.EventPayload<>(getEglContext())));
            // Built here rather than in createFactory so release can free it even if no connection
            // was ever made.
            audioModule = (JavaAudioDeviceModule) JavaAudioDeviceModule.builder(context)
                    .setUseCommunicationMode(false)
                    .createAudioDeviceModule();
        }

        EglBase.Context getEglContext() {
            return eglBase.getEglBaseContext();
        }

        void createFactory() {
            // Field trials are concatenated "Name/Group/" entries, so more can be appended to this
            // string.
            String fieldTrials = "";
            fieldTrials += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";

            // Runs once per session, because the factory is cached after this call.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                    .setEnableInternalTracer(false)
                    .setFieldTrials(fieldTrials)
                    .createInitializationOptions());
            PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();

            // The decoder factory gets the same EGL context that was handed out in event 1.
            builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(getEglContext()));
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(getEglContext(), false, false));
            builder.setAudioDeviceModule(audioModule);
            builder.setOptions(null);
            factory = builder.createPeerConnectionFactory();

            if (settings.getLogLevel() != null) {
                // Maps by ordinal, so the player's log level enum must list levels in the same
                // order as Logging.Severity.
                Logging.enableLogToDebugOutput(Logging.Severity.values()[settings.getLogLevel().ordinal()]);
            }
            PlayerLog.info("Peer connection factory created.");
        }

        boolean createPeerConnection() {
            if (factory == null) {
                createFactory();
            }

            PlayerLog.debug("create =>");
            // Disposes any earlier connection first, so a repeated start leaves only one
            // connection alive.
            disposePeerConnection();
            List<PeerConnection.IceServer> servers = new ArrayList<>();
            // With an empty server list no STUN or TURN servers are used, only locally gathered
            // candidates.
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(servers);
            // MAXBUNDLE puts audio and video on one transport.
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            peerConnection = factory.createPeerConnection(rtcConfig, this);

            // Cleared only after the new connection exists, so ICE errors are reported again from
            // here on.
            closing = false;
            PlayerLog.debug("create " + peerConnection + " <=");
            return peerConnection != null;
        }

        /**
         * Keeps the factory, EGL context and audio module, so the next start only needs a new
         * connection.
         */
        void stopPlayback() {
            PlayerLog.info("stop =>");
            disposePeerConnection();
            // event type 5: playback stopped
            listener.onEvent(new PlayerEvent(5, new PlayerEvent.EventPayload<>(true)));
        }

        /**
         * Disposes the connection while the EGL context given to its decoder factory is still
         * alive, then frees the shared resources.
         */
        void release() {
            PlayerLog.info("release =>");
            disposePeerConnection();
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            eglBase.release();
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
            audioModule.release();
            context = null;
        }

        void disposePeerConnection() {
            if (peerConnection != null) {
                closing = true;
                peerConnection.dispose();
                peerConnection = null;
            }
            PlayerLog.info("dispose <=");
        }

        /**
         * Offer, local description, HTTP exchange and remote answer happen strictly in sequence on
         * the handler thread. Each SDP step blocks until its callback fires. Locally gathered
         * candidates are never forwarded, because onIceCandidate does nothing; only the offer SDP
         * is posted.
         */
        void negotiate(String url, boolean httpPost) {
            createPeerConnection();

            Holders.ValueHolder<SessionDescription> localSdp = null;
            try {
                localSdp = createOffer(createOfferConstraints());
            } catch (InterruptedException e) {
                PlayerLog.error("e: " + e.getMessage());
                return;
            }
            if (localSdp.value == null) {
                PlayerLog.error("createOffer failed");
                return;
            }
            PlayerLog.info("createOffer: " + localSdp.value.description);

            PlayerLog.info("setLocalDescription");
            Holders.ValueHolder<Boolean> localSet;
            try {
                localSet = setLocalDescription(localSdp.value);
            } catch (InterruptedException e) {
                PlayerLog.error("e: " + e.getMessage());
                return;
            }

            if (localSet.value == null) {
                listener.onError(new QNError(20005, "setLocalDescription failed"));
                return;
            }

            // send to server
            String serverApi = buildPlayUrl(url, httpPost);
            // The api field is left out because null is passed; the body carries the offer SDP,
            // the original stream URL and clientip.
            String str = buildRequestBody(null, localSdp.value.description, url, null);
            HttpSender sender = new HttpSender("POST", serverApi, str);
            sender.setContentType("application/json; charset=utf-8");

            String response = sender.send(false);
            PlayerLog.info("post: " + serverApi + "; request: " + str + "; with response: " + response);
            // A null response yields error 20001, and the sender's error message is appended.
            if (response == null) {
                listener.onError(new QNError(20001, "No response from " + serverApi + "; " + sender.getErrorMessage()));
                return;
            }

            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                listener.onError(new QNError(20004, "Response format error " + response));
                PlayerLog.error("e: " + e.getMessage());
                return;
            }
            // optInt returns 0 when "code" is absent, so a response without it counts as success.
            int code = json.optInt("code");
            if (code != 0) {
                // A server code of 404, for example, is reported as 20003; see mapErrorCode.
                listener.onError(new QNError(
                        mapErrorCode(code), "Response error: " + response));
                return;
            }

            // The server's "sdp" field is applied as the ANSWER to the offer set above.
            String remoteSdpStr = json.optString("sdp");
            Holders.ValueHolder<Boolean> remoteSet;
            try {
                remoteSet = setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, remoteSdpStr));
            } catch (InterruptedException e) {
                listener.onError(new QNError(20005, e.getMessage()));
                PlayerLog.error("e: " + e.getMessage());
                return;
            }
            if (remoteSet.value == null) {
                listener.onError(new QNError(20005, "setRemoteDescription failed"));
                return;
            }
            PlayerLog.info("setRemoteDescription: " + remoteSdpStr);
            // event type 3: playback started
            listener.onEvent(new PlayerEvent(3, new PlayerEvent.EventPayload<>(true)));
        }

        /**
         * Asks to receive both audio and video; the offer adds no local tracks.
         */
        MediaConstraints createOfferConstraints() {
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            return constraints;
        }

        /**
         * Turns the asynchronous createOffer into a blocking call. holder.value stays null when
         * creation fails, because only the failure callback releases the latch then.
         */
        Holders.ValueHolder<SessionDescription> createOffer(MediaConstraints constraints) throws InterruptedException {
            CountDownLatch done = new CountDownLatch(1);
            final Holders.ValueHolder<SessionDescription> holder = new Holders.ValueHolder<>();
            peerConnection.createOffer(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    holder.value = sessionDescription;
                    done.countDown();
                }

                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onCreateFailure(String s) {
                    done.countDown();
                }

                @Override
                public void onSetFailure(String s) {
                }
            }, constraints);
            // await has no timeout, so the thread waits here until either callback fires.
            done.await();
            return holder;
        }

        /**
         * Same latch pattern as createOffer. holder.value is true on success and stays null on
         * failure.
         */
        Holders.ValueHolder<Boolean> setLocalDescription(SessionDescription sdp) throws InterruptedException {
            CountDownLatch done = new CountDownLatch(1);
            final Holders.ValueHolder<Boolean> holder = new Holders.ValueHolder<>();
            peerConnection.setLocalDescription(new SdpObserver() {

                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                }

                @Override
                public void onSetSuccess() {
                    holder.value = true;
                    done.countDown();
                }

                @Override
                public void onCreateFailure(String s) {
                }

                @Override
                public void onSetFailure(String s) {
                    done.countDown();
                    PlayerLog.info("e: " + s);
                }
            }, sdp);
            done.await();
            return holder;
        }

        /**
         * Same latch pattern. A null holder.value means the answer was rejected.
         */
        Holders.ValueHolder<Boolean> setRemoteDescription(SessionDescription sdp) throws InterruptedException {
            CountDownLatch done = new CountDownLatch(1);
            final Holders.ValueHolder<Boolean> holder = new Holders.ValueHolder<>();
            peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {

                }

                @Override
                public void onSetSuccess() {
                    holder.value = true;
                    done.countDown();
                }

                @Override
                public void onCreateFailure(String s) {

                }

                @Override
                public void onSetFailure(String s) {
                    PlayerLog.error("e: " + s);
                    done.countDown();
                }
            }, sdp);
            done.await();
            return holder;
        }

        private String buildPlayUrl(String stream, boolean http) {
            String protocol = stream.substring(0, stream.indexOf("://"));
            String rest = stream.substring(stream.indexOf("://") + 3);
            String hostAndPort = rest.substring(0, rest.indexOf("/"));
            PlayerLog.info("stream: " + stream + "; hostAndPort: " + hostAndPort + "; protocol: " + protocol);
            return (http ? "http" : "https") + "://" + hostAndPort + "/rtc/v1/play";
        }

        private String buildRequestBody(String api, String sdp, String streamUrl, String clientIp) {
            JSONObject json = new JSONObject();
            try {
                json.put("sdp", sdp);
                json.put("streamurl", streamUrl);
                if (api != null) {
                    json.put("api", api);
                }
                json.put("clientip", "not important");
            } catch (JSONException e) {
                PlayerLog.error("e: " + e.getMessage());
            }
            return json.toString();
        }

        /**
         * Does nothing between stop and the next start, when no connection exists.
         */
        void pollStats() {
            if (peerConnection == null) {
                return;
            }
            peerConnection.getStats(sdpStats -> handleStatsReport(sdpStats));
        }

        /**
         * Joins "track" records with "inbound-rtp" records: each inbound record's trackId holds
         * the id of a track record. Video fields and audio bitrate are merged into one
         * QNRTPlayerStats.
         */
        private void handleStatsReport(RTCStatsReport report) {
            Map<String, RTCStats> trackRtcStats = new HashMap<>();
            Map<String, RTCStats> receivedRtcStats = new HashMap<>();
            for (RTCStats stats : report.getStatsMap().values()) {
                Map<String, Object> map = stats.getMembers();
                // first step: index the track stats by track identifier
                if ("track".equals(stats.getType())) {
                    // Keyed by trackIdentifier, so a later record with the same identifier
                    // replaces an earlier one.
                    String rid = StatsCalculator.getString(map, "trackIdentifier");
                    if (null != rid) {
                        trackRtcStats.put(rid, stats);
                    }
                }
                //second step: index the inbound rtp stats by track id
                if ("inbound-rtp".equals(stats.getType())) {
                    String kind = StatsCalculator.getString(map, "trackId");
                    if (null != kind) {
                        receivedRtcStats.put(kind, stats);
                    }
                }
            }
            //third step: get statistics for every track
            QNRTPlayerStats playerStats = null;
            for (RTCStats stats : trackRtcStats.values()) {
                // The join uses the track record's own id, not the map key.
                RTCStats track = receivedRtcStats.get(stats.getId());
                if (null == track) {
                    continue;
                }
                // Created on the first matched track, so an event is sent even if calculate
                // returns null for every track.
                if (null == playerStats) {
                    playerStats = new QNRTPlayerStats();
                }
                QNRTPlayerStats trackStats = statsCalculator.calculate(stats, track);
                if (null == trackStats) {
                    continue;
                }
                String kind = StatsCalculator.getString(stats.getMembers(), "kind");
                // Any kind other than "video" is treated as audio.
                if ((kind.equals("video"))) {
                    playerStats.frameRate = trackStats.frameRate;
                    playerStats.videoBitrate = trackStats.videoBitrate;
                } else {
                    playerStats.audioBitrate = trackStats.audioBitrate;
                }
            }
            // With statsInterval 3000 and polls about 1000 ms apart, a report at 3000 ms does not
            // pass the strict check. The next one at about 4000 ms does, so events come roughly
            // every 4 s.
            if (null != playerStats && System.currentTimeMillis() - lastStatsTime > statsInterval) {
                // event type 4: stats update
                listener.onEvent(new PlayerEvent(4, new PlayerEvent.EventPayload<>(playerStats)));
                lastStatsTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            PlayerLog.info("onSignalingChange: " + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            PlayerLog.info("onIceConnectionChange: " + iceConnectionState);
            // Suppresses errors caused by disposing the connection ourselves.
            if (closing) {
                return;
            }
            // Only DISCONNECTED and FAILED raise error 20006; other states are just logged.
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED
                    || iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                listener.onError(new QNError(20006, "unexpected ice state " + iceConnectionState));
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {}

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {}

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {}

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {}

        @Override
        public void onAddStream(MediaStream mediaStream) {
            PlayerLog.info("onAddStream");
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            PlayerLog.info("onRemoveStream");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {}

        @Override
        public void onRenegotiationNeeded() {}

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] tracks) {
            // A receiver without a track is skipped, so event 2 always carries a non-null track.
            MediaStreamTrack track = receiver.track();
            if (null == track) {
                return;
            }
            PlayerLog.info("onAddTrack " + track.kind());
            // event type 2: track added
            listener.onEvent(new PlayerEvent(2, new PlayerEvent.EventPayload<>(track)));
        }

        /**
         * 403 maps to 20002 and 404 to 20003. Every other nonzero code becomes 20004, the same
         * code used for unparsable responses.
         */
        private int mapErrorCode(int code) {
            return (code == 403) ? 20002 :
                    (code == 404 ? 20003 : 20004);
        }
    }

    /**
     * Reposts itself every pollIntervalMs until stopped is set. statsInterval only throttles
     * events, so stats are never sampled more often than once per second.
     */
    private class StatsPoller implements Runnable {
        long pollIntervalMs = 1000;

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            if (statsInterval > 0 && session != null) {
                session.pollStats();
            }
            // Reposting happens even while idle, so polling resumes on its own once a session and
            // a positive interval appear.
            handler.postDelayed(this, pollIntervalMs);
        }

    }
}
