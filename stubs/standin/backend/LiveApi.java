// Stand-in for the app backend's live, social and wallet API (second half of Api): rooms, mic
// link, PK, room administration, gifts, rankings, profiles, relations, wallet and bills, reports,
// certification, VIP and pretty numbers, notices, and the room/private chat relayed over UDP.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.backend.Api.Fail;
import standin.backend.State.Order;
import standin.backend.State.Pk;
import standin.backend.State.Room;
import standin.backend.State.User;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static standin.backend.Api.fail;
import static standin.backend.Api.ok;
import static standin.backend.Api.page;
import static standin.backend.Api.result;
import static standin.backend.State.now;
import static standin.backend.State.obj;

final class LiveApi {
    private final Api api;
    private final State st;

    LiveApi(Api api) {
        this.api = api;
        this.st = api.st;
    }

    private static String str(JSONObject q, String key) {
        String s = q.getString(key);
        return s == null ? "" : s.trim();
    }

    private JSONArray rows(Iterable<Integer> uids, java.util.function.BiConsumer<User, JSONObject> extra) {
        JSONArray out = new JSONArray();
        for (int uid : uids) {
            User x = st.users.get(uid);
            if (x != null && x.cancelUntil == 0) {
                JSONObject row = st.row(x);
                if (extra != null) {
                    extra.accept(x, row);
                }
                out.add(row);
            }
        }
        return out;
    }

    private boolean blocked(User a, User b) {
        return a.blacklist.contains(b.uid) || b.blacklist.contains(a.uid);
    }

    private boolean manages(User u, Room r) {
        return u.uid == r.anchor || u.superman == 1 || st.admins.getOrDefault(r.anchor, Collections.emptySet()).contains(u.uid);
    }

    private JSONObject liveItem(Room r) {
        User a = st.users.get(r.anchor);
        return obj("liveid", r.liveid, "uid", r.anchor, "pull", st.pullUrl(r.liveid), "img", r.img, "title", r.title,
                "usercount", r.members.size(), "nickname", a.nickname, "uface", st.face(a), "usex", a.usex,
                "anchor_level", st.certified(a) ? 1 : 0, "class_name", st.className(r.classid), "status", 1);
    }

