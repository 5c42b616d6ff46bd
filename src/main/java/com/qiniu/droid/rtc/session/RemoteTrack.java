/*
 * A remote user's track as announced by the server ("on-add-tracks" / auth "tracks"), and, once
 * subscribed, the consumer of its media: setTrack attaches the received WebRTC track to the
 * inherited video sink. It also carries the server's rtpparams from "sub-tracks-res", which the
 * remote offer is built from, and the simulcast profiles the track offers. As the audio frame
 * decryptor it strips the extra data a sender appended (frame | extra | 'Q' 'N' | int32 size) and
 * hands it and the frame to the app's packet callback.
 */
package com.qiniu.droid.rtc.session;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRemoteAudioPacketCallback;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNTrackSubConfiguration;
import com.qiniu.droid.rtc.qos.JsonConvertible;
import com.qiniu.droid.rtc.helper.JsonUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.FrameDecryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class RemoteTrack extends RtcTrackInfo implements JsonConvertible, FrameDecryptorImpl.DecryptorObserver {
    private static final String TAG = "RemoteTrack";

    private String versionId;
    private JSONObject rtpParams;
    private MediaStreamTrack track;
    private QNTrackProfile profile = QNTrackProfile.HIGH;
    private QNRemoteAudioPacketCallback audioPacketCallback;
    private final Object lock = new Object();
    private boolean closed;

    public RemoteTrack() {
    }

    public String getVersion() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setProfiles(List<QNTrackSubConfiguration> profiles) {
        setConfigures(profiles);
    }

    public JSONObject getRtpParams() {
        return rtpParams;
    }

    public void setRtpParams(JSONObject rtpParams) {
        this.rtpParams = rtpParams;
    }

    /**
     * A video track feeds the inherited gated sink, so a render window set before or after the
     * media arrives shows it.
     */
    public synchronized void setTrack(MediaStreamTrack track) {
        this.track = track;
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).addSink(getVideoSink());
        }
    }

    public synchronized void setVolume(double volume) {
        if (track instanceof AudioTrack) {
            ((AudioTrack) track).setVolume(volume);
        } else {
            Logging.w(TAG, "setVolume, no audio track for " + getTrackId());
        }
    }

    public void markMuted() {
        setMuted(true);
    }

    public void markUnmuted() {
        setMuted(false);
    }

    /**
     * The server switched the subscribed layer; the matching configuration is marked subscribed.
     */
    public void updateProfile(QNTrackProfile profile) {
        this.profile = profile;
        applyProfile(profile);
    }

    public void setRemoteAudioPacketCallback(QNRemoteAudioPacketCallback callback) {
        synchronized (lock) {
            audioPacketCallback = callback;
        }
    }

    /**
     * Unsubscribed locally.
     */
    public void close() {
        Logging.d(TAG, "close() " + getTrackId());
        if (closed) {
            return;
        }
        closed = true;
        release();
    }

    /**
     * Unpublished by its owner or dropped by the server.
     */
    public void remoteClose() {
        Logging.d(TAG, "remoteClose() " + getTrackId());
        close();
    }

    @Override
    public void release() {
        synchronized (lock) {
            audioPacketCallback = null;
        }
        synchronized (this) {
            track = null;
        }
        super.release();
    }

    /**
     * Entry of the "tracks" array of sub-tracks / unsub-tracks / set-sub-profile and of the
     * remote-offer input: trackid, playerid, kind, tag, master, the rtpparams once known, and the
     * wanted profile of a video track when asked for.
     */
    public JSONObject toJson(boolean withProfile) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "trackid", getTrackId());
        JsonUtils.put(json, "playerid", getUserId());
        if (getTrackKind() != null) {
            JsonUtils.put(json, "kind", getTrackKind().name().toLowerCase(Locale.ROOT));
        }
        if (!TextUtils.isEmpty(getTag())) {
            JsonUtils.put(json, "tag", getTag());
        }
        JsonUtils.put(json, "master", isMaster());
        if (rtpParams != null) {
            JsonUtils.put(json, "rtpparams", rtpParams);
        }
        if (withProfile && QNTrackKind.VIDEO.equals(getTrackKind())) {
            JsonUtils.put(json, "profile", profile.name().toLowerCase(Locale.ROOT));
        }
        return json;
    }

    @Override
    public JSONObject toJson() {
        return toJson(false);
    }

    public static JSONArray toJsonArray(Collection<RemoteTrack> tracks) {
        return toJsonArray(tracks, false);
    }

    public static JSONArray toJsonArray(Collection<RemoteTrack> tracks, boolean withProfile) {
        JSONArray array = new JSONArray();
        for (RemoteTrack track : tracks) {
            array.put(track.toJson(withProfile));
        }
        return array;
    }

    /**
     * Profiles are given as names ("low", "medium", "high") or as objects with a "profile" name;
     * unknown names are skipped.
     */
    public static Collection<QNTrackSubConfiguration> parseProfiles(JSONArray profiles) {
        List<QNTrackSubConfiguration> configs = new ArrayList<>();
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            JSONObject item = profiles.optJSONObject(i);
            String name = item != null ? item.optString("profile") : profiles.optString(i);
            try {
                configs.add(new TrackSubConfig(QNTrackProfile.valueOf(name.toUpperCase(Locale.ROOT))));
            } catch (IllegalArgumentException e) {
                Logging.w(TAG, "skip unknown profile " + name);
            }
        }
        return configs;
    }

    @Override
    public int Decrypt(FrameDecryptorImpl.DecryptorInfo info) {
        ((Buffer) info.encryptedFrame).limit(info.encryptedSize);
        ((Buffer) info.encryptedFrame).rewind();
        ((Buffer) info.frame).limit(info.frame.capacity());
        ((Buffer) info.frame).rewind();

        int payloadSize = info.encryptedSize;
        ByteBuffer extraData = null;
        if (payloadSize >= 6) {
            ByteBuffer tail = info.encryptedFrame.duplicate();
            tail.order(ByteOrder.BIG_ENDIAN);
            int extraSize = tail.getInt(payloadSize - 4);
            if (tail.get(payloadSize - 6) == 'Q' && tail.get(payloadSize - 5) == 'N'
                    && extraSize > 0 && extraSize <= payloadSize - 6) {
                payloadSize = payloadSize - 6 - extraSize;
                ByteBuffer extra = info.encryptedFrame.duplicate();
                ((Buffer) extra).position(payloadSize);
                ((Buffer) extra).limit(payloadSize + extraSize);
                extraData = extra.slice();
            }
        }
        ByteBuffer payload = info.encryptedFrame.duplicate();
        ((Buffer) payload).limit(payloadSize);

        boolean decrypted = false;
        synchronized (lock) {
            if (audioPacketCallback != null) {
                if (extraData != null) {
                    audioPacketCallback.onGetExtraData(extraData, extraData.remaining());
                }
                if (audioPacketCallback.onDecrypt(payload.duplicate(), payloadSize, info.frame) > 0) {
                    ((Buffer) info.frame).flip();
                    decrypted = true;
                }
            }
        }
        if (!decrypted) {
            ((Buffer) info.frame).clear();
            info.frame.put(payload);
            ((Buffer) info.frame).flip();
        }
        info.frameSize = info.frame.remaining();
        return 0;
    }

    @Override
    public int GetMaxByteSize(int encryptedFrameSize) {
        QNRemoteAudioPacketCallback callback = audioPacketCallback;
        int max = 0;
        if (callback != null) {
            max = callback.onSetMaxDecryptSize(encryptedFrameSize);
        }
        return max == 0 ? encryptedFrameSize : max;
    }
}
