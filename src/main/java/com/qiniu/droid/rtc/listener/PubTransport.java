/*
 * Publishes local media tracks over a single WebRTC send-only peer connection, using a signaling
 * server to negotiate it. Public calls return at once and post their work to the base class
 * handler. That work then waits on the blocking signal and SDP helpers. The first add creates the
 * connection through publish(), which stores the server's pcid as the reconnect token. Later adds,
 * removes and mutes renegotiate that connection. publishedProducers holds the tracks the server
 * has accepted. pendingProducers holds tracks parked while signaling was down, and resubscribe()
 * replays them. Notifications, restart, close and stats are all tied to the stored pcid.
 */
package com.qiniu.droid.rtc.listener;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.helper.JsonUtils;
import com.qiniu.droid.rtc.qos.QosReporter;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalMethod;
import com.qiniu.droid.rtc.session.Producer;
import com.qiniu.droid.rtc.session.TrackProfileConfig;
import com.qiniu.droid.rtn.sdp.PubRemoteSdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.FrameEncryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Send-side transport: it never handles incoming tracks and keeps the publish-side SDP state in a
 * PubRemoteSdp built from the local id.
 */
public class PubTransport extends AbstractPeerConnection {
    private static final String TAG = "RTCPubTransport";

    /**
     * Producers acknowledged by the server, keyed by local id. Entries are added only when the
     * pub-tracks response reports a successful status. They are removed on unpublish, on a
     * rollback after timeout, or on close.
     */
    private Map<String, Producer> publishedProducers;
    /**
     * Producers held back because publishing timed out while signaling was disconnected, keyed by
     * local id. Already-published ids are never added here.
     */
    private Map<String, Producer> pendingProducers;
    /**
     * Builds the server's answer from the local offer and the server responses. It must see the
     * first offer (setLocalOffer) before any createAnswer call.
     */
    private PubRemoteSdp remoteSdp;

    public PubTransport(SignalClient client, RtcEventListener listener, String localId, PeerConnectionFactory factory) {
        super(TAG, client, listener, localId, factory);
        // The maps start empty, so the first addProducers call always goes through publish()
        // before any track is negotiated.
        remoteSdp = new PubRemoteSdp(localId);
        publishedProducers = new HashMap<>();
        pendingProducers = new HashMap<>();
    }

    @Override
    protected void destroy() {
        // The base cleanup runs first, then the SDP helper is released.
        super.destroy();
        remoteSdp.release();
    }

    public Collection<Producer> getPublishedProducers() {
        // This is a live view of the map's values, not a copy, so it changes as tracks are
        // published or removed.
        return publishedProducers.values();
    }

    public void addProducers(List<Producer> producers) {
        // Defaults needUpdate to true, so listener.onLocalTracksPublished fires for the accepted
        // tracks.
        this.addProducers(producers, true);
    }

    public void removeProducers(List<Producer> producers) {
        Logging.d(TAG, "removeProducers()");
        if (isClosed()) {
            return;
        }

        // The list is handed over as is; removeProducersAsync later takes pending producers out of
        // this same list.
        handler.post(() -> removeProducersAsync(producers));
    }

    public void muteProducers(List<Producer> producers) {
        Logging.d(TAG, "muteProducers()");
        if (isClosed()) {
            return;
        }
        handler.post(() -> muteProducersAsync(producers));
    }

    public void addProducers(List<Producer> producers, final boolean needUpdate) {
        Logging.d(TAG, "addProducers()");
        if (isClosed()) {
            return;
        }

        // All connection work runs on the handler, so calls are processed one at a time in posting
        // order. A closed transport drops the request silently.
        handler.post(() -> doAddProducers(producers, needUpdate));
    }

    public void setLocalVideoSei(List<Producer> producers, String content, int times) {
        // A null producer list is rejected here. A missing peer connection is only detected later,
        // on the handler.
        Logging.i(TAG, "setLocalVideoSEI : msg = " + content + " repeatCount = " + times);
        if (producers == null) {
            Logging.w(TAG, "send sei message, producers can not be null");
            return;
        }
        handler.post(() -> applySei(producers, content, times));
    }

    /**
     * Incoming tracks are ignored because this connection only sends.
     */
    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {
    }

    @Override
    protected Set<SignalMethod> getSignalTargets() {
        // These are the two notifications that handleNotify acts on. Any other method reaching it
        // is ignored after the pcid check.
        return new HashSet<>(Arrays.asList(
                SignalMethod.ON_PUB_PC_DISCONNECTED,
                SignalMethod.ON_PUB_PC_RESTART_NOTIFY
        ));
    }

    @Override
    public void onNotify(SignalMethod method, JSONObject body) {
        if (isClosed()) {
            return;
        }

        handler.post(() -> handleNotify(body, method));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        super.onIceConnectionChange(iceConnectionState);
        // Each ICE state change is reported to QoS with the enum ordinal and name plus the current
        // pcid. The base handler runs first.
        QosReporter.getInstance().reportIceConnectionState(true, iceConnectionState.ordinal(), iceConnectionState.name(),
                getReconnectToken());
    }

