// Stand-in for the app's backend server, for running the app and its tests on this machine. One
// plain JVM program: HTTP (server info, webapi, web pages, object store), the TCP API port and the
// chat and push UDP channels, all on 127.0.0.1 and all over one in-memory State.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final int DEFAULT_HTTP_PORT = 61113;
    public static final int DEFAULT_RTC_PORT = 61117;

    private final HttpServer http;
    private final State st;
    private final Api api;
    private final TcpFront tcp;
    private final UdpHub udp;
    private final Map<String, String> lastSmsCodes = new ConcurrentHashMap<>();
    private volatile String transport = "tcp";

    private BackendServer(int httpPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        int port = http.getAddress().getPort();
        st = new State("http://127.0.0.1:" + port);
        api = new Api(st, sms -> {
            lastSmsCodes.put(sms[0], sms[1]);
            System.out.println("[sms-gateway] to " + sms[0] + ": verification code " + sms[1]);
        });
        boolean fixed = httpPort != 0;
        tcp = new TcpFront(this, fixed ? httpPort + 1 : 0);
        udp = new UdpHub(st, api, fixed ? httpPort + 2 : 0, fixed ? httpPort + 3 : 0);
        api.udp = udp;
        st.tcpPort = tcp.socket.getLocalPort();
        st.chatPort = udp.chat.getLocalPort();
        st.pushPort = udp.push.getLocalPort();
        new HttpFront(this, st, http);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server; httpPort 0 picks free ports for everything, otherwise TCP/chat/push use httpPort+1..+3. */
    public static BackendServer start(int httpPort) throws IOException {
        return new BackendServer(httpPort);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("backend stand-in: http " + s.getBaseUrl() + " (server info " + s.getServerInfoUrl() + "), tcp "
                + s.getTcpPort() + ", chat udp " + s.getChatPort() + ", push udp " + s.getPushPort() + ", rtc signalling "
                + s.getRtcPort());
    }

    public void stop() {
        http.stop(0);
        udp.stop();
        try {
            tcp.stop();
        } catch (IOException ignored) {
        }
    }

    /** One request envelope {dotype, data} in, the response envelope {dotype, data} out. */
    String handleText(String text) {
        String dotype = null;
        JSONObject result;
        try {
            JSONObject req = JSON.parseObject(text);
            dotype = req.getString("dotype");
            String data = req.getString("data");
            result = api.handle(dotype, data == null || data.isEmpty() ? new JSONObject() : JSON.parseObject(data));
        } catch (Exception e) {
            result = Api.result(false, Api.BAD_REQUEST, "请求格式错误", "");
        }
        return State.obj("dotype", dotype, "data", result.toJSONString()).toJSONString();
    }

    public String getBaseUrl() {
        return st.base;
    }

    public String getServerInfoUrl() {
        return st.base + "/serverinfo";
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return st.tcpPort;
    }

    public int getChatPort() {
        return st.chatPort;
    }

    public int getPushPort() {
        return st.pushPort;
    }

    public int getRtcPort() {
        return st.rtcPort;
    }

    /** Port of the RTC signalling stand-in that room tokens point at (default 61117). */
    public void setRtcPort(int port) {
        synchronized (st) {
            st.rtcPort = port;
        }
    }

    /** "tcp" (default) or "webapi": the API transport announced by the server-info document. */
    public void setTransport(String stype) {
        transport = stype;
    }

    public String getTransport() {
        return transport;
    }

    /** The verification code last sent to this phone number, or null. */
    public String getLastSmsCode(String tell) {
        return lastSmsCodes.get(tell);
    }

    /** Ids of the orders a user has created, oldest first. */
    public List<String> getOrderIds(int uid) {
        List<String> ids = new ArrayList<>();
        synchronized (st) {
            st.orders.values().forEach(o -> {
                if (o.uid == uid) {
                    ids.add(o.id);
                }
            });
        }
        return ids;
    }

    /** Credits an order as a confirmed payment would (for tests only). False if unknown or already paid. */
    public boolean creditPaidOrder(String orderId) {
        return api.creditPaid(orderId);
    }

    /** Makes a user a super admin (superman 1) or not, as the operators' console does (for tests). */
    public void setSuperman(int uid, boolean on) {
        synchronized (st) {
            st.users.get(uid).superman = on ? 1 : 0;
        }
    }

    /** The newest app version that the update check offers (default 1.0.0, or -Dstandin.latestVersion). */
    public void setLatestVersion(String version) {
        synchronized (st) {
            st.latestVersion = version;
        }
    }

    public Object getSetting(String key) {
        synchronized (st) {
            return st.settings.get(key);
        }
    }

    /** Changes an app setting (app_use_setting key) and tells connected apps to reload their settings. */
    public void setSetting(String key, Object value) {
        synchronized (st) {
            st.settings.put(key, value);
            for (State.User u : st.users.values()) {
                udp.push(u, "p_event", Api.ok(State.obj("stype", 4, "sbody", "app_use_setting")));
            }
        }
    }

    /**
     * Sends a push event (e.g. a "p_msg" announcement or a "p_event") to one user's push channel, as the
     * server's operators do. False while the user has no push address (no heartbeat yet).
     */
    public boolean push(int uid, String dotype, Map<String, Object> content) {
        synchronized (st) {
            State.User u = st.users.get(uid);
            if (u == null || u.pushAddr == null) {
                return false;
            }
            udp.push(u, dotype, Api.ok(new JSONObject(content)));
            return true;
        }
    }

    /** LIVE_SDK_TYPE (setting 48): 1 = Tencent screens (default), 2 = Qiniu RTC screens. */
    public void setLiveSdkType(int type) {
        setSetting("48", type);
    }
}
