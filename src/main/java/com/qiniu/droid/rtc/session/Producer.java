/*
 * Wraps one local WebRTC media track for publishing, together with its optional video source and
 * publish settings, and builds the JSON bodies for publish, mute state, track id and a full
 * description. pause and resume change both the recorded mute flag and the track's enabled state,
 * and close disposes the track and releases the source once. As a frame encryptor observer, it
 * lets a registered audio packet callback encrypt each frame and append extra data. That callback
 * is shared between Encrypt and its setters through lock.
 */
package com.qiniu.droid.rtc.session;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.helper.HashUtils;
import com.qiniu.droid.rtc.helper.JsonUtils;
import com.qiniu.droid.rtc.helper.SimulcastUtil;
import com.qiniu.droid.rtc.qos.JsonConvertible;
import com.qiniu.droid.rtc.source.CapturedVideoTrack;
import com.qiniu.droid.rtc.source.VideoTrackSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.FrameEncryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class Producer extends RtcTrackInfo implements JsonConvertible, FrameEncryptorImpl.EncryptorObserver {

    private String localId;
    private MediaStreamTrack track;
    private VideoTrackSource source;
    private boolean multiStreamEnable;
    private boolean muted;
    private boolean closed;
    private int bitrate;
    /**
     * Per-SSRC profile settings added through putConsumer; a later entry with the same ssrcId
     * replaces the earlier one.
     */
    private Map<Long, TrackProfileConfig> consumerMap;
    private QNLocalAudioPacketCallback audioPacketCallback;
    /**
     * Guards audioPacketCallback and Encrypt's use of it, so the callback cannot be swapped or
     * cleared partway through a frame.
     */
    private final Object lock = new Object();
    /**
     * Capacity of the extra-data buffer handed to the callback. It is also the headroom
     * GetMaxByteSize adds when the callback gives no size.
     */
    private int extraDataSize = 1000;

    public Producer(String localId, MediaStreamTrack track, VideoTrackSource source) {
        this.localId = localId;
        this.track = track;
        this.source = source;
        // The initial mute state mirrors the track: a disabled track starts paused, and setMuted
        // copies that into the inherited track info.
        this.muted = !this.track.enabled();
        this.closed = false;
        this.consumerMap = new HashMap<>();
        // Any kind other than "audio" is treated as video and cast to VideoTrack, with the
        // inherited video sink attached.
        if (this.track.kind().equals("audio")) {
            setTrackKind(QNTrackKind.AUDIO);
        } else {
            setTrackKind(QNTrackKind.VIDEO);
            ((VideoTrack) this.track).addSink(getVideoSink());
        }
        setMuted(this.isPaused());
    }

    public String getLocalId() {
        return localId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isPaused() {
        return muted;
    }

    public VideoTrackSource getSource() {
        return source;
    }

    public MediaStreamTrack getTrack() {
        return track;
    }

    public boolean isMultiStreamEnable() {
        return multiStreamEnable;
    }

    public void setMultiStreamEnable(boolean multiStreamEnable) {
        this.multiStreamEnable = multiStreamEnable;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public TrackProfileConfig getConsumer(Long ssrcId) {
        return consumerMap.get(ssrcId);
    }

    public void putConsumer(TrackProfileConfig profileConfig) {
        consumerMap.put(profileConfig.ssrcId, profileConfig);
    }

    /**
     * Does nothing after the first call. For audio, the callback is cleared under the lock, so
     * clearing waits for any Encrypt call already in progress.
     */
    public void close() {
        Logging.d("Producer", "close()");
        if (closed) {
            return;
        }

        if (QNTrackKind.AUDIO.equals(getTrackKind())) {
            synchronized (lock) {
                audioPacketCallback = null;
            }
        }

        this.closed = true;
        release();
    }

    /**
     * Returns false only when closed. Pausing an already paused producer returns true without
     * touching the track.
     */
    public boolean pause() {
        Logging.d("Producer", "pause()");
        if (this.closed) {
            Logging.e("Producer", "pause() | Producer closed");
            return false;
        }

        if (this.muted) {
            Logging.d("Producer", "pause() | skip, already paused");
            return true;
        }

        this.muted = true;
        setMuted(this.muted);
        track.setEnabled(false);
        return muted;
    }

    /**
     * Mirrors pause: it returns false only when closed, and the track is re-enabled only on a real
     * state change.
     */
    public boolean resume() {
        Logging.d("Producer", "resume()");
        if (this.closed) {
            Logging.d("Producer", "resume() | Producer closed");
            return false;
        }

        if (!this.muted) {
            Logging.d("Producer", "pause() | skip, already resumed");
            return true;
        }

        this.muted = false;
        setMuted(this.muted);
        track.setEnabled(true);
        return !muted;
    }

    /**
     * Runs from close. Either reference may be null, and the source is released with the PRODUCER
     * target.
     */
    @Override
    protected void release() {
        super.release();
        if (track != null) {
            track.dispose();
        }
        if (source != null) {
            source.release(VideoTrackSource.ReleaseTarget.PRODUCER);
        }
    }

    /**
     * Identity is the local id: a null local id equals nothing, and producers with equal local ids
     * are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (localId == null) {
            return false;
        } else if (object instanceof Producer) {
            return localId.equals(((Producer) object).localId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return HashUtils.hashValue(23, this.localId);
    }

    /**
     * The bitrate is kept in bits per second and sent as whole kbps, truncated, and only when
     * positive. With multi-stream on, the simulcast extra is included, so 800000 plus an extra of
     * 200000 is sent as 1000.
     */
    public JSONObject toPublishJson() {
        JSONObject jsonObject = new JSONObject();

        JsonUtils.put(jsonObject, "localid", getLocalId());
        JsonUtils.put(jsonObject, "kind", getTrackKind().name().toLowerCase(Locale.ROOT));
        JsonUtils.put(jsonObject, "master", isMaster());
        if (!TextUtils.isEmpty(getTag())) {
            JsonUtils.put(jsonObject, "tag", getTag());
        }
        if (getBitrate() > 0) {
            if (multiStreamEnable) {
                JsonUtils.put(jsonObject, "kbps", computeBitrate() / 1000);
            } else {
                JsonUtils.put(jsonObject, "kbps", getBitrate() / 1000);
            }
        }
        JsonUtils.put(jsonObject, "muted", isPaused());
        return jsonObject;
    }

    /**
     * Passing null stops Encrypt from calling out; frames are then copied through unchanged.
     */
    public void setAudioPacketCallback(QNLocalAudioPacketCallback localAudioPacketCallback) {
        synchronized (lock) {
            Logging.i("Producer", "setAudioPacketCallback callback " + localAudioPacketCallback + " track " + track);
            this.audioPacketCallback = localAudioPacketCallback;
        }
    }

    /**
     * Adds SimulcastUtil's multi-stream bitrate for the source width and height. This applies only
     * to video from a CapturedVideoTrack with a known format; otherwise the plain bitrate is
     * returned.
     */
    private int computeBitrate() {
        int bitrate = getBitrate();
        if (isVideo() && source instanceof CapturedVideoTrack) {
            QNVideoFormat sourceFormat = ((CapturedVideoTrack) source).getSourceFormat();
            if (sourceFormat != null) {
                bitrate += SimulcastUtil.getMultiStreamBitrate(sourceFormat.width, sourceFormat.height);
            }
        }
        return bitrate;
    }

    public JSONObject toMuteStateJson() {
        JSONObject jsonObject = new JSONObject();

        JsonUtils.put(jsonObject, "trackid", getTrackId());
        JsonUtils.put(jsonObject, "muted", isPaused());
        return jsonObject;
    }

    public JSONObject toTrackIdJson() {
        JSONObject jsonObject = new JSONObject();

        JsonUtils.put(jsonObject, "trackid", getTrackId());
        return jsonObject;
    }

    /**
     * Unlike toPublishJson, kbps here is always the plain bitrate. The encode size and the
     * multi-stream flag appear only for captured video.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        JsonUtils.put(jsonObject, "local_id", getLocalId());
        JsonUtils.put(jsonObject, "track_id", getTrackId());
        JsonUtils.put(jsonObject, "muted", isPaused());
        JsonUtils.put(jsonObject, "kind", getTrackKind().name().toLowerCase(Locale.ROOT));
        if (source != null) {
            JsonUtils.put(jsonObject, "source_type", source.getSourceType().name());
        }
        if (!TextUtils.isEmpty(getTag())) {
            JsonUtils.put(jsonObject, "tag", getTag());
        }
        if (getBitrate() > 0) {
            JsonUtils.put(jsonObject, "kbps", getBitrate() / 1000);
        }
        JsonUtils.put(jsonObject, "master", isMaster());
        if (isVideo() && source instanceof CapturedVideoTrack) {
            QNVideoFormat sourceFormat = ((CapturedVideoTrack) source).getSourceFormat();
            if (sourceFormat != null) {
                JsonUtils.put(jsonObject, "encode_video_width", sourceFormat.width);
                JsonUtils.put(jsonObject, "encode_video_height", sourceFormat.height);
            }
            JsonUtils.put(jsonObject, "multi_stream_enable", multiStreamEnable);
        }
        return jsonObject;
    }

    /**
     * Both buffers are bounded and rewound first, so the frame reads exactly frameSize bytes and
     * the output may fill its whole capacity. The result is reported through encryptedSize, the
     * bytes left in the output buffer, and the return value is always 0.
     */
    @Override
    public int Encrypt(FrameEncryptorImpl.EncryptorInfo info) {
        ((Buffer) info.frame).limit(info.frameSize);
        ((Buffer) info.encryptedFrame).limit(info.encryptedFrame.capacity());
        ((Buffer) info.frame).rewind();
        ((Buffer) info.encryptedFrame).rewind();
        boolean status = false;
        synchronized (lock) {
            if (audioPacketCallback != null) {
                // A fresh buffer is allocated for each frame. The callback returns how many extra
                // bytes it wants sent, and onEncrypt runs whether or not it returns any.
                ByteBuffer extraData = ByteBuffer.allocate(extraDataSize);
                ((Buffer)extraData).rewind();
                int size = audioPacketCallback.onPutExtraData(extraData, extraDataSize);
                int encrypt = audioPacketCallback.onEncrypt(info.frame, info.frameSize,
                        info.encryptedFrame);
                if (size > 0) {
                    // Layout: frame, extra data, 'Q' 'N' marker, big-endian extra data length
                    info.encryptedFrame.put(info.frame);
                    ((Buffer) extraData).limit(size).rewind();
                    info.encryptedFrame.put(extraData);
                    info.encryptedFrame.put((byte) 'Q');
                    info.encryptedFrame.put((byte) 'N');
                    info.encryptedFrame.order(ByteOrder.BIG_ENDIAN);
                    info.encryptedFrame.putInt(size);
                    ((Buffer)info.encryptedFrame).flip();
                    status = true;
                } else if (encrypt > 0) {
                    ((Buffer) info.encryptedFrame).limit(encrypt).rewind();
                    status = true;
                }
            }
        }

        // The plain frame is copied when there is no callback or when both callback results are
        // not positive.
        if (!status) {
            info.encryptedFrame.put(info.frame);
            ((Buffer)info.encryptedFrame).flip();
        }
        info.encryptedSize = info.encryptedFrame.remaining();
        return 0;
    }

    /**
     * Reads the callback field once, without the lock. If there is no callback or it returns 0,
     * the bound is the frame size plus extraDataSize, so a 160-byte frame allows 1160 bytes.
     */
    @Override
    public int GetMaxByteSize(int originFrameSize) {
        QNLocalAudioPacketCallback callback = audioPacketCallback;
        int max = 0;
        if (callback != null) {
            max = callback.onSetMaxEncryptSize(originFrameSize);
        }
        if (max == 0) {
            max = originFrameSize + extraDataSize;
        }
        return max;
    }

}
