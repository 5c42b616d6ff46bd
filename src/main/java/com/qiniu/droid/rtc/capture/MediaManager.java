/*
 * Produces the capability SDP sent as "capsdp" in AUTH: start() makes a throw-away peer
 * connection, asks it for an offer that receives audio and video and hands the offer to the
 * callback. Nothing is ever sent on it; it is disposed by the next start() or by release().
 */
package com.qiniu.droid.rtc.capture;

import java.util.ArrayList;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Runs one capability-offer cycle per start(). Any previous connection is disposed, a new one is
 * created with this object as its observer, and the result of createOffer comes back through
 * onOfferCreated. Public entry points and the offer path synchronize on this instance, and
 * released makes release() final: start() becomes a no-op and an offer that completes afterwards
 * is dropped. Creation and offer failures both report code 20300 through the callback; every
 * PeerConnection.Observer method is empty.
 */
public class MediaManager implements PeerConnection.Observer {
    private static final String TAG = "RTCMediaManager";

    public interface Callback {
        void onSessionDescription(SessionDescription description);

        void onError(CaptureError error);
    }

    private final Callback callback;
    private final PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private boolean released;

    public MediaManager(Callback callback, PeerConnectionFactory factory) {
        this.callback = callback;
        this.factory = factory;
    }

    /**
     * Synchronized with release and onOfferCreated, so peerConnection and released are never
     * changed concurrently.
     */
    public synchronized void start() {
        if (released) {
            return;
        }
        // Disposing first keeps at most one capability connection alive when start() is called
        // repeatedly.
        disposeConnection();
        // Max-bundle with required RTCP mux puts all media on one transport in the offer. No ICE
        // servers are listed because this connection only produces an offer.
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(new ArrayList<>());
        config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        peerConnection = factory.createPeerConnection(config, this);
        // The error is reported synchronously from inside start(), and no offer is attempted.
        if (peerConnection == null) {
            callback.onError(new CaptureError(20300, "fail to create capability peerConnection"));
            return;
        }

        MediaConstraints constraints = new MediaConstraints();
        // With no local tracks added, these two constraints are what put receive-only audio and
        // video sections into the offer.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // The description is never applied with setLocalDescription, so the set callbacks below
        // have nothing to handle.
        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                onOfferCreated(sessionDescription);
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String s) {
                Logging.e(TAG, "create capability offer failed: " + s);
                callback.onError(new CaptureError(20300, s));
            }

            @Override
            public void onSetFailure(String s) {
            }
        }, constraints);
    }

    /**
     * Runs on a WebRTC thread. The released check drops an offer that finishes after release(), so
     * the callback is not called on a released manager.
     */
    private synchronized void onOfferCreated(SessionDescription description) {
        if (!released) {
            callback.onSessionDescription(description);
        }
    }

    /**
     * Nothing resets released, so after this a new MediaManager is needed to produce another
     * offer.
     */
    public synchronized void release() {
        released = true;
        disposeConnection();
    }

    /**
     * Not synchronized itself; both callers hold the instance lock when they call it. Setting the
     * field to null makes a second dispose a no-op.
     */
    private void disposeConnection() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    /**
     * Every observer callback is empty because this connection is never connected to a remote
     * peer.
     */
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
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

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {
    }
}
