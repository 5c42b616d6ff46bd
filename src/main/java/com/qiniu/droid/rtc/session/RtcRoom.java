/*
 * Joins a real-time media room, keeps its remote peers, remote tracks, local producers and
 * transports, and relays server signalling and statistics to a RtcRoomListener. A join runs
 * joinRoom, then connect (room checks, then signalClient.connect), then authenticate, which starts
 * the MediaManager. Its session description becomes the capability SDP in the AUTH request, and
 * the AUTH reply supplies the rtpCaps that transports need. Signal notifications, signal responses
 * and media callbacks are all posted to one private HandlerThread, so the handle* methods run one
 * at a time. Public calls may come from other threads, so the peer and transport maps are guarded
 * by their own locks and the producer map is concurrent.
 */
package com.qiniu.droid.rtc.session;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNNetworkGrade;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.capture.CaptureError;
import com.qiniu.droid.rtc.capture.DisconnectReason;
import com.qiniu.droid.rtc.capture.MediaManager;
import com.qiniu.droid.rtc.helper.DeviceUtils;
import com.qiniu.droid.rtc.helper.JsonUtils;
import com.qiniu.droid.rtc.listener.AbstractPeerConnection;
import com.qiniu.droid.rtc.listener.PubTransport;
import com.qiniu.droid.rtc.listener.RtcEventListener;
import com.qiniu.droid.rtc.listener.SubTransport;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.qos.QosReporter;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.ResponseCallback;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalMethod;
import com.qiniu.droid.rtc.source.VideoTrackSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.NetworkMonitor;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * Inherited fields such as userId, token, roomName, appId, sessionId and pendingToken are filled
 * by the superclass checks in connect. They must be set before sendAuth or connect's signalling
 * step reads them.
 */
public class RtcRoom extends BaseRoom implements ResponseCallback, NotifyListener {
    /**
     * Bridges events from the publish and subscribe transports to the room listener. Every list
     * handed on is a fresh ArrayList, so later changes by the transport do not reach what the
     * listener holds.
     */
    private class TransportListener implements RtcEventListener {
        @Override
        public void onUserLeft(String userId) {
            if (listener != null) {
                listener.onUserLeft(userId);
            }
        }

        @Override
        public void onLocalTracksPublished(List<Producer> tracks) {
            if (listener != null) {
                listener.onLocalTracksPublished(new ArrayList<>(tracks));
            }
        }

        @Override
        public void onLocalTracksUnpublished(List<Producer> tracks) {
            if (listener != null) {
                listener.onLocalTracksUnpublished(new ArrayList<>(tracks));
            }
        }

        @Override
        public void onRemoteTracksPublished(List<Producer> tracks) {
            if (listener != null) {
                listener.onRemoteTracksPublished(new ArrayList<>(tracks));
            }
        }

        @Override
        public void onRemoteTracksUnpublished(List<Producer> tracks) {
            if (listener != null) {
                listener.onRemoteTracksUnpublished(new ArrayList<>(tracks));
            }
        }

        /**
         * Reports the given tracks once for each remote peer that holds matching consumers. A peer
         * whose findConsumers result is empty gets no callback, and the peers are read from a
         * snapshot so the lock is not held while the listener runs.
         */
        @Override
        public void onLocalTracksMuted(List<RemoteTrack> tracks) {
            if (listener == null) {
                return;
            }

            for (RemotePeer user : snapshotRemoteUsers()) {
                final List<RemoteTrack> found = user.findConsumers(tracks);
                if (found.isEmpty()) {
                    continue;
                }

                listener.onTracksMutedLocally(user.getUserId(), new ArrayList<>(found));
            }
        }

        @Override
        public void onRemoteTracksMuted(List<RemoteTrack> tracks) {
        }

        /**
         * A report for the local user is graded from that report alone by calculateNetworkGrade.
         * Reports for other users are marked INVALID, because their grade is not computed here.
         */
        @Override
        public void onStatisticsReport(QNStatisticsReport networkReport) {
            if (listener != null) {
                if (networkReport.userId.equals(userId)) {
                    networkReport.networkGrade = calculateNetworkGrade(Collections.singletonList(networkReport));
                } else {
                    networkReport.networkGrade = QNNetworkGrade.INVALID;
                }
                listener.onStatisticsReport(networkReport);
            }
        }

        /**
         * Combines local reports into one QoS message: networkGrade holds the grade of the whole
         * list, and tracks_qos holds each report's QoS JSON. A null target list and an empty
         * message id leave out the target and msgid fields. An empty list sends nothing.
         */
        @Override
        public void onStatisticsReports(List<QNStatisticsReport> networkReports) {
            if (networkReports.size() > 0) {
                JSONObject messageObj = new JSONObject();
                JsonUtils.put(messageObj, "networkGrade", calculateNetworkGrade(networkReports).getValue());
                JSONArray tracksObj = new JSONArray();
                for (QNStatisticsReport report : networkReports) {
                    tracksObj.put(report.toQosJsonObject());
                }
                JsonUtils.put(messageObj, "tracks_qos", tracksObj);
                sendQosMessage(null, "", messageObj);
            }
        }

        @Override
        public void onTrackSubscribed(String userId, MediaStreamTrack mediaTrack) {
            if (listener != null) {
                listener.onTrackSubscribed(userId, mediaTrack);
            }
        }

        @Override
        public void onError(CaptureError error) {
            handleRoomError(error);
        }
    }

    /**
     * Receives the local session description from MediaManager. That SDP is not used for a peer
     * connection here; its text becomes the capsdp field of the AUTH request.
     */
    private class SignalCallback implements MediaManager.Callback {
        @Override
        public void onSessionDescription(SessionDescription description) {
            Logging.d("RTCRoom", "cap:" + description);
            // Posting moves sendAuth onto the room thread, where it cannot interleave with AUTH
            // response handling.
            handler.post(() -> applyDescription(description));
        }

        private void applyDescription(SessionDescription description) {
            sendAuth(description.description);
        }

        @Override
        public void onError(CaptureError error) {
            handleRoomError(error);
        }
    }

