/*
 * Runs a receive-only WebRTC peer connection that subscribes to remote tracks through signaling
 * messages. publish() creates the connection with SUB_PC. The offer is built locally by
 * SubRemoteSdp from the server's reply, and the local connection answers it. Every later
 * subscribe, unsubscribe or ICE restart rebuilds the offer from the full consumers map and then
 * runs setRemoteDescription, createAnswer and setLocalDescription again. Public entry points post
 * their work to handler, where the blocking signal and SDP steps run one after another. The
 * reconnect token holds the server's pcid and marks that a connection is established.
 */
package com.qiniu.droid.rtc.listener;

import android.text.TextUtils;

import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.qos.QosReporter;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalMethod;
import com.qiniu.droid.rtc.session.RemoteTrack;
import com.qiniu.droid.rtn.sdp.SubRemoteSdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.FrameDecryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import static com.qiniu.droid.rtc.helper.JsonUtils.put;
import static com.qiniu.droid.rtc.signal.SignalMethod.ON_SUB_PC_CONNECTED;
import static com.qiniu.droid.rtc.signal.SignalMethod.ON_SUB_PC_DISCONNECTED;
import static com.qiniu.droid.rtc.signal.SignalMethod.ON_SUB_PC_RESTART_NOTIFY;
import static com.qiniu.droid.rtc.signal.SignalMethod.SET_SUB_TRACK_PROFILE;
import static com.qiniu.droid.rtc.signal.SignalMethod.SUB_PC;
import static com.qiniu.droid.rtc.signal.SignalMethod.SUB_PC_CLOSE;
import static com.qiniu.droid.rtc.signal.SignalMethod.SUB_PC_RESTART;
import static com.qiniu.droid.rtc.signal.SignalMethod.SUB_TRACKS;
import static com.qiniu.droid.rtc.signal.SignalMethod.UNSUB_TRACKS;

public class SubTransport extends AbstractPeerConnection {

    private final static String TAG = "RTCSubTransport";

    /**
     * Tracks the server accepted, keyed by track id. Every offer built after a change lists
     * exactly these entries, so dropping an entry removes that track from the next negotiation.
     * republish() replays this map, and releaseResources() clears it.
     */
    private Map<String, RemoteTrack> consumers;
    /**
     * Keyed by track id, so a track queued twice is stored once. queueOrResubscribe never adds an
     * id already in consumers. resubscribe() drains the map, and the remove paths strip entries
     * from it.
     */
    private Map<String, RemoteTrack> pendingConsumers;   // waiting for signaling reconnected

    /**
     * Builds every remote offer this transport applies and keeps the server parameters taken from
     * the SUB_PC and SUB_PC_RESTART replies between calls.
     */
    private SubRemoteSdp remoteSdp;

    public SubTransport(SignalClient signaling, RtcEventListener listener,
                        String userId, PeerConnectionFactory factory) {
        super(TAG, signaling, listener, userId, factory);

        // A random positive suffix gives each transport its own remote SDP id.
        String remoteSdpId = "receive-stream-" + DeviceUtils.nextPositiveLong();
        remoteSdp = new SubRemoteSdp(userId, remoteSdpId);
        consumers = new HashMap<>();
        pendingConsumers = new HashMap<>();
    }

    @Override
    protected Set<SignalMethod> getSignalTargets() {
        // Only these two notifications are handled for the transport's whole life.
        // ON_SUB_PC_CONNECTED is listened for only briefly, inside setLocalDescriptionAndWait.
        return new HashSet<>(Arrays.asList(
                ON_SUB_PC_DISCONNECTED,
                ON_SUB_PC_RESTART_NOTIFY
        ));
    }

    @Override
    public void onNotify(final SignalMethod method, final JSONObject message) {
        if (isClosed()) {
            return;
        }
        // The closed check is repeated in handleNotify because the transport can close between
        // posting and running.
        handler.post(() -> handleNotify(message, method));
    }

