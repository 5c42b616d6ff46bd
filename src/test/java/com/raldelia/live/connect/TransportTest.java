/*
 * Exercises the app's request layer and UDP services over each channel the server offers (TCP, web
 * API, chat, push), then against local fake servers that answer with damaged, split, late,
 * incomplete or missing frames. The connection settings live in static fields of Constants and
 * UserInfo. Tests point these at fake servers, and the @After hook switches the server back to TCP
 * and reloads its info so the next test starts from there. Frames are built and parsed with
 * ByteInfoUtil, and fakeTcp serves one prepared answer per accepted connection, in order.
 */
package com.raldelia.live.connect;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.LiveTestBase;
import com.raldelia.live.R;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyApp;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.connect.udp.PushServiceUDP;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SqliteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own transport classes against the backend stand-in, and against servers that answer badly. */
public class TransportTest extends LiveTestBase {
    private static final InetAddress LO = InetAddress.getLoopbackAddress();
    /**
     * The message the request layer returns when a TCP reply does not arrive complete. Both
     * timeout cases compare against it.
     */
    private static final String TIMEOUT = "接收超时，请重新登陆后再试。";

    /**
     * Each test starts with fresh server info, which sets the transport settings the requests use.
     */
    @Before
    public void fetchServerInfo() {
        assertTrue(MyApp.getServerInfo().isSuccess());
    }

    /**
     * Tests change the server's transport or point Constants at fake ports. Resetting to TCP and
     * reloading restores the settings for the next test.
     */
    @After
    public void backToTcp() {
        server.setTransport("tcp");
        MyApp.getServerInfo();
    }

    // ------------------------------------------------------------------ the four channels

    @Test
    public void tcpChannelCarriesApiCalls() {
        assertEquals("tcp", Constants.REMOTE_STYPE);
        // REMOTE_HOST_URL is cleared, and the registration must still succeed with the TCP
        // settings alone.
        Constants.REMOTE_HOST_URL = "";
        assertTrue(DTH.getInt(DTH.getMap(register("13900100001").getContent()).get("uid")) > 0);
    }

    @Test
    public void webapiChannelCarriesApiCalls() throws Exception {
        server.setTransport("webapi");
        assertTrue(MyApp.getServerInfo().isSuccess());
        assertEquals("webapi", Constants.REMOTE_STYPE);
        // After the switch to webapi, the TCP port is pointed at a closed port, so a successful
        // registration cannot have gone over it.
        Constants.SERVER_CONNECT_PORT = closedPort();
        assertTrue(DTH.getInt(DTH.getMap(register("13900100002").getContent()).get("uid")) > 0);
    }

    @Test
    public void chatChannelRelaysPrivateMessagesBothWays() throws Exception {
        Map b = DTH.getMap(register("13900100004").getContent());
        int bUid = DTH.getInt(b.get("uid"));
        MainActivity main = launchLoggedIn("13900100003");
        int aUid = UserInfo.uid;
        // phoneB acts as the second user's device. Its heartbeat with b's token tells the chat
        // server where to send b's messages, and the 5-second timeout keeps receive from blocking
        // forever.
        try (DatagramSocket phoneB = new DatagramSocket(0, LO)) {
            phoneB.setSoTimeout(5000);
            send(phoneB, server.getChatPort(), frame("c_heartbeat", json("token", b.get("token")), 0));
            waitFor(() -> ChatServiceUDP.isRunning);
            ResultMsg sent = RequestConnectionUtil.sendMsgToServer(bUid, 1, "在吗");
            assertTrue(sent.msg, sent.success);
            // The app's message must reach phoneB as a c_p_c2c_msg whose data field is itself a
            // JSON string carrying the sender's uid and the body.
            JSONObject got = JSON.parseObject(receive(phoneB, "c_p_c2c_msg").getString("data"));
            assertEquals(aUid, got.getIntValue("uid"));
            assertEquals("在吗", got.getString("body"));

            // The reply goes straight to the chat port as b. The app must show the message tab's
            // red dot and store exactly one chat index entry holding the body.
            send(phoneB, server.getChatPort(), frame("c_c2c_server_msg", json("token", b.get("token"), "uid", bUid,
                    "touid", aUid, "msgtype", 1, "body", "在的"), 4242));
            waitFor(() -> main.findViewById(R.id.tv_tab_msg_reddot).getVisibility() == View.VISIBLE);
            assertEquals(1, SqliteUtil.queryChatIndex(main).size());
            assertEquals("在的", SqliteUtil.queryChatIndex(main).get(0).get("body"));
        }
    }

