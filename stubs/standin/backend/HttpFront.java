// Stand-in for the app backend's HTTP side: the server-info bootstrap, the "webapi" POST endpoint,
// the small web pages the app's WebViews open, the device report and STS endpoints, and a small
// OSS-compatible object store (path style: /oss/<key>) for the uploads of the OSS SDK.
package standin.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.backend.State.Room;
import standin.backend.State.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

final class HttpFront {
    private static final long WEBTOKEN_TTL = 3600 * 1000L;
    private final BackendServer server;
    private final State st;

    HttpFront(BackendServer server, State st, HttpServer http) {
        this.server = server;
        this.st = st;
        http.createContext("/", this::handle);
        seedImages();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/oss/")) {
                oss(ex, method, path.substring(5), body);
            } else if (path.equals("/serverinfo")) {
                send(ex, 200, "application/json", State.obj("stype", server.getTransport(), "remote_server_ip", "127.0.0.1",
                        "remote_server_port", st.tcpPort, "remote_hosturl", st.base + "/ap/gdata").toJSONString());
            } else if (path.equals("/ap/gdata") && method.equals("POST")) {
                FrameCodec.Frame f = FrameCodec.decode(body, body.length);
                send(ex, 200, "application/json", server.handleText(f.text));
            } else if (path.equals("/sts/getsts")) {
                // Every call hands out the same key pair from settings 5 and 6, with a random UUID
                // as the token. Alibaba Cloud STS issues fresh temporary keys whose security token
                // OSS then checks. The object store below checks none of these three values.
                send(ex, 200, "application/json", State.obj("StatusCode", 200, "AccessKeyId", st.settings.get("5"),
                        "AccessKeySecret", st.settings.get("6"), "SecurityToken", UUID.randomUUID().toString(),
                        "Expiration", Instant.now().plusSeconds(3600).toString()).toJSONString());
            } else if (path.equals("/device/report")) {
                Map<String, String> form = form(ex, body);
                synchronized (st) {
                    st.deviceLogs.add(new JSONObject(new HashMap<>(form)));
                }
                send(ex, 200, "text/plain", "ok");
            } else {
                page(ex, path, form(ex, body));
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- web pages
    private void page(HttpExchange ex, String path, Map<String, String> form) throws IOException {
        StringBuilder h = new StringBuilder();
        String title;
        synchronized (st) {
            User u = webUser(form);
            switch (path) {
                case "/Banner/banner":
                case "/Banner/home": {
                    title = "直播";
                    int live = 0;
                    for (Room r : st.rooms.values()) {
                        live += r.live ? 1 : 0;
                    }
                    h.append("<p>正在直播：").append(live).append(" 场</p>");
                    if (path.equals("/Banner/home")) {
                        for (Room r : topRooms(3)) {
                            h.append("<p>").append(esc(r.title)).append("（").append(r.members.size()).append("人观看）</p>");
                        }
                        h.append("<p><a href=\"").append(st.base).append("/web/platformtop?newfrm=1\">今日主播榜</a></p>");
                    }
                    break;
                }
                case "/web/platformtop": {
                    title = "今日主播榜";
                    Map<Integer, Long> incomes = new HashMap<>();
                    long today = State.periodStart(1);
                    for (JSONObject g : st.giftRecords) {
                        if (g.getLongValue("t") >= today) {
                            incomes.merge(g.getIntValue("to"), g.getLongValue("points"), Long::sum);
                        }
                    }
                    int i = 0;
                    h.append("<ol>");
                    for (Map.Entry<Integer, Long> e : Api.sorted(incomes)) {
                        User a = st.users.get(e.getKey());
                        if (a != null && ++i <= 50) {
                            h.append("<li>").append(esc(a.nickname)).append(" — ").append(e.getValue()).append("</li>");
                        }
                    }
                    h.append("</ol>").append(i == 0 ? "<p>今日暂无上榜主播</p>" : "");
                    break;
                }
                case "/web/mylive": {
                    title = "我的直播";
                    if (u == null) {
                        h.append("<p>请先登录</p>");
                        break;
                    }
                    long secs = 0, income = 0;
                    int n = 0;
                    StringBuilder rows = new StringBuilder();
                    for (Room r : st.rooms.values()) {
                        if (r.anchor == u.uid) {
                            long d = ((r.live ? State.now() : r.end) - r.start) / 1000;
                            secs += d;
                            income += r.income;
                            n++;
                            rows.append("<tr><td>").append(State.time(r.start)).append("</td><td>").append(d / 60)
                                    .append("分钟</td><td>").append(r.income).append("</td></tr>");
                        }
                    }
                    h.append("<p>直播场次：").append(n).append("，累计时长：").append(secs / 60).append("分钟，累计收礼：")
                            .append(income).append("</p><table>").append(rows).append("</table>");
                    break;
                }
                case "/web/download":
                    title = "下载新版";
                    h.append("<p>最新版本：").append(esc(st.latestVersion)).append("</p>");
                    break;
                case "/web/family":
                    title = "我的家族";
                    h.append(u == null ? "<p>请先登录</p>" : "<p>" + esc(u.nickname) + "，您还没有加入家族。</p>");
                    break;
                case "/web/appmgr":
                    title = "账号管理";
                    if (u == null) {
                        h.append("<p>请先登录</p>");
                        break;
                    }
                    h.append("<p>ID：").append(st.gnumber(u)).append("</p><p>昵称：").append(esc(u.nickname))
                            .append("</p><p>手机：").append(u.tell.length() == 11 ? u.tell.substring(0, 3) + "****" + u.tell.substring(7) : "未绑定")
                            .append("</p><p>VIP等级：").append(st.vip(u)).append("</p><p>").append(st.settings.get("20")).append("：")
                            .append(u.balance).append("</p><p>").append(st.settings.get("21")).append("：").append(State.money(u.earningsCents))
                            .append("</p><p>实名认证：").append(st.certified(u) ? "已认证" : "未认证").append("</p>");
                    break;
                case "/web/withdrawsign":
                    title = "提现签约";
                    if (u == null) {
                        h.append("<p>链接已失效，请重新进入</p>");
                    } else if ("POST".equals(ex.getRequestMethod()) && "1".equals(form.get("agree"))) {
                        u.withdrawSigned = true;
                        h.append("<p>签约成功，现在可以提现了。</p>");
                    } else {
                        h.append("<p>").append(esc(u.nickname)).append("，请确认提现服务协议。</p><form method=\"post\">")
                                .append("<input type=\"hidden\" name=\"webtoken\" value=\"").append(esc(form.getOrDefault("webtoken", "")))
                                .append("\"><input type=\"hidden\" name=\"agree\" value=\"1\"><button>确认签约</button></form>");
                    }
                    break;
                case "/web/certify": {
                    title = "刷脸认证";
                    JSONObject c = st.certifies.get(form.getOrDefault("certify_id", ""));
                    h.append(c == null ? "<p>认证记录不存在</p>" : "<p>认证编号：" + esc(form.get("certify_id"))
                            + "</p><p>状态：" + (c.getIntValue("status") == 1 ? "已通过" : "未完成刷脸核验") + "</p>");
                    break;
                }
                case "/sharelink/rules":
                    title = "邀请规则";
                    h.append("<p>复制你的专属邀请链接分享给好友，好友通过链接安装并登录后即与你建立邀请关系。</p>");
                    if (u != null) {
                        h.append("<p>你的邀请链接：").append(esc(st.base + "/share?liveid=0&anchor_uid=0&from=" + u.uid)).append("</p>");
                    }
                    break;
                case "/share": {
                    title = "分享";
                    Room r = st.rooms.get(parseInt(form.get("liveid")));
                    User a = r != null ? st.users.get(r.anchor) : st.users.get(parseInt(form.get("anchor_uid")));
                    if (r != null && r.live) {
                        h.append("<p>").append(esc(a.nickname)).append(" 正在直播：").append(esc(r.title)).append("</p>");
                    } else if (a != null) {
                        h.append("<p>").append(esc(a.nickname)).append(" 邀请你来直播平台看直播</p>");
                    } else {
                        h.append("<p>邀请你来直播平台看直播</p>");
                    }
                    break;
                }
                default:
                    if (path.startsWith("/web/scrip/")) {
                        int sid = parseInt(path.substring(11));
                        JSONObject s = st.scrips.get(sid);
                        if (s != null) {
                            title = s.getString("stitle");
                            h.append(st.pageTexts.getOrDefault(sid, s.getString("sbody")));
                            break;
                        }
                    }
                    send(ex, 404, "text/plain", "not found");
                    return;
            }
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
                + h + "</body></html>");
    }

    private User webUser(Map<String, String> form) {
        Object[] wt = st.webtokens.get(form.getOrDefault("webtoken", ""));
        if (wt != null && State.now() - (Long) wt[1] < WEBTOKEN_TTL) {
            return st.users.get((Integer) wt[0]);
        }
        Integer uid = st.tokens.get(form.getOrDefault("token", ""));
        return uid == null ? null : st.users.get(uid);
    }

    private List<Room> topRooms(int n) {
        List<Room> live = new ArrayList<>();
        for (Room r : st.rooms.values()) {
            if (r.live) {
                live.add(r);
            }
        }
        live.sort((a, b) -> b.members.size() - a.members.size());
        return live.subList(0, Math.min(n, live.size()));
    }

    // ---------------------------------------------------------------- object store
    private void oss(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        switch (method) {
            // Any PUT is stored as sent, without checking its Authorization signature or security
            // token, unlike OSS, which refuses unsigned or wrongly signed writes to a private
            // bucket. A second PUT to the same key replaces the bytes and the metadata.
            case "PUT": {
                String etag = md5(body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                synchronized (st) {
                    st.objectData.put(key, body);
                    st.objects.put(key, State.obj("type", type == null ? "application/octet-stream" : type, "etag", etag,
                            "time", State.now()));
                }
                ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                ex.sendResponseHeaders(200, -1);
                return;
            }
            case "GET":
            case "HEAD": {
                byte[] data;
                JSONObject meta;
                synchronized (st) {
                    data = st.objectData.get(key);
                    meta = st.objects.get(key);
                }
                if (data == null) {
                    if (method.equals("HEAD")) {
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        send(ex, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                                + "<Message>The specified key does not exist.</Message><Key>" + esc(key) + "</Key></Error>");
                    }
                    return;
                }
                ex.getResponseHeaders().set("ETag", "\"" + meta.getString("etag") + "\"");
                ex.getResponseHeaders().set("Content-Type", meta.getString("type"));
                if (method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    ex.sendResponseHeaders(200, -1);
                    return;
                }
                // The whole object is sent whatever the Range header asks for. OSS answers a valid
                // range with 206 and only those bytes.
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
                return;
            }
            default:
                // DELETE, POST and every method other than PUT, GET and HEAD get 405 here. OSS
                // supports object deletion and POST-based uploads.
                send(ex, 405, "text/plain", "method not allowed");
        }
    }

    /** Catalogue pictures: the default avatar, the default cover and one picture per gift. */
    private void seedImages() {
        putImage(State.DEFAULT_FACE, new Color(0xFF7193), 128);
        putImage(State.DEFAULT_COVER, new Color(0x6A5ACD), 256);
        for (int id : st.gifts.keySet()) {
            putImage("gift/" + id + ".png", Color.getHSBColor((id * 0.13f) % 1f, 0.6f, 0.95f), 96);
        }
    }

    private void putImage(String key, Color color, int size) {
        try {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            g.fillOval(size / 16, size / 16, size * 7 / 8, size * 7 / 8);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            st.objectData.put(key, out.toByteArray());
            st.objects.put(key, State.obj("type", "image/png", "etag", md5(out.toByteArray()), "time", State.now()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- utilities
    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        Map<String, String> m = new HashMap<>();
        parse(m, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(m, new String(body, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void parse(Map<String, String> m, String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("charset") || !type.startsWith("text") && !type.contains("json")
                ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }
}
