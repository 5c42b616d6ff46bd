/*
 * Runs a WebRTC peer connection that is tied to a signaling client, with one private handler
 * thread where recovery, error dispatch and a stats poll every second all run. Subclasses supply
 * the steps for connecting, restarting ICE, republishing, resubscribing, polling stats, releasing
 * resources, and the signal methods they listen for. This class maps ICE connection changes into
 * its own ConnectionState and reacts on its own: DISCONNECTED schedules an ICE restart, and FAILED
 * clears the reconnect token and schedules a full republish. Blocking helpers wrap the
 * callback-based SDP and signaling calls with latches. Stats reports become per-track reports for
 * the listener and the QoS reporter, timed by counted ticks. close() can't be undone.
 */
package com.qiniu.droid.rtc.listener;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.JsonUtils;
import com.qiniu.droid.rtc.qos.QosReporter;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalMethod;
import com.qiniu.droid.rtc.session.Producer;
import com.qiniu.droid.rtc.session.RemoteTrack;
import com.qiniu.droid.rtc.session.RtcTrackInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public abstract class AbstractPeerConnection implements NotifyListener, PeerConnection.Observer {
    private static final String[] CODEC_NAMES = new String[]{"H264", "VP8", "VP9"};
    final PeerConnectionFactory peerConnectionFactory;
    PeerConnection peerConnection;
    final SignalClient signaling;
    final RtcEventListener listener;
    /**
     * Read only in createPeerConnection, so a change takes effect the next time a connection is
     * created.
     */
    QNRTCSetting.TransportPolicy transportPolicy = QNRTCSetting.TransportPolicy.FORCE_UDP;
    private QNRTCSetting.BWEPolicy bwePolicy = QNRTCSetting.BWEPolicy.TCC;
    private long minBitrate = -1;
    private long audioBitrate = -1;
    private long maxBitrate = -1;
    final Handler handler;
    private StatsController statsController;
    private PeriodicTask periodicTask;
    StatsListener statsListener;
    /**
     * A random positive number as a string; it also names the handler thread, so each instance's
     * thread can be told apart in logs.
     */
    private final String localId;
    private String logTag;
    /**
     * Acts as a gate: an ICE restart runs only while a token is set, and a full republish runs
     * only while none is set.
     */
    private String reconnectToken;
    /**
     * Volatile because it is set by close() and read by tasks on the handler thread and by stats
     * callbacks.
     */
    private volatile boolean closed;
    private volatile boolean statsEnabled;
    private String preferredCodecs;
    private volatile ConnectionState connectionState;
    private volatile boolean suspendAutoRecover;

    AbstractPeerConnection(String logTag,
                           SignalClient signaling,
                           RtcEventListener listener,
                           String preferredCodecs,
                           PeerConnectionFactory peerConnectionFactory) {
        this.logTag = logTag;
        this.localId = String.valueOf(DeviceUtils.nextPositiveLong());
        this.signaling = signaling;
        this.listener = listener;
        this.preferredCodecs = preferredCodecs;
        this.peerConnectionFactory = peerConnectionFactory;
        this.reconnectToken = null;
        this.closed = false;
        this.statsEnabled = false;
        this.statsController = new StatsController();
        this.periodicTask = new PeriodicTask();

        // Each instance owns its own looper thread; destroy() quits it, so a closed instance can't
        // be reused.
        HandlerThread thread = new HandlerThread(this.logTag + "-" + this.localId);
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.connectionState = ConnectionState.NEW;
        this.suspendAutoRecover = false;

        // Registration happens before the periodic poll starts, and destroy() undoes both, in the
        // reverse order.
        signaling.addListener(getSignalTargets(), this);
        handler.post(periodicTask);
        Logging.d(this.logTag, "construct() localId : " + getLocalId());
    }

    /**
     * 尝试自动重连
     */
    public void tryAutoReconnect() {
        Logging.d(logTag, "tryAutoReconnectAfterSignalRecover()");

        // Same mapping as updateConnectionState, but here the state is read as it stands, so
        // recovery can be retried once signaling is back even if the ICE state has not changed
        // since.
        if (connectionState == ConnectionState.DISCONNECTED) {
            Logging.d(logTag, "tryAutoReconnectAfterSignalRecover, schedule restart ice");
            handler.post(this::handleRestartIce);
        } else if (connectionState == ConnectionState.FAILED) {
            Logging.d(logTag, "tryAutoReconnectAfterSignalRecover, schedule reconnect");
            setReconnectToken((String) null);
            handler.post(this::handleAutoReconnect);
        } else {
            Logging.d(logTag, "skip transport recover in state: " + connectionState.name());
        }

        // Posted to the same single-thread handler, so it runs after any restart or reconnect
        // queued just above.
        handler.post(this::resubscribe);
    }

    /**
     * Asks to receive both audio and video in offers; DTLS-SRTP agreement is only an optional
     * constraint.
     */
    static MediaConstraints createMediaConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return constraints;
    }

    // While set, connection state changes do not schedule automatic recovery.
    private void setSuspendAutoRecover(boolean suspendAutoRecover) {
        this.suspendAutoRecover = suspendAutoRecover;
    }

    public void setTransportPolicy(QNRTCSetting.TransportPolicy transportPolicy) {
        if (transportPolicy == null) {
            return;
        }
        // A null policy is ignored, so the previous value (FORCE_UDP at first) stays in force.
        this.transportPolicy = transportPolicy;
    }

    public void setBwePolicy(QNRTCSetting.BWEPolicy bwePolicy) {
        if (bwePolicy == null) {
            return;
        }
        this.bwePolicy = bwePolicy;
    }

    /**
     * Only audioBitrate is read in the shown code; preferAudioBitrate multiplies it by 1000 and
     * uses it as the bitrate for audio producers that report none.
     */
    public void setBitrates(long minBitrate, long audioBitrate, long maxBitrate) {
        this.minBitrate = minBitrate;
        this.audioBitrate = audioBitrate;
        this.maxBitrate = maxBitrate;
    }

    abstract void pollStats();

    /**
     * Rewrites hostnames in the "ip" fields of a publish response to literal addresses, changing
     * the JSON in place. Nothing is done unless an "iceCandidates" key is present.
     */
    void resolveIceCandidates(JSONObject publishJson) {
        if (publishJson == null || !publishJson.has("iceCandidates")) {
            return;
        }

        // The single "iceCandidate" object, if present, is resolved as well, before the array.
        JSONObject oldIceCandidate = publishJson.optJSONObject("iceCandidate");
        resolveHostName(oldIceCandidate);

        JSONArray candidates = publishJson.optJSONArray("iceCandidates");
        if (candidates == null || candidates.length() == 0) {
            return;
        }

        for (int i = 0; i < candidates.length(); i++) {
            JSONObject candidate = candidates.optJSONObject(i);
            resolveHostName(candidate);
        }
    }

    /**
     * The DNS lookup blocks the calling thread. For a value that is already a literal IP,
     * getByName returns it unchanged.
     */
    private void resolveHostName(JSONObject ice) {
        if (ice == null || !ice.has("ip")) {
            return;
        }

        String host = ice.optString("ip");
        try {
            InetAddress addr = InetAddress.getByName(host);
            String hostAddress = addr.getHostAddress();
            Logging.d(logTag, "lookup host: " + host + ", hostAddress: " + hostAddress);
            JsonUtils.put(ice, "ip", hostAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    protected abstract CaptureError publish();

    abstract protected CaptureError restartIce();

    abstract protected void republish();

    abstract protected void resubscribe();

    /**
     * Runs on the handler thread. It needs a live instance, a reconnect token (the connection was
     * established before) and a connected signaling client; otherwise it only returns and waits
     * for tryAutoReconnect to schedule it again.
     */
    void handleRestartIce() {
        Logging.d(logTag, "handleRestartIce()");
        if (isClosed()) {
            return;
        }

        if (!hasReconnectToken()) {
            Logging.w(logTag, "skip auto restart ice. pc has disconnected.");
            return;
        }

        if (!signaling.isConnected()) {
            Logging.w(logTag, "skip auto restart ice. waiting for signal reconnected.");
            return;
        }

        // While restartIce runs, ICE state changes it causes only update connectionState and don't
        // queue another recovery.
        setSuspendAutoRecover(true);
        restartIce();
        setSuspendAutoRecover(false);
    }

    void handleAutoReconnect() {
        Logging.d(logTag, "handleAutoReconnect()");
        if (isClosed()) {
            return;
        }

        // A token left in place means FAILED handling has not cleared it. Both FAILED paths clear
        // it before posting this method.
        if (hasReconnectToken()) {
            Logging.d(logTag, "sub-pc, hash already connected. skip republish");
            return;
        }

        if (!signaling.isConnected()) {
            Logging.w(logTag, "skip auto reconnect. waiting for signal reconnected.");
            return;
        }

        republish();
    }

    /**
     * Calling it twice is harmless: only the first call disables stats and tears down.
     */
    public void close() {
        Logging.d(logTag, "close()");

        if (closed) {
            return;
        }
        closed = true;
        if (statsEnabled) {
            disableStats();
        }
        destroy();
    }

    public void enableDefaultStats() {
        enableStats(3000);
    }

    /**
     * Values outside 1000–10000 ms keep the previous interval but still turn stats on. Values
     * inside the range are rounded down to whole seconds by StatsController.
     */
    public void enableStats(int statsIntervalMs) {
        Logging.d(logTag, "enableStats(), interval: " + statsIntervalMs);

        if (statsIntervalMs < 1000 || statsIntervalMs > 10000) {
            Logging.w(logTag, "Statistics period must be more than 1 second and less than 10 seconds.!");
        } else {
            statsController.setInterval(statsIntervalMs);
        }

        statsEnabled = true;
    }

    public void disableStats() {
        Logging.d(logTag, "disableStats()");

        statsEnabled = false;
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    /**
     * Order matters: stop the poll, stop signal callbacks, let already queued work drain for up to
     * a second, then quit the looper. Only after that does the subclass release its resources and
     * the peer connection get disposed.
     */
    protected void destroy() {
        Logging.d(logTag, "destroy()");
        handler.removeCallbacks(periodicTask);
        signaling.removeListener(this);
        waitHandlerIdle(1000);
        handler.getLooper().quit();
        releaseResources();

        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    /**
     * Posts a marker runnable and waits for it to run, which shows that everything queued before
     * it has finished. Returns true when the wait ends by notification or by timeout, and false
     * only if the thread is interrupted.
     */
    protected boolean waitHandlerIdle(long timeoutMs) {
        final Object lock = new Object();

        final Runnable notifier = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };

        boolean waitDone = false;
        // The lock is taken before posting, and wait() releases it, so the marker can't call
        // notifyAll before the wait has started.
        synchronized (lock) {
            handler.post(notifier);
            try {
                lock.wait(timeoutMs);
                handler.removeCallbacks(notifier);
                // Removing the marker covers the timeout case, where it has not run yet.
                waitDone = true;
            } catch (InterruptedException e) {
                Logging.i(logTag, "waitDone interrupted");
            }
        }
        return waitDone;
    }

    protected abstract void releaseResources();

    public String getLocalId() {
        return localId;
    }

    protected boolean isClosed() {
        return closed;
    }

    /**
     * Both null and an empty string count as having no token.
     */
    boolean hasReconnectToken() {
        return !TextUtils.isEmpty(reconnectToken);
    }

    String getReconnectToken() {
        return reconnectToken;
    }

    void setReconnectToken(String reconnectToken) {
        this.reconnectToken = reconnectToken;
    }

    /**
     * The closed flag is checked both when the event is posted and when it runs, so events queued
     * just before close() are dropped.
     */
    void dispatchEvent(CaptureError event) {
        if (isClosed()) {
            return;
        }

        handler.post(() -> AbstractPeerConnection.this.notifyEvent(event));
    }

    private void notifyEvent(CaptureError event) {
        if (isClosed()) {
            return;
        }

        if (listener != null) {
            listener.onError(event);
        }
    }

    /**
     * Called from ICE callbacks. A repeated state is ignored, so each change schedules at most one
     * recovery task. The new state is stored even while recovery is suspended.
     */
    private void updateConnectionState(ConnectionState newState) {
        if (newState == connectionState) {
            return;
        }

        connectionState = newState;
        if (suspendAutoRecover) {
            return;
        }

        if (connectionState == ConnectionState.DISCONNECTED) {
            Logging.d(logTag, "updateConnectionState, schedule restart ice");
            handler.post(this::handleRestartIce);
        } else if (connectionState == ConnectionState.FAILED) {
            Logging.d(logTag, "updateConnectionState, schedule reconnect");
            // Clearing the token first is what lets handleAutoReconnect go on to republish instead
            // of skipping.
            setReconnectToken((String) null);
            handler.post(this::handleAutoReconnect);
        }
    }

    // Signal methods this connection registers for with the signal client.
    protected abstract Set<SignalMethod> getSignalTargets();

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Logging.d(logTag, "SignalingState: " + newState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        Logging.d(logTag, "onIceConnectionChange: " + newState.name());

        // NEW and any other ICE state leave connectionState unchanged. COMPLETED is treated like
        // CONNECTED.
        switch (newState) {
            case CHECKING:
                updateConnectionState(ConnectionState.CONNECTING);
                break;
            case COMPLETED:
            case CONNECTED:
                updateConnectionState(ConnectionState.CONNECTED);
                break;
            case FAILED:
                updateConnectionState(ConnectionState.FAILED);
                break;
            case DISCONNECTED:
                updateConnectionState(ConnectionState.DISCONNECTED);
                break;
            case CLOSED:
                updateConnectionState(ConnectionState.CLOSED);
                break;
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Logging.d(logTag, "IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        Logging.d(logTag, "IceGatheringState: " + newState);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        Logging.d(logTag, "IceCandidate: " + candidate.toString());
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    /**
     * Any previous connection is disposed but not tracked any further. The new one gets an empty
     * ICE server list, one bundled transport with RTCP mux required, and ECDSA certificates.
     */
    boolean createPeerConnection() {
        Logging.d(logTag, "createPeerConnection()");

        if (peerConnection != null) {
            Logging.d(logTag, "dispose the pre one");
            peerConnection.dispose();
        }

        // Set directly rather than through updateConnectionState, so the reset never schedules a
        // recovery.
        connectionState = ConnectionState.NEW;
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(new ArrayList<>());
        // Only FORCE_UDP changes the config, by turning off TCP candidates; any other policy keeps
        // the library default.
        if (QNRTCSetting.TransportPolicy.FORCE_UDP.equals(transportPolicy)) {
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        }

        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, this);
        return peerConnection != null;
    }

    /**
     * Blocks the caller for at most 6000 ms. If no response arrives in that time, the result
     * carries error 20102 naming the signal. Callers should test hasError(), because a successful
     * reply still sets error to a code-0 object.
     */
    AsyncResult<JSONObject> sendSignal(SignalMethod signal, JSONObject message) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<JSONObject> result = new AsyncResult<>();
        signaling.sendWithCallback(signal, message, (method, error, data) -> onSignalResponse(result, latch, method, error, data));

        latch.await(6000, TimeUnit.MILLISECONDS);

        if (result.value == null && result.error == null) {
            result.error = new CaptureError(20102,
                    "signal: " + signal.getValue() + " timeout");
        }

        return result;
    }

    /**
     * Stores data only when the code is 0, but always stores the error object, so success is seen
     * as error code 0 rather than as a null error.
     */
    private static void onSignalResponse(AsyncResult<JSONObject> result, CountDownLatch latch, SignalMethod method,
                                         CaptureError error, JSONObject data) {
        if (error.getErrorCode() == 0) {
            result.value = data;
        }
        result.error = error;
        latch.countDown();
    }

    /**
     * Blocks with no timeout until the offer is created or fails. A failure becomes error 20300
     * with the library's message. The set callbacks never release the latch here.
     */
    AsyncResult<SessionDescription> createOffer(MediaConstraints constraints) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<SessionDescription> result = new AsyncResult<>();
        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                result.value = sessionDescription;
                latch.countDown();
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String s) {
                result.error = new CaptureError(20300, s);
                latch.countDown();
            }

            @Override
            public void onSetFailure(String s) {
            }
        }, constraints);

        latch.await();
        return result;
    }

    /**
     * Same pattern as createOffer: it waits with no timeout for the create callbacks only, and a
     * failure becomes error 20300.
     */
    AsyncResult<SessionDescription> createAnswer(MediaConstraints constraints) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<SessionDescription> result = new AsyncResult<>();
        peerConnection.createAnswer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                result.value = sessionDescription;
                latch.countDown();
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String s) {
                result.error = new CaptureError(20300, s);
                latch.countDown();
            }

            @Override
            public void onSetFailure(String s) {
            }
        }, constraints);

        latch.await();
        return result;
    }

    /**
     * Waits with no timeout until onSetSuccess (value true) or onSetFailure (error 20300). The
     * create callbacks are ignored.
     */
    AsyncResult<Boolean> setLocalDescription(SessionDescription sdp) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<Boolean> result = new AsyncResult<>();
        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                result.value = true;
                latch.countDown();
            }

            @Override
            public void onCreateFailure(String s) {
            }

            @Override
            public void onSetFailure(String s) {
                result.error = new CaptureError(20300, s);
                latch.countDown();
            }
        }, sdp);

        latch.await();
        return result;
    }

    /**
     * Same waiting rules as setLocalDescription, applied to the remote description.
     */
    AsyncResult<Boolean> setRemoteDescription(SessionDescription sdp) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<Boolean> result = new AsyncResult<>();
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                result.value = true;
                latch.countDown();
            }

            @Override
            public void onCreateFailure(String s) {
            }

            @Override
            public void onSetFailure(String s) {
                result.error = new CaptureError(20300, s);
                latch.countDown();
            }
        }, sdp);

        latch.await();
        return result;
    }

    /**
     * A null or empty track list skips the stats request, so StatsController does not tick on that
     * poll.
     */
    void getStats(List<RtcTrackInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }

        peerConnection.getStats(r -> AbstractPeerConnection.this.handleStatsReport(infos, r));
    }

    /**
     * Each call counts as one second of elapsed time, which assumes the subclass's pollStats
     * requests stats once per PeriodicTask run. The stats are first indexed by type, then matched
     * to the given tracks.
     */
    private void handleStatsReport(List<RtcTrackInfo> trackInfo, RTCStatsReport statsReport) {
        statsController.tick();

        Map<String, RTCStats> trackMap = new HashMap<>();
        Map<String, List<RTCStats>> outbounds = new HashMap<>();
        Map<String, RTCStats> inbounds = new HashMap<>();
        RTCStats candidatePair = null;
        // Tracks are keyed by trackIdentifier. Outbound entries are grouped by the stats id of
        // their track, since one track can have several. Inbound entries keep only one per track,
        // and the last candidate-pair seen wins.
        for (RTCStats stat : statsReport.getStatsMap().values()) {
            Map<String, Object> stats = stat.getMembers();

            if ("track".equals(stat.getType())) {
                String trackIdentifier = RtcTrackInfo.getStringValue(stats, "trackIdentifier");
                if (trackIdentifier != null) {
                    trackMap.put(trackIdentifier, stat);
                }
            }

            if ("candidate-pair".equals(stat.getType())) {
                candidatePair = stat;
            }

            if ("outbound-rtp".equals(stat.getType())) {
                String trackId = RtcTrackInfo.getStringValue(stats, "trackId");
                if (trackId != null) {
                    if (outbounds.containsKey(trackId)) {
                        outbounds.get(trackId).add(stat);
                    } else {
                        List<RTCStats> statsList = new ArrayList<>();
                        statsList.add(stat);
                        outbounds.put(trackId, statsList);
                    }
                }
            }

            if ("inbound-rtp".equals(stat.getType())) {
                String trackId = RtcTrackInfo.getStringValue(stats, "trackId");
                if (trackId != null) {
                    inbounds.put(trackId, stat);
                }
            }
        }

        List<QNStatisticsReport> reportList = new ArrayList<>();
        for (RtcTrackInfo info : trackInfo) {
            if (info instanceof Producer) {
                Producer producer = (Producer) info;
                // A producer is matched through its local id to a track stat, and then through
                // that stat's id to its outbound-rtp entries.
                RTCStats localTrack = trackMap.get(producer.getLocalId());
                if (localTrack == null) {
                    continue;
                }
                List<RTCStats> outboundRtps = outbounds.get(localTrack.getId());
                if (outboundRtps == null) {
                    continue;
                }

                QNStatisticsReport report = null;

                // 只取最后一个report做上报
                for (RTCStats outbound : outboundRtps) {
                    // Every outbound entry is still passed to reportStats and, when a sample is
                    // due, to the QoS reporter. Only the value from the final iteration ends up in
                    // reportList, and if that value is null nothing is added.
                    report = producer.getStatisticsReport(localTrack, outbound);
                    if (report != null) {
                        if (candidatePair != null) {
                            report.messageTookTimeMs = RtcTrackInfo.getLongValue(candidatePair.getMembers(), "messageTookMs");
                            Double availableOutgoingBitrate = RtcTrackInfo.getDoubleValue(candidatePair.getMembers(), "availableOutgoingBitrate");
                            // A missing availableOutgoingBitrate gives 0. The double is truncated
                            // toward zero, so 1234567.9 becomes 1234567.
                            report.uplinkBandwidthBitrate = availableOutgoingBitrate == null ? 0 : availableOutgoingBitrate.intValue();
                        }

                        if (statsController.isSampleDue()) {
                            QosReporter.getInstance().reportMediaStatistics(report);
                        }
                        reportStats(report);
                    }
                }

                if (report != null) {
                    reportList.add(report);
                }
            } else if (info instanceof RemoteTrack) {
                RemoteTrack consumer = (RemoteTrack) info;
                // Remote tracks are matched by their track id. Their reports go to reportStats and
                // the QoS reporter but never into reportList.
                RTCStats localTrack = trackMap.get(consumer.getTrackId());
                if (localTrack == null) {
                    continue;
                }

                RTCStats inboundRtp = inbounds.get(localTrack.getId());
                if (inboundRtp == null) {
                    continue;
                }

                QNStatisticsReport report = consumer.getStatisticsReport(localTrack, inboundRtp);

                if (report != null) {
                    if (statsController.isSampleDue()) {
                        QosReporter.getInstance().reportMediaStatistics(report);
                    }
                    reportStats(report);
                }
            }
        }

        // The batch callback fires only on ticks that are multiples of 3000 ms, and only when at
        // least one producer report was built.
        if (statsController.isSampleDue() && reportList.size() > 0) {
            listener.onStatisticsReports(reportList);
        }
    }

    /**
     * Per-report delivery needs stats to be enabled and the elapsed count to land on the set
     * interval. With a 2000 ms interval, reports go out at ticks 2000, 4000 and so on, while
     * samples come at 3000 and 6000.
     */
    private void reportStats(QNStatisticsReport report) {
        if (report == null || !statsEnabled) {
            return;
        }

        if (statsController.isReportDue()) {
            listener.onStatisticsReport(report);
        }
    }

    /**
     * Returns the SDP unchanged unless preferredCodecs is set, audioBitrate is positive, and at
     * least one audio producer exists. Otherwise it caps opus with the sum of the audio producers'
     * bitrates.
     */
    SessionDescription preferAudioBitrate(SessionDescription sdp, Collection<Producer> producers) {
        if (preferredCodecs == null || audioBitrate <= 0) {
            return sdp;
        }

        if (producers == null) {
            return sdp;
        }

        boolean hasAudioTrack = false;
        long quotaBitrate = 0;
        for (Producer info : producers) {
            if (!info.isAudio()) {
                continue;
            }

            hasAudioTrack = true;
            long bitrate = info.getBitrate();
            if (bitrate <= 0) {
                // Example: audioBitrate 32 gives a fallback of 32000. Adding a producer reporting
                // 64000 makes a quota of 96000.
                bitrate = audioBitrate * 1000;
            }

            quotaBitrate += bitrate;
        }

        if (!hasAudioTrack) {
            return sdp;
        }

        String originSdp = sdp.description;

        // The quota is passed divided by 1000 using integer division, and setFmtpMaxBitrate
        // multiplies by 1000 again. So 96500 becomes 96 and is written as maxaveragebitrate=96000.
        if (quotaBitrate > 0 && preferredCodecs.contains("\"opus\"")) {
            originSdp = setFmtpMaxBitrate("opus", originSdp, quotaBitrate / 1000);
        }

        return new SessionDescription(sdp.type, originSdp);
    }

    /**
     * Splits on CRLF, uses the first rtpmap line for the codec, and either extends that payload's
     * existing fmtp line or inserts a new one just after the rtpmap. The rebuilt text ends every
     * line, including the last, with CRLF.
     */
    private String setFmtpMaxBitrate(String codec, String sdpString, long maxAverageBitrate) {
        final String[] lines = sdpString.split("\r\n");

        String dynamicPayloadType = null;
        int rtpMapLineIndex = -1;
        // For example, "a=rtpmap:111 opus/48000/2" matches and captures payload type 111. The
        // codec name goes into the regex unescaped.
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                dynamicPayloadType = codecMatcher.group(1);
                rtpMapLineIndex = i;
                break;
            }
        }

        if (dynamicPayloadType == null) {
            Logging.w(logTag, "No rtpmap for " + codec + " codec");
            return sdpString;
        }
        Logging.d(logTag, "Found " + codec + " rtpmap " + dynamicPayloadType + " at " + lines[rtpMapLineIndex]);

        boolean fmtpLineExists = false;
        // Only an fmtp line whose first parameter has the form key=digits matches, such as
        // "a=fmtp:111 minptime=10;useinbandfec=1".
        final Pattern fmtpPattern = Pattern.compile("^a=fmtp:" + dynamicPayloadType + " \\w+=\\d+.*[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            Matcher fmtpMatcher = fmtpPattern.matcher(lines[i]);
            if (fmtpMatcher.matches()) {
                fmtpLineExists = true;
                Logging.d(logTag, "Found " + codec + " " + lines[i]);
                // The parameter is appended to the first matching line only, so for payload 111
                // with 96 passed in, the line gets ";maxaveragebitrate=96000".
                lines[i] += ";maxaveragebitrate=" + maxAverageBitrate * 1000L;
                Logging.d(logTag, "Update remote SDP line: " + lines[i]);
                break;
            }
        }

        final StringBuilder newSdpBuilder = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {
            newSdpBuilder.append(lines[i]).append("\r\n");
            // When no fmtp line matched, a new one is inserted right after the rtpmap line, for
            // example "a=fmtp:111 maxaveragebitrate=96000".
            if (!fmtpLineExists && (i == rtpMapLineIndex)) {
                String bitrateSet = "a=fmtp:" + dynamicPayloadType + " " + "maxaveragebitrate=" + maxAverageBitrate * 1000L;
                Logging.d(logTag, "Add remote SDP line: " + bitrateSet);
                newSdpBuilder.append(bitrateSet).append("\r\n");
            }
        }

        return newSdpBuilder.toString();
    }

    /**
     * A value and error pair filled in by a callback and read after a latch has been released.
     * Each blocking helper sets one or both fields before counting down.
     */
    static class AsyncResult<T> {
        T value;
        CaptureError error;

        /**
         * An error whose code is 0 counts as success.
         */
        boolean hasError() {
            return error != null && error.getErrorCode() != 0;
        }
    }

    /**
     * This class's own view of the connection, changed only through ICE callbacks and reset to NEW
     * when a peer connection is created.
     */
    enum ConnectionState {
        NEW,
        CONNECTING,
        CONNECTED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    /**
     * First posted by the constructor. It asks the subclass to poll, then re-posts itself every
     * 1000 ms until the instance is closed or destroy() removes it.
     */
    private class PeriodicTask implements Runnable {

        @Override
        public void run() {
            if (isClosed()) {
                return;
            }
            pollStats();
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Counts elapsed time in 1000 ms steps, one per stats report. Both due checks are modulo tests
     * on that count, so they are true only on exact multiples.
     */
    private class StatsController {
        int intervalMs;
        long elapsedMs;

        StatsController() {
            intervalMs = 3000;
        }

        /**
         * Callers pass only values from 1000 to 10000, so the aligned interval is never below 1000
         * and the modulo never divides by zero.
         */
        void setInterval(int intervalMs) {
            int aligned = intervalMs;
            if (intervalMs % 1000 != 0) {
                // Rounds down to a whole second; for example, 2500 gives floor(2.5) * 1000 = 2000.
                aligned = (int) Math.floor(intervalMs / 1000.0) * 1000;
                Logging.w(logTag, "The interval should be multiplied of 1000, so reset to " + aligned);
            }

            this.intervalMs = aligned;
        }

        void tick() {
            this.elapsedMs += 1000L;
        }

        /**
         * Uses the interval set by the caller, 3000 ms unless enableStats changed it.
         */
        boolean isReportDue() {
            return this.elapsedMs % this.intervalMs == 0L;
        }

        /**
         * The sample period is fixed at 3000 ms whatever interval is set.
         */
        boolean isSampleDue() {
            return this.elapsedMs % 3000L == 0L;
        }
    }

    /**
     * Audio stats are reported per local producer, and video stats per remote track.
     */
    public interface StatsListener {
        void onPendingProducers(List<Producer> producers);

        void onTracksUnpublished(List<RemoteTrack> remoteTracks);
    }
}