    private void handleNotify(JSONObject message, SignalMethod method) {
        if (isClosed()) {
            return;
        }
        // A notification counts only when its pcid equals the current token. Messages for an
        // earlier connection are ignored, and so is everything while no token is set.
        String pcid = message.optString("pcid");
        if (TextUtils.isEmpty(pcid) || !pcid.equals(getReconnectToken())) {
            Logging.w(TAG, "receive " + method.getValue()
                    + "message doesn't belong to me. only in reconnect, otherwise, please check!!!!");
            return;
        }

        //a.被动断开
        if (method == ON_SUB_PC_DISCONNECTED) {
            if (signaling.isConnected()) {
                // Clearing the token first makes hasReconnectToken() false, so a trySubscribe that
                // runs meanwhile calls publish() instead of using the dropped connection.
                setReconnectToken(null);
                handler.post(this::handleAutoReconnect);
            } else {
                // The token is kept and nothing else happens here while signaling is offline.
                Logging.w(TAG, "skip auto reconnect. waiting for signal reconnected.");
            }
        } else if (method == ON_SUB_PC_RESTART_NOTIFY) {
            Logging.d(TAG, "on-subpc-restart-notify");
            QosReporter.getInstance().reportRemoteAbnormalDisconnect();
            // Posted rather than run inline, so the restart is queued behind any handler work
            // already waiting.
            handler.post(this::handleRestartIce);
        }
    }

    /**
     * All subscription requests and their retries enter here. Each one is posted to handler and
     * checks the closed state again before it runs.
     */
    public void addConsumers2(final List<RemoteTrack> consumers) {
        Logging.d(TAG, "addConsumers()");
        if (isClosed()) {
            return;
        }
        handler.post(() -> trySubscribe(consumers));
    }

    /**
     * Creates the connection on demand, then subscribes. Failures are sorted by code: 20102 is
     * queued or retried, 20300 and 20400 are reported as 20501 with the original message, and
     * 10055 and 10062 are retried after one second. Any other code is dispatched unchanged.
     */
    private void trySubscribe(List<RemoteTrack> consumers) {
        if (isClosed()) {
            return;
        }
        //1.Pc正在创建中，先创建pc
        if (!hasReconnectToken()) {
            // publish() sets the token only after the whole handshake succeeds, so a failed
            // attempt leaves the token empty and the next call tries again.
            CaptureError error = publish();
            if (error != null && !error.isSuccess()) {
                // 20102 is the code setLocalDescriptionAndWait returns when no connected
                // notification arrives within 6 seconds.
                if (error.getErrorCode() == 20102) {
                    Logging.w(TAG, error.toString());
                    queueOrResubscribe(consumers);
                } else if (error.getErrorCode() == 20400
                        || error.getErrorCode() == 20300) {
                    Logging.e(TAG, "sub-pc, param error, sdk dev, please check!!!!");
                    dispatchEvent(new CaptureError(20501, error.getErrorMessage()));
                } else if (error.getErrorCode() == 10055){
                    Logging.w(TAG, error.toString());
                    // The retry goes back through addConsumers2. The token is still absent, so it
                    // starts again with publish().
                    handler.postDelayed(() -> retryAddWhenPcPending(consumers), 1000);
                } else {
                    dispatchEvent(error);
                }
                // After a connection failure, nothing is subscribed in this pass.
                return;
            }
        }

        // The empty check comes after publish(), so addConsumers2 with an empty list still creates
        // the connection.
        if (consumers == null || consumers.isEmpty()) {
            Logging.d(TAG, "sub-tracks, skip sub empty consumers");
            return;
        }

        //2.pc创建失败，不做订阅
        if (!hasReconnectToken()) {
            Logging.e(TAG, "sub-tracks, skip because of failure when creating sub-pc");
            return;
        }

        // The same code mapping as above applies to the subscribe step. The connection exists at
        // this point, so retries go straight to SUB_TRACKS.
        CaptureError error = addConsumersInternal2(consumers);
        if (error != null && !error.isSuccess()) {
            if (error.getErrorCode() == 20102) {
                Logging.w(TAG, error.toString());
                queueOrResubscribe(consumers);
            } else if (error.getErrorCode() == 20400
                    || error.getErrorCode() == 20300) {
                Logging.e(TAG, "sub tracks, state error, sdk dev, please check!!!!");
                dispatchEvent(new CaptureError(20501, error.getErrorMessage()));
            } else if (error.getErrorCode() == 10055) {
                Logging.w(TAG, error.toString());
                handler.postDelayed(() -> retryAddOnTimeout(consumers), 1000);
            } else if (error.getErrorCode() == 10062) {
                Logging.w(TAG, error.toString());
                handler.postDelayed(() -> retryAddOnRefused(consumers), 1000);
            } else {
                dispatchEvent(error);
            }
        }
    }

    /**
     * All three retry helpers re-enter through addConsumers2 with the same list, so each retry is
     * posted again and rechecks the closed state.
     */
    private void retryAddWhenPcPending(List<RemoteTrack> consumers) {
        addConsumers2(consumers);
    }