    JSONObject dispatch(String dotype, JSONObject q) {
        User u;
        try {
            u = api.me(q);
        } catch (Fail f) {
            boolean list = dotype.startsWith("live_") && dotype.endsWith("_users") || dotype.startsWith("system_");
            throw list ? new Fail(f.code, f.getMessage(), new JSONArray()) : f;
        }
        switch (dotype) {
            // ---------- rooms
            case "livelist": {
                int stype = q.getIntValue("stype"), classid = q.getIntValue("classid");
                List<JSONObject> items = new ArrayList<>();
                if (stype == 1) {
                    List<JSONObject> offline = new ArrayList<>();
                    for (int uid : u.following) {
                        User a = st.users.get(uid);
                        Room r = st.liveRoomOf(uid);
                        if (a == null || a.cancelUntil != 0) {
                            continue;
                        }
                        if (r != null && r.live) {
                            items.add(liveItem(r));
                        } else {
                            // the cell shows the title: the anchor's last room title, or the nickname before a first live
                            String title = a.nickname;
                            for (Room old : st.rooms.values()) {
                                title = old.anchor == uid ? old.title : title;
                            }
                            offline.add(obj("liveid", 0, "uid", uid, "nickname", a.nickname, "uface", st.face(a),
                                    "usex", a.usex, "anchor_level", st.certified(a) ? 1 : 0, "class_name",
                                    st.className(a.classid), "status", 0, "img", st.ossHost + State.DEFAULT_COVER,
                                    "title", title, "usercount", 0, "pull", ""));
                        }
                    }
                    items.addAll(offline);
                } else {
                    List<Room> live = new ArrayList<>();
                    for (Room r : st.rooms.values()) {
                        if (r.live && !blocked(u, st.users.get(r.anchor)) && (classid == 0 || r.classid == classid)) {
                            live.add(r);
                        }
                    }
                    if (stype == 3) {
                        live.sort((a, b) -> Long.compare(b.start, a.start));
                    } else {
                        live.sort((a, b) -> a.members.size() != b.members.size()
                                ? b.members.size() - a.members.size() : Long.compare(b.start, a.start));
                    }
                    for (Room r : live) {
                        items.add(liveItem(r));
                    }
                }
                return ok(page(items, q.getIntValue("pcount")));
            }
            case "pklivelist": {
                List<JSONObject> items = new ArrayList<>();
                for (Room r : st.rooms.values()) {
                    Pk pk = r.pk;
                    if (r.live && pk != null && r.liveid == pk.applyLive) {
                        items.add(obj("apply", pkSide(pk.applyLive, pk.applyIncome), "accept", pkSide(pk.acceptLive, pk.acceptIncome)));
                    }
                }
                return ok(page(items, q.getIntValue("pcount")));
            }
            case "createroom": {
                Room old = st.liveRoomOf(u.uid);
                api.leaveWatching(u);
                Room r = new Room();
                r.liveid = st.nextLiveid++;
                r.anchor = u.uid;
                r.title = str(q, "title").isEmpty() ? u.nickname + "的直播间" : str(q, "title");
                r.img = str(q, "img").isEmpty() ? st.ossHost + State.DEFAULT_COVER : str(q, "img");
                r.classid = q.getIntValue("classid") != 0 ? q.getIntValue("classid") : u.classid;
                r.roomType = q.getIntValue("room_type");
                r.start = now();
                st.rooms.put(r.liveid, r);
                if (old != null) {
                    List<Integer> moved = new ArrayList<>(old.members);
                    old.members.clear();
                    api.closeRoom(old, false);
                    for (int uid : moved) {
                        User m = st.users.get(uid);
                        r.members.add(uid);
                        r.viewers.add(uid);
                        m.watching = r.liveid;
                        api.udp.push(m, "p_live_open_room", ok(obj("anchor_uid", u.uid, "liveid", r.liveid, "pull", st.pullUrl(r.liveid))));
                    }
                }
                u.liveid = r.liveid;
                for (User fan : st.users.values()) {
                    if (fan.following.contains(u.uid) && fan.inform.getOrDefault(u.uid, 1) == 1 && !r.members.contains(fan.uid)) {
                        api.udp.push(fan, "p_msg", ok(obj("msgid", "live" + r.liveid, "stype", 4, "title", u.nickname + "开播了",
                                "sbody", r.title, "img", st.face(u), "anchor_uid", u.uid)));
                        st.interact(fan.uid, u.nickname + "开播了", r.title, u, r.liveid, 3);
                    }
                }
                return ok("开播成功", obj("liveid", r.liveid, "push", st.pushUrl(r.liveid), "anchor_earnings", "0",
                        "join_msg", "欢迎来到直播间，请文明发言，理性消费。", "pili_roomtoken", st.roomToken(r.liveid, u.uid),
                        "anchor", obj("gnumber", st.gnumber(u), "anchor_level", st.certified(u) ? 1 : 0)));
            }
            case "joinroom": {
                Room r = st.rooms.get(q.getIntValue("liveid"));
                if ((r == null || !r.live) && q.getIntValue("anchor_uid") != 0) {
                    r = st.liveRoomOf(q.getIntValue("anchor_uid"));
                }
                if (r == null || !r.live) {
                    throw fail("主播已下播");
                }
                User a = st.users.get(r.anchor);
                if (r.anchor == u.uid) {
                    throw fail("不能进入自己的直播间");
                }
                if (a.blacklist.contains(u.uid)) {
                    throw fail("您已被主播拉黑，无法进入直播间");
                }
                if (r.removed.contains(u.uid)) {
                    throw fail("您已被踢出该直播间");
                }
                if (u.watching != r.liveid) {
                    api.leaveWatching(u);
                }
                r.members.add(u.uid);
                r.viewers.add(u.uid);
                u.watching = r.liveid;
                JSONObject join = obj("uid", u.uid, "uface", st.face(u), "nickname", u.nickname, "vip_level", st.vip(u),
                        "riches_level", State.level(u.riches), "gnumber", st.gnumber(u), "gnumber_level", u.gnumberLevel);
                api.pushRoom(r, "p_userjoin", ok(join), u.uid);
                api.pushRoom(r, "p_room_top_users_v1", ok(api.topUsers(r)), 0);
                return ok(obj("liveid", r.liveid, "title", r.title, "img", r.img,
                        "join_msg", "欢迎来到直播间，请文明发言，理性消费。", "isattention", u.following.contains(a.uid),
                        "pull", st.pullUrl(r.liveid), "anchor_earnings", String.valueOf(r.income),
                        "status", r.pk != null ? 3 : 1, "showgame", 0,
                        "anchor", obj("uid", a.uid, "nickname", a.nickname, "uface", st.face(a), "gnumber", st.gnumber(a),
                                "vip_level", st.vip(a), "anchor_level", st.certified(a) ? 1 : 0)));
            }
            case "closeroom": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                if (r.anchor != u.uid && u.superman != 1) {
                    throw fail("无权关闭该直播间");
                }
                return ok("直播已结束", api.closeRoom(r, r.anchor != u.uid));
            }
            case "quitroom": {
                Room r = st.rooms.get(q.getIntValue("liveid"));
                if (r == null || (!r.members.contains(u.uid) && u.watching != r.liveid)) {
                    throw fail("您不在该直播间");
                }
                api.leaveWatching(u);
                return ok("已退出直播间", "");
            }
            case "get_room_users": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                return ok(rows(r.members, (x, row) -> row.put("isattention", u.following.contains(x.uid))));
            }
            case "user_live_status": {
                User v = api.user(q.getIntValue("viewuid"));
                Room r = st.rooms.get(q.getIntValue("liveid"));
                JSONObject info = st.info(v, u);
                boolean present = r != null && r.live && (r.members.contains(v.uid) || r.anchor == v.uid);
                info.put("isleft", present ? 0 : 1);
                if (r != null) {
                    info.put("isadmin", st.admins.getOrDefault(r.anchor, Collections.emptySet()).contains(v.uid));
                    info.put("forbidmsg", r.muted.contains(v.uid) ? 100 : 0);
                }
                return ok(info);
            }
            case "sharelink":
                return ok(st.base + "/share?liveid=" + q.getIntValue("liveid") + "&anchor_uid=" + q.getIntValue("anchor_uid")
                        + "&from=" + u.uid);
            case "room_shortcut_lives": {
                JSONArray lives = new JSONArray();
                for (Room r : st.rooms.values()) {
                    if (r.live && r.anchor != q.getIntValue("anchor_uid") && !blocked(u, st.users.get(r.anchor))) {
                        lives.add(obj("uid", r.anchor, "title", r.title, "img", r.img, "usercount", r.members.size()));
                    }
                }
                return ok(obj("name", "正在直播", "lives", lives));
            }
            case "live_upinfo": {
                Room r = st.liveRoomOf(u.uid);
                if (r == null || !r.live) {
                    return ok(obj("status", 1, "showmsg", "直播已结束"));
                }
                r.fps = str(q, "fps");
                r.bitrate = str(q, "bitrate");
                r.pixel = str(q, "pixel");
                double fps = 0;
                try {
                    fps = Double.parseDouble(r.fps);
                } catch (NumberFormatException ignored) {
                }
                return ok(obj("status", 0, "showmsg", fps > 0 && fps < 10 ? "当前网络较差，直播可能卡顿" : ""));
            }
            case "pushget":
                return ok("pushget", "");
            case "c_live_server_msg": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                if (!r.members.contains(u.uid) && r.anchor != u.uid) {
                    throw fail("您不在该直播间");
                }
                if (r.muted.contains(u.uid)) {
                    throw fail("您已被禁言");
                }
                String body = str(q, "body");
                if (body.isEmpty()) {
                    throw fail("消息不能为空");
                }
                int msgtype = q.getIntValue("msgtype");
                if (msgtype == 5) {
                    long price = Long.parseLong(String.valueOf(st.settings.get("23")).trim());
                    if (u.balance < price) {
                        throw new Fail(9, "余额不足，无法发送弹幕");
                    }
                    u.balance -= price;
                    u.riches += price;
                    st.balanceLog(u, 6, -price, "弹幕");
                }
                JSONObject m = obj("uid", u.uid, "nickname", u.nickname, "uface", st.face(u), "vip_level", st.vip(u),
                        "gnumber_level", u.gnumberLevel, "charm_level", State.level(u.charm), "riches_level",
                        State.level(u.riches), "liveid", r.liveid, "msgtype", msgtype, "body", body);
                for (int uid : api.audience(r)) {
                    if (uid != u.uid) {
                        api.udp.chat(st.users.get(uid), "c_p_live_msg", m, false);
                    }
                }
                return ok("");
            }
            case "c_c2c_server_msg": {
                User to = api.user(q.getIntValue("touid"));
                if (to == u) {
                    throw fail("不能给自己发私信");
                }
                if (to.blacklist.contains(u.uid)) {
                    throw fail("对方已将你拉黑，无法发送");
                }
                if (u.blacklist.contains(to.uid)) {
                    throw fail("你已将对方拉黑，无法发送");
                }
                if ("0".equals(to.settings.get("1")) && !to.friends.contains(u.uid)) {
                    throw fail("对方设置了不接收陌生人私信");
                }
                String body = str(q, "body");
                if (body.isEmpty()) {
                    throw fail("消息不能为空");
                }
                api.udp.chat(to, "c_p_c2c_msg", obj("uid", u.uid, "nickname", u.nickname, "uface", st.face(u), "usex", u.usex,
                        "vip_level", st.vip(u), "msgtype", q.getIntValue("msgtype"), "body", body, "touid", to.uid,
                        "stime", State.time(now())), true);
                return ok("");
            }
            // ---------- mic link
            case "applymic": {
                Room r = st.liveRoomOf(q.getIntValue("touid"));
                if (r == null || !r.live) {
                    throw fail("主播未开播");
                }
                if (!r.members.contains(u.uid)) {
                    throw fail("请先进入直播间");
                }
                if (r.pk != null) {
                    throw fail("主播正在PK，暂不能连麦");
                }
                if (r.micUid == u.uid) {
                    throw fail("您已在连麦中");
                }
                if (r.micApplies.contains(u.uid)) {
                    throw new Fail(14, "连麦已经申请过");
                }
                r.micApplies.add(u.uid);
                api.udp.push(st.users.get(r.anchor), "p_applymic", ok(obj("apply_uid", u.uid, "liveid", r.liveid)));
                return ok("申请已发送，请等待主播同意", "");
            }
            case "cancelmic": {
                Room r = st.liveRoomOf(q.getIntValue("touid"));
                if (r == null || !r.micApplies.remove((Integer) u.uid)) {
                    throw fail("没有待处理的连麦申请");
                }
                return ok("已取消连麦申请", "");
            }
            case "getmiclist": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                if (r.anchor != u.uid) {
                    throw fail("只有主播可以查看连麦申请");
                }
                return ok(rows(r.micApplies, null));
            }
            case "agreemic": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                int applyUid = q.getIntValue("apply_uid");
                if (r.anchor != u.uid) {
                    throw fail("只有主播可以同意连麦");
                }
                if (!r.micApplies.contains(applyUid) || !r.members.contains(applyUid)) {
                    r.micApplies.remove((Integer) applyUid);
                    throw fail("对方已取消申请或已离开直播间");
                }
                if (r.micUid != 0) {
                    throw fail("当前已有用户在连麦");
                }
                if (r.pk != null) {
                    throw fail("PK中不能连麦");
                }
                r.micApplies.remove((Integer) applyUid);
                r.micUid = applyUid;
                r.micStart = now();
                User m = st.users.get(applyUid);
                api.udp.push(m, "p_agreemic", ok(obj("apply_uid", applyUid, "accept_uid", u.uid,
                        "pili_roomtoken", st.roomToken(r.liveid, applyUid), "push", "rtmp://127.0.0.1:1935/live/mic_" + r.liveid + "_" + applyUid)));
                JSONObject status = obj("applys", new JSONArray(Collections.singletonList(
                        obj("uid", applyUid, "vip_level", st.vip(m), "uface", st.face(m)))), "accept_uid", u.uid,
                        "status", 0, "mictime", 0, "mult_pull", st.mixUrl(r.liveid));
                api.pushRoom(r, "p_micstatus", ok(status), 0);
                return ok("已同意连麦", obj("mult_push", st.mixUrl(r.liveid)));
            }
            case "endmic": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                if (r.micUid == 0) {
                    throw fail("当前没有连麦");
                }
                if (u.uid != r.anchor && u.uid != r.micUid) {
                    throw fail("无权结束连麦");
                }
                api.endMic(r);
                return ok("连麦已结束", "");
            }
            // ---------- PK
            case "setallowpk":
                u.allowPk = q.getBooleanValue("allow");
                return ok("设置成功", "");
            case "setallow_stranger_pk":
                u.allowStrangerPk = q.getBooleanValue("allow");
                return ok("设置成功", "");
            case "getpklist": {
                int type = q.getIntValue("type");
                List<Integer> cands = new ArrayList<>();
                for (Room r : st.rooms.values()) {
                    User a = st.users.get(r.anchor);
                    if (r.live && r.anchor != u.uid && r.pk == null && r.micUid == 0 && a.allowPk && !blocked(u, a)
                            && (a.allowStrangerPk || a.friends.contains(u.uid))
                            && (type != 1 || u.following.contains(a.uid))) {
                        cands.add(a.uid);
                    }
                }
                if (type == 0) {
                    Collections.shuffle(cands, api.rnd);
                }
                return ok(rows(cands, null));
            }
            case "applypk": {
                Room mine = api.liveRoom(q.getIntValue("apply_liveid"));
                User to = api.user(q.getIntValue("touid"));
                Room theirs = st.liveRoomOf(to.uid);
                if (mine.anchor != u.uid) {
                    throw fail("只能用自己的直播间发起PK");
                }
                if (theirs == null || !theirs.live) {
                    throw fail("对方未开播");
                }
                if (!to.allowPk || blocked(u, to)) {
                    throw fail("对方暂不接受PK");
                }
                if (!to.allowStrangerPk && !to.friends.contains(u.uid)) {
                    throw fail("对方只接受好友的PK邀请");
                }
                if (mine.pk != null || theirs.pk != null || mine.micUid != 0 || theirs.micUid != 0) {
                    throw fail("双方需结束当前PK或连麦后才能发起PK");
                }
                Pk pk = new Pk();
                pk.applyUid = u.uid;
                pk.acceptUid = to.uid;
                pk.applyLive = mine.liveid;
                pk.acceptLive = theirs.liveid;
                st.pkInvites.put(u.uid + ">" + to.uid, pk);
                api.udp.push(to, "p_applypk", ok(obj("apply_uid", u.uid, "apply_info", obj("nickname", u.nickname,
                        "uface", st.face(u), "vip_level", st.vip(u), "charm_level", State.level(u.charm)))));
                return ok("PK邀请已发送", "");
            }
            case "agreepk": {
                int applyUid = q.getIntValue("apply_uid");
                Pk pk = st.pkInvites.remove(applyUid + ">" + u.uid);
                if (pk == null) {
                    throw fail("PK邀请已失效");
                }
                User applicant = st.users.get(applyUid);
                if (!q.getBooleanValue("isagree")) {
                    api.udp.push(applicant, "p_agreepk", ok(obj("isagree", false, "apply_uid", applyUid, "accept_uid", u.uid)));
                    return ok("已拒绝PK", "");
                }
                Room applyRoom = st.rooms.get(pk.applyLive), acceptRoom = st.rooms.get(pk.acceptLive);
                if (applyRoom == null || !applyRoom.live || acceptRoom == null || !acceptRoom.live) {
                    throw fail("对方已下播");
                }
                if (applyRoom.pk != null || acceptRoom.pk != null || applyRoom.micUid != 0 || acceptRoom.micUid != 0) {
                    throw fail("对方正在PK或连麦中");
                }
                pk.start = now();
                applyRoom.pk = pk;
                acceptRoom.pk = pk;
                api.udp.push(applicant, "p_agreepk", ok(obj("isagree", true, "apply_uid", applyUid, "accept_uid", u.uid,
                        "mult_push", st.mixUrl(pk.applyLive), "pili_roomtoken", st.roomToken(pk.acceptLive, applyUid))));
                // the first status comes once the applicant has taken the switch to the PK room
                api.udp.later(300, () -> pushPkStatus(pk));
                return ok("PK开始", obj("mult_push", st.mixUrl(pk.acceptLive)));
            }
            case "in_pk_punish": {
                Pk pk = myPk(u);
                if (pk.status == 0) {
                    pk.status = 1;
                    pk.punishStart = now();
                    pk.win = pk.acceptIncome > pk.applyIncome ? 1 : pk.applyIncome > pk.acceptIncome ? 2 : 3;
                    pushPkStatus(pk);
                }
                return ok("");
            }
            case "endpk": {
                endPk(myPk(u));
                return ok("PK已结束", "");
            }
            case "pkscore": {
                int all = u.pkLog.size(), wins = 0;
                long income = 0;
                for (JSONObject l : u.pkLog) {
                    wins += l.getIntValue("win") == 1 ? 1 : 0;
                    income += l.getLongValue("income");
                }
                return ok(obj("allcount", all, "wincount", wins, "income", String.valueOf(income)));
            }
            case "pklog": {
                List<JSONObject> l = new ArrayList<>(u.pkLog);
                Collections.reverse(l);
                return ok(new JSONArray(new ArrayList<>(l)));
            }
            case "pktopuser": {
                int uid = q.getIntValue("accept_uid");
                Room r = st.liveRoomOf(uid);
                Pk pk = r == null ? null : r.pk;
                if (pk == null) {
                    throw new Fail(Api.FAIL, "当前没有PK", obj("apply_uindex", new JSONArray(), "accept_uindex", new JSONArray()));
                }
                return ok(pkTop(pk));
            }
            // ---------- room administration
            case "set_admin": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                User t = api.user(q.getIntValue("set_uid"));
                if (r.anchor != u.uid && u.superman != 1) {
                    throw fail("只有主播可以设置管理员");
                }
                if (t.uid == r.anchor) {
                    throw fail("不能对主播进行此操作");
                }
                boolean on = q.getIntValue("isadmin") == 1;
                Set<Integer> set = st.admins.computeIfAbsent(r.anchor, k -> new java.util.LinkedHashSet<>());
                if (on) {
                    set.add(t.uid);
                } else {
                    set.remove(t.uid);
                }
                String msg = t.nickname + (on ? " 被设为管理员" : " 被取消管理员");
                api.pushRoom(r, "p_live_admin", result(true, 0, msg, obj("liveid", r.liveid, "set_uid", t.uid, "isadmin", on)), 0);
                return ok(on ? "已设为管理员" : "已取消管理员", "");
            }
            case "set_forbidmsg": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                User t = adminTarget(u, r, q);
                boolean on = q.getIntValue("forbidmsg") == 1;
                if (on) {
                    r.muted.add(t.uid);
                } else {
                    r.muted.remove(t.uid);
                }
                String msg = t.nickname + (on ? " 被禁言" : " 被解除禁言");
                api.pushRoom(r, "p_live_forbidmsg", result(true, 0, msg, obj("liveid", r.liveid, "set_uid", t.uid,
                        "forbidmsg", on ? 100 : 0)), 0);
                return ok(on ? "已禁言" : "已解除禁言", "");
            }
            case "set_live_remove": {
                Room r = api.liveRoom(q.getIntValue("liveid"));
                User t = adminTarget(u, r, q);
                boolean on = q.getBooleanValue("isremove");
                String msg = t.nickname + (on ? " 被踢出直播间" : " 被解除踢出");
                JSONObject ev = result(true, 0, msg, obj("liveid", r.liveid, "set_uid", t.uid, "isremove", on));
                api.pushRoom(r, "p_live_remove", ev, 0);
                if (on) {
                    r.removed.add(t.uid);
                    if (t.watching == r.liveid) {
                        api.leaveWatching(t);
                    }
                } else {
                    r.removed.remove(t.uid);
                }
                return ok(on ? "已踢出" : "已解除", "");
            }
            case "live_admin_users":
            case "live_forbidmsg_users":
            case "live_remove_users": {
                Room r = st.rooms.get(q.getIntValue("liveid"));
                if (r == null) {
                    throw new Fail(Api.FAIL, "直播间不存在", new JSONArray());
                }
                Set<Integer> set = "live_admin_users".equals(dotype)
                        ? st.admins.getOrDefault(r.anchor, Collections.emptySet())
                        : "live_forbidmsg_users".equals(dotype) ? r.muted : r.removed;
                return ok(rows(set, null));
            }
            // ---------- gifts
            case "gift_countlist": {
                JSONArray out = new JSONArray();
                for (int c : st.giftCounts) {
                    out.add(obj("scount", String.valueOf(c)));
                }
                return ok(out);
            }
            case "get_gifts":
                return ok(st.giftGroups.clone());
            case "sendgift":
                return sendGift(u, q);
            case "open_live_win": {
                Room r = st.liveRoomOf(u.uid);
                if (r == null || !r.live) {
                    throw fail("当前未开播");
                }
                if (r.redPackets <= 0) {
                    throw fail("暂无可领取的红包");
                }
                r.redPackets--;
                int v = st.redPacketValue;
                u.balance += v;
                st.balanceLog(u, 15, v, "直播红包");
                api.pushRoom(r, "p_live_win_notify", ok(obj("uid", u.uid, "uface", st.face(u), "v", v)), 0);
                return ok(obj("v", v));
            }
            // ---------- rankings
            case "riches_index":
            case "charm_index": {
                boolean riches = "riches_index".equals(dotype);
                long from = State.periodStart(q.getIntValue("group"));
                List<JSONObject> recs = new ArrayList<>();
                for (JSONObject g : st.giftRecords) {
                    if (g.getLongValue("t") >= from) {
                        recs.add(g);
                    }
                }
                JSONArray out = new JSONArray();
                for (Map.Entry<Integer, Long> e : Api.sorted(Api.sum(recs, riches ? "from" : "to"))) {
                    User x = st.users.get(e.getKey());
                    if (x != null && x.cancelUntil == 0 && out.size() < 50) {
                        JSONObject row = st.row(x);
                        row.put(riches ? "riches" : "charm", String.valueOf(e.getValue()));
                        out.add(row);
                    }
                }
                return ok(out);
            }
            case "anchor_arnings_user_order": {
                int anchor = q.getIntValue("anchor_uid");
                long from = State.periodStart(q.getIntValue("stype"));
                List<JSONObject> recs = new ArrayList<>();
                for (JSONObject g : st.giftRecords) {
                    if (g.getIntValue("to") == anchor && g.getLongValue("t") >= from) {
                        recs.add(g);
                    }
                }
                Map<Integer, Long> sums = Api.sum(recs, "from");
                JSONArray top = new JSONArray();
                for (Map.Entry<Integer, Long> e : Api.sorted(sums)) {
                    User x = st.users.get(e.getKey());
                    if (x != null && top.size() < 50) {
                        JSONObject row = st.row(x);
                        row.put("svalue", String.valueOf(e.getValue()));
                        top.add(row);
                    }
                }
                return ok(obj("top", top, "mydata", obj("uid", u.uid, "svalue", String.valueOf(sums.getOrDefault(u.uid, 0L)))));
            }
            case "platform_anchor_top_anchor_info": {
                Room r = st.rooms.get(q.getIntValue("liveid"));
                if (r == null) {
                    throw fail("直播间不存在");
                }
                User a = st.users.get(r.anchor);
                long today = State.periodStart(1);
                Map<Integer, Long> incomes = new TreeMap<>();
                for (JSONObject g : st.giftRecords) {
                    User to = st.users.get(g.getIntValue("to"));
                    if (g.getLongValue("t") >= today && to != null && g.getIntValue("liveid") != 0) {
                        incomes.merge(to.uid, g.getLongValue("points"), Long::sum);
                    }
                }
                int index = 0, i = 0;
                for (Map.Entry<Integer, Long> e : Api.sorted(incomes)) {
                    i++;
                    if (e.getKey() == a.uid) {
                        index = i;
                    }
                }
                long secs = ((r.live ? now() : r.end) - r.start) / 1000;
                long dayStart = Math.max(r.start, today);
                long todaySecs = st.liveSeconds.getOrDefault(a.uid + "@" + State.today(), 0L)
                        + (r.live ? (now() - dayStart) / 1000 : 0);
                return ok(obj("anchor_topindex", index, "anchor_toplevel", index == 0 ? 0 : index <= 3 ? 1 : index <= 10 ? 2 : 3,
                        "top_title", "今日主播榜", "duration_time", secs, "anchor_income", String.valueOf(r.income),
                        "duration_curtop", todaySecs, "anchor_income_curtop", String.valueOf(incomes.getOrDefault(a.uid, 0L)),
                        "anchor", obj("uid", a.uid, "uface", st.face(a), "nickname", a.nickname, "usex", a.usex,
                                "vip_level", st.vip(a), "charm_level", State.level(a.charm))));
            }
            case "room_top_users": {
                Room r = st.rooms.get(q.getIntValue("liveid"));
                if (r == null) {
                    throw fail("直播间不存在");
                }
                return ok(api.topUsers(r));
            }
            default:
                return more(u, dotype, q);
        }
    }

    // ---------------------------------------------------------------- profile, relations, wallet, ...
    private JSONObject more(User u, String dotype, JSONObject q) {
        switch (dotype) {
            case "edit_userinfo": {
                String key = str(q, "key"), value = str(q, "value");
                switch (key) {
                    case "nickname":
                        if (value.isEmpty() || value.codePointCount(0, value.length()) > 12) {
                            throw fail("昵称长度为1至12个字符");
                        }
                        for (User x : st.users.values()) {
                            if (x != u && value.equals(x.nickname)) {
                                throw fail("该昵称已被使用");
                            }
                        }
                        u.nickname = value;
                        break;
                    case "describetxt":
                        if (value.length() > 60) {
                            throw fail("个性签名不能超过60个字");
                        }
                        u.describetxt = value;
                        break;
                    case "city":
                        u.city = value;
                        break;
                    case "uface":
                        if (!stored(value)) {
                            throw fail("头像上传失败，请重试");
                        }
                        u.face = value.substring(st.ossHost.length());
                        break;
                    case "usex":
                        if (!value.equals("男") && !value.equals("女")) {
                            throw fail("性别只能是男或女");
                        }
                        u.usex = value.equals("女");
                        break;
                    case "birthday": {
                        String[] p = value.split("-");
                        LocalDate d;
                        try {
                            d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                        } catch (Exception e) {
                            throw fail("生日格式不正确");
                        }
                        if (d.isAfter(LocalDate.now(State.ZONE))) {
                            throw fail("生日不能晚于今天");
                        }
                        u.birthday = State.DAY.format(d);
                        break;
                    }
                    default:
                        throw fail("不支持修改该项资料");
                }
                return ok("修改成功", "");
            }
            case "live_class":
                return ok(st.liveClasses.clone());
            case "live_class_user":
                return ok(obj("new_classid", u.classid, "status", 0, "new_sname", st.className(u.classid), "audit_msg", ""));
            case "live_class_set": {
                int classid = q.getIntValue("classid");
                if (st.className(classid).isEmpty()) {
                    throw fail("分类不存在");
                }
                u.classid = classid;
                return ok("直播分类已设置为" + st.className(classid), "");
            }
            case "view_userinfo":
                return ok(st.info(api.user(q.getIntValue("viewuid")), u));
            case "view_user_base":
                return ok(st.row(api.user(q.getIntValue("viewuid"))));
            case "setlnglat": {
                try {
                    u.lng = Double.parseDouble(str(q, "lng"));
                    u.lat = Double.parseDouble(str(q, "lat"));
                } catch (NumberFormatException e) {
                    throw fail("位置信息不正确");
                }
                return ok("");
            }
            case "nearby_users": {
                if (u.lng == null) {
                    throw new Fail(Api.FAIL, "请先开启定位", new JSONArray());
                }
                int sex = q.getIntValue("selsex");
                String key = str(q, "selkey");
                List<Object[]> found = new ArrayList<>();
                for (User x : st.users.values()) {
                    if (x != u && x.lng != null && x.cancelUntil == 0 && !blocked(u, x)
                            && (sex == 0 || (sex == 1) == x.usex) && (key.isEmpty() || x.nickname.contains(key))) {
                        found.add(new Object[]{distance(u, x), x});
                    }
                }
                found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
                List<JSONObject> list = new ArrayList<>();
                for (Object[] f : found) {
                    User x = (User) f[1];
                    double m = (Double) f[0];
                    JSONObject row = st.row(x);
                    row.put("city", x.city);
                    row.put("dist", m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
                    list.add(row);
                }
                return ok(page(list, q.getIntValue("pcount")));
            }
            case "search": {
                String key = str(q, "skey");
                JSONArray users = new JSONArray();
                if (!key.isEmpty()) {
                    for (User x : st.users.values()) {
                        if (x.cancelUntil == 0 && users.size() < 50 && (x.nickname.contains(key)
                                || key.equals(String.valueOf(x.uid)) || key.equals(st.gnumber(x)))) {
                            JSONObject row = st.row(x);
                            row.put("anchor_liveid", x.liveid);
                            users.add(row);
                        }
                    }
                }
                return ok(obj("users", users));
            }
            // ---------- relations
            case "attentionlist":
                return ok(rows(u.following, (x, row) -> {
                    row.put("attentionme", x.following.contains(u.uid));
                    row.put("islive", x.liveid != 0);
                }));
            case "followlist": {
                List<Integer> fans = new ArrayList<>();
                for (User x : st.users.values()) {
                    if (x.following.contains(u.uid)) {
                        fans.add(x.uid);
                    }
                }
                return ok(rows(fans, (x, row) -> row.put("isattention", u.following.contains(x.uid))));
            }
            case "blacklist":
                return ok(rows(u.blacklist, null));
            case "attention_user": {
                User t = api.user(q.getIntValue("lead_uid"));
                if (t == u) {
                    throw fail("不能关注自己");
                }
                if (!q.getBooleanValue("yesno")) {
                    u.following.remove(t.uid);
                    return ok("已取消关注", "");
                }
                if (t.blacklist.contains(u.uid)) {
                    throw fail("对方已将你拉黑，无法关注");
                }
                if (u.following.add(t.uid)) {
                    Room r = st.liveRoomOf(t.uid);
                    if (r != null && r.members.contains(u.uid)) {
                        r.newFans++;
                    }
                    st.interact(t.uid, "新增粉丝", u.nickname + "关注了你", u, 0, 2);
                }
                return ok("关注成功", "");
            }
            case "apply_add_friends": {
                User t = api.user(q.getIntValue("accept_uid"));
                if (t == u) {
                    throw fail("不能添加自己为好友");
                }
                if (u.friends.contains(t.uid)) {
                    throw fail("你们已经是好友了");
                }
                if (blocked(u, t)) {
                    throw fail("无法添加对方为好友");
                }
                if (!t.friendApplies.add(u.uid)) {
                    throw fail("已发送过好友申请，请等待对方同意");
                }
                st.interact(t.uid, "好友申请", u.nickname + "请求添加你为好友", u, 0, 1);
                return ok("好友申请已发送", "");
            }
            case "friendslist":
                return ok(rows(u.friends, (x, row) -> row.put("anchor_liveid", x.liveid)));
            case "apply_friendslist":
                return ok(rows(u.friendApplies, null));
            case "agree_friend_add": {
                int applyUid = q.getIntValue("apply_uid");
                if (!u.friendApplies.remove(applyUid)) {
                    throw fail("好友申请不存在");
                }
                User a = st.users.get(applyUid);
                if (q.getIntValue("type") == 1 && a != null) {
                    u.friends.add(applyUid);
                    a.friends.add(u.uid);
                    a.friendApplies.remove(u.uid);
                    st.interact(applyUid, "好友申请已通过", u.nickname + "同意了你的好友申请", u, 0, 1);
                    return ok("已添加好友", "");
                }
                return ok("已拒绝", "");
            }
            case "inform_live":
                return ok(rows(u.following, (x, row) -> {
                    row.put("inform", u.inform.getOrDefault(x.uid, 1));
                    row.put("islive", x.liveid != 0);
                }));
            case "setinform_live": {
                int t = q.getIntValue("touid");
                if (!u.following.contains(t)) {
                    throw fail("请先关注该主播");
                }
                u.inform.put(t, q.getIntValue("isinform") == 1 ? 1 : 0);
                return ok("设置成功", "");
            }
            case "break_friends": {
                User t = api.user(q.getIntValue("touid"));
                if (!u.friends.remove(t.uid)) {
                    throw fail("你们不是好友");
                }
                t.friends.remove(u.uid);
                return ok("已解除好友关系", "");
            }
            case "black_user": {
                User t = api.user(q.getIntValue("touid"));
                if (t == u) {
                    throw fail("不能拉黑自己");
                }
                if (q.getIntValue("black") == 1) {
                    u.blacklist.add(t.uid);
                    u.following.remove(t.uid);
                    t.following.remove(u.uid);
                    u.friends.remove(t.uid);
                    t.friends.remove(u.uid);
                    u.friendApplies.remove(t.uid);
                    t.friendApplies.remove(u.uid);
                    return ok("已加入黑名单", "");
                }
                u.blacklist.remove(t.uid);
                return ok("已移出黑名单", "");
            }
            // ---------- wallet
            case "get_balance":
                return ok(u.balance);
            case "get_earnings":
                return ok(State.money(u.earningsCents));
            case "pay_goods":
                return ok(st.payGoods.clone());
            case "withdrawinfo_edit": {
                if (u.tell.isEmpty()) {
                    throw fail("请先绑定手机号");
                }
                String name = str(q, "uname"), account = str(q, "account");
                if (name.isEmpty() || account.isEmpty()) {
                    throw fail("请填写姓名和支付宝账号");
                }
                api.checkCode(u.tell, q.get("checkcode"), true);
                u.withdrawName = name;
                u.withdrawAccount = account;
                return ok("成功", "");
            }
            case "withdrawinfo_get":
                if (u.withdrawAccount.isEmpty()) {
                    throw fail("未绑定提现账号");
                }
                return ok(obj("account", u.withdrawAccount, "uname", u.withdrawName, "earnings", State.money(u.earningsCents),
                        "money", State.money(u.earningsCents / st.earningsPerYuan)));
            case "withdraw_money": {
                if (u.withdrawAccount.isEmpty()) {
                    throw fail("请先绑定提现账号");
                }
                long fen = q.getLongValue("money");
                if (fen <= 0) {
                    throw fail("请填写提现金额");
                }
                long need = fen * st.earningsPerYuan;
                if (u.earningsCents < need) {
                    throw new Fail(10, "您的收益不足");
                }
                u.earningsCents -= need;
                u.earningsLog.add(obj("evtype", 2, "value", State.money(-need), "t", now(), "intime", State.time(now())));
                st.withdrawals.add(obj("uid", u.uid, "price", State.money(fen), "account", u.withdrawAccount,
                        "status", "审核中", "snote", str(q, "snote"), "t", now(), "stime", State.time(now())));
                st.notice(u.uid, 0, "提现申请已提交", "提现" + State.money(fen) + "元", "<p>您的提现申请已提交，等待平台审核打款。</p>");
                return ok("提现申请已提交，等待审核", obj("new_earnings", State.money(u.earningsCents),
                        "new_money", State.money(u.earningsCents / st.earningsPerYuan)));
            }
            case "earnings_to_balance": {
                BigDecimal amount = Api.decimal(str(q, "cur_earnings"));
                if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) {
                    throw fail("请输入整数兑换点数");
                }
                long cents = amount.longValueExact() * 100;
                if (cents > u.earningsCents) {
                    throw new Fail(10, "您的收益不足");
                }
                u.earningsCents -= cents;
                u.balance += amount.longValueExact();
                u.earningsLog.add(obj("evtype", 3, "value", State.money(-cents), "t", now(), "intime", State.time(now())));
                st.balanceLog(u, 12, amount.longValueExact(), "收益兑换");
                return ok("兑换成功", obj("earnings", State.money(u.earningsCents), "balance", u.balance));
            }
            case "gifts_rec":
            case "gifts_send": {
                boolean rec = "gifts_rec".equals(dotype);
                long[] range = State.range(str(q, "starttime"), str(q, "endtime"));
                List<JSONObject> list = new ArrayList<>();
                for (int i = st.giftRecords.size() - 1; i >= 0; i--) {
                    JSONObject g = st.giftRecords.get(i);
                    long t = g.getLongValue("t");
                    if (g.getIntValue(rec ? "to" : "from") == u.uid && t >= range[0] && t < range[1]) {
                        User other = st.users.get(g.getIntValue(rec ? "from" : "to"));
                        String p = rec ? "send_" : "rec_";
                        list.add(obj(p + "uid", g.getIntValue(rec ? "from" : "to"), p + "nickname", other == null ? "" : other.nickname,
                                "points", g.getLongValue("points"), "gift_sname", g.getString("sname"),
                                "giftcount", g.getIntValue("count"), "stime", State.time(t)));
                    }
                }
                return ok(page(list, q.getIntValue("pcount")));
            }
            case "paylist": {
                long[] range = State.range(str(q, "starttime"), str(q, "endtime"));
                List<JSONObject> list = new ArrayList<>();
                for (Order o : st.orders.values()) {
                    if (o.paid && o.uid == u.uid && "goods".equals(o.kind) && o.created >= range[0] && o.created < range[1]) {
                        list.add(0, obj("price", o.price, "stitle", o.subject, "stime", State.time(o.created)));
                    }
                }
                return ok(page(list, q.getIntValue("pcount")));
            }
            case "withdraw_list": {
                long[] range = State.range(str(q, "starttime"), str(q, "endtime"));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject w : st.withdrawals) {
                    long t = w.getLongValue("t");
                    if (w.getIntValue("uid") == u.uid && t >= range[0] && t < range[1]) {
                        list.add(0, obj("price", w.getString("price"), "status", w.getString("status"), "stime", w.getString("stime")));
                    }
                }
                return ok(page(list, q.getIntValue("pcount")));
            }
            case "balance_log": {
                long[] range = State.range(str(q, "starttime"), str(q, "endtime"));
                int evtype = q.getIntValue("evtype");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject l : u.balanceLog) {
                    long t = l.getLongValue("t");
                    if ((evtype == 0 || l.getIntValue("evtype") == evtype) && t >= range[0] && t < range[1]) {
                        list.add(0, obj("value", l.getLongValue("value"), "evtype", l.getIntValue("evtype"),
                                "note", l.getString("note"), "intime", l.getString("intime")));
                    }
                }
                return ok(page(list, q.getIntValue("pcount")));
            }
            case "alipay_buygoods":
            case "wxpay_buygoods": {
                JSONObject g = null;
                for (Object o : st.payGoods) {
                    if (((JSONObject) o).getIntValue("id") == q.getIntValue("goods_id")) {
                        g = (JSONObject) o;
                    }
                }
                if (g == null) {
                    throw fail("充值商品不存在");
                }
                Order o = api.order(u, "goods", dotype.startsWith("alipay") ? "alipay" : "wxpay", g.getString("id"),
                        g.getString("stitle"), g.getString("price"), g.getLongValue("points"), 0);
                return ok(api.payRequest(o));
            }
            case "get_withdraw_singn":
                if (!st.certified(u)) {
                    return ok(obj("status", 2, "url", ""));
                }
                if (u.withdrawSigned) {
                    return ok(obj("status", 1, "url", ""));
                }
                return ok(obj("status", 0, "url", st.base + "/web/withdrawsign?webtoken=" + api.webtoken(u)));
            // ---------- reports
            case "violation_live_class":
                return ok(st.liveReportClasses.clone());
            case "violation_user_class":
                return ok(st.userReportClasses.clone());
            case "violation_live_report": {
                Room r = st.rooms.get(q.getIntValue("liveid"));
                if (r == null) {
                    throw fail("直播间不存在");
                }
                report(u, st.liveReportClasses, q, "live", r.liveid, "");
                return ok("举报已提交，我们会尽快处理", "");
            }
            case "advice_report": {
                if (str(q, "sbody").isEmpty()) {
                    throw fail("请填写反馈内容");
                }
                st.reports.add(obj("uid", u.uid, "kind", "advice", "sbody", str(q, "sbody"), "files", str(q, "files"),
                        "stime", State.time(now())));
                return ok("反馈已提交", "");
            }
            case "getupdate":
                if (str(q, "app_version").equals(st.latestVersion)) {
                    throw new Fail(15, "已经是最新版本");
                }
                return ok(obj("version", st.latestVersion, "url", st.base + "/web/download", "sbody", ""));
            case "violation_user_report": {
                User t = api.user(q.getIntValue("touid"));
                if (t == u) {
                    throw fail("不能举报自己");
                }
                report(u, st.userReportClasses, q, "user", t.uid, str(q, "files"));
                return ok("举报已提交，我们会尽快处理", "");
            }
            // ---------- certification
            case "certification_apply": {
                String name = str(q, "realname"), card = str(q, "cardid").toUpperCase();
                checkIdentity(u, 0, name, card);
                if (!stored(str(q, "card_a")) || !stored(str(q, "card_b")) || !stored(str(q, "card_user"))) {
                    throw fail("请上传身份证正反面及手持照片");
                }
                // no reviewer: a valid adult ID number with all three photos in the object store passes
                api.certsOf(u).put(0, obj("stype", 0, "status", 1, "realname", name, "cardid", card, "card_a", str(q, "card_a"),
                        "card_b", str(q, "card_b"), "card_user", str(q, "card_user"), "stime", State.time(now())));
                st.notice(u.uid, 0, "实名认证已通过", "认证成功", "<p>您的实名认证已审核通过。</p>");
                return ok("提交成功，认证已通过", "");
            }
            case "get_user_cert": {
                JSONObject c = api.certsOf(u).get(q.getIntValue("stype"));
                return ok(c == null ? obj("status", 0, "realname", "", "cardid", "")
                        : obj("status", c.getIntValue("status"), "realname", c.getString("realname"), "cardid", c.getString("cardid")));
            }
            case "get_alipay_certifyinfo": {
                String name = str(q, "cert_name"), card = str(q, "cert_no").toUpperCase();
                checkIdentity(u, q.getIntValue("stype"), name, card);
                // The certify id is made up here, and the returned surl opens this server's own
                // status page, so no face scan takes place. Unlike a query to Alipay's face
                // verification service, which reports the scan result, check_alipaycert keeps
                // returning status 0 for this id until certification_third sets it.
                String id = "CERT" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                st.certifies.put(id, obj("uid", u.uid, "stype", q.getIntValue("stype"), "realname", name, "cardid", card,
                        "status", 0, "return_url", str(q, "return_url"), "biz_code", str(q, "biz_code")));
                return ok(obj("certify_id", id, "surl", st.base + "/web/certify?certify_id=" + id));
            }
            case "check_alipaycert": {
                JSONObject c = st.certifies.get(str(q, "certify_id"));
                if (c == null || c.getIntValue("uid") != u.uid) {
                    throw fail("认证记录不存在");
                }
                return ok(c.getIntValue("status"));
            }
            case "certification_third": {
                JSONObject c = st.certifies.get(str(q, "checkinfo"));
                if (c == null || c.getIntValue("uid") != u.uid) {
                    throw fail("认证记录不存在");
                }
                // the verification service reported this issued certify id finished: it passes for the identity it was issued for
                boolean passed = c.getString("realname").equals(str(q, "realname")) && c.getString("cardid").equals(str(q, "cardid").toUpperCase());
                c.put("status", passed ? 1 : 0);
                JSONObject rec = obj("stype", c.getIntValue("stype"), "status", passed ? 1 : 2, "realname", c.getString("realname"),
                        "cardid", c.getString("cardid"), "stime", State.time(now()));
                api.certsOf(u).put(c.getIntValue("stype"), rec);
                if (passed) {
                    api.certsOf(u).put(0, rec);
                }
                if (!passed) {
                    throw fail("刷脸认证未通过");
                }
                return ok("认证成功", "");
            }
            // ---------- VIP and pretty numbers
            case "vip_goods": {
                int level = q.getIntValue("vip_level");
                if (level < 1 || level > 5) {
                    throw fail("VIP等级不存在");
                }
                return ok(new JSONArray(new ArrayList<>(vipGoods(level))));
            }
            case "vip_info": {
                User t = api.user(q.getIntValue("uid"));
                if (t.vipLevel == 0) {
                    return result(true, 1, "未开通VIP", obj("vip_level", 0));
                }
                if (t.vipUntil <= now()) {
                    return result(true, 2, "VIP已过期", obj("vip_level", t.vipLevel, "expire", State.time(t.vipUntil)));
                }
                return ok(obj("vip_level", t.vipLevel, "expire", State.time(t.vipUntil)));
            }
            case "alipay_buy_vip":
            case "wxpay_buy_vip": {
                int sid = q.getIntValue("vip_goods_sid");
                JSONObject g = null;
                for (JSONObject x : vipGoods(sid / 10 >= 1 && sid / 10 <= 5 ? sid / 10 : 1)) {
                    if (x.getIntValue("goods_sid") == sid) {
                        g = x;
                    }
                }
                if (g == null) {
                    throw fail("VIP商品不存在");
                }
                int to = touid(u, q);
                Order o = api.order(u, "vip", dotype.startsWith("alipay") ? "alipay" : "wxpay", String.valueOf(sid),
                        g.getString("stitle"), g.getString("price"), g.getLongValue("points"), to);
                o.level = sid / 10;
                o.days = g.getIntValue("vipdays");
                return ok(api.payRequest(o));
            }
            case "alipay_buy_gnumber":
            case "wxpay_buy_gnumber": {
                String n = str(q, "gnumber");
                JSONObject item = api.numberItem(n);
                int to = touid(u, q);
                Order o = api.order(u, "gnumber", dotype.startsWith("alipay") ? "alipay" : "wxpay", n, "靓号" + n,
                        item.getString("price"), item.getLongValue("points"), to);
                o.level = item.getIntValue("classid") == 0 ? 5 : item.getIntValue("classid");
                return ok(api.payRequest(o));
            }
            case "user_good_numbers": {
                JSONArray out = new JSONArray();
                for (Map.Entry<String, Integer> n : u.ownedNumbers.entrySet()) {
                    out.add(obj("gnumber", n.getKey(), "gnumber_level", n.getValue(), "isshow", n.getKey().equals(u.gnumber) ? 1 : 0));
                }
                return ok(out);
            }
            case "set_use_gnumber": {
                String n = str(q, "gnumber");
                Integer level = u.ownedNumbers.get(n);
                if (level == null) {
                    throw fail("您没有这个靓号");
                }
                if (q.getIntValue("isshow") == 1) {
                    u.gnumber = n;
                    u.gnumberLevel = level;
                } else if (n.equals(u.gnumber)) {
                    u.gnumber = null;
                    u.gnumberLevel = 0;
                }
                return ok("设置成功", "");
            }
            case "gnumber_class":
                return ok(st.gnumberClasses.clone());
            case "good_numbers": {
                int classid = q.getIntValue("classid");
                if (classid < 1 || classid > 4) {
                    throw fail("靓号分类不存在");
                }
                return ok(new JSONArray(new ArrayList<>(api.numbers(classid))));
            }
            case "search_buy_gnumber": {
                JSONObject item = api.findNumber(str(q, "gnumber"));
                if (item == null) {
                    throw fail("该靓号不存在或已被购买");
                }
                return ok(item);
            }
            case "search_diy_gnumber": {
                String n = str(q, "gnumber");
                if (!n.matches("[1-9]\\d{4,6}")) {
                    throw fail("定制靓号须为5至7位数字且不能以0开头");
                }
                if (api.ownerOf(n) != null || api.findNumber(n) != null) {
                    throw fail("该号码已被占用或属于靓号商品");
                }
                long price = Api.numberPrice(n, 0);
                return ok("该号码可以定制，价格" + price + "元", obj("gnumber", n, "price", String.valueOf(price), "points", price * 10));
            }
            // ---------- notices
            case "system_msg":
            case "system_interact_msg": {
                boolean sys = "system_msg".equals(dotype);
                int maxid = q.getIntValue("maxid");
                JSONArray out = new JSONArray();
                for (JSONObject n : sys ? st.notices : st.interacts) {
                    int owner = n.getIntValue(sys ? "uid" : "touid");
                    if ((owner == 0 || owner == u.uid) && n.getIntValue("id") > maxid) {
                        JSONObject copy = (JSONObject) n.clone();
                        copy.remove("touid");
                        out.add(copy);
                    }
                }
                return ok(out);
            }
            default:
                throw new Fail(Api.BAD_REQUEST, "未知的请求类型：" + dotype);
        }
    }

    // ---------------------------------------------------------------- gifts
    private JSONObject sendGift(User u, JSONObject q) {
        Room r = api.liveRoom(q.getIntValue("liveid"));
        User to = api.user(q.getIntValue("touid"));
        Pk pk = r.pk;
        boolean pkSide = pk != null && (to.uid == pk.applyUid || to.uid == pk.acceptUid);
        if (to == u) {
            throw fail("不能给自己送礼物");
        }
        if (to.uid != r.anchor && to.uid != r.micUid && !pkSide) {
            throw fail("只能给主播或连麦用户送礼物");
        }
        JSONObject gift = st.gifts.get(q.getIntValue("giftid"));
        if (gift == null) {
            throw fail("礼物不存在");
        }
        int count = q.getIntValue("count");
        if (count < 1 || count > 9999 || (gift.getIntValue("classid") >= 4 && count != 1)) {
            throw fail("礼物数量不正确");
        }
        long price = gift.getLongValue("required_points"), cost = price * count;
        if (u.balance < cost) {
            throw new Fail(9, "您的余额不足");
        }
        u.balance -= cost;
        u.riches += cost;
        st.balanceLog(u, 6, -cost, "赠送" + gift.getString("sname") + "×" + count);
        to.charm += cost;
        long cents = cost * st.earningsSharePercent;
        to.earningsCents += cents;
        to.earningsLog.add(obj("evtype", 1, "value", State.money(cents), "t", now(), "intime", State.time(now())));
        Room income = to.liveid != 0 && st.rooms.get(to.liveid) != null ? st.rooms.get(to.liveid) : r;
        long before = income.income;
        income.income += cost;
        r.contrib.merge(u.uid, cost, Long::sum);
        st.giftRecords.add(obj("from", u.uid, "to", to.uid, "giftid", gift.getIntValue("id"), "sname", gift.getString("sname"),
                "count", count, "points", cost, "liveid", r.liveid, "t", now()));

        JSONObject winning = obj("multiple", 0, "wlevel", 0, "mlist", new JSONArray());
        int bigWin = 0;
        if (st.luckyGifts.contains(gift.getIntValue("id"))) {
            Map<Integer, Integer> hits = new TreeMap<>(Collections.reverseOrder());
            int[][] table = {{500, 5}, {100, 20}, {10, 200}, {2, 1000}};
            for (int i = 0; i < count; i++) {
                int roll = api.rnd.nextInt(10000), acc = 0;
                for (int[] t : table) {
                    acc += t[1];
                    if (roll < acc) {
                        hits.merge(t[0], 1, Integer::sum);
                        break;
                    }
                }
            }
            int multiple = 0;
            JSONArray mlist = new JSONArray();
            for (Map.Entry<Integer, Integer> h : hits.entrySet()) {
                multiple += h.getKey() * h.getValue();
                mlist.add(h.getKey() + "," + h.getValue());
                bigWin = Math.max(bigWin, h.getKey());
            }
            if (multiple > 0) {
                long reward = price * multiple;
                u.balance += reward;
                st.balanceLog(u, 11, reward, "幸运礼物中奖");
                winning = obj("multiple", multiple, "wlevel", bigWin >= 500 ? 3 : bigWin >= 100 ? 2 : 1, "mlist", mlist);
            }
        }
        JSONObject content = obj("giftid", gift.getIntValue("id"), "giftcount", count, "anchor_earnings",
                String.valueOf(income.income), "send_user", obj("uid", u.uid, "nickname", u.nickname, "uface", st.face(u)),
                "touid", to.uid, "winning", winning);
        api.pushRoom(r, "p_sendgift", ok(content), u.uid);
        if (bigWin >= 100) {
            api.pushRoom(r, "p_gift_winning", ok(obj("nickname", u.nickname, "multiple", bigWin, "giftid", gift.getIntValue("id"))), 0);
        }
        if (pkSide && pk.status == 0) {
            boolean apply = to.uid == pk.applyUid;
            if (apply) {
                pk.applyIncome += cost;
                pk.applyTop.merge(u.uid, cost, Long::sum);
            } else {
                pk.acceptIncome += cost;
                pk.acceptTop.merge(u.uid, cost, Long::sum);
            }
            pushPkStatus(pk);
            for (int live : new int[]{pk.applyLive, pk.acceptLive}) {
                Room pr = st.rooms.get(live);
                if (pr != null) {
                    api.pushRoom(pr, "p_pktopuser", ok(pkTop(pk)), 0);
                }
            }
        }
        long packets = income.income / st.redPacketEvery - before / st.redPacketEvery;
        if (packets > 0 && income.anchor == to.uid) {
            income.redPackets += (int) packets;
            api.udp.push(to, "p_live_winicon", ok(obj("liveid", income.liveid, "count", income.redPackets)));
        }
        api.pushRoom(r, "p_room_top_users_v1", ok(api.topUsers(r)), 0);
        JSONObject reply = (JSONObject) content.clone();
        reply.put("balance", u.balance);
        return ok(reply);
    }

    // ---------------------------------------------------------------- PK
    private Pk myPk(User u) {
        Room r = st.liveRoomOf(u.uid);
        if (r == null || r.pk == null) {
            throw fail("当前没有PK");
        }
        return r.pk;
    }

    private JSONObject pkSide(int liveid, long income) {
        Room r = st.rooms.get(liveid);
        User a = st.users.get(r.anchor);
        return obj("uid", a.uid, "liveid", liveid, "usercount", r.members.size(), "nickname", a.nickname, "img", r.img,
                "pull", st.pullUrl(liveid), "income", income);
    }

    private JSONObject pkTop(Pk pk) {
        return obj("apply_uindex", top4(pk.applyTop), "accept_uindex", top4(pk.acceptTop));
    }

    private JSONArray top4(Map<Integer, Long> m) {
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Long> e : Api.sorted(m)) {
            User x = st.users.get(e.getKey());
            if (x != null && out.size() < 4) {
                out.add(obj("uid", x.uid, "uface", x.face));
            }
        }
        return out;
    }

    private void pushPkStatus(Pk pk) {
        User a = st.users.get(pk.applyUid), b = st.users.get(pk.acceptUid);
        long elapsed = (now() - pk.start) / 1000;
        long punish = pk.status == 1 ? Math.max(0, st.pkPunishSeconds - (now() - pk.punishStart) / 1000) : st.pkPunishSeconds;
        for (int live : new int[]{pk.applyLive, pk.acceptLive}) {
            Room r = st.rooms.get(live);
            if (r == null) {
                continue;
            }
            JSONObject c = obj("apply_uid", a.uid, "accept_uid", b.uid, "apply_uface", st.face(a), "apply_nickname", a.nickname,
                    "accept_uface", st.face(b), "accept_nickname", b.nickname, "status", pk.status,
                    "pktime", Math.max(0, st.pkSeconds - elapsed), "pk_punish_time", punish, "apply_income", pk.applyIncome,
                    "accept_income", pk.acceptIncome, "mult_push", st.mixUrl(live), "win", pk.win);
            api.pushRoom(r, "p_pkstatus", ok(c), 0);
        }
    }

    void endPk(Pk pk) {
        if (pk.ended) {
            return;
        }
        pk.ended = true;
        if (pk.status == 0) {
            pk.win = pk.acceptIncome > pk.applyIncome ? 1 : pk.applyIncome > pk.acceptIncome ? 2 : 3;
        }
        long secs = (now() - pk.start) / 1000;
        User a = st.users.get(pk.applyUid), b = st.users.get(pk.acceptUid);
        int applyResult = pk.win == 2 ? 1 : pk.win == 1 ? 2 : 3;
        String duration = String.format("%02d:%02d", secs / 60, secs % 60);
        a.pkLog.add(obj("win", applyResult, "opposite_nickname", b.nickname, "date", State.time(pk.start), "duration", duration,
                "income", pk.applyIncome));
        b.pkLog.add(obj("win", applyResult == 3 ? 3 : 3 - applyResult, "opposite_nickname", a.nickname,
                "date", State.time(pk.start), "duration", duration, "income", pk.acceptIncome));
        JSONObject c = obj("apply_uid", pk.applyUid, "accept_uid", pk.acceptUid);
        for (int live : new int[]{pk.applyLive, pk.acceptLive}) {
            Room r = st.rooms.get(live);
            if (r != null && r.pk == pk) {
                r.pk = null;
                api.pushRoom(r, "p_pkend", ok(c), 0);
            }
        }
    }

    // ---------------------------------------------------------------- misc helpers
    private User adminTarget(User u, Room r, JSONObject q) {
        User t = api.user(q.getIntValue("set_uid"));
        if (!manages(u, r)) {
            throw fail("您没有管理权限");
        }
        if (t.uid == r.anchor || t.superman == 1 || t == u) {
            throw fail("不能对该用户进行此操作");
        }
        return t;
    }

    private void report(User u, JSONArray classes, JSONObject q, String kind, int target, String files) {
        int classid = q.getIntValue("classid");
        String title = null;
        for (Object o : classes) {
            if (((JSONObject) o).getIntValue("classid") == classid) {
                title = ((JSONObject) o).getString("stitle");
            }
        }
        if (title == null) {
            throw fail("举报类型不存在");
        }
        st.reports.add(obj("uid", u.uid, "kind", kind, "target", target, "classid", classid, "stitle", title,
                "sbody", str(q, "sbody"), "files", files, "stime", State.time(now())));
    }

    private void checkIdentity(User u, int stype, String name, String card) {
        if (name.length() < 2 || name.length() > 20) {
            throw fail("请填写真实姓名");
        }
        if (!Api.validIdCard(card)) {
            throw fail("身份证号码不正确");
        }
        LocalDate birth = LocalDate.parse(card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14));
        long age = java.time.temporal.ChronoUnit.YEARS.between(birth, LocalDate.now(State.ZONE));
        if (age < 18 || age > 60) {
            throw fail("实名认证年龄须在18至60岁之间");
        }
        JSONObject mine = api.certsOf(u).get(stype);
        if (mine != null && mine.getIntValue("status") == 1) {
            throw fail("您已完成实名认证");
        }
        for (Map.Entry<Integer, Map<Integer, JSONObject>> e : st.certs.entrySet()) {
            for (JSONObject c : e.getValue().values()) {
                if (e.getKey() != u.uid && card.equals(c.getString("cardid")) && c.getIntValue("status") != 2) {
                    throw fail("该身份证已被其他账号使用");
                }
            }
        }
    }

    /** An object-store URL of this server whose object was uploaded. */
    private boolean stored(String url) {
        return url.startsWith(st.ossHost) && st.objects.containsKey(url.substring(st.ossHost.length()));
    }

    private List<JSONObject> vipGoods(int level) {
        int[][] plans = {{1, 30, 100}, {3, 90, 95}, {6, 180, 90}, {12, 365, 80}};
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < plans.length; i++) {
            long price = (long) st.vipMonthPrice[level] * plans[i][0] * plans[i][2] / 100;
            out.add(obj("goods_sid", level * 10 + i + 1, "stitle", plans[i][0] + "个月", "price", String.valueOf(price),
                    "vipdays", plans[i][1], "points", price * 10, "vip_level", level));
        }
        return out;
    }

    private int touid(User u, JSONObject q) {
        String t = str(q, "touid");
        int to = t.isEmpty() ? 0 : Integer.parseInt(t);
        if (to != 0) {
            api.user(to);
        }
        return to == 0 ? u.uid : to;
    }

    private static double distance(User a, User b) {
        double r = 6371000, dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