    @Override
    protected CaptureError publish() {
        Logging.d(TAG, "pub-pc, createTransportInternal()");
        try {
            if (!createPeerConnection()) {
                return new CaptureError(20300, "fail to create peerConnection");
            }

            Logging.d(TAG, "pub-pc, createOffer");
            AsyncResult<SessionDescription> result = createOffer(createMediaConstraints());
            if (result.hasError()) {
                return result.error;
            }

            Logging.d(TAG, "pub-pc, setLocalDescription:" + result.value.description);
            AsyncResult<Boolean> setSdpResult = setLocalDescription(result.value);
            if (setSdpResult.hasError()) {
                return setSdpResult.error;
            }
            String offerSdp = result.value.description;
            // remoteSdp needs the original offer to build every later answer.
            remoteSdp.setLocalOffer(offerSdp);

            Logging.d(TAG, "pub-pc, sendPubPcMessage and TransportPolicy : " + transportPolicy.name());
            JSONObject message = new JSONObject();
            JsonUtils.put(message, "sdp", offerSdp);
            // Only the FORCE_TCP and PREFER_UDP policies add a "policy" field. Any other policy
            // sends the SDP alone and leaves the choice to the server.
            switch (transportPolicy) {
                case FORCE_TCP:
                    JsonUtils.put(message, "policy", "forceTcp");
                    break;
                case PREFER_UDP:
                    JsonUtils.put(message, "policy", "preferUdp");
                    break;
                default:
                    break;
            }

            long startTime = System.currentTimeMillis();
            AsyncResult<JSONObject> asyncResult = sendSignal(SignalMethod.PUB_PC, message);
            // The timing is reported whether the signal succeeded or not, so failures are measured
            // too.
            QosReporter.getInstance().reportPublishPc(startTime, System.currentTimeMillis(), null,
                    asyncResult.error, asyncResult.value);
            if (asyncResult.hasError()) {
                return asyncResult.error;
            }

            // Candidates from the server response are applied before the pcid is checked or the
            // answer is set.
            resolveIceCandidates(asyncResult.value);

            Logging.d(TAG, "pub-pc, handlerPubPcResponse : " + asyncResult.value.toString());
            String pcId = asyncResult.value.optString("pcid");
            // Without a pcid there is nothing to store as a token or to match notifications
            // against, so code 20400 is returned.
            if (TextUtils.isEmpty(pcId)) {
                return new CaptureError(20400, "pub-pc, can't find pcid in response!");
            }
            remoteSdp.parsePubPcResponse(asyncResult.value.toString());

            Logging.d(TAG, "pub-pc, create answer");
            SessionDescription answer = remoteSdp.createAnswer();

            Logging.d(TAG, "pub-pc, setRemoteDescription:" + answer.description);
            // Unlike later renegotiations, this waits for the server's connected notification for
            // this pcid. The null producer list is passed straight to preferAudioBitrate.
            AsyncResult<Boolean> remoteDescResult = setRemoteDescriptionAndWait(preferAudioBitrate(answer, null), pcId);
            if (remoteDescResult.hasError()) {
                return remoteDescResult.error;
            }

            // The pcid is stored only after the connection is confirmed. From then on,
            // hasReconnectToken() lets doAddProducers skip publish().
            setReconnectToken(pcId);
            if (listener != null) {
                listener.onUserLeft(getLocalId());
            }

            return new CaptureError(0, "pub-pc, ready.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected CaptureError restartIce() {
        Logging.d(TAG, "restart-ice, restartIceInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            JSONObject message = new JSONObject();
            JsonUtils.put(message, "pcid", getReconnectToken());

            AsyncResult<JSONObject> asyncResult = sendSignal(SignalMethod.PUB_PC_RESTART, message);
            if (asyncResult.hasError()) {
                return asyncResult.error;
            }

            Logging.d(TAG, "restart-ice, parse response");
            remoteSdp.parseRestartResponse(asyncResult.value.toString());

            MediaConstraints mediaConstraints;
            // Constraints mirror the tracks already published, so the new offer keeps the same
            // media sections. Example: one audio and one video producer with multi-stream enabled
            // gives OfferToReceiveAudio=false, OfferToReceiveVideo=false and
            // googNumSimulcastLayers=3. If several video producers exist, the last one iterated
            // sets the simulcast flag.
            if (publishedProducers.isEmpty()) {
                mediaConstraints = createMediaConstraints();
            } else {
                boolean isAudioTrackExist = false, isVideoTrackExist = false, isSimulcastEnable = false;
                for (Producer p : publishedProducers.values()) {
                    if (QNTrackKind.AUDIO.equals(p.getTrackKind())) {
                        isAudioTrackExist = true;
                    } else if (QNTrackKind.VIDEO.equals(p.getTrackKind())) {
                        isVideoTrackExist = true;
                        isSimulcastEnable = p.isMultiStreamEnable();
                    }
                }
                mediaConstraints = buildConstraints(isAudioTrackExist, isVideoTrackExist, isSimulcastEnable);
            }

            Logging.d(TAG, "restart-ice, createOffer");
            // IceRestart is added on top of whichever constraint set was chosen; buildConstraints
            // itself never adds it.
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
            AsyncResult<SessionDescription> result = createOffer(mediaConstraints);
            if (result.hasError()) {
                return result.error;
            }
            Logging.d(TAG, "restart-ice, setLocalDescription");
            AsyncResult<Boolean> setLocalDescResult = setLocalDescription(result.value);
            if (setLocalDescResult.hasError()) {
                return setLocalDescResult.error;
            }

            Logging.d(TAG, "restart-ice, create answer");
            SessionDescription answer = remoteSdp.createAnswer(result.value.description);

            Logging.d(TAG, "restart-ice, setRemoteDescription");
            // Audio bitrate preference is applied across all currently published producers.
            AsyncResult<Boolean> setRemoteDescResult = setRemoteDescription(
                    preferAudioBitrate(answer, publishedProducers.values())
            );
            if (setRemoteDescResult.hasError()) {
                return setRemoteDescResult.error;
            }

            return new CaptureError(0, "pub-pc, restart ice successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void releaseResources() {
        Logging.d(TAG, "pub-pc, closeTransportInternal()");
        // Without a pcid the server has no connection to close, so nothing is sent and neither map
        // is cleared.
        if (TextUtils.isEmpty(getReconnectToken())) {
            return;
        }

        JSONObject message = new JSONObject();
        JsonUtils.put(message, "pcid", getReconnectToken());
        // This is fire-and-forget: signaling.send is used, not the waiting sendSignal, so close
        // does not block on a reply.
        signaling.send(SignalMethod.PUB_PC_CLOSE, message);

        publishedProducers.clear();
        pendingProducers.clear();
    }

    @Override
    protected void resubscribe() {
        if (pendingProducers.isEmpty()) {
            return;
        }

        List<Producer> producers = new ArrayList<>(pendingProducers.values());
        Logging.d(TAG, "handlePendingTracks(), recover pending producers");
        // addProducers only posts the work, so the map is cleared before doAddProducers runs. If
        // that attempt times out again while signaling is down, queueProducers refills the map.
        addProducers(producers, true);
        pendingProducers.clear();

        if (statsListener != null) {
            statsListener.onPendingProducers(producers);
        }
    }

    @Override
    protected void republish() {
        List<Producer> producers = new ArrayList<>(publishedProducers.values());
        if (!producers.isEmpty()) {
            Logging.d(TAG, "autoReconnectInternal(), recover published tracks");
            addProducers(producers, false);
        }
    }

    @Override
    void pollStats() {
        if (peerConnection == null || listener == null) {
            return;
        }

        // Stats are gathered on a copy, so later changes to the map don't affect the list being
        // queried.
        getStats(new ArrayList<>(publishedProducers.values()));
    }

    /**
     * Runs on the handler. It acts only on notifications whose pcid equals the current reconnect
     * token, which drops messages meant for an older connection after a reconnect.
     */
    private void handleNotify(JSONObject message, SignalMethod method) {
        if (isClosed()) {
            return;
        }
        String remoteId = message.optString("pcid");
        if (TextUtils.isEmpty(remoteId) || !remoteId.equals(getReconnectToken())) {
            Logging.w(TAG, "receive " + method.getValue() + " message doesn't belong to me. only in " +
                    "reconnect, otherwise, please check!!!!");
            return;
        }

        if (method == SignalMethod.ON_PUB_PC_DISCONNECTED) {
            // The token is cleared before auto-reconnect is posted, so the next add goes through
            // publish() again. If signaling is down, nothing happens here and the token is kept.
            if (signaling.isConnected()) {
                setReconnectToken(null);
                handler.post(this::handleAutoReconnect);
            } else {
                Logging.w(TAG, "skip auto reconnect. waiting for signal reconnected.");
            }
        } else if (method == SignalMethod.ON_PUB_PC_RESTART_NOTIFY) {
            Logging.d(TAG, "on-pubpc-restart-notify");
            // A restart notification is reported as a local abnormal disconnect, then an ICE
            // restart is queued on the handler.
            QosReporter.getInstance().reportLocalAbnormalDisconnect();
            handler.post(this::handleRestartIce);
        }
    }

    /**
     * Publishes producers, creating the connection first if no pcid is stored. Failures are routed
     * by code. Code 20102 (the timeout from setRemoteDescriptionAndWait) queues the producers.
     * Codes 10052 and 10055 retry after one second. A listed set of codes is reported as error
     * 20500 carrying the original message. Anything else is reported as is.
     */
    private void doAddProducers(List<Producer> producers, boolean needUpdate) {
        if (isClosed()) {
            return;
        }

        CaptureError error;
        if (!hasReconnectToken()) {
            // A null result is treated the same as success here, so the token check below decides
            // whether to continue.
            error = publish();
            if (error != null && !error.isSuccess()) {
                if (error.getErrorCode() == 20102) {
                    Logging.w(TAG, error.toString());
                    queueProducers(producers);
                } else if (error.getErrorCode() == 20300
                        || error.getErrorCode() == 10053
                        || error.getErrorCode() == 20400) {
                    Logging.e(TAG, "pub-pc, param error, sdk dev, please check!!!!");
                    handleError(new CaptureError(20500, error.getErrorMessage()));
                } else if (error.getErrorCode() == 10052
                        || error.getErrorCode() == 10055) {
                    Logging.w(TAG, error.toString());
                    // Retries go back through addProducers, so the closed check runs again and the
                    // whole path, including publish(), is retried.
                    handler.postDelayed(() -> retryAddProducers(producers), 1000L);
                } else {
                    handleError(error);
                }
                return;
            }
        }

        // An empty or null list still lets publish() run above. An empty add therefore only sets
        // up the connection.
        if (producers == null || producers.isEmpty()) {
            Logging.d(TAG, "pub-tracks, skip pub empty producers");
            return;
        }

        // publish() can return without storing a pcid, for example null after an interruption, so
        // the token is checked again before adding tracks.
        if (!hasReconnectToken()) {
            Logging.e(TAG, "pub-tracks, skip because of failure when creating pub-pc");
            return;
        }

        error = addProducersInternal(producers, needUpdate);
        if (error != null && !error.isSuccess()) {
            // Senders added for this failed batch are taken off the connection first, so any retry
            // or requeue can add the same tracks again.
            recoverPeerConnection(producers);
            if (error.getErrorCode() == 20102) {
                Logging.w(TAG, error.toString());
                queueProducers(producers);
            } else if (error.getErrorCode() == 10063) {
                Logging.e(TAG, "pub-tracks, state error, sdk user, please check!!!!");
                if (listener != null) {
                    listener.onLocalTracksUnpublished(producers);
                }
                handleError(new CaptureError(20500, error.getErrorMessage()));
            } else if (error.getErrorCode() == 20300
                    || error.getErrorCode() == 10051
                    || error.getErrorCode() == 10053
                    || error.getErrorCode() == 20400) {
                Logging.e(TAG, "pub-tracks, state error, sdk dev, please check!!!!");
                if (listener != null) {
                    listener.onLocalTracksUnpublished(producers);
                }
                handleError(new CaptureError(20500, error.getErrorMessage()));
            } else if (error.getErrorCode() == 10052
                    || error.getErrorCode() == 10055) {
                Logging.w(TAG, error.toString());
                handler.postDelayed(() -> retryAddProducersOnSignal(producers), 1000L);
            } else if (error.getErrorCode() == 10061) {
                Logging.w(TAG, error.toString());
                // Code 10061 also retries after one second, through a separate method with the
                // same body.
                handler.postDelayed(() -> retryAddProducersOnState(producers), 1000L);
            } else {
                if (listener != null) {
                    listener.onLocalTracksUnpublished(producers);
                }
                handleError(error);
            }
        }
    }

    /**
     * All three retry helpers re-enter through the public addProducers with needUpdate true.
     */
    private void retryAddProducers(List<Producer> producers) {
        addProducers(producers);
    }

    private void retryAddProducersOnSignal(List<Producer> producers) {
        addProducers(producers);
    }

    private void retryAddProducersOnState(List<Producer> producers) {
        addProducers(producers);
    }

    // Removes the senders added for producers that are still open after a failed publish.
    private void recoverPeerConnection(List<Producer> producers) {
        Logging.d(TAG, "pub-tracks, recoverPeerConnect()");
        // If there is no connection there are no senders to remove. Closed producers are skipped.
        if (peerConnection == null) {
            return;
        }

        for (Producer p : producers) {
            if (p.isClosed()) {
                continue;
            }
            RtpSender sender = findSender(peerConnection.getSenders(), p.getLocalId());
            if (sender != null) {
                peerConnection.removeTrack(sender);
            }
        }
    }

    /**
     * Adds a sender for each open producer and makes a send-only offer sized to the media kinds
     * present. It sends PUB_TRACKS with every producer's JSON and the SDP, then sets the derived
     * answer. Only producers whose sender was added, and that the server reports with a localid, a
     * trackid and a true status, are marked published. Those producers also receive their trackId.
     */
    private CaptureError addProducersInternal(List<Producer> producers, boolean needUpdate) {
        Logging.d(TAG, "pub-tracks, addProducersInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            // Keyed by local id, so matching the server's "localid" field is a direct lookup.
            // Producers whose addTrack failed are never matched.
            Map<String, Producer> candidates = new HashMap<>();
            boolean isAudioTrackExist = false, isVideoTrackExist = false, isSimulcastEnable = false;
            for (Producer p : producers) {
                if (p.isClosed()) {
                    Logging.w(TAG, "pub-tracks, producer already closed. " + p.getLocalId());
                    continue;
                }

                if (p.isAudio()) {
                    isAudioTrackExist = true;
                } else if (p.isVideo()) {
                    isVideoTrackExist = true;
                    // If several video producers are added together, the last one decides whether
                    // simulcast layers are requested.
                    isSimulcastEnable = p.isMultiStreamEnable();
                }
                CaptureError error = addTrackInternal(p.getTrack(), Collections.singletonList(p.getLocalId()), p);
                if (error.isSuccess()) {
                    candidates.put(p.getLocalId(), p);
                }
            }

            if (candidates.isEmpty()) {
                // Nothing new was attached, so no renegotiation happens. Success is returned, and
                // doAddProducers then does no recovery.
                return new CaptureError(0, "pub-tracks, skip for empty candidates.");
            }

            Logging.d(TAG, "pub-tracks, createOffer");
            AsyncResult<SessionDescription> result = createOffer(
                    buildConstraints(isAudioTrackExist, isVideoTrackExist, isSimulcastEnable)
            );
            if (result.hasError()) {
                return result.error;
            }

            Logging.d(TAG, "pub-tracks, setLocalDescription: " + result.value.description);
            AsyncResult<Boolean> setSdpResult = setLocalDescription(result.value);
            if (setSdpResult.hasError()) {
                return setSdpResult.error;
            }

            Logging.d(TAG, "pub-tracks, sendPubTracksMessage");
            JSONObject message = new JSONObject();
            JSONArray jsonProducers = new JSONArray();
            // The message lists every passed producer, closed ones included, not just the
            // candidates.
            for (Producer producer : producers) {
                jsonProducers.put(producer.toJson());
            }
            JsonUtils.put(message, "tracks", jsonProducers);
            String offerSdp = result.value.description;
            JsonUtils.put(message, "sdp", offerSdp);

            long startTime = System.currentTimeMillis();
            AsyncResult<JSONObject> asyncResult = sendSignal(SignalMethod.PUB_TRACKS, message);
            // The QoS report on failure covers all passed producers. The report on success,
            // further down, covers only the accepted ones.
            if (asyncResult.hasError()) {
                QosReporter.getInstance().reportPublishTracks(startTime, System.currentTimeMillis(), producers,
                        asyncResult.error);
                return asyncResult.error;
            }

            JSONArray jsonTracks = asyncResult.value.optJSONArray("tracks");
            if (jsonTracks == null || jsonTracks.length() == 0) {
                // An empty or missing track list is code 20400. That makes doAddProducers remove
                // the senders just added and notify the listener.
                return new CaptureError(20400, "pub-tracks, response empty tracks");
            }

            Logging.d(TAG, "pub-tracks, create answer");
            SessionDescription answer = remoteSdp.createAnswer(result.value.description);

            Logging.d(TAG, "pub-tracks, setRemoteDescription:" + answer.description);
            // The bitrate preference must cover tracks published earlier as well as this batch,
            // because the answer describes the whole connection.
            Set<Producer> tempActivatedProducers = new HashSet<>(publishedProducers.values());
            tempActivatedProducers.addAll(producers);
            AsyncResult<Boolean> setRemoteDescResult = setRemoteDescription(preferAudioBitrate(answer, tempActivatedProducers));
            if (setRemoteDescResult.hasError()) {
                return setRemoteDescResult.error;
            }

            List<Producer> subscribedProducers = new ArrayList<>();
            JSONObject jsonTrack;
            String localId, trackId;
            boolean status;
            Producer producer;
            // Each response entry is checked in turn. Entries that are malformed, failed, or
            // unknown are logged and skipped, without failing the batch.
            for (int i = 0; i < jsonTracks.length(); i++) {
                jsonTrack = jsonTracks.optJSONObject(i);
                if (jsonTrack == null) {
                    continue;
                }

                localId = jsonTrack.optString("localid");
                trackId = jsonTrack.optString("trackid");
                status = jsonTrack.optBoolean("status");
                if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(trackId)) {
                    Logging.w(TAG, "pub-tracks, hash no localid or trackid");
                    continue;
                }

                if (!status) {
                    Logging.e(TAG, "pub-tracks, status fail for track it's localId: " + localId);
                    continue;
                }

                producer = candidates.get(localId);
                if (producer == null) {
                    Logging.e(TAG, "pub-tracks, can't find track. localId : " + localId);
                    continue;
                }

                producer.setTrackId(trackId);
                publishedProducers.put(producer.getLocalId(), producer);
                subscribedProducers.add(producer);
            }

            RtpSender videoSender;
            RtpParameters parameters;
            // Encoding settings are applied only after the answer is set, because a sender's
            // encodings, and any simulcast layers, depend on the negotiated description. A failure
            // here is logged and does not fail the publish.
            for (Producer p : producers) {
                if (!p.isVideo()) {
                    continue;
                }
                videoSender = findSender(peerConnection.getSenders(), p.getLocalId());
                if (videoSender != null) {
                    parameters = videoSender.getParameters();
                    applyEncodingProfiles(p, parameters);
                    if (!videoSender.setParameters(parameters)) {
                        Logging.e(TAG, "RtpSender.setParameters to " + p.getLocalId() + " failed.");
                    }
                } else {
                    Logging.w(TAG, "can't find rtpSender for " + p.getLocalId());
                }
            }

            QosReporter.getInstance().reportPublishTracks(startTime, System.currentTimeMillis(), subscribedProducers,
                    asyncResult.error);

            // With needUpdate false, as from republish, the listener is not notified. It is also
            // not notified when no track was accepted.
            if (needUpdate && listener != null && !subscribedProducers.isEmpty()) {
                listener.onLocalTracksPublished(subscribedProducers);
            }

            return new CaptureError(0, "pub-tracks successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records one profile config per encoding, holding the profile and the encoding's SSRC. Only
     * the last encoding gets the producer's bitrate cap. Example: three encodings give the first
     * three QNTrackProfile constants in declaration order, and only index 2 gets maxBitrateBps. A
     * single encoding means no simulcast, so it is tagged HIGH and gets the cap.
     */
    private void applyEncodingProfiles(Producer producer, RtpParameters parameters) {
        QNTrackProfile[] profiles = QNTrackProfile.values();
        boolean isSimulcastDisabled = parameters.encodings.size() == 1;
        RtpParameters.Encoding encoding;
        for (int i = 0; i < parameters.encodings.size(); i++) {
            encoding = parameters.encodings.get(i);
            if (i == parameters.encodings.size() - 1) {
                encoding.maxBitrateBps = producer.getBitrate();
            }
            producer.putConsumer(new TrackProfileConfig(
                    isSimulcastDisabled ? QNTrackProfile.HIGH : profiles[i],
                    encoding.ssrc));
        }
    }

    /**
     * Sends UNPUB_TRACKS by track id, then drops each acknowledged producer from
     * publishedProducers and its sender from the connection. It then makes a new local offer whose
     * constraints fit the remaining tracks. Producers the server does not echo back stay
     * published.
     */
    private CaptureError removeProducersInternal(List<Producer> producers) {
        Logging.d(TAG, "pub-tracks, removeProducersInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            List<Producer> trackList = new ArrayList<>();
            Map<String, Producer> trackIdProducerMap = new HashMap<>();
            for (Producer producer : producers) {
                // Keyed by trackId, the id the server assigned when the track was published. A
                // producer that was never published would be filed under its unset trackId.
                trackIdProducerMap.put(producer.getTrackId(), producer);
            }

            Logging.d(TAG, "unpub-tracks, sendUnPubTracksMessage");
            JSONObject message = new JSONObject();
            JSONArray jsonProducers = new JSONArray();
            for (Producer producer : producers) {
                jsonProducers.put(producer.toTrackIdJson());
            }
            JsonUtils.put(message, "tracks", jsonProducers);
            long startTime = System.currentTimeMillis();
            AsyncResult<JSONObject> asyncResult = sendSignal(SignalMethod.UNPUB_TRACKS, message);
            // Timing is reported before the error check, so failed unpublishes are measured as
            // well.
            QosReporter.getInstance().reportUnpublishTracks(startTime, System.currentTimeMillis(), producers,
                    asyncResult.error);
            if (asyncResult.hasError()) {
                return asyncResult.error;
            }

            JSONArray jsonTrackList = asyncResult.value.optJSONArray("tracks");
            if (jsonTrackList == null || jsonTrackList.length() == 0) {
                return new CaptureError(20400, "unpub-tracks, response empty tracks");
            }

            JSONObject jsonTrack;
            for (int i = 0; i < jsonTrackList.length(); i++) {
                jsonTrack = jsonTrackList.optJSONObject(i);
                if (jsonTrack == null) {
                    Logging.w(TAG, "dummy track info");
                    continue;
                }

                String trackId = jsonTrack.optString("trackid");
                Producer producer = trackIdProducerMap.get(trackId);

                if (producer == null) {
                    Logging.w(TAG, "can't find producer from candidates");
                    continue;
                }

                publishedProducers.remove(producer.getLocalId());

                RtpSender sender = findSender(peerConnection.getSenders(), producer.getLocalId());
                if (sender != null) {
                    peerConnection.removeTrack(sender);
                } else {
                    Logging.w(TAG, "can't find rtpSender for " + producer.getLocalId());
                }

                trackList.add(producer);
            }

            Logging.d(TAG, "unpub-tracks, createOffer");
            MediaConstraints mediaConstraints;
            // With nothing left published, the default constraints are used. Otherwise they mirror
            // the remaining producers, as in restartIce.
            if (publishedProducers.isEmpty()) {
                mediaConstraints = createMediaConstraints();
            } else {
                boolean isAudioTrackExist = false, isVideoTrackExist = false, isSimulcastEnable = false;
                for (Producer producer : publishedProducers.values()) {
                    if (QNTrackKind.AUDIO.equals(producer.getTrackKind())) {
                        isAudioTrackExist = true;
                    } else if (QNTrackKind.VIDEO.equals(producer.getTrackKind())) {
                        isVideoTrackExist = true;
                        isSimulcastEnable = producer.isMultiStreamEnable();
                    }
                }
                mediaConstraints = buildConstraints(isAudioTrackExist, isVideoTrackExist, isSimulcastEnable);
            }
            AsyncResult<SessionDescription> result = createOffer(mediaConstraints);
            if (result.hasError()) {
                return result.error;
            }

            Logging.d(TAG, "unpub-tracks, setLocalDescription");
            AsyncResult<Boolean> setSdpResult = setLocalDescription(result.value);
            if (setSdpResult.hasError()) {
                return setSdpResult.error;
            }

            // The listener gets only the producers the server confirmed and that were removed
            // here.
            if (listener != null) {
                listener.onRemoteTracksPublished(trackList);
            }

            return new CaptureError(0, "pub-tracks successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pending producers are resolved locally and removed from the list passed by the caller, since
     * the server never saw them. Only the rest are sent for unpublish. On timeout (code 20102),
     * the remaining producers are forced out of publishedProducers and their senders removed
     * anyway, and the listener is notified.
     */
    private void removeProducersAsync(List<Producer> producers) {
        if (isClosed()) {
            return;
        }
        if (producers == null || producers.isEmpty()) {
            Logging.d(TAG, "pub-tracks, skip remove pub empty producers");
            return;
        }

        List<Producer> pendingRemovedProducers = new ArrayList<>(pendingProducers.values());
        List<Producer> removedProducers = new ArrayList<>();
        for (Producer p : pendingRemovedProducers) {
            // List.remove relies on Producer equality; a match takes the producer out of the
            // caller's list and out of the pending map.
            if (producers.remove(p)) {
                pendingProducers.remove(p.getLocalId());
                removedProducers.add(p);
            }
        }
        if (!removedProducers.isEmpty() && listener != null) {
            listener.onRemoteTracksPublished(removedProducers);
        }
        // Every requested producer was pending, so there is nothing to tell the server.
        if (producers.isEmpty()) {
            Logging.d(TAG, "pub-tracks, skip remove pub producers all in pending");
            return;
        }

        CaptureError error = removeProducersInternal(producers);
        if (error != null && !error.isSuccess()) {
            Logging.e(TAG, error.toString());
            if (error.getErrorCode() == 20102) {
                List<Producer> rollbackProducers = new ArrayList<>();
                for (Producer producer : producers) {
                    publishedProducers.remove(producer.getLocalId());
                    if (peerConnection != null) {
                        RtpSender rtpSender = findSender(peerConnection.getSenders(), producer.getLocalId());
                        if (rtpSender != null) {
                            peerConnection.removeTrack(rtpSender);
                        } else {
                            Logging.w(TAG, "can't find rtpSender for " + producer.getLocalId());
                        }
                    } else {
                        Logging.w(TAG, "can't find PeerConnection for " + producer.getLocalId());
                    }
                    rollbackProducers.add(producer);
                }
                if (listener != null) {
                    listener.onRemoteTracksPublished(rollbackProducers);
                }
            }
        }
    }

    /**
     * Pending producers only have their local pause/resume state applied, from their own muted
     * flag. The rest go to muteProducersInternal, which also tells the server. Like removal, this
     * shrinks the caller's list.
     */
    private void muteProducersAsync(List<Producer> producers) {
        if (isClosed()) {
            return;
        }
        if (producers == null || producers.isEmpty()) {
            Logging.d(TAG, "mute-tracks, skip mute empty producers");
            return;
        }

        List<Producer> pendingMuteProducers = new ArrayList<>(pendingProducers.values());
        for (Producer p : pendingMuteProducers) {
            if (producers.remove(p)) {
                if (p.isMuted()) {
                    p.pause();
                } else {
                    p.resume();
                }
            }
        }
        if (producers.isEmpty()) {
            Logging.d(TAG, "mute-tracks, skip mute producers all in pending");
            return;
        }

        muteProducersInternal(producers);
    }

    /**
     * Applies each passed producer's muted flag to the published instance with the same local id,
     * pausing or resuming it. It then sends MUTE_TRACKS. A signal failure is only logged, and the
     * listener is notified either way.
     */
    private void muteProducersInternal(List<Producer> producers) {
        List<Producer> muteProducers = new ArrayList<>();
        Producer localProducer;
        for (Producer producer : producers) {
            // The published instance can be a different object from the passed one; the passed one
            // supplies only the muted flag.
            localProducer = publishedProducers.get(producer.getLocalId());
            if (localProducer == null) {
                Logging.w(TAG, "mute-tracks, can't find track");
                continue;
            }
            if (producer.isMuted()) {
                localProducer.pause();
            } else {
                localProducer.resume();
            }
            muteProducers.add(localProducer);
        }

        // If none of the producers is published, no signal is sent and the listener is not called.
        if (muteProducers.isEmpty()) {
            return;
        }

        try {
            Logging.d(TAG, "mute-tracks, sendMuteTracksNotify()");
            JSONObject message = new JSONObject();
            JSONArray jsonProducers = new JSONArray();
            // The message is built from the passed producers, including any that were not found
            // among the published ones.
            for (Producer p : producers) {
                jsonProducers.put(p.toMuteStateJson());
            }
            JsonUtils.put(message, "tracks", jsonProducers);
            long startTime = System.currentTimeMillis();
            AsyncResult<JSONObject> asyncResult = sendSignal(SignalMethod.MUTE_TRACKS, message);
            QosReporter.getInstance().reportMuteTracks(startTime, System.currentTimeMillis(), muteProducers,
                    asyncResult.error);
            if (asyncResult.hasError()) {
                Logging.d(TAG, asyncResult.error.toString());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onRemoteTracksUnpublished(muteProducers);
        }
    }

    /**
     * Writes the same SEI content and repeat count into every encoding of each producer's sender.
     * Producers without a sender are skipped. The boolean result of setParameters is not checked.
     */
    private void applySei(List<Producer> producerList, String content, int times) {
        if (peerConnection == null) {
            Logging.w(TAG, "setLocalVideoSEI no valid pc exist");
            return;
        }

        RtpSender rtpSender;
        RtpParameters parameters;
        for (Producer producer : producerList) {
            rtpSender = findSender(peerConnection.getSenders(), producer.getLocalId());

            if (rtpSender != null) {
                parameters = rtpSender.getParameters();
                for (int i = 0; i < parameters.encodings.size(); i++) {
                    RtpParameters.Encoding encoding = parameters.encodings.get(i);
                    encoding.sei_content = content;
                    encoding.sei_times = times;
                }
                rtpSender.setParameters(parameters);
            }
        }
    }

    void handleError(CaptureError error) {
        Logging.e(TAG, error.toString());
        if (isClosed()) {
            return;
        }

        handler.post(() -> notifyError(error));
    }

    private void notifyError(CaptureError error) {
        // The closed state is checked again, since the transport may have closed between posting
        // and running.
        if (isClosed()) {
            return;
        }

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Decides what happens after a connection timeout. If signaling is down, the producers are
     * parked in pendingProducers until resubscribe replays them. Already-published ids are
     * skipped, which avoids a duplicate publish. If signaling is up, the same producers are
     * retried after one second.
     */
    private void queueProducers(List<Producer> producers) {
        if (!signaling.isConnected()) {
            if (producers == null || producers.isEmpty()) {
                return;
            }
            Logging.w(TAG, "pub-pc, skip auto publish. add track to pending list. waiting for signal reconnected.");
            for (Producer p : producers) {
                if (publishedProducers.containsKey(p.getLocalId())) {
                    continue;
                }
                pendingProducers.put(p.getLocalId(), p);
            }
        } else {
            Logging.w(TAG, "pub-pc, schedule auto rePublish in case signal timeout");
            // The stats listener is told about these producers here. The parked path above does
            // not notify it.
            handler.postDelayed(() -> republishProducers(producers), 1000L);
            if (statsListener != null) {
                statsListener.onPendingProducers(producers);
            }
        }
    }

    private void republishProducers(List<Producer> producers) {
        addProducers(producers);
    }

    /**
     * Returns the first sender whose id equals the given id, or null for a null or empty list.
     * Callers pass the producer's local id.
     */
    private RtpSender findSender(List<RtpSender> senders, String streamId) {
        if (senders == null || senders.isEmpty()) {
            return null;
        }

        for (RtpSender sender : senders) {
            if (streamId.equals(sender.id())) {
                return sender;
            }
        }

        return null;
    }

    // Sets the remote answer and waits for the server's pub-pc connected notification.
    private AsyncResult<Boolean> setRemoteDescriptionAndWait(SessionDescription sdp, String transportId) throws InterruptedException {
        // One count is enough: either the matching notification or an SDP failure releases the
        // wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final AsyncResult<Boolean> result = new AsyncResult<>();
        NotifyListener pubPcListener = (method, message) -> onPubPcResponse(transportId, result, latch, method, message);

        // The listener is registered before the remote description is applied, so a connected
        // notification arriving quickly is not missed.
        signaling.addListener(new HashSet<>(Arrays.asList(
                SignalMethod.ON_PUB_PC_CONNECTED,
                SignalMethod.ON_PUB_PC_DISCONNECTED)), pubPcListener);
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                // Success only logs. The wait continues until the server's connected notification
                // arrives.
                Logging.d(TAG, "pub-pc, setRemoteDescription success");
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
        // Waits at most six seconds. It is removed afterwards whether or not a notification came,
        // so later pub-pc notifications don't reach this call's result.
        latch.await(6000L, TimeUnit.MILLISECONDS);
        signaling.removeListener(pubPcListener);

        // Timing out with no value and no error becomes code 20102. doAddProducers treats that
        // code as a reason to queue or retry.
        if (result.value == null && result.error == null) {
            result.error = new CaptureError(20102, "no pub-pc connected notification");
        }

        return result;
    }

    /**
     * Messages for a different or missing pcid are ignored and leave the latch waiting. For the
     * matching pcid, connected sets true and disconnected sets a 20300 error. Either outcome
     * releases the wait.
     */
    private static void onPubPcResponse(String pcId, AsyncResult<Boolean> result,
                                        CountDownLatch latch, SignalMethod method, JSONObject message) {
        String targetTransId = message.optString("pcid");
        if (TextUtils.isEmpty(targetTransId) || !targetTransId.equals(pcId)) {
            Logging.d(TAG, "pub-pc, receive message doesn't belong to me.");
        } else {
            Logging.d(TAG, "pub-pc, " + method.getValue());
            if (method == SignalMethod.ON_PUB_PC_CONNECTED) {
                result.value = true;
            } else {
                result.error = new CaptureError(20300, "pub-pc, " + method.getValue());
            }
            latch.countDown();
        }
    }

    /**
     * Adds the track with the given stream ids. Audio senders also get a frame encryptor using the
     * supplied observer. A missing sender track, or an IllegalStateException from addTrack,
     * returns code 10064.
     */
    private CaptureError addTrackInternal(MediaStreamTrack track, List<String> ids,
                                          FrameEncryptorImpl.EncryptorObserver observer) {
        try {
            RtpSender rtpSender = peerConnection.addTrack(track, ids);
            if (track.kind().equals("audio") && observer != null) {
                rtpSender.setFrameEncryptor(new FrameEncryptorImpl(observer));
            }

            // Adding a sender without an attached track counts as failure, so its producer never
            // becomes a candidate.
            if (rtpSender.track() == null) {
                return new CaptureError(10064, "add track empty result !");
            }
        } catch (IllegalStateException e) {
            Logging.e(TAG, "add track " + ids + " exception: " + e.toString());
            return new CaptureError(10064, "add track exception: " + e.toString());
        }

        return new CaptureError(0, "add track successful.");
    }

    /**
     * Builds send-only constraints. Each present kind gets OfferToReceive<kind>=false, and
     * simulcast asks for 3 layers. DTLS-SRTP is always added as optional. Example: audio only
     * gives one mandatory pair plus the optional DTLS pair. Video with simulcast gives
     * OfferToReceiveVideo=false and googNumSimulcastLayers=3.
     */
    private static MediaConstraints buildConstraints(boolean hasAudio, boolean hasVideo, boolean isSimulcastEnable) {
        MediaConstraints mediaConstraints = new MediaConstraints();
        if (hasAudio) {
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        }

        if (hasVideo) {
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }

        if (isSimulcastEnable) {
            mediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                            "googNumSimulcastLayers", Integer.toString(3)));
        }

        mediaConstraints.optional.add(
                new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        return mediaConstraints;
    }
}