    private void retryAddOnTimeout(List<RemoteTrack> consumers) {
        addConsumers2(consumers);
    }

    private void retryAddOnRefused(List<RemoteTrack> consumers) {
        addConsumers2(consumers);
    }

    /**
     * While signaling is offline, tracks are parked until resubscribe() runs. Otherwise the same
     * list is retried after one second, and statsListener is told the tracks are unpublished in
     * the meantime.
     */
    private void queueOrResubscribe(List<RemoteTrack> consumers) {
        if (!signaling.isConnected()) {
            if (consumers == null || consumers.isEmpty()) {
                return;
            }
            Logging.w(TAG, "sub-pc, skip auto subscribe. add track to pending list. waiting for signal reconnected.");
            for (RemoteTrack consumer : consumers) {
                // A track already subscribed is not parked, so it is not subscribed twice.
                if (this.consumers.containsKey(consumer.getTrackId())) {
                    continue;
                }
                pendingConsumers.put(consumer.getTrackId(), consumer);
            }
        } else {
            Logging.w(TAG, "sub-pc, schedule auto reSubscribe in case signal timeout");
            handler.postDelayed(() -> reSubscribeTracks(consumers), 1000);
            if (statsListener != null) {
                statsListener.onTracksUnpublished(consumers);
            }
        }
    }

    private void reSubscribeTracks(List<RemoteTrack> pendingTracks) {
        addConsumers2(pendingTracks);
    }

    /**
     * Unsubscribes local requests. The work is posted to handler, and the list passed in is later
     * modified there.
     */
    public void removeConsumers2(final List<RemoteTrack> consumers) {
        Logging.d(TAG, "removeConsumers()");
        if (isClosed()) {
            return;
        }
        handler.post(() -> dispatchRemoveConsumers(consumers));
    }

    private void dispatchRemoveConsumers(List<RemoteTrack> consumers) {
        if (isClosed()) {
            return;
        }
        if (!hasReconnectToken()) {
            Logging.e(TAG, "unsub-tracks, skip because of sub-pc hasn't established");
        }
        if (consumers == null || consumers.isEmpty()) {
            Logging.d(TAG, "unsub-tracks, skip sub empty consumers");
            return;
        }

        // filter pendingConsumers
        List<RemoteTrack> pending = new ArrayList<>(pendingConsumers.values());
        List<RemoteTrack> removedPending = new ArrayList<>();
        for (RemoteTrack sub : pending) {
            // Matches by RemoteTrack.equals and removes hits from the caller's list. For example,
            // with a list [A, B] and B pending, B leaves both collections, is reported muted, and
            // only A reaches UNSUB_TRACKS.
            if (consumers.remove(sub)) {
                pendingConsumers.remove(sub.getTrackId());
                removedPending.add(sub);
            }
        }
        // Pending tracks never reached the server, so they are reported here without any signal.
        if (!removedPending.isEmpty() && listener != null) {
            listener.onRemoteTracksMuted(removedPending);
        }
        if (consumers.isEmpty()) {
            Logging.d(TAG, "sub-tracks, skip remove sub consumers all in pending");
            return;
        }

        // A failure here is only logged, with no retry and no event.
        CaptureError error = removeConsumersInternal2(consumers);
        if (error != null && !error.isSuccess()) {
            Logging.e(TAG, error.toString());
        }
    }