    /**
     * Records the latest connection type, which calculateNetworkGrade reads to force POOR on 2G or
     * 3G.
     */
    private class NetworkObserver implements NetworkMonitor.NetworkObserver {
        @Override
        public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
            RtcRoom.this.connectionType = connectionType;
        }
    }

    /**
     * Looper of the room's own HandlerThread; every notify, response and join step is posted here
     * so they run in order.
     */
    private final Handler handler;

    private final PeerConnectionFactory factory;
    private final SignalClient signalClient;
    private final MediaManager mediaManager;
    private final TransportListener transportListener;
    private final NetworkObserver networkObserver = new NetworkObserver();
    private final QNRTCSetting setting;
    private final RtcRoomListener listener;

    /**
     * Issued by a successful AUTH reply and sent back as reconntoken in later AUTH requests while
     * above zero. reset sets it to 0, so a new join starts without it.
     */
    private int reconnectToken = 0;
    /**
     * Bitrate limits from the AUTH reply, passed to each new PubTransport. They stay -1 when the
     * reply omits them.
     */
    private long maxVideoKbps = -1;
    private long defaultAudioKbps = -1;
    private long defaultVideoKbps = -1;
    /**
     * Server RTP capabilities from the AUTH reply. createPubTransport and createSubTransport
     * return null while it is empty, so transports can only be made after auth succeeds.
     */
    private String rtpCaps;

    private final Object remoteUsersLock = new Object();
    private Map<String, RemotePeer> remoteUsers = new HashMap<>();
    /**
     * Set only after an AUTH reply that lists players, to whether any remote peer is then known;
     * otherwise it keeps its last value.
     */
    private boolean remoteUsersEmpty = false;

    private final Object transportsLock = new Object();
    private Map<String, AbstractPeerConnection> transports = new HashMap<>();

    //Map<localId, Producer>
    private Map<String, Producer> tracks = new ConcurrentHashMap<>();

    /**
     * When above zero, doJoinRoom fires onJoinPrepare after half the delay and connect after the
     * full delay.
     */
    private long delayJoinMillis = 0;
    /**
     * Highest msgsn seen in incoming custom messages. It is sent in AUTH while above zero and
     * cleared by leaveRoom.
     */
    private long lastMsgSn;
    private String roomId;
    private String userData;
    private NetworkMonitorAutoDetect.ConnectionType connectionType;
    /**
     * Send time of each CREATE_FORWARD_JOB, keyed by job id. It is removed when the job connects
     * or fails, so the QoS report can carry a duration.
     */
    private Map<String, Long> forwardJobStartTimes = new ConcurrentHashMap<>();

    /**
     * Builds the media manager and transport listener and starts a dedicated thread. It then
     * subscribes to the signal events this room handles and starts network monitoring, all before
     * any join.
     */
    public RtcRoom(Context context, QNRTCSetting setting, RtcRoomListener listener,
                   PeerConnectionFactory factory, SignalClient signal) {
        super(context);
        this.listener = listener;
        this.setting = setting;
        this.factory = factory;
        this.signalClient = signal;

        MediaManager.Callback callback = new SignalCallback();
        mediaManager = new MediaManager(callback, factory);
        transportListener = new TransportListener();

        // One thread per room; destroy quits its looper, after which posted work no longer runs.
        HandlerThread signalThread = new HandlerThread("RTCRoom");
        signalThread.start();
        this.handler = new Handler(signalThread.getLooper());

        signal.addListener(new HashSet<>(signalEvents()), this);
        NetworkMonitor.getInstance().addObserver(networkObserver);
        NetworkMonitor.getInstance().startMonitoring(context);
    }

    /**
     * Signal notifications this room registers for. Any of them without a case in dispatchNotify
     * reaches the default branch and does nothing.
     */
    private List<SignalMethod> signalEvents() {
        return Arrays.asList(SignalMethod.DISCONNECT,
                SignalMethod.ON_PLAYER_IN, SignalMethod.ON_PLAYER_OUT,
                SignalMethod.ON_ADD_TRACKS, SignalMethod.ON_REMOVE_TRACKS,
                SignalMethod.MUTE_TRACKS, SignalMethod.ON_MESSAGE, SignalMethod.ON_QOS_MESSAGE,
                SignalMethod.ON_SUB_PROFILE_CHANGED,
                SignalMethod.ON_PLAYER_RECONNECT_NOTIFY, SignalMethod.ON_PLAYER_RECONNECT_IN_NOTIFY,
                SignalMethod.FORWARD_JOB_CONNECTED,
                SignalMethod.FORWARD_JOB_DISCONNECTED);
    }

    /**
     * Copies the peers under the lock, so callers can loop and call listeners without holding the
     * lock or meeting concurrent changes to the map.
     */
    private List<RemotePeer> snapshotRemoteUsers() {
        synchronized (remoteUsersLock) {
            return new ArrayList<>(remoteUsers.values());
        }
    }

    private List<AbstractPeerConnection> snapshotTransports() {
        synchronized (transportsLock) {
            return new ArrayList<>(transports.values());
        }
    }

    @Override
    public void onNotify(SignalMethod method, JSONObject message) {
        // Posted rather than handled inline, so notifications run on the room thread in arrival
        // order.
        handler.post(() -> dispatchNotify(method, message));
    }

    /**
     * Routes each notification to its handler. Handlers that take an array read the "tracks" or
     * "messages" field with optJSONArray, so a missing field arrives as null, and each parser
     * turns null into an empty list.
     */
    private void dispatchNotify(SignalMethod method, JSONObject message) {
        switch (method) {
            case DISCONNECT:
                handleDisconnected(message);
                break;
            case ON_PLAYER_IN:
                handlePlayerIn(message);
                break;
            case ON_PLAYER_OUT:
                handlePlayerOut(message);
                break;
            case ON_ADD_TRACKS:
                handleAddTracks(message.optJSONArray("tracks"));
                break;
            case ON_REMOVE_TRACKS:
                handleRemoveTracks(message.optJSONArray("tracks"));
                break;
            case MUTE_TRACKS:
                handleMuteTracks(message.optJSONArray("tracks"));
                break;
            case ON_MESSAGE:
                handleCustomMessages(message.optJSONArray("messages"));
                break;
            case ON_QOS_MESSAGE:
                handleQosMessages(message.optJSONArray("messages"));
                break;
            case ON_SUB_PROFILE_CHANGED:
                handleSubProfileChange(message);
                break;
            case ON_PLAYER_RECONNECT_NOTIFY:
                handlePlayerReconnect(message);
                break;
            case ON_PLAYER_RECONNECT_IN_NOTIFY:
                handlePlayerReconnectIn(message);
                break;
            case FORWARD_JOB_CONNECTED:
                handleForwardJobConnected(message);
                break;
            default:
                break;
        }
    }

    /**
     * Final teardown: closes and drops every local producer, releases the media manager, and stops
     * receiving signals. It then quits the room thread and stops network monitoring. It does not
     * close peers or transports; leaveRoom does that.
     */
    public void destroy() {
        Logging.d("RTCRoom", "destroy()");
        for (Producer producer : tracks.values()) {
            producer.close();
        }
        tracks.clear();
        mediaManager.release();
        signalClient.removeListener(this);
        // Looper.quit drops messages still queued, so notifications or delayed connects pending at
        // this point never run.
        handler.getLooper().quit();
        NetworkMonitor.getInstance().removeObserver(networkObserver);
        NetworkMonitor.getInstance().stopMonitoring();
    }

    /**
     * Linear scan by local id; an empty or null key returns null without scanning.
     */
    public Producer getTrackByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Producer track = null;
        for (Producer item : tracks.values()) {
            if (key.equals(item.getLocalId())) {
                track = item;
                break;
            }
        }
        return track;
    }

    public Producer getTrackById(String trackId) {
        if (TextUtils.isEmpty(trackId)) {
            return null;
        }

        Producer track = null;
        for (Producer item : tracks.values()) {
            if (trackId.equals(item.getTrackId())) {
                track = item;
                break;
            }
        }
        return track;
    }

    /**
     * Returns the first producer whose kind and master flag both match, or null. The concurrent
     * map has no fixed order, so with several matches any one of them may be returned.
     */
    public Producer findTrack(QNTrackKind kind, boolean isMaster) {
        for (Producer producer : tracks.values()) {
            if (producer.getTrackKind().equals(kind) && producer.isMaster() == isMaster) {
                return producer;
            }
        }
        return null;
    }

    public RemotePeer getRemoteUser(String userId) {
        synchronized (remoteUsersLock) {
            return remoteUsers.get(userId);
        }
    }

    /**
     * Searches each remote peer's consumers in turn and stops at the first peer that has the id;
     * null if no peer has it.
     */
    public RemoteTrack findRemoteTrack(String trackId) {
        RemoteTrack remoteTrack = null;
        for (RemotePeer user : snapshotRemoteUsers()) {
            remoteTrack = user.getConsumer(trackId);
            if (remoteTrack != null) {
                break;
            }
        }
        return remoteTrack;
    }

    /**
     * The list starts with the local user, built from userId and userData, followed by one entry
     * per known remote peer.
     */
    public List<QNRTCUser> getRemoteUsers() {
        List<QNRTCUser> remoteUsers = new ArrayList<>();

        QNRTCUser self = new QNRTCUser(userId, userData);
        remoteUsers.add(self);

        List<RemotePeer> remotePeers = snapshotRemoteUsers();
        for (RemotePeer remotePeer : remotePeers) {
            remoteUsers.add(remotePeer.toUser());
        }

        return remoteUsers;
    }

    public boolean isRemoteUsersEmpty() {
        return remoteUsersEmpty;
    }

    /**
     * Resets join state, stores the room token and user data, and reports the join. The actual
     * connect runs later on the room thread, so this returns before any network work.
     */
    public void joinRoom(String roomToken, String playerData) {
        Logging.d("RTCRoom", "joinRoom()");
        reset();

        roomId = roomToken;
        userData = playerData;
        QosReporter.getInstance().reportJoinRoom(roomId, userData);

        handler.post(() -> doJoinRoom());
    }

    /**
     * Normal path: the listener gets onJoinPrepare, then connect runs at once. With
     * delayJoinMillis at 2000, onJoinPrepare runs after 1000 ms and connect after 2000 ms.
     */
    private void doJoinRoom() {
        if (delayJoinMillis > 0) {
            Logging.w("RTCRoom", "delay join. expect happened in MockTest, if not, please check!!!");
            handler.postDelayed(() -> notifyJoined(), delayJoinMillis / 2);
            handler.postDelayed(() -> connect(), delayJoinMillis);
        } else {
            if (listener != null) {
                listener.onJoinPrepare();
            }

            connect();
        }
    }

    private void notifyJoined() {
        if (listener != null) {
            listener.onJoinPrepare();
        }
    }

    /**
     * Besides the superclass reset, clears the auth start time and reconnect token, so a fresh
     * join sends no reconntoken.
     */
    @Override
    protected void reset() {
        super.reset();
        authStartTime = 0;
        reconnectToken = 0;
    }

    /**
     * Time the latest AUTH request was sent; dispatchResponse reports the auth against it.
     */
    private long authStartTime;

    /**
     * Runs the room-create check, then the room-join check (timed for QoS), and stops at the first
     * non-zero error code after reporting it to the listener. On success it stamps userId on
     * existing producers and opens the signal connection with the token.
     */
    private void connect() {
        CaptureError captureErr = checkRoomCreate(roomId);
        if (captureErr.getErrorCode() != 0) {
            handleRoomError(captureErr);
            return;
        }

        QosReporter.getInstance().setUserInfo(this.userId, this.roomName, this.appId);

        long mcsStartTime = System.currentTimeMillis();
        captureErr = checkRoomJoin(roomId);
        QosReporter.getInstance().reportMcsAuth(mcsStartTime, captureErr, roomId, token);
        if (captureErr.getErrorCode() != 0) {
            handleRoomError(captureErr);
            return;
        }

        // Producers made before the join carry an earlier userId; this refreshes them with the id
        // the join check set.
        for (Producer producer : tracks.values()) {
            producer.setUserId(userId);
        }
        QosReporter.getInstance().setSessionId(sessionId);
        Logging.d("RTCRoom", "connect to vnd, room name : " + roomName + ", userId : " + userId);
        signalClient.connect(token);
    }

    /**
     * Starting the media manager produces a session description, and SignalCallback turns that
     * into the AUTH request. The signal connection should therefore already be open.
     */
    public void authenticate() {
        Logging.d("RTCRoom", "auth()");
        handler.post(mediaManager::start);
    }

    /**
     * The track id is a random positive long as a string. A source that cannot create a track
     * yields null, and nothing is registered. On success the producer is stored under its local
     * id, so getTrackByKey and destroy can find it.
     */
    public Producer createLocalTrack(VideoTrackSource source) {
        final String trackId = String.valueOf(DeviceUtils.nextPositiveLong());

        MediaStreamTrack mediaTrack = source.createTrack(trackId);
        if (mediaTrack == null) {
            Logging.w("RTCRoom", "can't crate media track for " + source.getSourceType().name());
            return null;
        }

        Producer track = new Producer(trackId, mediaTrack, source);
        track.setUserId(userId);
        tracks.put(track.getLocalId(), track);

        return track;
    }

    /**
     * Closes the producer and removes it from the map; a null track does nothing.
     */
    public void releaseLocalTrack(Producer track) {
        if (track == null) {
            return;
        }

        track.close();
        tracks.remove(track.getLocalId());
    }

    /**
     * Requires the server rtpCaps from AUTH. The transport gets the setting's transport and
     * bandwidth-estimation policies plus the server bitrates, then is registered so leaveRoom
     * closes it and auth reconciliation can list its published producers.
     */
    public PubTransport createPubTransport() {
        if (TextUtils.isEmpty(rtpCaps)) {
            Logging.e("RTCRoom", "createPubTransport error, server rtpCaps empty.");
            return null;
        }

        PubTransport transport = new PubTransport(signalClient, transportListener, rtpCaps, factory);
        transport.setTransportPolicy(setting.getTransportPolicy());
        transport.setBwePolicy(setting.getBWEPolicy());
        transport.setBitrates(maxVideoKbps, defaultAudioKbps, defaultVideoKbps);
        synchronized (transportsLock) {
            transports.put(transport.getLocalId(), transport);
        }

        return transport;
    }

    /**
     * Like createPubTransport but without bitrate or bandwidth policy. Registered subscribe
     * transports are told to drop consumers when remote tracks go away.
     */
    public SubTransport createSubTransport() {
        if (TextUtils.isEmpty(rtpCaps)) {
            Logging.e("RTCRoom", "createSubTransport error, server rtpCaps empty.");
            return null;
        }

        SubTransport transport = new SubTransport(signalClient, transportListener, rtpCaps, factory);
        transport.setTransportPolicy(setting.getTransportPolicy());
        synchronized (transportsLock) {
            transports.put(transport.getLocalId(), transport);
        }

        return transport;
    }

    /**
     * Tells the listener first, then closes and clears all remote peers and all transports under
     * their locks, then closes the signal client. Local producers stay alive for a later join;
     * only destroy closes them.
     */
    public void leaveRoom(DisconnectReason reason) {
        Logging.d("RTCRoom", "leaveRoom()");

        if (listener != null) {
            listener.onLeave(reason);
        }

        synchronized (remoteUsersLock) {
            for (RemotePeer user : remoteUsers.values()) {
                user.close();
            }
            remoteUsers.clear();
        }

        synchronized (transportsLock) {
            for (AbstractPeerConnection transport : transports.values()) {
                transport.close();
            }
            transports.clear();
        }

        signalClient.close();
        // A LOCAL reason is reported as 0 and any other reason as 1.
        QosReporter.getInstance().reportLeaveRoom(DisconnectReason.LOCAL.equals(reason) ? 0 : 1);
        lastMsgSn = 0;
    }

    /**
     * The result arrives two ways: a failed response goes to handleForwardJobFailed, and success
     * comes as a FORWARD_JOB_CONNECTED notification. Both look up the start time stored here.
     */
    public void createForwardJob(QNForwardJob forwardJob) {
        signalClient.sendWithCallback(SignalMethod.CREATE_FORWARD_JOB, forwardJob.toJsonObject(), this);
        forwardJobStartTimes.put(forwardJob.getForwardJobId(), System.currentTimeMillis());
    }

    /**
     * A null user list omits target; an empty msgid is left out. The message is sent without a
     * response callback.
     */
    public void sendMessage(List<String> users, String type, String messageId, String content) {
        JSONObject message = new JSONObject();

        if (!TextUtils.isEmpty(messageId)) {
            JsonUtils.put(message, "msgid", messageId);
        }
        if (users != null) {
            JSONArray targets = new JSONArray();
            for (String user : users) {
                targets.put(user);
            }
            JsonUtils.put(message, "target", targets);
        }
        JsonUtils.put(message, "type", type);
        JsonUtils.put(message, "text", content);

        signalClient.send(SignalMethod.SEND_MESSAGE, message);
    }

    /**
     * Same layout as sendMessage, but the QoS object is sent as a JSON string under qos, and a
     * response callback is registered. dispatchResponse has no branch for this method, so the
     * reply is ignored.
     */
    public void sendQosMessage(List<String> users, String messageId, JSONObject qos) {
        JSONObject message = new JSONObject();

        if (!TextUtils.isEmpty(messageId)) {
            JsonUtils.put(message, "msgid", messageId);
        }
        if (users != null) {
            JSONArray targets = new JSONArray();
            for (String user : users) {
                targets.put(user);
            }
            JsonUtils.put(message, "target", targets);
        }
        JsonUtils.put(message, "qos", qos.toString());

        // This room is passed as the callback, so the reply goes through onResponse.
        signalClient.sendWithCallback(SignalMethod.SEND_QOS_MESSAGE, message, this);
    }

    private void handleRoomError(CaptureError error) {
        if (listener != null) {
            listener.onRoomError(error);
        }
    }

    /**
     * Code 0 only logs. Any other code leaves the room as REMOTE, then either reports onKicked
     * with kickedid for 10006, or reports a room error carrying the code and error text for every
     * other code, 10005 included.
     */
    private void handleDisconnected(JSONObject message) {
        Logging.d("RTCRoom", "handleDisconnected()");
        final int code = message.optInt("code");
        final String error = message.optString("error");

        if (code == 0) {
            Logging.d("RTCRoom", "normally leave room");
        } else {
            leaveRoom(DisconnectReason.REMOTE);

            final String kickId = message.optString("kickedid");
            if (code == 10006) {
                Logging.d("RTCRoom", "kicked out by server");
                if (listener != null) {
                    listener.onKicked(kickId);
                }
            } else {
                if (code == 10005) {
                    Logging.d("RTCRoom", "room closed by server");
                } else {
                    Logging.w("RTCRoom", "unknown disconnect error code ");
                }
                if (listener != null) {
                    listener.onRoomError(new CaptureError(code, error));
                }
            }
        }
    }

    /**
     * Adds or refreshes a remote peer. Announcements of the local user, or ones with no id, are
     * ignored. A known id keeps its existing RemotePeer (and its consumers) and only gets new user
     * data; onPeerJoined fires in both cases.
     */
    private void handlePlayerIn(JSONObject playerInfo) {
        Logging.d("RTCRoom", "handlePlayerIn()");
        if (playerInfo == null) {
            return;
        }

        RemotePeer user;
        final String userId = playerInfo.optString("playerid");
        final String userData = playerInfo.optString("playerdata");
        if (TextUtils.isEmpty(userId)) {
            Logging.w("RTCRoom", "skip, can't find user id, please check!!!");
            return;
        }

        if (userId.equals(this.userId)) {
            // self online
            return;
        }

        synchronized (remoteUsersLock) {
            if (remoteUsers.containsKey(userId)) {
                user = remoteUsers.get(userId);
                user.setUserData(userData);
            } else {
                user = new RemotePeer(userId, userData);
            }
            remoteUsers.put(userId, user);
        }

        if (listener != null) {
            listener.onPeerJoined(user);
        }
    }

    /**
     * Removes the peer from the map under the lock, so a second leave for the same id finds
     * nothing and returns early.
     */
    private void handlePlayerOut(JSONObject playerInfo) {
        Logging.d("RTCRoom", "handlePlayerOut()");
        if (playerInfo == null) {
            return;
        }

        RemotePeer user;
        final String userId = playerInfo.optString("playerid");
        if (TextUtils.isEmpty(userId)) {
            Logging.w("RTCRoom", "skip, can't find user id, please check!!!");
            return;
        }

        synchronized (remoteUsersLock) {
            user = remoteUsers.remove(userId);
        }

        if (user == null) {
            return;
        }

        removeRemoteUser(user);
    }

    /**
     * Drops all of the peer's consumers, which notifies subscribe transports and the listener,
     * before closing the peer and firing onPeerLeft. The map removal repeats the one in
     * handlePlayerOut but is needed when the auth reconciliation calls this.
     */
    private void removeRemoteUser(RemotePeer user) {
        List<RemoteTrack> consumers = user.getConsumers();
        if (!consumers.isEmpty()) {
            removeTracksFromUser(user, consumers);
        }
        user.remoteClose();
        synchronized (remoteUsersLock) {
            remoteUsers.remove(user.getUserId());
        }
        if (listener != null) {
            listener.onPeerLeft(user);
        }
    }

    /**
     * Only peers already in the map are reported as reconnecting; unknown or empty ids are logged
     * and skipped.
     */
    private void handlePlayerReconnect(JSONObject playerInfo) {
        Logging.d("RTCRoom", "handlePlayerReconnect");
        if (playerInfo == null) {
            return;
        }

        final String userId = playerInfo.optString("playerid");
        if (TextUtils.isEmpty(userId)) {
            Logging.w("RTCRoom", "skip, can't find userd id, please check!!!");
            return;
        }

        RemotePeer user;
        synchronized (remoteUsersLock) {
            user = remoteUsers.get(userId);
        }
        if (user == null) {
            Logging.w("RTCRoom", "skip, user " + userId + " does not in remote user list!");
            return;
        }

        if (listener != null) {
            listener.onPeerReconnecting(user);
        }
    }

    /**
     * Mirror of handlePlayerReconnect: a known peer has rejoined, so the listener gets
     * onPeerReconnected.
     */
    private void handlePlayerReconnectIn(JSONObject playerInfo) {
        Logging.d("RTCRoom", "handlePlayerReconnectIn");
        if (playerInfo == null) {
            return;
        }

        final String userId = playerInfo.optString("playerid");
        if (TextUtils.isEmpty(userId)) {
            Logging.w("RTCRoom", "skip, can't find user id, please check!!!");
            return;
        }

        RemotePeer user;
        synchronized (remoteUsersLock) {
            user = remoteUsers.get(userId);
        }
        if (user == null) {
            Logging.w("RTCRoom", "skip, user " + userId + " does not in remote user list!");
            return;
        }

        if (listener != null) {
            listener.onPeerReconnected(user);
        }
    }

    /**
     * Reports the job as succeeded with error code 0. If no start time was stored for the id, the
     * start is now, so the reported duration is about zero.
     */
    private void handleForwardJobConnected(JSONObject response) {
        Logging.d("RTCRoom", "handleForwardJobConnected");
        if (response == null) {
            return;
        }

        final String jobId = response.optString("id");
        Long jobStartTime = forwardJobStartTimes.remove(jobId);

        QosReporter.getInstance().reportCreateForwardJob(
                jobStartTime == null ? System.currentTimeMillis() : jobStartTime,
                System.currentTimeMillis(),
                jobId,
                new CaptureError(0, "")
        );
        if (listener != null) {
            listener.onForwardJobConnected(jobId);
        }
    }

    /**
     * Parses the announced tracks and offers the whole list to every known peer; each peer's
     * addConsumers decides what applies to it.
     */
    private void handleAddTracks(JSONArray tracks) {
        Logging.d("RTCRoom", "handleAddTracks()");
        final List<RemoteTrack> addTracks = parseTrackInfos(tracks);
        if (addTracks.isEmpty()) {
            return;
        }

        for (RemotePeer user : snapshotRemoteUsers()) {
            addTracksToUser(user, addTracks);
        }
    }

    /**
     * addConsumers splits the result into new consumers and ones to drop. The drops are reported
     * first, through the transports and listener, so the listener sees a removal before any
     * addition from the same call.
     */
    private void addTracksToUser(RemotePeer user, List<RemoteTrack> tracks) {
        List<RemoteTrack> addSet = new ArrayList<>();
        List<RemoteTrack> removeSet = new ArrayList<>();
        user.addConsumers(tracks, addSet, removeSet);
        if (!removeSet.isEmpty()) {
            notifyTracksRemoved(user.getUserId(), removeSet);
        }
        if (!addSet.isEmpty()) {
            if (listener != null) {
                listener.onRemoteTracksAdded(user.getUserId(), new ArrayList<>(addSet));
            }
        }
    }

    /**
     * Offers the removed tracks to every peer; peers that hold none of them produce an empty set
     * and no callback.
     */
    private void handleRemoveTracks(JSONArray tracks) {
        Logging.d("RTCRoom", "handleRemoveTrack()");
        final List<RemoteTrack> removeTracks = parseTrackInfos(tracks);
        if (removeTracks.isEmpty()) {
            return;
        }

        for (RemotePeer user : snapshotRemoteUsers()) {
            removeTracksFromUser(user, removeTracks);
        }
    }

    /**
     * removeConsumers returns only what this peer actually held, and that subset is what gets
     * reported.
     */
    private void removeTracksFromUser(RemotePeer user, List<RemoteTrack> tracks) {
        List<RemoteTrack> removeSet = user.removeConsumers(tracks);
        notifyTracksRemoved(user.getUserId(), removeSet);
    }

    /**
     * Empty input does nothing. Otherwise each subscribe transport drops the consumers first, and
     * then the listener is told, so by that time the transports no longer carry the tracks.
     */
    private void notifyTracksRemoved(String remoteUserId, List<RemoteTrack> tracks) {
        if (tracks.isEmpty()) {
            return;
        }

        for (AbstractPeerConnection transport : snapshotTransports()) {
            if (transport instanceof SubTransport) {
                ((SubTransport) transport).remoteRemoveConsumers2(tracks);
            }
        }

        if (listener != null) {
            listener.onRemoteTracksRemoved(remoteUserId, new ArrayList<>(tracks));
        }
    }

    /**
     * updateMuteState returns only the tracks whose mute state changed for that peer, so unchanged
     * tracks produce no callback.
     */
    private void handleMuteTracks(JSONArray tracks) {
        Logging.d("RTCRoom", "handleMuteTrack()");
        final List<RemoteTrack> muteTracks = parseTrackInfos(tracks);
        if (muteTracks.isEmpty()) {
            return;
        }

        for (RemotePeer user : snapshotRemoteUsers()) {
            List<RemoteTrack> changeSet = user.updateMuteState(muteTracks);
            if (changeSet.isEmpty()) {
                continue;
            }

            if (listener != null) {
                listener.onRemoteTracksMuted(user.getUserId(), new ArrayList<>(changeSet));
            }
        }
    }

    /**
     * Parsing also raises lastMsgSn; the listener is called only when at least one message was
     * parsed.
     */
    private void handleCustomMessages(JSONArray messages) {
        Logging.d("RTCRoom", "handleCustomMessage()");
        final List<QNCustomMessage> customMessages = parseCustomMessages(messages);
        if (customMessages.isEmpty()) {
            return;
        }

        if (listener != null) {
            listener.onCustomMessages(customMessages);
        }
    }

    /**
     * Handles a server change of subscribed video profile. It needs both trackid and profile. It
     * reports the QoS change, then asks each peer to apply the profile, and notifies only peers
     * that returned a changed track.
     */
    private void handleSubProfileChange(JSONObject message) {
        Logging.d("RTCRoom", "handleSubProfileChange()");
        if (message == null) {
            Logging.w("RTCRoom", "handleSubProfileChange() null item");
            return;
        }

        final String trackId = message.optString("trackid");
        final String profile = message.optString("profile");

        if (TextUtils.isEmpty(trackId) || TextUtils.isEmpty(profile)) {
            Logging.w("RTCRoom", "handleSubProfileChange() invalid track " + trackId + " profile " + profile);
            return;
        }

        QosReporter.getInstance().reportProfileChangeNotify(message);

        // A bare track carrying only the id and VIDEO kind, used as the lookup key for
        // applyProfile.
        RemoteTrack tempTrack = new RemoteTrack();
        tempTrack.setTrackId(trackId);
        tempTrack.setTrackKind(QNTrackKind.VIDEO);

        for (RemotePeer user : snapshotRemoteUsers()) {
            // The profile name is upper-cased with the root locale before enum lookup, so a
            // lowercase name matches its uppercase constant. A name with no matching constant
            // makes valueOf throw IllegalArgumentException.
            RemoteTrack changeTrack = user.applyTrackProfile(tempTrack, QNTrackProfile.valueOf(profile.toUpperCase(Locale.ROOT)));
            if (changeTrack == null) {
                continue;
            }

            if (listener != null) {
                listener.onTrackProfileChanged(user.getUserId(), Collections.singletonList(changeTrack));
            }
        }
    }

    /**
     * Turns each incoming QoS message into reports. Messages that parse to nothing are skipped. A
     * null array returns before the listener is called, but an array of unusable messages still
     * delivers an empty list.
     */
    private void handleQosMessages(JSONArray messages) {
        if (messages == null) {
            return;
        }

        List<QNStatisticsReport> reports = new LinkedList<>();
        for (int i = 0; i < messages.length(); i++) {
            final JSONObject message = messages.optJSONObject(i);
            final List<QNStatisticsReport> message_report = parseQosMessage(message);
            if (message_report == null || message_report.size() == 0) {
                continue;
            }

            // All reports in one message share that message's player id, so the first report's
            // user marks the peer as recently seen.
            RemotePeer user = getRemoteUser(message_report.get(0).userId);
            if (user != null) {
                user.setLastSeenTime(System.currentTimeMillis());
            }

            reports.addAll(message_report);
        }
        if (listener != null) {
            listener.onStatisticsReports(reports);
        }
    }

    /**
     * Builds and sends the AUTH request with a 3000 ms timeout, recording its start time for the
     * QoS auth report. The reply comes back through onResponse.
     */
    private void sendAuth(String rtpCaps) {
        authStartTime = System.currentTimeMillis();

        JSONObject message = new JSONObject();

        // A pending token is used for one AUTH and then cleared, so the next AUTH falls back to
        // the regular token.
        if (!TextUtils.isEmpty(pendingToken)) {
            JsonUtils.put(message, "token", pendingToken);
            pendingToken = null;
        } else {
            JsonUtils.put(message, "token", token);
        }

        if (reconnectToken > 0) {
            JsonUtils.put(message, "reconntoken", reconnectToken);
        }
        JsonUtils.put(message, "playerdata", userData);
        // Agent is the device model, "_sdk_", then the Android API level, for example
        // model_sdk_30.
        JsonUtils.put(message, "agent", DeviceUtils.getDeviceModel() + "_sdk_" + Build.VERSION.SDK_INT);
        JsonUtils.put(message, "sdkversion", "3.0.2");
        JsonUtils.put(message, "capsdp", rtpCaps);
        // Lets the server resume custom messages after the last sequence number seen; zero means
        // none seen, so the field is left out.
        if (lastMsgSn > 0) {
            JsonUtils.put(message, "msgsn", lastMsgSn);
        }
        JsonUtils.put(message, "supportdomain", true);

        // Only the TCC bandwidth policy adds supporttcc.
        if (QNRTCSetting.BWEPolicy.TCC.equals(setting.getBWEPolicy())) {
            JsonUtils.put(message, "supporttcc", true);
        }
        signalClient.sendWithTimeout(SignalMethod.AUTH, message, this, 3000L);
    }

    /**
     * Stores the server session values, reconciles remote peers with the server's player list, and
     * reconciles this user's published tracks. It then fires onAuthSuccess and finally rebuilds
     * every peer's consumers from the track list. The same path serves a first join and a
     * reconnect.
     */
    private void handleAuthSuccess(JSONObject data) {
        Logging.d("RTCRoom", "auth success! ");

        this.reconnectToken = data.optInt("reconntoken", 0);
        this.rtpCaps = data.optString("rtpcaps");
        // optLong with -1 keeps the "not supplied" value when the server omits a bitrate.
        this.maxVideoKbps = data.optLong("maxvideokbps", -1);
        this.defaultAudioKbps = data.optLong("defaultaudiokbps", -1);
        this.defaultVideoKbps = data.optLong("defaultvideokbps", -1);

        Logging.i("RTCRoom", "caps " + this.rtpCaps);

        // handle remote players
        if (data.has("players")) {
            // The local user is dropped from the list. Peers held locally but absent from the
            // server list are removed as having left while offline; membership is decided by
            // RemotePeer.equals.
            List<RemotePeer> latestRemoteUsers = parsePlayers(data.optJSONArray("players"), userId);
            List<RemotePeer> missing = difference(snapshotRemoteUsers(), latestRemoteUsers);
            if (!missing.isEmpty()) {
                for (RemotePeer user : missing) {
                    removeRemoteUser(user);
                }
                Logging.d("RTCRoom", "remote players out while offline: " + missing.toString());
            }

            // Known peers keep their object and take new user data, unknown ones are added.
            // onPeerJoined fires for every listed peer, even ones already known.
            synchronized (remoteUsersLock) {
                for (RemotePeer user : latestRemoteUsers) {
                    String userId = user.getUserId();
                    if (remoteUsers.containsKey(userId)) {
                        remoteUsers.get(userId).setUserData(user.getUserData());
                    } else {
                        remoteUsers.put(userId, user);
                    }
                    if (listener != null) {
                        listener.onPeerJoined(remoteUsers.get(userId));
                    }
                }
                remoteUsersEmpty = remoteUsers.isEmpty();
            }
        }

        // handle local tracks
        final JSONArray auth_tracks = data.optJSONArray("tracks");
        // Track reconciliation for the local user: parseRemoteTracks keeps only entries whose
        // playerid is this user.
        if (auth_tracks != null && auth_tracks.length() != 0) {
            List<RtcTrackInfo> serverTrackInfos = parseRemoteTracks(userId, auth_tracks);
            if (!serverTrackInfos.isEmpty()) {
                // Gathers every producer currently published through any publish transport; these
                // are treated as the true local state.
                List<Producer> localUnPokedTracks = new ArrayList<>();
                for (AbstractPeerConnection transport : snapshotTransports()) {
                    if (transport instanceof PubTransport) {
                        List<Producer> producers = new ArrayList<>(((PubTransport) transport).getPublishedProducers());
                        localUnPokedTracks.addAll(producers);
                    }
                }
                if (!localUnPokedTracks.isEmpty()) {
                    // correct mute status
                    List<Producer> muteTracks = new ArrayList<>();
                    for (Producer localTrack : localUnPokedTracks) {
                        // Where the server's mute flag differs from the local one, the local value
                        // is sent back in MUTE_TRACKS. For example, a server flag of muted with a
                        // local flag of unmuted sends muted false.
                        RtcTrackInfo trackInfo = RtcTrackInfo.findTrackInfo(serverTrackInfos, localTrack);
                        if (trackInfo.isMuted() != localTrack.isMuted()) {
                            muteTracks.add(localTrack);
                        }
                    }
                    if (!muteTracks.isEmpty()) {
                        Logging.w("RTCRoom", "mute-tracks that local track state don't match. " + muteTracks.toString());
                        JSONObject payload = new JSONObject();
                        JSONArray tracks = new JSONArray();
                        for (Producer local : muteTracks) {
                            JSONObject track = new JSONObject();
                            JsonUtils.put(track, "trackid", local.getTrackId());
                            JsonUtils.put(track, "muted", local.isMuted());
                            tracks.put(track);
                        }
                        JsonUtils.put(payload, "tracks", tracks);
                        signalClient.send(SignalMethod.MUTE_TRACKS, payload);
                    }
                }
                // unpub tracks that local pub transport don't contains
                List<RtcTrackInfo> serverUnPokedTracks = difference(serverTrackInfos, new ArrayList(localUnPokedTracks));
                // Server tracks of this user with no published local producer are unpublished by
                // id. The comparison is RtcTrackInfo against Producer through equals.
                if (!serverUnPokedTracks.isEmpty()) {
                    Logging.w("RTCRoom", "unpub-tracks that local pub transport don't contains. " + serverUnPokedTracks.toString());
                    JSONObject payload = new JSONObject();
                    JSONArray tracks = new JSONArray();
                    for (RtcTrackInfo serverTrackInfo : serverUnPokedTracks) {
                        JSONObject track = new JSONObject();
                        JsonUtils.put(track, "trackid", serverTrackInfo.getTrackId());
                        tracks.put(track);
                    }
                    JsonUtils.put(payload, "tracks", tracks);
                    signalClient.send(SignalMethod.UNPUB_TRACKS, payload);
                }
            }
        }

        // Fires after local reconciliation but before remote consumers are rebuilt, so remote
        // track callbacks follow it.
        if (listener != null) {
            listener.onAuthSuccess();
        }

        // handle remote tracks
        if (auth_tracks != null && auth_tracks.length() != 0) {
            // Here every track in the reply is parsed, including other users'. For each peer,
            // consumers missing from the list are removed first; then the full list is offered
            // through addTracksToUser.
            final List<RemoteTrack> addTracks = parseTrackInfos(auth_tracks);

            for (RemotePeer user : snapshotRemoteUsers()) {
                // remove tracks that were unpublished while offline
                List<RemoteTrack> missing = difference(new ArrayList<>(user.getConsumers()), addTracks);
                if (!missing.isEmpty()) {
                    removeTracksFromUser(user, missing);
                    Logging.d("RTCRoom", "tracks unPub while offline: " + missing.toString());
                }
                // add and renew consumers
                addTracksToUser(user, addTracks);
            }
        }
    }

    /**
     * Code 20102 leaves the room and reports a room error with code 20111 and the original
     * message. Code 10052 turns off the mock timeout and retries connect after 1000 ms without
     * leaving. Any other code leaves and reports the error unchanged.
     */
    private void handleAuthError(CaptureError error) {
        Logging.e("RTCRoom", "handleAuthError() " + error.toString());
        final int code = error.getErrorCode();

        if (code == 20102) {
            leaveRoom(DisconnectReason.LOCAL);
            handleRoomError(new CaptureError(20111, error.getErrorMessage()));
        }
        // retry connecting after a short delay
        else if (code == 10052) {
            signalClient.setMockTimeout(false);
            handler.postDelayed(() -> connect(), 1000);
        } else {
            leaveRoom(DisconnectReason.LOCAL);
            handleRoomError(error);
        }
    }

    /**
     * A non-zero error, or a reply without a tracks array, produces nothing. Otherwise the
     * listener gets reports only for tracks that map to a known remote consumer.
     */
    private void handleTrackPubStats(CaptureError error, JSONObject data) {
        if (error != null && error.getErrorCode() != 0) {
            return;
        }

        final JSONArray result = data != null ? data.optJSONArray("tracks") : null;
        if (result == null) {
            return;
        }

        List<QNStatisticsReport> networkReports = parseTrackStats(result);
        if (networkReports.size() > 0 && listener != null) {
            listener.onStatisticsReports(networkReports);
        }
    }

    /**
     * Acts only on a non-zero code: it reports the job as failed, with a duration from the stored
     * start time, and passes the error to the listener.
     */
    private void handleForwardJobFailed(CaptureError error, JSONObject response) {
        if (error.getErrorCode() != 0) {
            Logging.w("RTCRoom", "CreateForwardJob fail: " + error.toString());

            final String jobId = response.optString("id");
            Long jobStartTime = forwardJobStartTimes.remove(jobId);
            QosReporter.getInstance().reportCreateForwardJob(
                    jobStartTime == null ? System.currentTimeMillis() : jobStartTime,
                    System.currentTimeMillis(),
                    jobId,
                    error
            );

            handleRoomError(error);
        }
    }

    /**
     * The error code is read on the caller's thread and posted with the error and data, so
     * dispatchResponse runs on the room thread.
     */
    @Override
    public void onResponse(SignalMethod request, CaptureError error, JSONObject data) {
        final int code = error.getErrorCode();
        handler.post(() -> dispatchResponse(request, error, code, data));
    }

    /**
     * AUTH responses are always reported to QoS with their start time before being split into
     * success or failure. Other methods with no branch here are ignored.
     */
    private void dispatchResponse(SignalMethod method, CaptureError error, int code, JSONObject data) {
        if (method == SignalMethod.AUTH) {
            QosReporter.getInstance().reportSignalAuth(authStartTime, error, token);

            if (code == 0) {
                handleAuthSuccess(data);
            } else {
                handleAuthError(error);
            }
        } else if (method == SignalMethod.GET_TRACK_PUB_STAT) {
            handleTrackPubStats(error, data);
        } else if (method == SignalMethod.CREATE_FORWARD_JOB) {
            handleForwardJobFailed(error, data);
        }
    }

    /**
     * Builds RtcTrackInfo entries and keeps only those whose playerid equals forExcludeId, so an
     * empty or different player id is skipped. Entries without a trackid are skipped as well. A
     * kind other than audio or video leaves the kind unset.
     */
    private static List<RtcTrackInfo> parseRemoteTracks(String forExcludeId, JSONArray tracks) {
        List<RtcTrackInfo> trackInfos = new ArrayList<>();
        if (tracks == null) {
            return trackInfos;
        }

        for (int index = 0; index < tracks.length(); ++index) {
            JSONObject trackObj = tracks.optJSONObject(index);
            if (trackObj == null) {
                Logging.w("RTCRoom", "skip, empty track info");
                continue;
            }

            final String trackId = trackObj.optString("trackid");
            if (TextUtils.isEmpty(trackId)) {
                Logging.w("RTCRoom", "skip, can't find trackid from track info");
                continue;
            }

            final String userId = trackObj.optString("playerid");
            if (TextUtils.isEmpty(userId) || !userId.equals(forExcludeId)) {
                continue;
            }

            RtcTrackInfo trackInfo = new RtcTrackInfo();
            trackInfo.setTrackId(trackId);
            trackInfo.setUserId(userId);
            trackInfo.setTag(trackObj.optString("tag"));
            trackInfo.setMaster(trackObj.optBoolean("master"));
            final String kind = trackObj.optString("kind");
            if (QNTrackKind.AUDIO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.AUDIO);
            } else if (QNTrackKind.VIDEO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.VIDEO);
            }
            if (trackObj.has("muted")) {
                trackInfo.setMuted(trackObj.optBoolean("muted"));
            }

            trackInfos.add(trackInfo);
        }

        return trackInfos;
    }

    /**
     * Like parseRemoteTracks but for all players. It also copies versionid and the parsed profile
     * list, and it leaves muted, versionid and profiles at their defaults when the field is
     * missing.
     */
    private static List<RemoteTrack> parseTrackInfos(JSONArray tracks) {
        List<RemoteTrack> trackInfos = new ArrayList<>();
        if (tracks == null) {
            return trackInfos;
        }

        for (int index = 0; index < tracks.length(); ++index) {
            JSONObject trackObj = tracks.optJSONObject(index);
            if (trackObj == null) {
                Logging.w("RTCRoom", "skip, empty track info");
                continue;
            }

            final String trackId = trackObj.optString("trackid");
            if (TextUtils.isEmpty(trackId)) {
                Logging.w("RTCRoom", "skip, can't find trackid from track info");
                continue;
            }

            RemoteTrack trackInfo = new RemoteTrack();
            trackInfo.setTrackId(trackId);
            trackInfo.setUserId(trackObj.optString("playerid"));
            trackInfo.setTag(trackObj.optString("tag"));
            trackInfo.setMaster(trackObj.optBoolean("master"));
            final String kind = trackObj.optString("kind");
            if (QNTrackKind.AUDIO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.AUDIO);
            } else if (QNTrackKind.VIDEO.name().equalsIgnoreCase(kind)) {
                trackInfo.setTrackKind(QNTrackKind.VIDEO);
            }
            if (trackObj.has("muted")) {
                trackInfo.setMuted(trackObj.optBoolean("muted"));
            }
            if (trackObj.has("versionid")) {
                trackInfo.setVersionId(trackObj.optString("versionid"));
            }
            if (trackObj.has("profiles")) {
                final JSONArray profiles = trackObj.optJSONArray("profiles");
                trackInfo.setProfiles(new ArrayList<>(RemoteTrack.parseProfiles(profiles)));
            }

            trackInfos.add(trackInfo);
        }

        return trackInfos;
    }

    /**
     * Null array gives an empty list. A null entry is skipped, and so is the entry whose player id
     * equals forExcludeId, which is how the local user is left out.
     */
    private static List<RemotePeer> parsePlayers(JSONArray players, String forExcludeId) {
        List<RemotePeer> remoteUsers = new ArrayList<>();
        if (players == null) {
            return remoteUsers;
        }

        for (int index = 0; index < players.length(); ++index) {
            RemotePeer remoteUser = parsePlayer(players.optJSONObject(index));
            if (remoteUser == null || remoteUser.getUserId().equals(forExcludeId)) {
                continue;
            }
            remoteUsers.add(remoteUser);
        }

        return remoteUsers;
    }

    /**
     * A missing playerid yields a peer with an empty id rather than null.
     */
    private static RemotePeer parsePlayer(JSONObject player) {
        if (player == null) {
            Logging.w("RTCRoom", "skip, empty player info");
            return null;
        }

        final String userId = player.optString("playerid");
        final String userData = player.optString("playerdata");

        return new RemotePeer(userId, userData);
    }

    /**
     * Keeps the elements of left for which right.contains is false, in order, so equals decides
     * membership. For example, [a, b, c] minus [b] gives [a, c]. Duplicates in left are kept.
     */
    private static <E> List<E> difference(List<E> left, List<E> right) {
        List<E> an = new ArrayList<>();
        for (E e : left) {
            if (right.contains(e)) {
                continue;
            }
            an.add(e);
        }
        return an;
    }

    /**
     * Null entries parse to null and are skipped; the order of the array is preserved.
     */
    private List<QNCustomMessage> parseCustomMessages(JSONArray messages) {
        List<QNCustomMessage> customMessages = new LinkedList<>();
        if (messages == null) {
            return customMessages;
        }

        for (int index = 0; index < messages.length(); ++index) {
            QNCustomMessage customMessage = parseCustomMessage(messages.optJSONObject(index));
            if (customMessage != null) {
                customMessages.add(customMessage);
            }
        }

        return customMessages;
    }

    private QNCustomMessage parseCustomMessage(JSONObject message) {
        if (message == null) {
            Logging.w("RTCRoom", "skip, empty custom message info");
            return null;
        }

        final String messageId = message.optString("msgid");
        final String fromUser = message.optString("playerid");
        final String text = message.optString("text");
        final long timestamp = message.optLong("msgts");
        final long messageSn = message.optLong("msgsn");
        // Keeps the running maximum: with lastMsgSn at 5, a message with sn 7 raises it to 7,
        // while a later sn 3 leaves it at 7. A missing msgsn reads as 0 and changes nothing.
        if (lastMsgSn < messageSn) {
            lastMsgSn = messageSn;
        }

        return new QNCustomMessage(messageId, fromUser, text, timestamp);
    }

    /**
     * fractionLost becomes the audio or video loss rate, chosen by the kind of the matching remote
     * consumer. Entries without a trackid, or with one that matches no consumer, are dropped.
     */
    private List<QNStatisticsReport> parseTrackStats(JSONArray trackInfos) {
        List<QNStatisticsReport> networkReports = new ArrayList<>();
        for (int i = 0; i < trackInfos.length(); i++) {
            JSONObject trackInfo = trackInfos.optJSONObject(i);
            String trackId = trackInfo != null ? trackInfo.optString("trackid") : null;
            if (trackId == null || trackId.isEmpty()) {
                continue;
            }
            RemoteTrack remoteTrack = findRemoteTrack(trackId);
            if (remoteTrack == null) {
                continue;
            }
            QNStatisticsReport networkReport = new QNStatisticsReport();
            networkReport.userId = remoteTrack.getUserId();
            networkReport.trackId = remoteTrack.getTrackId();
            if (remoteTrack.isAudio()) {
                networkReport.audioPacketLostRate = trackInfo.optInt("fractionLost");
                networkReport.trackKind = QNTrackKind.AUDIO;
            } else {
                networkReport.videoPacketLostRate = trackInfo.optInt("fractionLost");
                networkReport.trackKind = QNTrackKind.VIDEO;
            }
            networkReports.add(networkReport);
        }
        return networkReports;
    }

    /**
     * Reads the qos field as a nested JSON string with one report per tracks_qos entry, all
     * sharing the player id and the message's grade. A missing qos reads as an empty string, which
     * fails to parse; the error is logged and the list returned is empty.
     */
    private List<QNStatisticsReport> parseQosMessage(JSONObject message) {
        if (message == null) {
            Logging.w("RTCRoom", "skip, empty qos message info");
            return null;
        }
        List<QNStatisticsReport> networkReports = new ArrayList<>();
        String playerId = message.optString("playerid");
        String qos = message.optString("qos");
        if (qos != null) {
            try {
                JSONObject qosObject = new JSONObject(qos);
                int networkGradeValue = qosObject.optInt("networkGrade");
                JSONArray tracks = qosObject.optJSONArray("tracks_qos");
                for (int i = 0; tracks != null && i < tracks.length(); i++) {
                    QNStatisticsReport networkReport = new QNStatisticsReport();
                    networkReport.userId = playerId;
                    networkReport.networkGrade = QNNetworkGrade.valueOf(networkGradeValue);
                    JSONObject trackObject = tracks.optJSONObject(i);
                    networkReport.trackId = trackObject.optString("track");
                    networkReport.rtt = trackObject.optInt("rtt");
                    // Any kind other than video, including a missing one, is treated as audio.
                    networkReport.trackKind = trackObject.optString("kind").equalsIgnoreCase(QNTrackKind.VIDEO.name()) ? QNTrackKind.VIDEO : QNTrackKind.AUDIO;
                    if (networkReport.trackKind.equals(QNTrackKind.VIDEO)) {
                        networkReport.videoPacketLostRate = trackObject.optInt("lostRate");
                    } else {
                        networkReport.audioPacketLostRate = trackObject.optInt("lostRate");
                    }
                    networkReports.add(networkReport);
                }
            } catch (JSONException e) {
                Logging.w("RTCRoom", "parse qos error " + e.toString());
            }
        }
        return networkReports;
    }

    /**
     * Takes the largest positive rtt and the largest positive loss rate across the reports,
     * reading each report's loss only for its own kind. Both maxima start at 0, so negative values
     * are ignored.
     */
    private QNNetworkGrade calculateNetworkGrade(List<QNStatisticsReport> networkReports) {
        if (networkReports == null || networkReports.size() == 0) {
            return QNNetworkGrade.INVALID;
        }
        int maxRtt = 0, lossRate = 0;
        boolean isWeekNet = false;
        for (QNStatisticsReport report : networkReports) {
            if (report.rtt > 0 && report.rtt > maxRtt) {
                maxRtt = report.rtt;
            }
            if (report.trackKind.equals(QNTrackKind.AUDIO) && report.audioPacketLostRate > 0 && report.audioPacketLostRate > lossRate) {
                lossRate = report.audioPacketLostRate;
            }
            if (report.trackKind.equals(QNTrackKind.VIDEO) && report.videoPacketLostRate > 0 && report.videoPacketLostRate > lossRate) {
                lossRate = report.videoPacketLostRate;
            }
        }
        if (connectionType != null && (connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) ||
                connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_2G))) {
            isWeekNet = true;
        }
        QNNetworkGrade networkGrade = QNNetworkGrade.EXCELLENT;
        // Checked from worst to best. For example, rtt 90 with loss 3 fails the first test and is
        // above 80, so it grades FAIR. Rtt 30 with loss 0 passes every test and stays EXCELLENT.
        if (maxRtt > 100 || lossRate > 9) {
            networkGrade = QNNetworkGrade.POOR;
        } else if (maxRtt > 80 || lossRate > 5) {
            networkGrade = QNNetworkGrade.FAIR;
        } else if (maxRtt > 40 || lossRate > 1) {
            networkGrade = QNNetworkGrade.GOOD;
        }
        // A 2G or 3G connection overrides the measured grade with POOR.
        if (isWeekNet) {
            networkGrade = QNNetworkGrade.POOR;
        }
        return networkGrade;
    }
}
