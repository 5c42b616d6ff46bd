// Stand-in for the app backend's two UDP services: the chat channel (c_heartbeat, room chat,
// private messages, c_p_* relays) and the push channel (p_heartbeat, pushget, p_* events).
// A user's address on each channel is the source of its latest heartbeat.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class UdpHub {
    /** Replies wait a little: the client registers its wait slot only after it has sent. */
    private static final int REPLY_DELAY_MS = 30;

    private final State st;
    private final Api api;
    final DatagramSocket chat, push;
    private final AtomicInteger pushIds = new AtomicInteger(100000);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "udp-replies");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean running = true;

    UdpHub(State st, Api api, int chatPort, int pushPort) throws IOException {
        this.st = st;
        this.api = api;
        InetAddress lo = InetAddress.getLoopbackAddress();
        chat = new DatagramSocket(new InetSocketAddress(lo, chatPort));
        push = new DatagramSocket(new InetSocketAddress(lo, pushPort));
        loop(chat, true);
        loop(push, false);
    }

    /** Runs r under the state lock after ms (a push that must not overtake an earlier one). */
    void later(long ms, Runnable r) {
        timer.schedule(() -> {
            synchronized (st) {
                r.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    void stop() {
        running = false;
        chat.close();
        push.close();
        timer.shutdownNow();
    }

    private void loop(DatagramSocket socket, boolean isChat) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65535];
            while (running) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    byte[] data = java.util.Arrays.copyOf(p.getData(), p.getLength());
                    receive(isChat, data, (InetSocketAddress) p.getSocketAddress());
                } catch (Exception e) {
                    if (running) {
                        System.err.println("[udp] " + e);
                    }
                }
            }
        }, isChat ? "udp-chat" : "udp-push");
        t.setDaemon(true);
        t.start();
    }

    private void receive(boolean isChat, byte[] data, InetSocketAddress from) {
        FrameCodec.Frame f = FrameCodec.decode(data, data.length);
        JSONObject msg = JSON.parseObject(f.text);
        String dotype = msg.getString("dotype");
        JSONObject q = JSON.parseObject(msg.getString("data"));
        if (dotype == null || q == null || q.containsKey("success")) {
            return; // an ACK of something we sent
        }
        if (isChat) {
            register(q.getString("token"), from, true);
            if ("c_live_server_msg".equals(dotype) || "c_c2c_server_msg".equals(dotype)) {
                JSONObject result = api.handle(dotype, q);
                reply(chat, from, f.cmdId, dotype + "_r", result);
            }
        } else {
            if ("p_heartbeat".equals(dotype)) {
                register(q.getString("token"), from, false);
            } else if ("pushget".equals(dotype)) {
                register(q.getString("token"), from, false);
                reply(push, from, f.cmdId, "pushget", api.handle("pushget", q));
            }
        }
    }

    private void register(String token, InetSocketAddress from, boolean isChat) {
        List<JSONObject> queued = new ArrayList<>();
        synchronized (st) {
            Integer uid = token == null ? null : st.tokens.get(token);
            State.User u = uid == null ? null : st.users.get(uid);
            if (u == null) {
                return;
            }
            if (isChat) {
                u.chatAddr = from;
                queued.addAll(u.pendingChat);
                u.pendingChat.clear();
            } else {
                u.pushAddr = from;
            }
        }
        for (JSONObject m : queued) {
            send(chat, from, pushIds.getAndIncrement(), m.getString("dotype"), m.getString("data"));
        }
    }

    private void reply(DatagramSocket socket, InetSocketAddress to, int cmdId, String dotype, JSONObject result) {
        String data = result.toJSONString();
        timer.schedule(() -> send(socket, to, cmdId, dotype, data), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void send(DatagramSocket socket, InetSocketAddress to, int cmdId, String dotype, String data) {
        try {
            byte[] frame = FrameCodec.encode(State.obj("dotype", dotype, "data", data).toJSONString(), cmdId);
            socket.send(new DatagramPacket(frame, frame.length, to));
        } catch (IOException e) {
            System.err.println("[udp] send " + dotype + " to " + to + ": " + e);
        }
    }

    /** A p_* event (data = ResultMsg) to one user's push address, if the user has one. Caller holds st. */
    void push(State.User u, String dotype, JSONObject result) {
        if (u != null && u.pushAddr != null) {
            send(push, u.pushAddr, pushIds.getAndIncrement(), dotype, result.toJSONString());
        }
    }

    /** A c_p_* message (data = the message object) on the chat channel; queued while offline if asked. */
    void chat(State.User u, String dotype, JSONObject data, boolean queue) {
        if (u == null) {
            return;
        }
        if (u.chatAddr != null) {
            send(chat, u.chatAddr, pushIds.getAndIncrement(), dotype, data.toJSONString());
        } else if (queue) {
            u.pendingChat.add(State.obj("dotype", dotype, "data", data.toJSONString()));
        }
    }
}
