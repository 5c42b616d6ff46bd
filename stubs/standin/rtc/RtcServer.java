// Stand-in for the RTC cloud the video SDK (com.qiniu.droid) talks to, on one loopback port:
// HTTP/1.1 for the room check (POST /v1/room/auth), remote config (GET /v3/config/android), QoS
// upload (POST /v1/rtcevent, gzip) and the WebRTC player (POST /rtc/v1/play), and a WebSocket
// (any path, e.g. /signaling) carrying the signalling handled by RtcRooms. Plain Java: HTTP and
// RFC 6455 framing (text, ping/pong, close) are done here on a ServerSocket.
package standin.rtc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Accepts loopback connections on one thread and hands each one to a pooled thread. That thread
 * reads HTTP/1.1 requests in a keep-alive loop and answers them as JSON through route, or upgrades
 * the connection to a WebSocket. Complete WebSocket text messages go to RtcRooms.onText, and the
 * end of the socket calls RtcRooms.closed. One timer drives both RtcRooms and the delayed closes
 * of WsConn.closeSoon. stop closes the listening socket and every open socket before shutting both
 * executors down. Unlike a cloud service, it binds to the loopback address only, so only clients
 * on the same machine can reach it.
 */
public final class RtcServer {
    public static final int DEFAULT_PORT = 61117;
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r, "rtc-standin-conn"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "rtc-standin-timer"));
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger qosItems = new AtomicInteger();
    private final RtcRooms rooms;
    private volatile boolean running = true;

    private RtcServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        rooms = new RtcRooms(timer, server.getLocalPort());
        Thread accept = daemon(this::acceptLoop, "rtc-standin-accept");
        accept.start();
    }

    /** Starts on 127.0.0.1:port; 0 picks a free port. */
    public static RtcServer start(int port) throws IOException {
        return new RtcServer(port);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        RtcServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("rtc stand-in: " + s.getBaseUrl() + " (signalling " + s.getSignalingUrl() + ")");
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** http://127.0.0.1:port, the value for the SDK's DisposeReason.serverUrl and QosReporter.qosHost. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getSignalingUrl() {
        return "ws://127.0.0.1:" + getPort() + "/signaling";
    }

    /** A room token "standin.<base64 json>.<sig>" whose signalingurl2 points at this server. */
    public String roomToken(String appId, String roomName, String userId) {
        JSONObject o = new JSONObject(true).fluentPut("appid", appId).fluentPut("roomname", roomName).fluentPut("userid", userId)
                .fluentPut("signalingurl2", getSignalingUrl());
        String body = Base64.getEncoder().encodeToString(o.toJSONString().getBytes(StandardCharsets.UTF_8));
        return "standin." + body + "." + Integer.toHexString(body.hashCode());
    }

    /** Sends the user the SDK's kicked-out notice (disconnect code 10006) and removes them; false if not in such a room. */
    public boolean kick(String roomName, String userId) {
        return rooms.kick(roomName, userId);
    }

    /** Snapshot {rooms:[{appid,roomname,users,tracks,jobs,messages}]} of the rooms named roomName (null: all). */
    public JSONObject roomState(String roomName) {
        return rooms.state(roomName);
    }

    /** QoS event items received on /v1/rtcevent. */
    public int getQosItemCount() {
        return qosItems.get();
    }

    /** How long a member whose connection dropped without "disconnect" stays in the room (default 3000 ms). */
    public void setReconnectGraceMillis(long ms) {
        rooms.setReconnectGraceMs(ms);
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
        timer.shutdownNow();
    }

    /** JSON text without fastjson's "$ref" shortcuts for objects met twice. */
    static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                sockets.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (running) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] req = line.split(" ");
                Map<String, String> h = new HashMap<>();
                for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                    int c = l.indexOf(':');
                    if (c > 0) {
                        h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
                    }
                }
                if ("websocket".equalsIgnoreCase(h.get("upgrade"))) {
                    webSocket(sock, in, out, h);
                    return;
                }
                byte[] body = readBody(in, h);
                String path = req.length > 1 ? URI.create(req[1]).getPath() : "/";
                Object[] res;
                try {
                    res = route(req[0], path, h, body);
                } catch (RuntimeException e) {
                    res = new Object[]{400, RtcRooms.error(400, "bad request: " + e.getMessage())};
                }
                byte[] bytes = json(res[1]).getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + res[0] + (((int) res[0]) == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
                if ("close".equalsIgnoreCase(h.get("connection"))) {
                    return;
                }
            }
        } catch (IOException ignored) {
        } finally {
            sockets.remove(s);
        }
    }

    private Object[] route(String method, String path, Map<String, String> h, byte[] body) throws IOException {
        if (method.equals("POST") && path.equals("/v1/room/auth")) {
            return new Object[]{200, rooms.roomAuth(JSON.parseObject(new String(body, StandardCharsets.UTF_8)))};
        }
        if (method.equals("GET") && path.equals("/v3/config/android")) {
            return new Object[]{200, new JSONObject(true).fluentPut("audioSampleRate", -1).fluentPut("resolutionAlignmentForMediaCodec", -1)
                    .fluentPut("enableSoftAec", false).fluentPut("enableOpenH264", 0)};
        }
        if (method.equals("POST") && path.equals("/v1/rtcevent")) {
            boolean gz = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
            byte[] raw = gz ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
            JSONObject report = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
            qosItems.addAndGet(report != null && report.getJSONArray("items") != null ? report.getJSONArray("items").size() : 0);
            return new Object[]{200, new JSONObject(true).fluentPut("code", 0)};
        }
        if (method.equals("POST") && path.equals("/rtc/v1/play")) {
            JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            String url = req.getString("streamurl"), sdp = req.getString("sdp");
            if (url == null || url.trim().isEmpty() || !url.contains("://")) {
                return new Object[]{200, RtcRooms.error(400, "streamurl required")};
            }
            if (sdp == null || !sdp.startsWith("v=0")) {
                return new Object[]{200, RtcRooms.error(400, "offer sdp required")};
            }
            String p = url.substring(url.indexOf("://") + 3);
            String stream = p.contains("/") ? p.substring(p.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9_.-]", "_") : "";
            if (stream.isEmpty()) {
                return new Object[]{200, RtcRooms.error(404, "no stream in " + url)};
            }
            return new Object[]{200, new JSONObject(true).fluentPut("code", 0).fluentPut("sdp", Sdp.playAnswer(sdp, stream, getPort()))
                    .fluentPut("sessionid", Sdp.token(12))};
        }
        return new Object[]{404, RtcRooms.error(404, "no such endpoint " + method + " " + path)};
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(readFully(in, n));
            }
            for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                // trailers
            }
            return b.toByteArray();
        }
        String len = h.get("content-length");
        return len == null ? new byte[0] : readFully(in, Integer.parseInt(len));
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new EOFException();
        }
        return b;
    }

    private void webSocket(Socket sock, InputStream in, OutputStream out, Map<String, String> h) throws IOException {
        String key = h.get("sec-websocket-key");
        if (key == null) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WsConn c = new WsConn(sock, out);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            while (running) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                int op = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | (in.read() & 0xff);
                    }
                }
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) len);
                for (int i = 0; mask != null && i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (op == 8) {
                    c.frame(8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    break;
                } else if (op == 9) {
                    c.frame(10, payload);
                } else if (op == 0 || op == 1) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        String text = message.toString(StandardCharsets.UTF_8);
                        message.reset();
                        rooms.onText(c, text);
                    }
                }
            }
        } finally {
            c.closed = true;
            rooms.closed(c);
        }
    }

    /** Server side of one WebSocket; writes are serialised. */
    static final class WsConn {
        private final Socket socket;
        private final OutputStream out;
        volatile boolean closed;

        WsConn(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        /** Sends the text frame "cmd=json". */
        void send(String cmd, JSONObject body) {
            frame(1, (cmd + "=" + json(body)).getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int op, byte[] data) {
            if (closed) {
                return;
            }
            try {
                ByteArrayOutputStream f = new ByteArrayOutputStream();
                f.write(0x80 | op);
                if (data.length < 126) {
                    f.write(data.length);
                } else if (data.length < 65536) {
                    f.write(126);
                    f.write(data.length >> 8);
                    f.write(data.length);
                } else {
                    f.write(127);
                    for (int i = 7; i >= 0; i--) {
                        f.write((int) ((long) data.length >> (8 * i)));
                    }
                }
                f.write(data);
                out.write(f.toByteArray());
                out.flush();
            } catch (IOException e) {
                closed = true;
            }
        }

        /**
         * Close frame and socket shortly after: the peer normally closes first, on the notice just
         * sent, and a close frame right behind that notice could overtake it in the client.
         */
        void closeSoon(ScheduledExecutorService timer) {
            timer.schedule(() -> frame(8, new byte[]{0x03, (byte) 0xe8}), 500, TimeUnit.MILLISECONDS);
            timer.schedule(() -> {
                closed = true;
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
    }
}
