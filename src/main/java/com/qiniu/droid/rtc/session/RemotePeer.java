/*
 * Tracks one remote user and the tracks it publishes, stored by track id. addConsumers merges
 * incoming track lists into the map and reports additions and version replacements through lists
 * the caller supplies. updateMuteState, applyTrackProfile, findConsumers and removeConsumers act
 * only on tracks already stored. Whichever of close or remoteClose runs first closes every stored
 * track and empties the map, and the other then does nothing. Equality and hashing rest on the
 * user id alone.
 */
package com.qiniu.droid.rtc.session;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.helper.HashUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.Logging;

public class RemotePeer {

    private String userId;
    private String userData;
    /**
     * Stored tracks by track id. Only addConsumers puts entries in, and only removeConsumers,
     * close and remoteClose take them out.
     */
    private Map<String, RemoteTrack> consumers = new HashMap<>();
    private long lastSeenTime;
    private boolean closed;

    public RemotePeer() {
    }

    public RemotePeer(String userId, String userData) {
        this();
        this.userId = userId;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /**
     * Returns a fresh list, so changing it never touches the map.
     */
    public List<RemoteTrack> getConsumers() {
        return new ArrayList<>(consumers.values());
    }

    public RemoteTrack getConsumer(String trackId) {
        return consumers.get(trackId);
    }

    /**
     * Incoming entries that lack a track id, kind or user id are skipped, as are entries belonging
     * to another user. Both output lists are only appended to, never cleared.
     */
    public void addConsumers(List<RemoteTrack> consumers, List<RemoteTrack> added, List<RemoteTrack> replaced) {
        Logging.d("RemotePeer", "addConsumerList()");

        for (RemoteTrack consumer : consumers) {
            String trackId = consumer.getTrackId();
            if (TextUtils.isEmpty(trackId)) {
                Logging.w("RemotePeer", "skip, no track Id");
                continue;
            }

            if (consumer.getTrackKind() == null) {
                Logging.w("RemotePeer", "skip, no kind info");
                continue;
            }

            if (TextUtils.isEmpty(consumer.getUserId())) {
                Logging.w("RemotePeer", "skip, no user Id");
                continue;
            }

            if (!consumer.getUserId().equals(getUserId())) {
                continue;
            }

            // A stored track is swapped only when its version is non-empty and differs from the
            // incoming one. For example, stored "1" with incoming "2" puts the old track in
            // replaced and the new one in added. An empty stored version, or an equal one, keeps
            // the stored object and reports nothing.
            RemoteTrack old = this.consumers.get(trackId);
            if (old != null) {
                String oldVersion = old.getVersion();
                if (!TextUtils.isEmpty(oldVersion)) {
                    if (!oldVersion.equals(consumer.getVersion())) {
                        replaced.add(old);
                        Logging.d("RemotePeer", "replace old consumer " + old.getTrackId() + ", version: " + oldVersion);
                        added.add(consumer);
                        this.consumers.put(trackId, consumer);
                        old = consumer;
                    }
                }
            } else {
                added.add(consumer);
                this.consumers.put(trackId, consumer);
                old = consumer;
            }
            // The mute flag is copied onto whichever object is now stored, so a track kept
            // unchanged still picks up a new mute state.
            if (consumer.isMuted()) {
                old.markMuted();
            } else {
                old.markUnmuted();
            }
        }
    }

    /**
     * Incoming entries are used only for their id and mute flag. The returned list holds the
     * stored objects that were updated, and unknown ids are left out.
     */
    public List<RemoteTrack> updateMuteState(List<RemoteTrack> muteChanged) {
        List<RemoteTrack> newestChanged = new ArrayList<>();
        for (RemoteTrack consumer : muteChanged) {
            if (TextUtils.isEmpty(consumer.getTrackId())) {
                Logging.w("RemotePeer", "skip, no track Id");
                continue;
            }

            RemoteTrack old = this.consumers.get(consumer.getTrackId());
            if (old != null) {
                if (consumer.isMuted()) {
                    old.markMuted();
                } else {
                    old.markUnmuted();
                }
                newestChanged.add(old);
            }
        }

        return newestChanged;
    }

    /**
     * Returns the stored track after updating its profile, or null when the id is empty or
     * unknown.
     */
    public RemoteTrack applyTrackProfile(RemoteTrack consumer, QNTrackProfile profile) {
        if (TextUtils.isEmpty(consumer.getTrackId())) {
            Logging.w("RemotePeer", "skip, no track Id");
            return null;
        }

        RemoteTrack old = consumers.get(consumer.getTrackId());
        if (old != null) {
            old.updateProfile(profile);
            return old;
        }

        return null;
    }

    /**
     * Removed tracks get remoteClose rather than close, and only tracks that were actually present
     * are returned.
     */
    public List<RemoteTrack> removeConsumers(List<RemoteTrack> consumers) {
        List<RemoteTrack> removed = new ArrayList<>();
        for (RemoteTrack consumer : consumers) {
            if (TextUtils.isEmpty(consumer.getTrackId())) {
                continue;
            }

            RemoteTrack old = this.consumers.remove(consumer.getTrackId());
            if (old != null) {
                old.remoteClose();
                removed.add(old);
            }
        }

        return removed;
    }

    /**
     * Maps the incoming entries to the stored objects with the same ids, dropping empty and
     * unknown ids.
     */
    public List<RemoteTrack> findConsumers(List<RemoteTrack> consumers) {
        List<RemoteTrack> founded = new ArrayList<>();
        for (RemoteTrack consumer : consumers) {
            if (TextUtils.isEmpty(consumer.getTrackId())) {
                continue;
            }
            RemoteTrack t = this.consumers.get(consumer.getTrackId());
            if (t != null) {
                founded.add(t);
            }
        }
        return founded;
    }

    public void setLastSeenTime(long time) {
        lastSeenTime = time;
    }

    /**
     * The closed flag is shared with remoteClose, so whichever runs first does the work.
     */
    public void close() {
        Logging.d("RemotePeer", "close()");

        if (this.closed) {
            return;
        }
        this.closed = true;

        for (RemoteTrack consumer : this.consumers.values()) {
            consumer.close();
        }
        this.consumers.clear();
    }

    public void remoteClose() {
        Logging.d("RemotePeer", "remoteClose()");

        if (this.closed) {
            return;
        }

        this.closed = true;

        for (RemoteTrack consumer : this.consumers.values()) {
            consumer.remoteClose();
        }
        this.consumers.clear();
    }

    /**
     * A peer with a null user id equals nothing, not even itself. Otherwise, peers with the same
     * user id are equal whatever their user data or tracks.
     */
    @Override
    public boolean equals(Object object) {
        if (userId == null) {
            return false;
        } else if (object instanceof RemotePeer) {
            return userId.equals(((RemotePeer) object).userId);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(userData)) {
            return "[ userId : " + this.userId + ", userData: " + this.userData + "]";
        } else {
            return "[ userId : " + this.userId + "]";
        }
    }

    @Override
    public int hashCode() {
        return HashUtils.hashValue(23, this.userId);
    }

    /**
     * Copies only the id and user data into a new QNRTCUser; the tracks are not carried over.
     */
    QNRTCUser toUser() {
        QNRTCUser user = new QNRTCUser();
        user.setUserId(userId);
        user.setUserData(userData);
        return user;
    }
}