    @Test
    public void pushChannelBringsTheGoLiveNoticeOfAFollowedAnchor() {
        Map b = DTH.getMap(register("13900100006").getContent());
        int bUid = DTH.getInt(b.get("uid"));
        MainActivity main = launchLoggedIn("13900100005");
        assertTrue(RequestConnectionUtil.attentionUser(bUid, true).success);
        waitFor(() -> PushServiceUDP.isRuning);
        assertTrue(RequestConnectionUtil.pushget());

        // b opens its room through a raw createroom request carrying b's token, so the app's own
        // token is not used. The notification this triggers for the follower carries b's uid in
        // the ANCHORID extra of its content intent.
        String createRoom = JSONObject.toJSONString(new RequestMsg("createroom", json("token", b.get("token"), "title", "夜聊")), true);
        assertTrue(RequestConnectionUtil.getConnection(createRoom).success);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() == 1);
        Intent room = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(bUid, room.getIntExtra("ANCHORID", 0));
    }

    // ------------------------------------------------------------------ frames the client must not take

    @Test
    public void tcpRepliesWithBadFramesFailSplitOnesAreJoined() throws Exception {
        // Three answers for three connections. The first is ok with its first byte zeroed, the
        // second is ok with the byte three from the end flipped by XOR 0x5A, and the third is ok
        // split after 20 bytes with a 300 ms gap. The first two must fail with code -9999, the
        // first of them with the invalid-data message. The split reply must be joined and parsed.
        byte[] ok = reply("joined");
        byte[] badHeader = ok.clone();
        badHeader[0] = 0;
        byte[] badCheck = ok.clone();
        badCheck[ok.length - 3] ^= 0x5A;
        useTcp(fakeTcp(out -> out.write(badHeader), out -> out.write(badCheck), out -> {
            out.write(ok, 0, 20);
            out.flush();
            Thread.sleep(300);
            out.write(ok, 20, ok.length - 20);
        }).getLocalPort());

        ResultMsg r = RequestConnectionUtil.getCode("13900100007");
        assertEquals(-9999, r.code);
        assertEquals("解析失败：无效数据", r.msg);
        r = RequestConnectionUtil.getCode("13900100007");
        assertEquals(-9999, r.code);
        assertFalse(r.success);
        r = RequestConnectionUtil.getCode("13900100007");
        assertTrue(r.msg, r.success);
        assertEquals("joined", r.getContent());

        // With nothing listening, the connect fails with its own message.
        useTcp(closedPort());
        r = RequestConnectionUtil.getCode("13900100007");
        assertEquals(-9999, r.code);
        assertEquals("启动连接失败", r.msg);
    }

    @Test(timeout = 60000)
    public void tcpSilenceAndAnUnfinishedFrameEndInTheTimeout() throws Exception {
        byte[] ok = reply("never");
        AtomicInteger accepted = new AtomicInteger();
        // The first connection is held open with no answer, and the second gets ok minus its last
        // two bytes. The loop waits for the first accept so that the background call, not the
        // foreground one, takes the silent connection.
        useTcp(fakeTcp(out -> accepted.incrementAndGet(), out -> out.write(ok, 0, ok.length - 2)).getLocalPort());
        FutureTask<ResultMsg> silent = new FutureTask<>(() -> RequestConnectionUtil.getCode("13900100008"));
        new Thread(silent).start();
        while (accepted.get() == 0) {
            Thread.sleep(20);
        }
        ResultMsg unfinished = RequestConnectionUtil.getCode("13900100008");
        assertEquals(TIMEOUT, unfinished.msg);
        assertEquals(-9999, unfinished.code);
        // Both calls end in the timeout text. The 60-second limit stops the test if a call hangs
        // instead.
        assertEquals(TIMEOUT, silent.get().msg);
    }

    @Test
    public void chatReplyMustPassTheStrictFrameCheckAndComeInTime() throws Exception {
        try (DatagramSocket fake = new DatagramSocket(0, LO)) {
            AtomicInteger requests = new AtomicInteger();
            // The fake chat server answers only the first c_c2c_server_msg, after 30 ms. It echoes
            // the request's cmdId, read as an int from the four bytes at offset 2. Every other
            // datagram, the second request included, goes unanswered, and the loop ends once the
            // socket is closed.
            Thread t = new Thread(() -> {
                byte[] buf = new byte[8192];
                while (!fake.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        fake.receive(p);
                        byte[] f = Arrays.copyOf(buf, p.getLength());
                        JSONObject msg = JSON.parseObject(ByteInfoUtil.getValidData(f));
                        if ("c_c2c_server_msg".equals(msg.getString("dotype")) && requests.getAndIncrement() == 0) {
                            Thread.sleep(30);
                            byte[] answer = frame("c_c2c_server_msg_r", "{\"success\":true,\"code\":0,\"msg\":\"\",\"content\":\"\"}",
                                    ByteBuffer.wrap(f, 2, 4).getInt());
                            // The answer is complete, but its timestamp has been moved to position
                            // 0, so the client must report it as badly formatted.
                            fake.send(new DatagramPacket(timestampAtZero(answer), answer.length, p.getSocketAddress()));
                        }
                    } catch (Exception ignored) {
                        // closed at the end of the test
                    }
                }
            });
            t.setDaemon(true);
            t.start();
            UserInfo.token = "t-13900100009";
            // The chat service is pointed at the fake socket through UserInfo before it is
            // started.
            UserInfo.server_chat_ip = "127.0.0.1";
            UserInfo.server_chat_port = fake.getLocalPort();
            ChatServiceUDP.initMessageUdp(RuntimeEnvironment.getApplication(), null);

            ResultMsg r = RequestConnectionUtil.sendMsgToServer(2, 1, "在吗");
            assertFalse(r.success);
            assertTrue(r.msg, r.msg.startsWith("包完整，但格式不正确"));
            // The second request gets no reply and ends with code 504.
            r = RequestConnectionUtil.sendMsgToServer(2, 1, "在吗");
            assertEquals(504, r.code);
        }
    }

    // ------------------------------------------------------------------ helpers

    private interface Answer {
        /**
         * One prepared response. It may write everything, pause partway, or write nothing, and it
         * may throw.
         */
        void write(OutputStream out) throws Exception;
    }

    /** A TCP server whose n-th connection reads one request frame and gets answers[n]; it stays open. */
    private static ServerSocket fakeTcp(Answer... answers) throws Exception {
        // Listens on loopback with a backlog of 5. For each answer it accepts a connection, reads
        // the 11-byte head, and takes the int at offset 7 as a length. It then reads that many
        // bytes plus 3 (length 100 means 103 more bytes) and writes the answer. Sockets are never
        // closed, so a silent answer keeps the client waiting. The thread ends after the last
        // answer or at the first exception.
        ServerSocket ss = new ServerSocket(0, 5, LO);
        Thread t = new Thread(() -> {
            for (Answer a : answers) {
                try {
                    Socket s = ss.accept();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] head = new byte[11];
                    in.readFully(head);
                    in.readFully(new byte[ByteBuffer.wrap(head, 7, 4).getInt() + 3]);
                    a.write(s.getOutputStream());
                    s.getOutputStream().flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /**
     * Points the request layer's TCP settings at a loopback port.
     */
    private static void useTcp(int port) {
        Constants.REMOTE_STYPE = "tcp";
        Constants.SERVER_PATH = "127.0.0.1";
        Constants.SERVER_CONNECT_PORT = port;
    }

    /**
     * Binds a free port and closes it at once, so a connection to it is normally refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, LO)) {
            return ss.getLocalPort();
        }
    }

    /** A reply frame as the server sends it: the ResponseMsg envelope around a successful ResultMsg. */
    private static byte[] reply(String content) {
        // Wraps a successful result with the given content in a getcode frame with cmdId 0. The
        // content is inserted unescaped, so it must not contain quotes.
        return frame("getcode", "{\"success\":true,\"code\":0,\"msg\":\"\",\"content\":\"" + content + "\"}", 0);
    }

    private static byte[] frame(String dotype, String data, int cmdId) {
        return ByteInfoUtil.generateRequest(json("dotype", dotype, "data", data), cmdId);
    }

    /** The same frame with the timestamp moved in front of the payload (position 0). */
    private static byte[] timestampAtZero(byte[] f) {
        // Byte 6 is read as the timestamp's offset p within the body. The 4 bytes at 11 + p move
        // to offset 11, and the p bytes before them shift to 15. With p = 3, body bytes 11-13 and
        // timestamp 14-17 become timestamp 11-14 and body 15-17. Byte 6 becomes 0, and later bytes
        // stay in place.
        int p = f[6] & 0xFF;
        byte[] g = f.clone();
        g[6] = 0;
        System.arraycopy(f, 11 + p, g, 11, 4);
        System.arraycopy(f, 11, g, 15, p);
        return g;
    }

    private static String json(Object... kv) {
        // The object is insertion-ordered, so keys are written in the order given. Arguments
        // alternate key and value, and an odd count throws.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o.toJSONString();
    }

    private static void send(DatagramSocket socket, int port, byte[] frame) throws Exception {
        socket.send(new DatagramPacket(frame, frame.length, LO, port));
    }

    /** The next message of this dotype that reaches the socket. */
    private static JSONObject receive(DatagramSocket socket, String dotype) throws Exception {
        // Datagrams of other dotypes are skipped. On a socket with no timeout set, this waits
        // indefinitely.
        byte[] buf = new byte[8192];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            socket.receive(p);
            JSONObject msg = JSON.parseObject(ByteInfoUtil.getValidData(Arrays.copyOf(buf, p.getLength())));
            if (dotype.equals(msg.getString("dotype"))) {
                return msg;
            }
        }
    }

}