    /**
     * Unlike the other entry points, this blocks the calling thread until the handler has
     * processed the list. Every path in remoteRemoveConsumersAsync counts the latch down. If
     * interrupted, it returns while the posted work may still run.
     */
    public void remoteRemoveConsumers2(final List<RemoteTrack> consumers) {
        Logging.d(TAG, "remoteRemoveConsumers()");
        if (isClosed()) {
            return;
        }

        // Created before posting, so the handler can count it down even if it runs before await()
        // starts.
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(() -> remoteRemoveConsumersAsync(latch, consumers));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logging.e(TAG, "remoteRemoveConsumers " + e.toString());
        }
    }

    /**
     * Like dispatchRemoveConsumers, but pending tracks are dropped without a listener callback,
     * and the remaining tracks are removed without sending UNSUB_TRACKS.
     */
    private void remoteRemoveConsumersAsync(CountDownLatch latch, List<RemoteTrack> consumers) {
        if (isClosed()) {
            latch.countDown();
            return;
        }
        if (!hasReconnectToken()) {
            Logging.e(TAG, "unsub-tracks, skip because of sub-pc hasn't established");
        }
        if (consumers == null || consumers.isEmpty()) {
            Logging.d(TAG, "unsub-tracks, skip sub empty consumers");
            latch.countDown();
            return;
        }

        // filter pendingConsumers
        List<RemoteTrack> pending = new ArrayList<>(pendingConsumers.values());
        for (RemoteTrack sub : pending) {
            if (consumers.remove(sub)) {
                pendingConsumers.remove(sub.getTrackId());
            }
        }
        if (consumers.isEmpty()) {
            Logging.d(TAG, "sub-tracks, skip remove sub consumers all in pending");
            latch.countDown();
            return;
        }

        CaptureError error = remoteRemoveConsumersInternal2(consumers);
        if (error != null && !error.isSuccess()) {
            Logging.e(TAG, error.toString());
        }
        latch.countDown();
    }

    public void updateSubscribeTracks2(final List<RemoteTrack> consumers) {
        Logging.d(TAG, "updateSubscribeTracks()");
        if (isClosed()) {
            return;
        }
        handler.post(() -> sendUpdateSubscribeTracks(consumers));
    }

    /**
     * Sends the tracks' profile in SET_SUB_TRACK_PROFILE without touching consumers or the SDP.
     * The QoS report gets both error and value, whether or not the call failed.
     */
    private void sendUpdateSubscribeTracks(List<RemoteTrack> consumers) {
        if (isClosed()) {
            return;
        }
        if (!hasReconnectToken()) {
            Logging.e(TAG, "updateSubscribeTracks, skip because of sub-pc hasn't established");
        }
        try {
            JSONObject request = new JSONObject();
            put(request, "tracks", RemoteTrack.toJsonArray(consumers, true));
            long start = System.currentTimeMillis();
            AsyncResult<JSONObject> response = sendSignal(SET_SUB_TRACK_PROFILE, request);
            if (response.hasError()) {
                Logging.e(TAG, "updateSubscribeTracks error: " + response.error);
            }
            QosReporter.getInstance().reportSubProfile(start, System.currentTimeMillis(),
                    response.error, response.value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void destroy() {
        // The parent is destroyed first, and the remote SDP builder is released after it.
        super.destroy();
        remoteSdp.release();
    }

    /**
     * Full connection setup. Returns a code-0 error on success, the first failing step's error
     * otherwise, or null if interrupted.
     */
    @Override
    protected CaptureError publish() {
        Logging.d(TAG, "createTransportInternal()");
        try {
            //步骤1：创建PeerConnection
            if (!createPeerConnection()) {
                return new CaptureError(20300, "fail to create peerConnection");
            }

            //步骤2：订阅pc请求
            Logging.d(TAG, "sub-pc, sendSubPcMessage and TransportPolicy : " + transportPolicy.name());
            JSONObject request = new JSONObject();
            // fastHandshake is always sent. policy is added only for FORCE_TCP and PREFER_UDP, and
            // any other transportPolicy sends none.
            put(request, "fastHandshake", true);
            switch (transportPolicy) {
                case FORCE_TCP:
                    put(request, "policy", "forceTcp");
                    break;
                case PREFER_UDP:
                    put(request, "policy", "preferUdp");
                    break;
            }
            long start = System.currentTimeMillis();
            AsyncResult<JSONObject> response = sendSignal(SUB_PC, request);
            // Reported before the error check, so failed requests are also recorded.
            QosReporter.getInstance().reportSubscribePc(start, System.currentTimeMillis(),
                    response.error, response.value);
            if (response.hasError()) {
                return response.error;
            }

            //更新icecamdidate
            resolveIceCandidates(response.value);

            Logging.d(TAG, "sub-pc, handleSubPcResponse");
            // A reply without a pcid fails with 20400, which trySubscribe reports as 20501.
            String pcid = response.value.optString("pcid");
            if (TextUtils.isEmpty(pcid)) {
                return new CaptureError(20400, "sub-pc, can't find pcid in response!");
            }

            //步骤4：更新sdp配置信息
            remoteSdp.handleSubPcResponse(response.value.toString());

            //步骤5：创建sdp对象
            Logging.d(TAG, "sub-pc, createOfferSdp");
            // The first offer lists no tracks. The connection comes up without media, and tracks
            // are added later by rebuilding the offer in addConsumersInternal2.
            String preSdp = "{\"tracks\":[]}";
            SessionDescription offerSdp = remoteSdp.createOfferSdp(preSdp);

            //设置sdp配置
            Logging.d(TAG, "sub-pc, setRemoteDescription " + offerSdp.description);
            // The remote description is an offer this side builds from the server's reply, which
            // is why the local connection then creates the answer.
            AsyncResult<Boolean> result = setRemoteDescription(offerSdp);
            if (result.hasError()) {
                return result.error;
            }

            //步骤6：应答sdp
            Logging.d(TAG, "sub-pc, createAnswer");
            AsyncResult<SessionDescription> answerResult = createAnswer(createMediaConstraints());
            if (answerResult.hasError()) {
                return answerResult.error;
            }

            //步骤7：应答sdp配置
            String desc = answerResult.value.description.replaceAll("active", "passive");
            SessionDescription answerSdp = new SessionDescription(answerResult.value.type, desc);

            //步骤8：本地sdp配置
            AsyncResult<Boolean> isSuccess = setLocalDescriptionAndWait(answerSdp, pcid);
            Logging.d(TAG, "sub-pc, setLocalDescription: " + answerSdp.description);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            // The pcid becomes the token only after the connected notification, so the
            // notification filters stay closed until setup is complete.
            setReconnectToken(pcid);

            if (listener != null) {
                listener.onUserLeft(getLocalId());
            }

            return new CaptureError(0, "sub-pc, ready.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restarts ICE on the existing connection and keeps the same token. The new offer lists every
     * subscribed track so their media continues.
     */
    @Override
    protected CaptureError restartIce() {
        Logging.d(TAG, "restart-ice, restartIceInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            JSONObject request = new JSONObject();
            // Sends the current token. If the token is empty or null, the request carries that
            // value.
            put(request, "pcid", getReconnectToken());
            AsyncResult<JSONObject> response = sendSignal(SUB_PC_RESTART, request);
            if (response.hasError()) {
                return response.error;
            }

            Logging.d(TAG, "restart-ice, parse response");
            remoteSdp.handleRestartResponse(response.value.toString());

            Logging.d(TAG, "restart-ice, createOfferSdp");
            JSONObject preTracks = new JSONObject();
            put(preTracks, "tracks", RemoteTrack.toJsonArray(consumers.values()));
            SessionDescription offerSdp  = remoteSdp.createOfferSdp(preTracks.toString());

            Logging.d(TAG, "restart-ice, setRemoteDescription");
            AsyncResult<Boolean> isSuccess = setRemoteDescription(offerSdp);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            Logging.d(TAG, "restart-ice, createAnswer");
            AsyncResult<SessionDescription> result = createAnswer(createMediaConstraints());
            if (result.hasError()) {
                return result.error;
            }

            Logging.d(TAG, "restart-ice, setLocalDescription");
            // Strips renomination from the ice-options line of the answer. Unlike publish(), the
            // answer is not rewritten from active to passive and there is no wait for a connected
            // notification.
            String desc = result.value.description.replaceAll("a=ice-options:trickle renomination",
                    "a=ice-options:trickle");
            isSuccess = setLocalDescription(new SessionDescription(result.value.type, desc));
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            return new CaptureError(0, "sub-pc, restart ice successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends SUB_TRACKS and records the tracks the server accepts, then renegotiates with an offer
     * that lists all subscribed tracks.
     */
    private CaptureError addConsumersInternal2(List<RemoteTrack> consumers) {
        Logging.d(TAG, "addConsumersInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            // 注意去重
            Map<String, RemoteTrack> trackMap = new HashMap<>();
            for (RemoteTrack consumer : consumers) {
                trackMap.put(consumer.getTrackId(), consumer);
            }

            Logging.d(TAG, "sub-tracks, sendSubTracksMessage");
            JSONObject request = new JSONObject();
            put(request, "tracks", RemoteTrack.toJsonArray(trackMap.values(), true));
            long start = System.currentTimeMillis();
            AsyncResult<JSONObject> response = sendSignal(SUB_TRACKS, request);
            QosReporter.getInstance().reportSubscribeTracks(start, System.currentTimeMillis(),
                    response.error, response.value);
            if (response.hasError()) {
                return response.error;
            }

            Logging.d(TAG, "sub-tracks, handleSubTracksResponse");
            // An empty or missing track list fails with 20400.
            JSONArray tracksJsonArray = response.value.optJSONArray("tracks");
            if (tracksJsonArray == null || tracksJsonArray.length() == 0) {
                return new CaptureError(20400, "sub-tracks, response empty tracks");
            }

            List<RemoteTrack> subSuccessTracks = new ArrayList<>();
            for (int i = 0; i < tracksJsonArray.length(); i++) {
                JSONObject trackJson = tracksJsonArray.optJSONObject(i);
                if (trackJson == null) {
                    continue;
                }
                String trackId = trackJson.optString("trackid");
                // optBoolean gives false when status is missing, so such a track counts as
                // rejected.
                boolean status = trackJson.optBoolean("status");
                JSONObject rtpParams = trackJson.optJSONObject("rtpparams");
                // Reply entries for ids that were not requested are ignored.
                RemoteTrack consumer = trackMap.get(trackId);
                if (consumer == null) {
                    Logging.w(TAG, "sub-tracks, can't find track in candidates");
                    continue;
                }
                if (status) {
                    consumer.setRtpParams(rtpParams);
                    subSuccessTracks.add(consumer);
                    // Accepted tracks enter the map before negotiation. If a later step returns an
                    // error, they stay recorded and appear in the next offer.
                    this.consumers.put(trackId, consumer);
                } else {
                    Logging.e(TAG, "sub-tracks, status fail for track it's trackId: " + trackId);
                }
            }
            // When every track is rejected, the result is code 0 with no renegotiation, so
            // trySubscribe treats it as success.
            if (subSuccessTracks.isEmpty()) {
                return new CaptureError(0, "sub-tracks, skip for empty candidates.");
            }

            Logging.d(TAG, "sub-tracks, createOfferSdp");
            JSONObject preTracks = new JSONObject();
            // The offer lists the whole map, not just the new tracks. With a already subscribed
            // and b accepted now, the offer contains a and b.
            put(preTracks, "tracks", RemoteTrack.toJsonArray(this.consumers.values()));
            SessionDescription offerSdp = remoteSdp.createOfferSdp(preTracks.toString());

            Logging.d(TAG, "sub-tracks, setRemoteDescription " + offerSdp.description);
            AsyncResult<Boolean> isSuccess = setRemoteDescription(offerSdp);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            Logging.d(TAG, "sub-tracks, createAnswer");
            AsyncResult<SessionDescription> result = createAnswer(createMediaConstraints());
            if (result.hasError()) {
                return result.error;
            }

            // The answer is applied unchanged here, unlike in publish().
            isSuccess = setLocalDescription(result.value);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            Logging.d(TAG, "sub-tracks, setLocalDescription " + result.value.description);
            if (listener != null) {
                //NOTE: 暂时drop失败的订阅流
                listener.onLocalTracksMuted(subSuccessTracks);
            }

            return new CaptureError(0, "sub-tracks successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends UNSUB_TRACKS, removes the ids the server confirms, closes those tracks, and
     * renegotiates with the tracks that remain.
     */
    private CaptureError removeConsumersInternal2(List<RemoteTrack> consumers) {
        Logging.d(TAG, "removeConsumersInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            Logging.d(TAG, "unsub-tracks, sendUnSubTracksMessage");
            JSONObject request = new JSONObject();
            put(request, "tracks", RemoteTrack.toJsonArray(consumers, false));
            long start = System.currentTimeMillis();
            AsyncResult<JSONObject> response = sendSignal(UNSUB_TRACKS, request);
            if (response.hasError()) {
                // On a signal error, the QoS report carries the requested tracks. On success it
                // carries only the tracks actually closed.
                QosReporter.getInstance().reportUnsubscribeTracks(start, System.currentTimeMillis(),
                        consumers, response.error);
                return response.error;
            }

            Logging.d(TAG, "unsub-tracks, handleUnSubTracksResponse");
            JSONArray tracksJsonArray = response.value.optJSONArray("tracks");
            if (tracksJsonArray == null || tracksJsonArray.length() == 0) {
                return new CaptureError(20400, "sub-tracks, response empty tracks");
            }

            List<RemoteTrack> closedConsumers = new ArrayList<>();
            for (int i = 0; i < tracksJsonArray.length(); i++) {
                JSONObject trackJson = tracksJsonArray.optJSONObject(i);
                if (trackJson == null) {
                    continue;
                }
                String trackId = trackJson.optString("trackid");
                // Removal follows the ids in the server's reply, not the requested list, so a
                // track the server leaves out stays subscribed.
                RemoteTrack consumer = this.consumers.remove(trackId);
                if (consumer == null) {
                    Logging.w(TAG, "unsub-tracks, can't find track in consumers");
                } else {
                    consumer.close();
                    closedConsumers.add(consumer);
                }
            }
            // When nothing matched, the result is success without a QoS report or renegotiation.
            if (closedConsumers.isEmpty()) {
                return new CaptureError(0, "unsub-tracks, skip for empty closed consumers.");
            }
            QosReporter.getInstance().reportUnsubscribeTracks(start, System.currentTimeMillis(),
                    closedConsumers, response.error);

            Logging.d(TAG, "unsub-tracks, createOfferSdp");
            JSONObject preTracks = new JSONObject();
            put(preTracks, "tracks", RemoteTrack.toJsonArray(this.consumers.values()));
            SessionDescription offerSdp = remoteSdp.createOfferSdp(preTracks.toString());
            Logging.d(TAG, "unsub-tracks, setRemoteDescription");
            AsyncResult<Boolean> isSuccess = setRemoteDescription(offerSdp);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            Logging.d(TAG, "unsub-tracks, createAnswer");
            AsyncResult<SessionDescription> result = createAnswer(createMediaConstraints());
            if (result.hasError()) {
                return result.error;
            }

            Logging.d(TAG, "unsub-tracks, setLocalDescription");
            isSuccess = setLocalDescription(result.value);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            if (listener != null) {
                // Reported only after the SDP steps succeed, so a failed renegotiation gives no
                // callback even though the tracks are already closed and out of the map.
                listener.onRemoteTracksMuted(closedConsumers);
            }

            return new CaptureError(0, "unsub-tracks successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Handles tracks the server has already dropped. Nothing is signaled: the tracks are removed
     * locally with release() instead of close(), the connection is renegotiated, and no listener
     * callback is made.
     */
    private CaptureError remoteRemoveConsumersInternal2(List<RemoteTrack> consumers) {
        Logging.d(TAG, "remoteRemoveConsumersInternal()");
        try {
            if (peerConnection == null) {
                return new CaptureError(20300, "fail to get peerConnection");
            }

            List<RemoteTrack> closedConsumers = new ArrayList<>();
            // Matches by track id, and ids that are not subscribed are skipped with a warning.
            for (int i = 0; i < consumers.size(); i++){
                String trackId = consumers.get(i).getTrackId();
                RemoteTrack consumer = this.consumers.remove(trackId);
                if (consumer == null) {
                    Logging.w(TAG, "remote-unsub-tracks, can't find track in consumers");
                } else {
                    consumer.release();
                    closedConsumers.add(consumer);
                }
            }
            if (closedConsumers.isEmpty()) {
                return new CaptureError(0, "unsub-tracks, skip for empty closed consumers.");
            }

            Logging.d(TAG, "remote-unsub-tracks, createOfferSdp");
            JSONObject preTracks = new JSONObject();
            // The offer is built from the tracks that remain, so the removed ones are negotiated
            // out.
            put(preTracks, "tracks", RemoteTrack.toJsonArray(this.consumers.values()));
            SessionDescription offerSdp = remoteSdp.createOfferSdp(preTracks.toString());

            Logging.d(TAG, "remote-unsub-tracks, setRemoteDescription");
            AsyncResult<Boolean> isSuccess = setRemoteDescription(offerSdp);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            Logging.d(TAG, "remote-unsub-tracks, createAnswer");
            AsyncResult<SessionDescription> result = createAnswer(createMediaConstraints());
            if (result.hasError()) {
                return result.error;
            }

            Logging.d(TAG, "remote-unsub-tracks, setLocalDescription");
            isSuccess = setLocalDescription(result.value);
            if (isSuccess.hasError()) {
                return isSuccess.error;
            }

            return new CaptureError(0, "remote-unsub-tracks remote successful.");
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void releaseResources() {
        Logging.d(TAG, "closeTransportInternal()");
        if (TextUtils.isEmpty(getReconnectToken())) {
            Logging.w(TAG, "closeTransportInternal(), transport Id empty, no need to send msg!");
            return;
        }

        //关闭pc
        JSONObject request = new JSONObject();
        put(request, "pcid", getReconnectToken());
        signaling.send(SUB_PC_CLOSE, request);
        consumers.clear();
    }

    @Override
    protected void resubscribe() {
        if (pendingConsumers.isEmpty()) {
            return;
        }
        // The copy keeps the posted list intact when the map is cleared.
        List<RemoteTrack> consumers = new ArrayList<>(pendingConsumers.values());
        Logging.d(TAG, "handlePendingTracks(), recover pending consumers");
        addConsumers2(consumers);
        pendingConsumers.clear();

        if (statsListener != null) {
            statsListener.onTracksUnpublished(consumers);
        }
    }

    @Override
    protected void republish() {
        // Replays every subscribed track. The SUB_TRACKS reply puts each accepted track back into
        // consumers under the same id, so entries are overwritten rather than duplicated.
        List<RemoteTrack> consumers = new ArrayList<>(this.consumers.values());
        if (!consumers.isEmpty()) {
            Logging.d(TAG, "autoReconnectInternal(), recover subscribed tracks");
            addConsumers2(consumers);
        }
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        MediaStreamTrack track = receiver.track();
        if (track == null) {
            return;
        }
        Logging.d(TAG, "onAddTrack() :" + track.id());
        // The lookup uses the receiver track's id, so it succeeds only when that id equals a
        // subscribed track id.
        RemoteTrack consumer = consumers.get(track.id());
        if (consumer != null) {
            consumer.setTrack(track);
            // Only audio receivers get a frame decryptor, built from the matching consumer. Video
            // receives no decryptor here.
            if (track.kind().equals("audio")) {
                //set sub audio decryptor
                receiver.setFrameDecryptor(new FrameDecryptorImpl(consumer));
            }

            if (listener != null) {
                listener.onTrackSubscribed(consumer.getUserId(), track);
            }
        } else {
            Logging.w(TAG, "sub-tracks, can't find audio consumer when onAddStream");
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        super.onIceConnectionChange(newState);
        // Reports the new state's ordinal and name together with the current pcid.
        QosReporter.getInstance().reportIceConnectionState(false, newState.ordinal(),
                newState.name(), getReconnectToken());
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        super.onRemoveStream(mediaStream);
    }

    /**
     * Applies the local answer, then waits for the server to confirm the connection. The listener
     * is registered before setLocalDescription so an early notification is not missed. The result
     * is value true on ON_SUB_PC_CONNECTED, 20300 on a set failure or ON_SUB_PC_DISCONNECTED, and
     * 20102 when 6 seconds pass with neither.
     */
    private AsyncResult<Boolean> setLocalDescriptionAndWait(SessionDescription sdp, String pcId)
            throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncResult<Boolean> result = new AsyncResult<>();

        NotifyListener listener = (method, msg)
                -> onSubPcNotify(pcId, result, latch, method, msg);
        List<SignalMethod> targets = Arrays.asList(ON_SUB_PC_CONNECTED, ON_SUB_PC_DISCONNECTED);
        signaling.addListener(new HashSet<>(targets), listener);
        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onSetFailure(final String error) {
                result.error = new CaptureError(20300, error);
                latch.countDown();
            }

            @Override
            public void onSetSuccess() {
                // Success does not release the latch. Only the server's notification or a failure
                // does.
                Logging.d(TAG, "sub-pc, setRemoteDescription success");
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }
        }, sdp);
        //等待sub-pc-connect消息
        latch.await(6000, TimeUnit.MILLISECONDS);
        // Removed on every path, including timeout, so later notifications no longer reach this
        // result.
        signaling.removeListener(listener);
        if (result.value == null && result.error == null) {
            result.error = new CaptureError(20102, "no sub-pc notification");
        }
        return result;
    }

    /**
     * Static, and filters on the pcid passed in rather than the token, because the token is set
     * only after this wait succeeds.
     */
    private static void onSubPcNotify(String pcId, AsyncResult<Boolean> result, CountDownLatch latch,
                                      SignalMethod method, JSONObject message) {
        String tid = message.optString("pcid");
        if (TextUtils.isEmpty(tid) || !tid.equals(pcId)) {
            Logging.e(TAG, "sub-pc, receive message doesn't belong to me.");
            return;
        }

        Logging.d(TAG, "sub-pc, " + method.getValue());
        if (method == ON_SUB_PC_CONNECTED) {
            result.value = true;
        } else {
            // Any method other than connected is treated as a failure. Only ON_SUB_PC_DISCONNECTED
            // is registered alongside it.
            result.error = new CaptureError(20300, "sub-pc, " + method.getValue());
        }
        latch.countDown();
    }

    @Override
    void pollStats() {
        if (peerConnection != null && listener != null) {
            // Stats cover only subscribed tracks. Pending tracks are not included.
            getStats(new ArrayList<>(consumers.values()));
        }
    }
}
