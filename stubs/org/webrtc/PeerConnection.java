// Stand-in for org.webrtc.PeerConnection of the RTC SDK's WebRTC build: no media and no network.
// It writes offers/answers from its senders (see SdpText), follows the offer/answer states, turns
// the tracks a remote description sends into receivers (onTrack + onAddTrack, ids taken from the
// remote msid lines), and once both descriptions are set reports ICE gathering and CHECKING then
// CONNECTED. Every callback runs on one background "signaling" thread, as in the real engine; the
// description state lives on that thread only.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum KeyType { RSA, ECDSA }

    /**
     * Carries no fields, unlike the real IceServer, which holds server URLs and credentials.
     */
    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /**
     * One daemon thread is shared by every PeerConnection in this stub; the real engine gives each
     * factory its own signaling thread.
     */
    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });

    private final RTCConfiguration config;
    private final Observer observer;
    private final Random random = new Random();
    private final long sessionId = Math.abs(random.nextLong() >> 1);
    private final String fingerprint = hex(32, ":");
    private final String cname = hex(8, "");
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<SdpText.Section> sections = new ArrayList<>();
    private final Map<String, RtpReceiver> receivers = new LinkedHashMap<>();
    private String ufrag = hex(2, "");
    private String pwd = hex(12, "");
    private long version = 1;
    private volatile boolean closed;
    private SignalingState signalingState = SignalingState.STABLE;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean localFresh;
    private boolean remoteFresh;
    private boolean iceStarted;
    private String iceLocalUfrag;
    private String iceRemoteUfrag;

    PeerConnection(RTCConfiguration config, Observer observer) {
        // The configuration is kept but never read, so ICE servers and policies change nothing
        // here, whereas the real engine applies them.
        this.config = config;
        this.observer = observer;
    }

    private void post(Runnable task) {
        SIGNALING.execute(task);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            if ("true".equals(find(constraints, "IceRestart"))) {
                ufrag = hex(2, "");
                pwd = hex(12, "");
            }
            int layers = 1;
            try {
                layers = Math.max(1, Integer.parseInt(find(constraints, "googNumSimulcastLayers")));
            } catch (NumberFormatException e) {
                // no simulcast asked for
            }
            for (String kind : new String[]{"audio", "video"}) {
                String receive = find(constraints, "OfferToReceive" + (kind.equals("audio") ? "Audio" : "Video"));
                SdpText.Section s = firstSection(kind);
                if (s == null && (hasSender(kind) || "true".equals(receive))) {
                    s = newSection(kind, uniqueMid(kind));
                }
                for (SdpText.Section each : sections) {
                    if (each.kind.equals(kind)) {
                        boolean send = each == s && hasSender(kind);
                        boolean recv = !"false".equals(receive);
                        each.direction = direction(send, recv);
                        each.setup = "actpass";
                    }
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, write(layers)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
                return;
            }
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
                return;
            }
            SdpText.Parsed remote = SdpText.parse(remoteDescription.description);
            if (iceRemoteUfrag != null && remote.ufrag != null && !remote.ufrag.equals(iceRemoteUfrag)) {
                ufrag = hex(2, "");
                pwd = hex(12, "");
            }
            for (int i = 0; i < sections.size(); i++) {
                SdpText.Section theirs = remote.sections.get(i);
                SdpText.Section ours = sections.get(i);
                boolean send = theirs.receives() && ours == firstSection(ours.kind) && hasSender(ours.kind);
                ours.direction = ours.rejected ? "inactive" : direction(send, theirs.sends());
                ours.setup = "active".equals(theirs.setup) ? "passive" : "active";
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, write(1)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = checkSet(sdp, true);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set local " + typeName(sdp) + " sdp: " + error);
                return;
            }
            localDescription = sdp;
            changeSignalingState(stateAfter(sdp, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_LOCAL_PRANSWER));
            String localUfrag = SdpText.parse(sdp.description).ufrag;
            localFresh = true;
            if (iceStarted && localUfrag != null && !localUfrag.equals(iceLocalUfrag)) {
                iceStarted = false;
                remoteFresh = false;
            }
            sdpObserver.onSetSuccess();
            maybeStartIce();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = checkSet(sdp, false);
            SdpText.Parsed remote = error == null ? SdpText.parse(sdp.description) : null;
            if (error == null) {
                error = matchSections(remote, sdp.type == SessionDescription.Type.OFFER);
            }
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set remote " + typeName(sdp) + " sdp: " + error);
                return;
            }
            remoteDescription = sdp;
            changeSignalingState(stateAfter(sdp, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_REMOTE_PRANSWER));
            updateReceivers(remote);
            remoteFresh = true;
            if (iceStarted && remote.ufrag != null && !remote.ufrag.equals(iceRemoteUfrag)) {
                iceStarted = false;
                localFresh = false;
            }
            sdpObserver.onSetSuccess();
            maybeStartIce();
        });
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null || streamIds == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        if (closed) {
            throw new IllegalStateException("C++ addTrack failed.");
        }
        for (RtpSender sender : senders) {
            if (sender.track() == track) {
                throw new IllegalStateException("C++ addTrack failed.");
            }
        }
        // No onRenegotiationNeeded follows, unlike the real engine, which signals it after a track
        // is added.
        RtpSender sender = new RtpSender(track, streamIds);
        senders.add(sender);
        return sender;
    }

    public boolean removeTrack(RtpSender sender) {
        // A null sender gives false here; the real method throws NullPointerException.
        if (closed || sender == null || !senders.remove(sender)) {
            return false;
        }
        sender.clearTrack();
        return true;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> {
            if (!closed) {
                // Always an empty report stamped with the current time in microseconds; the real
                // engine fills it with stats objects.
                callback.onStatsDelivered(new RTCStatsReport(System.currentTimeMillis() * 1000, new HashMap<>()));
            }
        });
    }

    /** Closes at once; callbacks still queued are dropped and no further ones are made. */
    public void dispose() {
        if (closed) {
            return;
        }
        closed = true;
        for (RtpSender sender : senders) {
            sender.clearTrack();
        }
        senders.clear();
        // Receivers are disposed later on the signaling thread and senders only lose their tracks,
        // whereas the real dispose disposes senders, receivers and transceivers before it returns.
        post(() -> {
            signalingState = SignalingState.CLOSED;
            for (RtpReceiver receiver : receivers.values()) {
                receiver.track().dispose();
            }
            receivers.clear();
        });
    }

    // ---- internals ----

    private String checkSet(SessionDescription sdp, boolean local) {
        if (closed) {
            return "Called in wrong state: closed";
        }
        if (sdp == null || sdp.type == null || sdp.description == null) {
            return "SessionDescription is NULL.";
        }
        // Only the v=0 prefix is checked; the real engine parses the whole description and rejects
        // malformed lines.
        if (!sdp.description.startsWith("v=0")) {
            return "Failed to parse SessionDescription. " + sdp.description;
        }
        boolean offer = sdp.type == SessionDescription.Type.OFFER;
        SignalingState s = signalingState;
        boolean ok;
        if (local) {
            ok = offer ? (s == SignalingState.STABLE || s == SignalingState.HAVE_LOCAL_OFFER)
                    : (s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER);
        } else {
            ok = offer ? (s == SignalingState.STABLE || s == SignalingState.HAVE_REMOTE_OFFER)
                    : (s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER);
        }
        return ok ? null : "Called in wrong state: " + s.name();
    }

    /** A remote offer may add sections but must keep the earlier ones; an answer must match them. */
    private String matchSections(SdpText.Parsed remote, boolean offer) {
        if (remote.sections.size() < sections.size()
                || (!offer && remote.sections.size() != sections.size())) {
            return "The number of m-lines in the remote description doesn't match the local one.";
        }
        for (int i = 0; i < sections.size(); i++) {
            if (!sections.get(i).kind.equals(remote.sections.get(i).kind)) {
                return "The order of m-lines doesn't match the previous offer/answer.";
            }
        }
        if (offer) {
            for (int i = 0; i < remote.sections.size(); i++) {
                SdpText.Section theirs = remote.sections.get(i);
                SdpText.Section ours = i < sections.size() ? sections.get(i)
                        : newSection(theirs.kind, theirs.mid == null ? uniqueMid(theirs.kind) : theirs.mid);
                ours.rejected = theirs.rejected;
                ours.formats = theirs.formats;
                ours.codecLines = new ArrayList<>(theirs.codecLines);
            }
        } else {
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).rejected = remote.sections.get(i).rejected;
            }
        }
        return null;
    }

    /** New sending tracks in the remote text become receivers; tracks no longer sent are dropped. */
    private void updateReceivers(SdpText.Parsed remote) {
        Map<String, String[]> sent = new LinkedHashMap<>();
        Map<String, Integer> defaults = new HashMap<>();
        for (SdpText.Section s : remote.sections) {
            if (!s.sends() || !(s.kind.equals("audio") || s.kind.equals("video"))) {
                continue;
            }
            if (s.tracks.isEmpty() && !remote.msidSupported) {
                int n = defaults.merge(s.kind, 1, Integer::sum) - 1;
                sent.put("default" + s.kind.charAt(0) + n, new String[]{"default", s.kind, s.mid});
            }
            for (Map.Entry<String, String> t : s.tracks.entrySet()) {
                sent.put(t.getKey(), new String[]{t.getValue(), s.kind, s.mid});
            }
        }
        receivers.keySet().retainAll(sent.keySet());
        for (Map.Entry<String, String[]> t : sent.entrySet()) {
            if (receivers.containsKey(t.getKey())) {
                continue;
            }
            String[] info = t.getValue();
            MediaStream stream = new MediaStream(info[0]);
            MediaStreamTrack track;
            if (info[1].equals("audio")) {
                AudioTrack audio = new AudioTrack(t.getKey());
                stream.audioTracks.add(audio);
                track = audio;
            } else {
                VideoTrack video = new VideoTrack(t.getKey(), null);
                stream.videoTracks.add(video);
                track = video;
            }
            RtpReceiver receiver = new RtpReceiver(track);
            receivers.put(t.getKey(), receiver);
            observer.onTrack(new RtpTransceiver(info[2], receiver));
            observer.onAddTrack(receiver, new MediaStream[]{stream});
        }
    }

    private void maybeStartIce() {
        if (iceStarted || !localFresh || !remoteFresh || localDescription == null || remoteDescription == null) {
            return;
        }
        // Gathering goes straight to COMPLETE with no onIceCandidate calls, and the connection
        // reaches CONNECTED with no network checks; the real engine gathers candidates and
        // connects only after its connectivity checks succeed.
        iceStarted = true;
        iceLocalUfrag = SdpText.parse(localDescription.description).ufrag;
        iceRemoteUfrag = SdpText.parse(remoteDescription.description).ufrag;
        IceConnectionState[] states = {IceConnectionState.CHECKING, IceConnectionState.CONNECTED};
        post(() -> {
            if (!closed) {
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
            }
        });
        post(() -> {
            if (!closed) {
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
        });
        for (IceConnectionState state : states) {
            post(() -> {
                if (!closed && iceStarted) {
                    observer.onIceConnectionChange(state);
                }
            });
        }
    }

    private static SignalingState stateAfter(SessionDescription sdp, SignalingState offer, SignalingState pranswer) {
        return sdp.type == SessionDescription.Type.OFFER ? offer : sdp.type == SessionDescription.Type.PRANSWER ? pranswer : SignalingState.STABLE;
    }

    private void changeSignalingState(SignalingState state) {
        if (state != signalingState) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private String write(int layers) {
        List<List<SdpText.Outgoing>> outgoing = new ArrayList<>();
        for (SdpText.Section s : sections) {
            List<SdpText.Outgoing> list = new ArrayList<>();
            if (!s.rejected && (s.direction.equals("sendrecv") || s.direction.equals("sendonly"))) {
                for (RtpSender sender : senders) {
                    if (sender.kind.equals(s.kind)) {
                        list.add(new SdpText.Outgoing(sender, sender.ssrcs(s.kind.equals("video") ? layers : 1, random)));
                    }
                }
            }
            outgoing.add(list);
        }
        return SdpText.write(sessionId, version++, sections, outgoing, ufrag, pwd, fingerprint, cname);
    }

    private SdpText.Section newSection(String kind, String mid) {
        SdpText.Section s = new SdpText.Section();
        s.kind = kind;
        s.mid = mid;
        boolean audio = kind.equals("audio");
        s.formats = audio ? SdpText.AUDIO_FORMATS : SdpText.VIDEO_FORMATS;
        s.codecLines = new ArrayList<>(java.util.Arrays.asList(audio ? SdpText.AUDIO_CODECS : SdpText.VIDEO_CODECS));
        sections.add(s);
        return s;
    }

    private String uniqueMid(String kind) {
        String mid = kind;
        for (int n = 1; midTaken(mid); n++) {
            mid = kind + n;
        }
        return mid;
    }

    private boolean midTaken(String mid) {
        for (SdpText.Section s : sections) {
            if (mid.equals(s.mid)) {
                return true;
            }
        }
        return false;
    }

    private SdpText.Section firstSection(String kind) {
        for (SdpText.Section s : sections) {
            if (s.kind.equals(kind) && !s.rejected) {
                return s;
            }
        }
        return null;
    }

    private boolean hasSender(String kind) {
        for (RtpSender sender : senders) {
            if (sender.kind.equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private static String direction(boolean send, boolean recv) {
        return send ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive");
    }

    private static String find(MediaConstraints constraints, String key) {
        return constraints == null ? null : constraints.find(key);
    }

    private static String typeName(SessionDescription sdp) {
        return sdp == null || sdp.type == null ? "(null)" : sdp.type.canonicalForm();
    }

    private String hex(int bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", random.nextInt(256)));
        }
        return sb.toString();
    }
}
