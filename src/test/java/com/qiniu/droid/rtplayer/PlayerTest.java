/*
 * Tests the WebRTC player through its factory and public calls against the rtc server's play
 * endpoint. player() builds a player whose listener turns state changes, errors and info callbacks
 * into lines of text in one list. awaitEvent polls that list through RtcEngineTest.await, which
 * also advances the main looper. Each test drives play, stop or release and checks the states and
 * error codes reported.
 */
package com.qiniu.droid.rtplayer;

import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.raldelia.live.LiveTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.qiniu.droid.rtc.RtcEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tree's WebRTC player, through its public API, against the play endpoint of the RTC stand-in. */
public class PlayerTest extends LiveTestBase {
    /**
     * Copy-on-write because player callbacks append here while await reads the list; each test
     * instance gets a fresh list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private QNRTPlayer player() {
        QNRTPlayer p = QNRTPlayerFactory.createQNRTPlayer(RuntimeEnvironment.getApplication());
        p.setEventListener(new QNRTPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(int state) {
                events.add("state " + state);
            }

            @Override
            public void onPlayerError(QNError error) {
                events.add("error " + error.mCode);
            }

            @Override
            public void onPlayerInfo(int type, Object extra) {
                events.add("info " + type);
            }
        });
        p.setSurfaceRenderWindow(new QNSurfaceView(RuntimeEnvironment.getApplication()));
        // After this the player is in STATE_INIT, as the first test asserts.
        p.initPlayer(new QNRTPlayerSetting());
        return p;
    }

    private void awaitEvent(String e) {
        // Needs an exact match, unlike the prefix match in Peer.await.
        await(() -> e + " in " + events, () -> events.contains(e));
    }

    @Test
    public void playsAStreamUntilItsConnectionIsStopped() {
        QNRTPlayer p = player();
        assertEquals(QNRTPlayer.STATE_INIT, p.getPlayerState());
        // A webrtc URL with an app and stream path, requested by HTTP POST; the room_7 stream then
        // delivers both an audio and a video track.
        p.playUrl(new QNRTPlayerUrl().setURL("webrtc://127.0.0.1:" + rtc.getPort() + "/live/room_7").setHttpPost(true));
        awaitEvent("state " + QNRTPlayer.STATE_READY);
        awaitEvent("info " + QNRTPlayer.INFO_AUDIO_TRACK_RECEIVED);
        awaitEvent("info " + QNRTPlayer.INFO_VIDEO_TRACK_RECEIVED);
        p.stopPlay();
        awaitEvent("state " + QNRTPlayer.STATE_STOP);
        assertFalse(p.isPlaying());
        p.releasePlayer();
        // releasePlayer leaves the state at STATE_IDLE as soon as it returns.
        assertEquals(QNRTPlayer.STATE_IDLE, p.getPlayerState());
        // No error event over the whole run; the list is printed if one appears.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("error")));
    }

    @Test
    public void missingStreamAndUnreachableServerAreReported() throws IOException {
        QNRTPlayer p = player();
        // An empty stream path makes the server report the stream missing, and the player moves to
        // STATE_ERROR.
        p.playUrl(new QNRTPlayerUrl().setURL("webrtc://127.0.0.1:" + rtc.getPort() + "/").setHttpPost(true));
        awaitEvent("error " + QNError.QN_PLAY_STREAM_NOT_EXIST);
        assertEquals(QNRTPlayer.STATE_ERROR, p.getPlayerState());

        int closed;
        // Binds a free port and closes it again, so nothing is listening there when the player
        // connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // The same player is reused after the error.
        p.playUrl(new QNRTPlayerUrl().setURL("webrtc://127.0.0.1:" + closed + "/live/room_8").setHttpPost(true));
        awaitEvent("error " + QNError.QN_NETWORK_ERROR);
        // READY never appeared in either attempt, since events spans both.
        assertTrue(events.toString(), !events.contains("state " + QNRTPlayer.STATE_READY));
        p.releasePlayer();
    }
}
