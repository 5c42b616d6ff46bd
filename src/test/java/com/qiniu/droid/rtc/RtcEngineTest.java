/*
 * Integration tests that drive the RTC engine through its public API against the rtc server. They
 * check both the engine's callbacks and the room state the server reports as JSON. Peer wraps one
 * engine and records each callback as a line of text. The static await helpers poll those lines or
 * the room JSON while advancing the main looper. Tests join peers, wait for event prefixes in
 * order, then inspect rooms and jobs through room and job. Cable and silentServer put a cuttable
 * TCP path or a mute WebSocket endpoint between an engine and the server.
 */
package com.qiniu.droid.rtc;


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
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The real-time video SDK of this tree, driven through its public API against the RTC stand-in. */
public class RtcEngineTest extends LiveTestBase {

    /**
     * Runs the main looper, its clock keeping pace with real time (the SDK's own threads time their
     * retries and timeouts by it), until the condition holds; 10 s at most.
     */
    public static void await(Supplier<String> what, BooleanSupplier condition) {
        // The wait is bounded by wall time. The message supplier is called only on timeout, so it
        // can show the events seen up to then.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what.get());
            }
            try {
                // Sleeping 20 ms and then idling the looper by the same 20 ms keeps the looper
                // clock in step with wall time, so delayed posts fire when the SDK expects them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Convenience form for a fixed description.
     */
    public static void await(String what, BooleanSupplier condition) {
        await(() -> what, condition);
    }

    /**
     * One user's device: an engine made with the SDK's public API; it publishes its tracks once the
     * room is connected and keeps what the engine reports as lines of text ("published 2", ...).
     */
    public static final class Peer implements QNRTCEngineEventListener {
        public final String name;
        public final QNRTCEngine engine;
        /**
         * Copy-on-write because callbacks append here while the test thread iterates in has();
         * local, by contrast, is filled only in the constructor.
         */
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
            // The Peer itself is the engine's event listener.
            engine = QNRTCEngine.createEngine(RuntimeEnvironment.getApplication(), setting, this);
            // Audio always becomes local.get(0) and video, when present, local.get(1); the forward
            // and merge setups rely on this order.
            local.add(engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setMaster(true).create());
            if (video != null) {
                local.add(engine.createTrackInfoBuilder().setSourceType(video).setVideoEncodeFormat(format)
                        .setBitrate(600 * 1000).setMaster(true).setTag("camera").create());
            }
        }

        public Peer join(String token) {
            // The user data is the name plus "-data", which remote peers then see in their joined
            // event.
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

        /**
         * Returns this so waits chain. Each wait passes as soon as its prefix appears anywhere in
         * events, so an event that arrived earlier still satisfies a later wait.
         */
        public Peer await(String prefix) {
            RtcEngineTest.await(() -> name + " " + prefix + " in " + events, () -> has(prefix));
            return this;
        }

        public void leave() {
            engine.leaveRoom();
            // Waits for onRoomLeft before destroy; peers that were kicked or replaced are
            // destroyed directly instead.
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
                // Publishing is started here, so every connected peer reports published with its
                // track count.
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
            // Tracks the other users' published tracks; the merge test takes the guest's track
            // from this list.
            remote.addAll(list);
            ev("remotepub " + userId + " " + list.size());
        }

        @Override
        public void onRemoteUnpublished(String userId, List<QNTrackInfo> list) {
            // removeAll keeps this list in step when a remote user stops publishing.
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

    /**
     * Returns the first room the server reports under that name, or null once none exists; tests
     * use the null to check the room was removed.
     */
    static JSONObject room(String name) {
        JSONArray rooms = rtc.roomState(name).getJSONArray("rooms");
        return rooms.isEmpty() ? null : rooms.getJSONObject(0);
    }

    /**
     * Returns null when either the room or a job with that id is missing, so polling for null
     * waits until a job has stopped.
     */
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
        // published 2 means both the audio and camera tracks went out; the server then lists one
        // user and both track kinds.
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
        // Only the start of the URL is compared, and the job must carry both of the anchor's
        // tracks.
        assertTrue(job.getString("publishUrl").startsWith("rtmp://127.0.0.1:1935/live/solo?serialnum=1"));
        assertEquals(2, job.getJSONArray("tracks").size());

        anchor.engine.stopForwardJob("s_solo");
        // Stopping takes effect asynchronously, so the test polls the server until the job is
        // gone.
        await("forward job stopped", () -> job("solo", "s_solo") == null);
        anchor.leave();
        // The last user leaving removes the room.
        assertNull(room("solo"));
        assertFalse(anchor.has("error"));
    }

    @Test
    public void secondUserJoinsIsSubscribedAndMergedThenLeaves() {
        // External video lets the anchor publish a video track without a camera. The guest is
        // microphone only, so it publishes one track.
        Peer anchor = new Peer("anchor", QNSourceType.VIDEO_EXTERNAL).join(rtc.roomToken("app1", "pk", "anchor"));
        anchor.await("published 2");
        Peer guest = new Peer("guest", null).join(rtc.roomToken("app1", "pk", "guest"));
        anchor.await("joined guest guest-data");
        // The waits follow the order of events: the guest learns of the anchor, sees its two
        // tracks, subscribes to them, and publishes its own.
        guest.await("joined anchor anchor-data").await("remotepub anchor 2").await("subscribed anchor 2").await("published 1");
        anchor.await("remotepub guest 1").await("subscribed guest 1");

        QNMergeJob merge = new QNMergeJob();
        merge.setMergeJobId("m_pk");
        merge.setPublishUrl("rtmp://127.0.0.1:1935/live/pk?serialnum=2");
        merge.setWidth(360);
        merge.setHeight(640);
        merge.setBitrate(1000 * 1000);
        merge.setMinBitrate(800 * 1000);
        merge.setMaxBitrate(1200 * 1000);
        merge.setFps(25);
        merge.setStretchMode(QNStretchMode.ASPECT_FILL);
        // The job must exist before layouts are set, hence the wait for merge m_pk.
        anchor.engine.createMergeJob(merge);
        anchor.await("merge m_pk");
        List<QNMergeTrackOption> layouts = new ArrayList<>();
        for (QNTrackInfo t : anchor.local) {
            layouts.add(option(t, 0));
        }
        // The guest's only track is audio, placed at x 180. The server keys layouts by track id,
        // so three tracks give three entries.
        layouts.add(option(anchor.remote.get(0), 180));
        anchor.engine.setMergeStreamLayouts(layouts, "m_pk");
        await("layouts of 3 tracks", () -> job("pk", "m_pk").getJSONObject("layouts").size() == 3);
        JSONObject guestLayout = job("pk", "m_pk").getJSONObject("layouts").getJSONObject(anchor.remote.get(0).getTrackId());
        assertEquals(180, guestLayout.getIntValue("x"));

        // A user list addresses only those users; the following null list reaches the anchor as
        // well, as the next wait shows.
        anchor.engine.sendMessage(Collections.singletonList("guest"), "m1", "hello guest");
        guest.await("message anchor hello guest");
        guest.engine.sendMessage(null, "m2", "hi all");
        anchor.await("message guest hi all");

        guest.leave();
        anchor.await("remoteunpub guest 1").await("userleft guest");
        // Once the guest leaves, its track drops out of the merge layout, leaving only the
        // anchor's two.
        await("guest's track left the layout", () -> job("pk", "m_pk").getJSONObject("layouts").size() == 2);
        anchor.engine.stopMergeStream("m_pk");
        await("merge job stopped", () -> job("pk", "m_pk") == null);
        anchor.leave();
        assertNull(room("pk"));
    }

    /**
     * Every track gets a 180 by 320 box at y 110; on the 360 by 640 canvas, x 0 and x 180 put two
     * boxes side by side.
     */
    private static QNMergeTrackOption option(QNTrackInfo track, int x) {
        QNMergeTrackOption o = new QNMergeTrackOption();
        o.setTrackId(track.getTrackId());
        o.setX(x);
        o.setY(110);
        o.setWidth(180);
        o.setHeight(320);
        return o;
    }

    @Test
    public void tokenRulesAndReplacedOrKickedUsers() {
        // A token without three dot-separated parts is refused with the engine still IDLE.
        Peer bad = new Peer("bad", null).join("not-a-token");
        bad.await("error 20103 room token must have three parts");
        assertEquals(QNRoomState.IDLE, bad.engine.getRoomState());
        // A well-formed token with an empty user id is refused too, and no room is created.
        bad.engine.joinRoom(rtc.roomToken("app1", "rules", ""), "");
        bad.await("error 20103 room token lacks roomname or userid");
        assertEquals(QNRoomState.IDLE, bad.engine.getRoomState());
        assertNull(room("rules"));
        bad.engine.destroy();

        Peer first = new Peer("first", null).join(rtc.roomToken("app1", "rules", "u1"));
        first.await("published 1");
        // Same user id u1 from a second engine: the new session is admitted and publishes, and the
        // first one receives an error with code 10004.
        Peer again = new Peer("again", null).join(rtc.roomToken("app1", "rules", "u1"));
        again.await("published 1");
        first.await("error 10004");
        Peer other = new Peer("other", null).join(rtc.roomToken("app1", "rules", "u2"));
        other.await("remotepub u1 1").await("published 1");
        // rtc.kick returns true here; the kicked engine is told, and the remaining user sees u2
        // leave.
        assertTrue(rtc.kick("rules", "u2"));
        other.await("kicked u2");
        again.await("userleft u2");
        // Only again remains, since first was replaced and other was kicked.
        assertEquals(1, room("rules").getJSONArray("users").size());
        again.leave();
        // These engines are no longer in the room, so they are destroyed without leave.
        first.engine.destroy();
        other.engine.destroy();
    }

    /** Forwards TCP between the SDK and the RTC stand-in, and can cut every connection at once. */
    static final class Cable implements AutoCloseable {
        /**
         * Port 0 picks a free loopback port, which the tokens from token() point the SDK at.
         */
        final ServerSocket listen = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * A concurrent set, because the accept thread, the pipe threads and the test thread all
         * add or close sockets.
         */
        final Set<Socket> open = ConcurrentHashMap.newKeySet();

        Cable(int target) throws IOException {
            Thread t = new Thread(() -> {
                while (!listen.isClosed()) {
                    try {
                        // Each accepted client gets its own connection to the target and one
                        // copying thread per direction.
                        Socket in = listen.accept();
                        Socket out = new Socket(InetAddress.getLoopbackAddress(), target);
                        open.add(in);
                        open.add(out);
                        pipe(in, out);
                        pipe(out, in);
                    } catch (IOException e) {
                        // accept fails once listen is closed, which ends this thread.
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        private void pipe(Socket from, Socket to) {
            Thread t = new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    // Copies until end of stream; a failed read or write also ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                }
                // When either direction ends, every socket in open is closed, so one side closing
                // drops the whole cable rather than leaving a half-open pair.
                cut();
            });
            t.setDaemon(true);
            t.start();
        }

        /** Drops every connection, as a network loss would. */
        void cut() {
            // Closing a socket makes the blocked reads of its pipe threads fail, so those threads
            // end.
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }

        /** A room token whose signalling URL goes through this cable. */
        String token(String room, String user) {
            // JSONObject(true) keeps insertion order. The keys match the hand-built token in
            // unansweredAuthTimesOut, with signalingurl2 pointing at this cable's port.
            String payload = new JSONObject(true).fluentPut("appid", "app1").fluentPut("roomname", room).fluentPut("userid", user)
                    .fluentPut("signalingurl2", "ws://127.0.0.1:" + listen.getLocalPort() + "/signaling").toJSONString();
            // Three dot-separated parts with the Base64 JSON in the middle, the shape the token
            // check in tokenRulesAndReplacedOrKickedUsers requires.
            return "cable." + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
        }

        @Override
        public void close() throws IOException {
            // Closing listen first stops new connections from arriving before the open ones are
            // cut.
            listen.close();
            cut();
        }
    }

    @Test
    public void droppedConnectionReconnectsAndPeersAreTold() throws IOException {
        try (Cable cable = new Cable(rtc.getPort())) {
            // The anchor connects directly, so cutting the cable affects only the guest.
            Peer anchor = new Peer("anchor", null).join(rtc.roomToken("app1", "flaky", "anchor"));
            anchor.await("published 1");
            Peer guest = new Peer("guest", null).join(cable.token("flaky", "guest"));
            guest.await("published 1");
            anchor.await("remotepub guest 1");
            // Drops the guest's sockets. The guest then goes through RECONNECTING to RECONNECTED,
            // and the anchor is told of both without any userleft.
            cable.cut();
            guest.await("state RECONNECTING").await("state RECONNECTED");
            anchor.await("reconnecting guest").await("reconnected guest");
            assertFalse(anchor.has("userleft guest"));
            // Both audio tracks are still in the room after the reconnect, and messages flow
            // again.
            assertEquals(2, room("flaky").getJSONArray("tracks").size());
            guest.engine.sendMessage(null, "m3", "back again");
            anchor.await("message guest back again");
            guest.leave();
            anchor.await("userleft guest");
            anchor.leave();
        }
    }

    /** A signalling endpoint that accepts the WebSocket and then never answers. */
    private static ServerSocket silentServer() throws IOException {
        // Serves a single connection; the caller closes the returned socket when done.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = silent.accept()) {
                InputStream in = s.getInputStream();
                StringBuilder head = new StringBuilder();
                // Reads the HTTP upgrade request one byte at a time, up to the blank line that
                // ends the headers.
                while (!head.toString().endsWith("\r\n\r\n")) {
                    head.append((char) in.read());
                }
                // Sec-WebSocket-Accept is the Base64 SHA-1 of the client's key joined with the
                // fixed WebSocket handshake GUID; a WebSocket client rejects the upgrade without
                // it.
                String key = head.toString().replaceAll("(?s).*Sec-WebSocket-Key: *([^\r\n]+).*", "$1").trim();
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                // Keeps the connection open, reading and discarding input until the client closes
                // it; no frame is ever sent.
                while (in.read() >= 0) {
                    // says nothing
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return silent;
    }

    @Test
    public void unansweredAuthTimesOut() throws IOException {
        try (ServerSocket silent = silentServer()) {
            // Token built by hand as x, Base64 JSON and y, with the signalling URL on the silent
            // port.
            String payload = "{\"appid\":\"app1\",\"roomname\":\"mute\",\"userid\":\"u1\",\"signalingurl2\":\"ws://127.0.0.1:"
                    + silent.getLocalPort() + "/signaling\"}";
            Peer peer = new Peer("peer", null).join("x." + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".y");
            // The WebSocket opens, so the engine reaches CONNECTING, but no auth reply ever comes;
            // the engine's timeout has to fire within await's 10 s limit.
            peer.await("state CONNECTING");
            peer.await("error 20111 signal auth timeout");
            // After the timeout the engine is back to IDLE and has published nothing.
            assertEquals(QNRoomState.IDLE, peer.engine.getRoomState());
            assertFalse(peer.has("published"));
            peer.engine.destroy();
        }
    }

    /**
     * Sorted so the assertion does not depend on the order in which the server lists tracks.
     */
    private static List<String> kinds(JSONObject room) {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < room.getJSONArray("tracks").size(); i++) {
            kinds.add(room.getJSONArray("tracks").getJSONObject(i).getString("kind"));
        }
        Collections.sort(kinds);
        return kinds;
    }
}
