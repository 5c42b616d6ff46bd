// Part of the stand-in for the RTC cloud (see RtcServer): room state and the signalling commands
// of the video SDK ("cmd=json" WebSocket frames). Rooms are keyed by appid + roomname and hold
// members, published tracks, forward/merge jobs and recent custom messages; every reply is worked
// out from the request and that state. All state is guarded by this object's lock.
package standin.rtc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class RtcRooms {
    static final int E_TOKEN = 10001, E_NO_AUTH = 10002, E_NO_PLAYER = 10011, E_REPLACED = 10004, E_KICKED = 10006,
            E_PC = 10053, E_BAD_REQUEST = 10060, E_NO_JOB = 10062;
    private static final int MESSAGE_LOG = 100;

    static final class Room {
        final String key, appId, name;
        final JSONObject caps;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Track> tracks = new LinkedHashMap<>();
        final Map<String, JSONObject> jobs = new LinkedHashMap<>();
        final LinkedList<JSONObject> messages = new LinkedList<>();
        long msgSn;

        Room(String appId, String name, JSONObject caps) {
            this.key = appId + "/" + name;
            this.appId = appId;
            this.name = name;
            this.caps = caps;
        }
    }

    static final class Member {
        final String userId;
        Room room;
        String userData;
        RtcServer.WsConn conn;
        int reconnToken;
        String pubPc, subPc, pubOffer;
        final Map<String, String> subs = new LinkedHashMap<>();
        ScheduledFuture<?> lost;

        Member(String userId) {
            this.userId = userId;
        }
    }

    static final class Track {
        String id, owner, localId, kind, tag;
        boolean master, muted;
        JSONObject rtpParams;

        JSONObject info() {
            JSONObject o = new JSONObject(true).fluentPut("trackid", id).fluentPut("playerid", owner).fluentPut("kind", kind)
                    .fluentPut("master", master).fluentPut("muted", muted);
            if (tag != null && !tag.isEmpty()) {
                o.put("tag", tag);
            }
            return o;
        }
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<RtcServer.WsConn, Member> byConn = new HashMap<>();
    private final ScheduledExecutorService timer;
    private final int port;
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    private volatile long reconnectGraceMs = 3000;
    long pcConnectDelayMs = 300, jobConnectDelayMs = 200;

    RtcRooms(ScheduledExecutorService timer, int port) {
        this.timer = timer;
        this.port = port;
    }

    void setReconnectGraceMs(long ms) {
        reconnectGraceMs = ms;
    }

    /** The JSON inside a room token "x.base64(json).y", or null. */
    static JSONObject decodeToken(String token) {
        String[] p = token == null ? new String[0] : token.split("\\.");
        if (p.length != 3) {
            return null;
        }
        try {
            byte[] raw;
            try {
                raw = Base64.getMimeDecoder().decode(p[1]);
            } catch (IllegalArgumentException e) {
                raw = Base64.getUrlDecoder().decode(p[1]);
            }
            return JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String field(JSONObject o, String lower, String camel) {
        String v = o.getString(lower);
        return v == null || v.isEmpty() ? (o.getString(camel) == null ? "" : o.getString(camel)) : v;
    }

    // ---- HTTP: POST /v1/room/auth ----

    synchronized JSONObject roomAuth(JSONObject req) {
        JSONObject t = decodeToken(req.getString("token"));
        if (t == null || field(t, "roomname", "roomName").isEmpty() || field(t, "userid", "userId").isEmpty()) {
            return error(E_TOKEN, "invalid room token");
        }
        if (!field(t, "roomname", "roomName").equals(req.getString("roomname")) || !field(t, "userid", "userId").equals(req.getString("userid"))
                || (req.getString("appid") != null && !field(t, "appid", "appId").equals(req.getString("appid")))) {
            return error(E_TOKEN, "room token does not match appid/roomname/userid");
        }
        Room r = rooms.get(field(t, "appid", "appId") + "/" + field(t, "roomname", "roomName"));
        return new JSONObject(true).fluentPut("code", 0).fluentPut("sessionid", "s" + ids.incrementAndGet())
                .fluentPut("users", r == null ? 0 : r.members.size());
    }

    // ---- signalling ----

    synchronized void onText(RtcServer.WsConn c, String text) {
        int eq = text.indexOf('=');
        if (eq <= 0) {
            return;
        }
        String cmd = text.substring(0, eq);
        JSONObject m;
        try {
            m = JSON.parseObject(text.substring(eq + 1));
        } catch (RuntimeException e) {
            return;
        }
        if (m == null) {
            m = new JSONObject();
        }
        if (cmd.equals("auth")) {
            auth(c, m);
            return;
        }
        if (cmd.equals("pong") || cmd.equals("ping")) {
            return;
        }
        Member me = byConn.get(c);
        if (me == null) {
            reply(c, cmd, m, error(E_NO_AUTH, "not authorized"));
            return;
        }
        Room r = me.room;
        switch (cmd) {
            case "pubpc":
                if (m.getString("sdp") == null || m.getString("sdp").isEmpty()) {
                    reply(c, cmd, m, error(E_BAD_REQUEST, "pubpc without offer sdp"));
                    return;
                }
                me.pubPc = "pub-" + ids.incrementAndGet();
                me.pubOffer = m.getString("sdp");
                reply(c, cmd, m, transport(me.pubPc, m.getString("policy")));
                notifyLater(me, c, "on-pubpc-connected", me.pubPc, pcConnectDelayMs, () -> me.pubPc);
                break;
            case "subpc":
                me.subPc = "sub-" + ids.incrementAndGet();
                me.subs.clear();
                reply(c, cmd, m, transport(me.subPc, m.getString("policy")));
                notifyLater(me, c, "on-subpc-connected", me.subPc, pcConnectDelayMs, () -> me.subPc);
                break;
            case "pubpc-restart":
            case "subpc-restart": {
                String pc = cmd.startsWith("pub") ? me.pubPc : me.subPc;
                if (pc == null || !pc.equals(m.getString("pcid"))) {
                    reply(c, cmd, m, error(E_PC, "unknown pcid " + m.getString("pcid")));
                } else {
                    reply(c, cmd, m, transport(pc, m.getString("policy")));
                }
                break;
            }
            case "pubpc-close":
                if (me.pubPc != null && (m.getString("pcid") == null || me.pubPc.equals(m.getString("pcid")))) {
                    me.pubPc = null;
                    removeTracks(r, me, new ArrayList<>(ownTracks(r, me)));
                }
                reply(c, cmd, m, ok());
                break;
            case "subpc-close":
                me.subPc = null;
                me.subs.clear();
                reply(c, cmd, m, ok());
                break;
            case "pub-tracks":
                pubTracks(c, me, m);
                break;
            case "unpub-tracks": {
                JSONArray out = new JSONArray();
                List<Track> gone = new ArrayList<>();
                for (JSONObject t : objects(m.getJSONArray("tracks"))) {
                    Track tr = r.tracks.get(t.getString("trackid"));
                    boolean mine = tr != null && tr.owner.equals(me.userId);
                    if (mine) {
                        gone.add(tr);
                    }
                    out.add(new JSONObject(true).fluentPut("trackid", t.getString("trackid")).fluentPut("status", mine));
                }
                removeTracks(r, me, gone);
                reply(c, cmd, m, ok().fluentPut("tracks", out));
                break;
            }
            case "mute-tracks": {
                JSONArray changed = new JSONArray();
                for (JSONObject t : objects(m.getJSONArray("tracks"))) {
                    Track tr = r.tracks.get(t.getString("trackid"));
                    if (tr != null && tr.owner.equals(me.userId)) {
                        tr.muted = t.getBooleanValue("muted");
                        changed.add(tr.info());
                    }
                }
                reply(c, cmd, m, ok().fluentPut("tracks", changed));
                if (!changed.isEmpty()) {
                    broadcast(r, me, "mute-tracks", new JSONObject().fluentPut("tracks", changed));
                }
                break;
            }
            case "sub-tracks": {
                if (me.subPc == null) {
                    reply(c, cmd, m, error(E_PC, "sub-pc not established"));
                    return;
                }
                JSONArray out = new JSONArray();
                for (JSONObject t : objects(m.getJSONArray("tracks"))) {
                    Track tr = r.tracks.get(t.getString("trackid"));
                    JSONObject o = new JSONObject(true).fluentPut("trackid", t.getString("trackid"));
                    if (tr == null || tr.owner.equals(me.userId)) {
                        o.put("status", false);
                        o.put("error", tr == null ? "no such track" : "own track");
                    } else {
                        me.subs.put(tr.id, t.getString("profile") == null ? "high" : t.getString("profile"));
                        o.fluentPut("status", true).fluentPut("playerid", tr.owner).fluentPut("kind", tr.kind).fluentPut("rtpparams", tr.rtpParams);
                    }
                    out.add(o);
                }
                reply(c, cmd, m, ok().fluentPut("tracks", out));
                break;
            }
            case "unsub-tracks": {
                JSONArray out = new JSONArray();
                for (JSONObject t : objects(m.getJSONArray("tracks"))) {
                    boolean had = me.subs.remove(t.getString("trackid")) != null;
                    out.add(new JSONObject(true).fluentPut("trackid", t.getString("trackid")).fluentPut("status", had));
                }
                reply(c, cmd, m, ok().fluentPut("tracks", out));
                break;
            }
            case "set-sub-profile": {
                JSONArray out = new JSONArray();
                for (JSONObject t : objects(m.getJSONArray("tracks"))) {
                    String id = t.getString("trackid");
                    boolean had = me.subs.containsKey(id);
                    if (had && t.getString("profile") != null) {
                        me.subs.put(id, t.getString("profile"));
                    }
                    out.add(new JSONObject(true).fluentPut("trackid", id).fluentPut("profile", me.subs.get(id)).fluentPut("status", had));
                }
                reply(c, cmd, m, ok().fluentPut("tracks", out));
                break;
            }
            case "create-forward-job":
                createForwardJob(c, me, m);
                break;
            case "create-merge-job": {
                String id = m.getString("id");
                if (id == null || id.isEmpty()) {
                    id = "merge-" + ids.incrementAndGet();
                }
                if (m.getString("publishUrl") == null || m.getString("publishUrl").isEmpty()) {
                    reply(c, cmd, m, error(E_BAD_REQUEST, "merge job without publishUrl").fluentPut("id", id));
                    return;
                }
                r.jobs.put(id, job(m, id, "merge", me).fluentPut("layouts", new JSONObject(true)));
                reply(c, cmd, m, ok().fluentPut("id", id));
                break;
            }
            case "update-merge-tracks": {
                String id = m.getString("id") == null ? "" : m.getString("id");
                JSONObject job = r.jobs.get(id);
                if (job == null && id.isEmpty()) {
                    job = job(new JSONObject(), id, "merge", me).fluentPut("layouts", new JSONObject(true));
                    r.jobs.put(id, job);
                }
                if (job == null || !"merge".equals(job.getString("type"))) {
                    reply(c, cmd, m, error(E_NO_JOB, "no merge job " + id));
                    return;
                }
                JSONObject layouts = job.getJSONObject("layouts");
                for (JSONObject t : objects(m.getJSONArray("add"))) {
                    layouts.put(t.getString("trackid"), t);
                }
                for (JSONObject t : objects(m.getJSONArray("remove"))) {
                    layouts.remove(t.getString("trackid"));
                }
                reply(c, cmd, m, ok().fluentPut("id", id).fluentPut("tracks", layouts.size()));
                break;
            }
            case "stop-forward":
            case "stop-merge": {
                String id = m.getString("id") == null ? "" : m.getString("id");
                JSONObject job = r.jobs.get(id);
                boolean found = job != null && job.getString("type").equals(cmd.equals("stop-forward") ? "forward" : "merge");
                if (found) {
                    r.jobs.remove(id);
                }
                reply(c, cmd, m, found ? ok().fluentPut("id", id) : error(E_NO_JOB, "no job " + id));
                break;
            }
            case "send-message":
            case "send-qos-message":
                relay(me, cmd, m);
                break;
            case "control": {
                String target = m.getString("playerid");
                if (!"kickplayer".equals(m.getString("command"))) {
                    reply(c, cmd, m, error(E_BAD_REQUEST, "unknown command " + m.getString("command")));
                } else if (target == null || !r.members.containsKey(target) || target.equals(me.userId)) {
                    reply(c, cmd, m, error(E_NO_PLAYER, "player " + target + " not in room"));
                } else {
                    reply(c, cmd, m, ok().fluentPut("command", "kickplayer").fluentPut("playerid", target));
                    kick(r.members.get(target));
                }
                break;
            }
            case "disconnect":
                byConn.remove(c);
                if (me.conn == c) {
                    leave(me);
                }
                break;
            default:
                reply(c, cmd, m, error(E_BAD_REQUEST, "unsupported command " + cmd));
        }
    }

    private void auth(RtcServer.WsConn c, JSONObject m) {
        JSONObject t = decodeToken(m.getString("token"));
        String appId = t == null ? "" : field(t, "appid", "appId");
        String roomName = t == null ? "" : field(t, "roomname", "roomName");
        String userId = t == null ? "" : field(t, "userid", "userId");
        if (roomName.isEmpty() || userId.isEmpty()) {
            reply(c, "auth", m, error(E_TOKEN, t == null ? "token can't be decoded" : "token lacks roomname or userid"));
            return;
        }
        Member prev = byConn.remove(c);
        if (prev != null && prev.conn == c && !(prev.userId.equals(userId) && prev.room.name.equals(roomName))) {
            leave(prev);
        }
        Room r = rooms.computeIfAbsent(appId + "/" + roomName, k -> new Room(appId, roomName, Sdp.rtpCaps(m.getString("capsdp"))));
        Member me = r.members.get(userId);
        boolean back = me != null;
        if (me == null) {
            me = new Member(userId);
            me.room = r;
            r.members.put(userId, me);
        } else if (me.conn != null && me.conn != c) {
            // the same user signed in over a new connection: the old one is told and dropped
            byConn.remove(me.conn);
            me.conn.send("disconnect", error(E_REPLACED, "signed in from another connection"));
            me.conn.closeSoon(timer);
        }
        if (me.lost != null) {
            me.lost.cancel(false);
            me.lost = null;
            broadcast(r, me, "on-player-reconnect-in", new JSONObject(true).fluentPut("playerid", userId));
        }
        me.conn = c;
        me.userData = m.getString("playerdata") == null ? "" : m.getString("playerdata");
        me.reconnToken = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        byConn.put(c, me);
        JSONArray players = new JSONArray();
        for (Member o : r.members.values()) {
            if (o != me) {
                players.add(player(o));
            }
        }
        JSONArray tracks = new JSONArray();
        for (Track tr : r.tracks.values()) {
            tracks.add(tr.info());
        }
        reply(c, "auth", m, ok().fluentPut("reconntoken", me.reconnToken).fluentPut("rtpcaps", r.caps.toJSONString())
                .fluentPut("players", players).fluentPut("tracks", tracks).fluentPut("roomname", roomName));
        if (!back) {
            broadcast(r, me, "on-player-in", player(me));
        }
        long seen = m.getLongValue("msgsn");
        if (seen > 0) {
            JSONArray missed = new JSONArray();
            for (JSONObject msg : r.messages) {
                if (msg.getLongValue("msgsn") > seen && msg.getJSONArray("to").contains(userId)) {
                    JSONObject copy = new JSONObject(true);
                    copy.putAll(msg);
                    copy.remove("to");
                    missed.add(copy);
                }
            }
            if (!missed.isEmpty()) {
                c.send("on-messages", new JSONObject().fluentPut("messages", missed));
            }
        }
    }

    private void pubTracks(RtcServer.WsConn c, Member me, JSONObject m) {
        Room r = me.room;
        if (me.pubPc == null) {
            reply(c, "pub-tracks", m, error(E_PC, "pub-pc not established"));
            return;
        }
        String offer = m.getString("sdp") != null ? m.getString("sdp") : me.pubOffer;
        JSONArray out = new JSONArray();
        List<Track> added = new ArrayList<>();
        for (JSONObject t : objects(m.getJSONArray("tracks"))) {
            String localId = t.getString("local_id") != null ? t.getString("local_id") : t.getString("localid");
            String kind = t.getString("kind");
            if (localId == null || localId.isEmpty() || !("audio".equals(kind) || "video".equals(kind))) {
                out.add(new JSONObject(true).fluentPut("localid", localId).fluentPut("status", false));
                continue;
            }
            Track tr = null;
            for (Track o : ownTracks(r, me)) {
                if (localId.equals(o.localId)) {
                    tr = o;
                }
            }
            if (tr == null) {
                tr = new Track();
                tr.id = Long.toHexString(ThreadLocalRandom.current().nextLong()) + ids.incrementAndGet();
                tr.owner = me.userId;
                tr.localId = localId;
                r.tracks.put(tr.id, tr);
                added.add(tr);
            }
            tr.kind = kind;
            tr.tag = t.getString("tag");
            tr.master = t.getBooleanValue("master");
            tr.muted = t.getBooleanValue("muted");
            tr.rtpParams = Sdp.rtpParams(offer, kind, localId, r.caps);
            if (offer != null) {
                me.pubOffer = offer;
            }
            out.add(new JSONObject(true).fluentPut("localid", localId).fluentPut("trackid", tr.id).fluentPut("status", true));
        }
        reply(c, "pub-tracks", m, ok().fluentPut("tracks", out));
        if (!added.isEmpty()) {
            JSONArray infos = new JSONArray();
            added.forEach(tr -> infos.add(tr.info()));
            broadcast(r, me, "on-add-tracks", new JSONObject().fluentPut("tracks", infos));
        }
    }

    private void createForwardJob(RtcServer.WsConn c, Member me, JSONObject m) {
        Room r = me.room;
        String id = m.getString("id");
        List<JSONObject> tracks = objects(m.getJSONArray("tracks"));
        String problem = id == null || id.isEmpty() ? "forward job without id"
                : m.getString("publishUrl") == null || m.getString("publishUrl").isEmpty() ? "forward job without publishUrl"
                : tracks.isEmpty() ? "forward job without tracks" : null;
        for (JSONObject t : tracks) {
            if (problem == null && !r.tracks.containsKey(t.getString("trackid"))) {
                problem = "track " + t.getString("trackid") + " is not published";
            }
        }
        if (problem != null) {
            reply(c, "create-forward-job", m, error(E_BAD_REQUEST, problem).fluentPut("id", id));
            return;
        }
        r.jobs.put(id, job(m, id, "forward", me));
        reply(c, "create-forward-job", m, ok().fluentPut("id", id));
        notifyLater(me, c, "on-job-connected", id, jobConnectDelayMs, () -> r.jobs.containsKey(id) ? id : null);
    }

    private void relay(Member me, String cmd, JSONObject m) {
        Room r = me.room;
        JSONArray target = m.getJSONArray("target");
        List<Member> to = new ArrayList<>();
        for (Member o : r.members.values()) {
            if (o != me && (target == null || target.isEmpty() || target.contains(o.userId))) {
                to.add(o);
            }
        }
        JSONObject msg = new JSONObject(true).fluentPut("msgid", m.getString("msgid")).fluentPut("playerid", me.userId);
        String out;
        if (cmd.equals("send-message")) {
            msg.fluentPut("type", m.getString("type")).fluentPut("text", m.getString("text"))
                    .fluentPut("msgts", System.currentTimeMillis()).fluentPut("msgsn", ++r.msgSn);
            JSONArray names = new JSONArray();
            to.forEach(o -> names.add(o.userId));
            JSONObject logged = new JSONObject(true);
            logged.putAll(msg);
            r.messages.add(logged.fluentPut("to", names));
            if (r.messages.size() > MESSAGE_LOG) {
                r.messages.removeFirst();
            }
            out = "on-messages";
        } else {
            msg.put("qos", m.getString("qos"));
            out = "on-qos-messages";
        }
        for (Member o : to) {
            if (o.conn != null) {
                o.conn.send(out, new JSONObject().fluentPut("messages", new JSONArray().fluentAdd(msg)));
            }
        }
        reply(me.conn, cmd, m, ok().fluentPut("msgid", m.getString("msgid")));
    }

    /** Connection closed: a member that did not say goodbye is kept for the grace time. */
    synchronized void closed(RtcServer.WsConn c) {
        Member me = byConn.remove(c);
        if (me == null || me.conn != c) {
            return;
        }
        me.conn = null;
        broadcast(me.room, me, "on-player-reconnect", new JSONObject(true).fluentPut("playerid", me.userId));
        me.lost = timer.schedule(() -> {
            synchronized (RtcRooms.this) {
                if (me.conn == null && me.lost != null) {
                    me.lost = null;
                    leave(me);
                }
            }
        }, reconnectGraceMs, TimeUnit.MILLISECONDS);
    }

    synchronized boolean kick(String roomName, String userId) {
        for (Room r : new ArrayList<>(rooms.values())) {
            if (r.name.equals(roomName) && r.members.containsKey(userId)) {
                kick(r.members.get(userId));
                return true;
            }
        }
        return false;
    }

    private void kick(Member target) {
        if (target.conn != null) {
            byConn.remove(target.conn);
            target.conn.send("disconnect", error(E_KICKED, "kicked out").fluentPut("kickedid", target.userId));
            target.conn.closeSoon(timer);
            target.conn = null;
        }
        leave(target);
    }

    private void leave(Member me) {
        Room r = me.room;
        if (r.members.get(me.userId) != me) {
            return;
        }
        if (me.lost != null) {
            me.lost.cancel(false);
            me.lost = null;
        }
        removeTracks(r, me, new ArrayList<>(ownTracks(r, me)));
        r.members.remove(me.userId);
        broadcast(r, me, "on-player-out", new JSONObject(true).fluentPut("playerid", me.userId));
        if (r.members.isEmpty()) {
            rooms.remove(r.key);
        }
    }

    private void removeTracks(Room r, Member owner, List<Track> gone) {
        if (gone.isEmpty()) {
            return;
        }
        JSONArray infos = new JSONArray();
        for (Track tr : gone) {
            r.tracks.remove(tr.id);
            infos.add(tr.info());
            for (Member o : r.members.values()) {
                o.subs.remove(tr.id);
            }
            for (JSONObject job : r.jobs.values()) {
                if (job.containsKey("layouts")) {
                    job.getJSONObject("layouts").remove(tr.id);
                }
            }
        }
        broadcast(r, owner, "on-remove-tracks", new JSONObject().fluentPut("tracks", infos));
    }

    synchronized JSONObject state(String roomName) {
        JSONArray out = new JSONArray();
        for (Room r : rooms.values()) {
            if (roomName != null && !r.name.equals(roomName)) {
                continue;
            }
            JSONArray users = new JSONArray();
            for (Member o : r.members.values()) {
                users.add(player(o).fluentPut("online", o.conn != null).fluentPut("subscribed", new JSONArray(new ArrayList<>(o.subs.keySet()))));
            }
            JSONArray tracks = new JSONArray();
            r.tracks.values().forEach(t -> tracks.add(t.info()));
            JSONArray jobs = new JSONArray();
            r.jobs.values().forEach(j -> jobs.add(JSON.parseObject(RtcServer.json(j))));
            out.add(new JSONObject(true).fluentPut("appid", r.appId).fluentPut("roomname", r.name).fluentPut("users", users)
                    .fluentPut("tracks", tracks).fluentPut("jobs", jobs).fluentPut("messages", r.msgSn));
        }
        return new JSONObject(true).fluentPut("rooms", out);
    }

    // ---- helpers ----

    private List<Track> ownTracks(Room r, Member me) {
        List<Track> l = new ArrayList<>();
        for (Track t : r.tracks.values()) {
            if (t.owner.equals(me.userId)) {
                l.add(t);
            }
        }
        return l;
    }

    private JSONObject transport(String pcId, String policy) {
        JSONObject cand = new JSONObject(true).fluentPut("ip", "127.0.0.1").fluentPut("port", port)
                .fluentPut("protocol", "forceTcp".equals(policy) ? "tcp" : "udp");
        return ok().fluentPut("pcid", pcId).fluentPut("iceCandidate", cand).fluentPut("iceCandidates", new JSONArray().fluentAdd(cand.clone()))
                .fluentPut("iceParameters", new JSONObject(true).fluentPut("usernameFragment", Sdp.token(8)).fluentPut("password", Sdp.token(24)))
                .fluentPut("dtlsParameters", new JSONObject(true).fluentPut("role", "server").fluentPut("fingerprints",
                        new JSONArray().fluentAdd(new JSONObject(true).fluentPut("algorithm", "sha-256").fluentPut("value", Sdp.fingerprint()))));
    }

    /** Sends {pcid|id: value} after a delay if the member is still on that connection and current() still gives value. */
    private void notifyLater(Member me, RtcServer.WsConn c, String cmd, String value, long delay, java.util.function.Supplier<String> current) {
        timer.schedule(() -> {
            synchronized (RtcRooms.this) {
                if (me.conn == c && value.equals(current.get())) {
                    c.send(cmd, new JSONObject().fluentPut(cmd.equals("on-job-connected") ? "id" : "pcid", value));
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private static JSONObject job(JSONObject req, String id, String type, Member owner) {
        JSONObject job = new JSONObject(true);
        job.putAll(req);
        job.remove("rpcid");
        return job.fluentPut("id", id).fluentPut("type", type).fluentPut("owner", owner.userId);
    }

    private static JSONObject player(Member o) {
        return new JSONObject(true).fluentPut("playerid", o.userId).fluentPut("playerdata", o.userData);
    }

    private void broadcast(Room r, Member except, String cmd, JSONObject body) {
        for (Member o : r.members.values()) {
            if (o != except && o.conn != null) {
                o.conn.send(cmd, body);
            }
        }
    }

    /** Answers a request (one carrying an rpcid) with "<cmd>-res". */
    private static void reply(RtcServer.WsConn c, String cmd, JSONObject req, JSONObject res) {
        if (c != null && req.containsKey("rpcid")) {
            c.send(cmd + "-res", res.fluentPut("rpcid", req.getString("rpcid")));
        }
    }

    static JSONObject ok() {
        return new JSONObject(true).fluentPut("code", 0).fluentPut("error", "");
    }

    static JSONObject error(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("error", msg);
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            if (a.get(i) instanceof JSONObject) {
                l.add(a.getJSONObject(i));
            }
        }
        return l;
    }
}
