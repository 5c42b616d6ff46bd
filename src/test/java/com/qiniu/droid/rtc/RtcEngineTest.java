package com.qiniu.droid.rtc;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.model.QNStretchMode;
import com.raldelia.live.LiveTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The real-time video SDK of this tree, driven through its public API against the RTC stand-in. */
public class RtcEngineTest extends LiveTestBase {

    /** Loops on the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * One user's device: an engine made with the SDK's public API; it publishes its tracks once the
     * room is connected and keeps what the engine reports as lines of text ("published 2", ...).
     */
    public static final class Peer implements QNRTCEngineEventListener {
        public final String name;
        public final QNRTCEngine engine;
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<QNTrackInfo> local = new ArrayList<>();
        public final List<QNTrackInfo> remote = new CopyOnWriteArrayList<>();

        /** video: VIDEO_CAMERA, VIDEO_EXTERNAL, or null for a microphone only. */
        public Peer(String name, QNSourceType video) {
            this.name = name;
            QNVideoFormat format = new QNVideoFormat(640, 360, 15);
            QNRTCSetting setting = new QNRTCSetting().setHWCodecEnabled(false).setVideoBitrate(800 * 1000)
                    .setExternalVideoInputEnabled(video == QNSourceType.VIDEO_EXTERNAL)
                    .setVideoEncodeFormat(format).setVideoPreviewFormat(format);
            engine = QNRTCEngine.createEngine(RuntimeEnvironment.getApplication(), setting, this);
            local.add(engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setMaster(true).create());
            if (video != null) {
                local.add(engine.createTrackInfoBuilder().setSourceType(video).setVideoEncodeFormat(format)
                        .setBitrate(600 * 1000).setMaster(true).setTag("camera").create());
            }
        }

        public Peer join(String token) {
            engine.joinRoom(token, name + "-data");
            return this;
        }

        public boolean has(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        public Peer await(String prefix) {
            RtcEngineTest.await(name + " " + prefix + " in " + events, () -> has(prefix));
            return this;
        }

        public void leave() {
            engine.leaveRoom();
            await("left");
            engine.destroy();
        }

        private void ev(String e) {
            events.add(e);
        }

        @Override
        public void onRoomStateChanged(QNRoomState state) {
            ev("state " + state);
            if (state == QNRoomState.CONNECTED) {
                engine.publishTracks(local);
            }
        }

        @Override
        public void onRoomLeft() {
            ev("left");
        }

        @Override
        public void onRemoteUserJoined(String userId, String userData) {
            ev("joined " + userId + " " + userData);
        }

        @Override
        public void onRemoteUserLeft(String userId) {
            ev("userleft " + userId);
        }

        @Override
        public void onRemoteUserReconnecting(String userId) {
            ev("reconnecting " + userId);
        }

        @Override
        public void onRemoteUserReconnected(String userId) {
            ev("reconnected " + userId);
        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> list) {
            ev("published " + list.size());
        }

        @Override
        public void onRemotePublished(String userId, List<QNTrackInfo> list) {
            remote.addAll(list);
            ev("remotepub " + userId + " " + list.size());
        }

        @Override
        public void onRemoteUnpublished(String userId, List<QNTrackInfo> list) {
            remote.removeAll(list);
            ev("remoteunpub " + userId + " " + list.size());
        }

        @Override
        public void onRemoteUserMuted(String userId, List<QNTrackInfo> list) {
        }

        @Override
        public void onSubscribed(String userId, List<QNTrackInfo> list) {
            ev("subscribed " + userId + " " + list.size());
        }

        @Override
        public void onSubscribedProfileChanged(String userId, List<QNTrackInfo> list) {
        }

        @Override
        public void onKickedOut(String userId) {
            ev("kicked " + userId);
        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport report) {
        }

        @Override
        public void onRemoteStatisticsUpdated(List<QNStatisticsReport> list) {
        }

        @Override
        public void onAudioRouteChanged(QNAudioDevice device) {
        }

        @Override
        public void onCreateMergeJobSuccess(String id) {
            ev("merge " + id);
        }

        @Override
        public void onCreateForwardJobSuccess(String id) {
            ev("forward " + id);
        }

        @Override
        public void onError(int code, String description) {
            ev("error " + code + " " + description);
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {
            ev("message " + message.getUserId() + " " + message.getContent());
        }
    }

    static JSONObject room(String name) {
        JSONArray rooms = rtc.roomState(name).getJSONArray("rooms");
        return rooms.isEmpty() ? null : rooms.getJSONObject(0);
    }

    static JSONObject job(String roomName, String id) {
        JSONObject room = room(roomName);
        for (int i = 0; room != null && i < room.getJSONArray("jobs").size(); i++) {
            if (id.equals(room.getJSONArray("jobs").getJSONObject(i).getString("id"))) {
                return room.getJSONArray("jobs").getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void anchorPublishesCameraAndMicAndForwardsToPushUrl() {
        Peer anchor = new Peer("anchor", QNSourceType.VIDEO_CAMERA);
        anchor.engine.setCapturePreviewWindow(new QNSurfaceView(RuntimeEnvironment.getApplication()));
        anchor.engine.startCapture();
        anchor.join(rtc.roomToken("app1", "solo", "anchor"));
        anchor.await("state CONNECTED").await("published 2");
        JSONObject r = room("solo");
        assertEquals(1, r.getJSONArray("users").size());
        assertEquals("[audio, video]", kinds(r).toString());

        QNForwardJob forward = new QNForwardJob();
        forward.setForwardJobId("s_solo");
        forward.setPublishUrl("rtmp://127.0.0.1:1935/live/solo?serialnum=1");
        forward.setAudioTrack(anchor.local.get(0));
        forward.setVideoTrack(anchor.local.get(1));
        anchor.engine.createForwardJob(forward);
        anchor.await("forward s_solo");
        JSONObject job = job("solo", "s_solo");
        assertEquals("rtmp://127.0.0.1:1935/live/solo?serialnum=1", job.getString("publishUrl"));
        assertEquals(2, job.getJSONArray("tracks").size());

        anchor.engine.stopForwardJob("s_solo");
        await("forward job stopped", () -> job("solo", "s_solo") == null);
        anchor.leave();
        assertNull(room("solo"));
        assertFalse(anchor.has("error"));
    }

    private static List<String> kinds(JSONObject room) {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < room.getJSONArray("tracks").size(); i++) {
            kinds.add(room.getJSONArray("tracks").getJSONObject(i).getString("kind"));
        }
        Collections.sort(kinds);
        return kinds;
    }
}
