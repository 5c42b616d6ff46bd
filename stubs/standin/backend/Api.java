// Stand-in for the app backend's request/response API: one method per dotype the app sends,
// each computing its reply from the request and the in-memory State, and emitting the p_* / c_p_*
// pushes that follow from it. Billing creates orders that stay unpaid.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.backend.State.Order;
import standin.backend.State.Room;
import standin.backend.State.User;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.backend.State.obj;
import static standin.backend.State.now;

/**
 * Answers app requests against the shared in-memory State: handle takes the State lock, dispatches
 * on dotype, and turns a thrown Fail into an error reply with its code, or any other runtime
 * exception into code 400. Account and settings types are answered in dispatch, and every other
 * dotype goes to LiveApi, which calls back into the helpers here. The room helpers keep
 * membership, mic and PK state consistent and send pushes through udp, so that field must be
 * assigned before any handler that pushes runs. Orders start unpaid, and creditPaid applies one as
 * a confirmed payment would.
 */
final class Api {
    /**
     * FAIL is the generic error code used by fail(); PAGE is the page size used by page().
     */
    static final int FAIL = 99, BAD_REQUEST = 400, PAGE = 20;
    /**
     * All three spans are in milliseconds: tokens live 30 days, SMS codes 10 minutes, and a
     * cancelled account stays restorable for 7 days.
     */
    static final long TOKEN_TTL = 30 * State.DAY_MS, CODE_TTL = 10 * 60 * 1000L, CANCEL_LOCK = 7 * State.DAY_MS;
    /**
     * Accepts "onelogin-" followed by an 11-digit number starting with 1; group 1 is that phone
     * number, which gee_one_login logs in.
     */
    private static final Pattern ONELOGIN = Pattern.compile("^onelogin-(1\\d{10})$");

    final State st;
    /**
     * The constructor does not set this, so it must be assigned before any request that pushes.
     */
    UdpHub udp;
    /**
     * Receives {phone, code} for every code issued by getcode.
     */
    final Consumer<String[]> smsGateway;
    final Random rnd = new SecureRandom();
    final LiveApi live;

    Api(State st, Consumer<String[]> smsGateway) {
        this.st = st;
        this.smsGateway = smsGateway;
        this.live = new LiveApi(this);
    }

    static final class Fail extends RuntimeException {
        final int code;
        final Object content;

        Fail(int code, String msg) {
            this(code, msg, "");
        }

        Fail(int code, String msg, Object content) {
            // Suppression and stack traces are disabled, so throwing a Fail to end a handler costs
            // little.
            super(msg, null, false, false);
            this.code = code;
            this.content = content;
        }
    }

    static JSONObject result(boolean success, int code, String msg, Object content) {
        // A null content becomes "", so every reply carries a content field.
        return obj("success", success, "code", code, "msg", msg, "content", content == null ? "" : content);
    }

    static JSONObject ok(Object content) {
        return result(true, 0, "", content);
    }

    static JSONObject ok(String msg, Object content) {
        return result(true, 0, msg, content);
    }

    static Fail fail(String msg) {
        return new Fail(FAIL, msg);
    }

    JSONObject handle(String dotype, JSONObject q) {
        // The whole request runs under the State monitor, the same one creditPaid takes, so
        // handlers never interleave. A null dotype becomes "", which falls to LiveApi, and a null
        // body becomes an empty object.
        synchronized (st) {
            try {
                return dispatch(dotype == null ? "" : dotype, q == null ? new JSONObject() : q);
            } catch (Fail f) {
                return result(false, f.code, f.getMessage(), f.content);
            } catch (RuntimeException e) {
                // Catches parse errors and null dereferences from malformed fields, e.g. a
                // non-numeric setting, and reports them as code 400 with the exception message.
                return result(false, BAD_REQUEST, "请求参数错误：" + e.getMessage(), "");
            }
        }
    }

    // ---------------------------------------------------------------- auth helpers
    User me(JSONObject q) {
        String token = q.getString("token");
        // Checks run in order: unknown token (6 if it was displaced by a newer login, else 8),
        // expiry (7), then a missing or cancelled account (5).
        Integer uid = token == null ? null : st.tokens.get(token);
        if (uid == null) {
            if (token != null && st.replacedTokens.contains(token)) {
                throw new Fail(6, "账号已在其他设备登录，请重新登录");
            }
            throw new Fail(8, "登录信息无效，请重新登录");
        }
        if (now() - st.tokenIssued.get(token) > TOKEN_TTL) {
            // Only removed from tokens, not added to replacedTokens, so a later call with this
            // token gets code 8 instead of 7.
            st.tokens.remove(token);
            throw new Fail(7, "登录已过期，请重新登录");
        }
        User u = st.users.get(uid);
        // A nonzero cancelUntil marks an account in its cancellation period, which is treated as
        // nonexistent.
        if (u == null || u.cancelUntil != 0) {
            throw new Fail(5, "账号不存在");
        }
        return u;
    }

    User user(int uid) {
        User u = st.users.get(uid);
        if (u == null || u.cancelUntil != 0) {
            throw fail("用户不存在");
        }
        return u;
    }

    Room liveRoom(int liveid) {
        Room r = st.rooms.get(liveid);
        if (r == null || !r.live) {
            throw fail("直播间不存在或已关闭");
        }
        return r;
    }

    private static String str(JSONObject q, String key) {
        String s = q.getString(key);
        return s == null ? "" : s.trim();
    }

    /**
     * Enforces one session per user: every existing token of the user is moved to replacedTokens,
     * so its next use fails with code 6. Tokens are gathered first because removing from the map
     * inside forEach would modify it during iteration.
     */
    private String newToken(User u) {
        List<String> old = new ArrayList<>();
        st.tokens.forEach((t, uid) -> {
            if (uid == u.uid) {
                old.add(t);
            }
        });
        for (String t : old) {
            st.tokens.remove(t);
            st.replacedTokens.add(t);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, u.uid);
        st.tokenIssued.put(token, now());
        return token;
    }

    private JSONObject login(User u, String token) {
        return obj("uid", u.uid, "token", token, "gnumber", st.gnumber(u), "nickname", u.nickname, "uname", u.nickname,
                "uface", st.face(u), "utell", u.tell, "usex", u.usex, "status", u.status, "vip_level", st.vip(u),
                "superman", u.superman, "server_chat_ip", "127.0.0.1", "server_chat_port", st.chatPort,
                "server_chat_interval1", 30000, "server_chat_interval2", 10000, "pushserver_ip", "127.0.0.1",
                "pushserver_port", st.pushPort, "pushserver_interval1", 30000, "pushserver_interval2", 10000,
                "pushserver_timeout", 60000);
    }

    private User newUser(String tell, boolean visitor) {
        User u = new User();
        // Uids come from a running counter, so a visitor given uid 1005 is named "游客1005".
        u.uid = st.nextUid++;
        u.tell = tell;
        u.visitor = visitor;
        u.nickname = (visitor ? "游客" : "用户") + u.uid;
        u.birthday = "2000-01-01";
        u.created = now();
        st.users.put(u.uid, u);
        return u;
    }

    /**
     * A code is accepted for CODE_TTL after issue, compared either exactly or with leading zeros
     * stripped from both sides, so the input "0123456" matches the code "123456". With consume
     * set, a code works only once.
     */
    void checkCode(String tell, Object input, boolean consume) {
        Object[] c = st.smsCodes.get(tell);
        String given = input == null ? "" : String.valueOf(input).trim();
        // c[0] holds the code string and c[1] its issue time in milliseconds.
        if (c == null || now() - (Long) c[1] > CODE_TTL || given.isEmpty()
                || !(given.equals(c[0]) || given.replaceFirst("^0+", "").equals(((String) c[0]).replaceFirst("^0+", "")))) {
            throw new Fail(4, "验证码不正确或已过期");
        }
        if (consume) {
            st.smsCodes.remove(tell);
        }
    }

    /** Phone login shared by reg and gee_one_login: handles the cancellation lock and new accounts. */
    private JSONObject phoneLogin(String tell, String lockMsg) {
        // While the lock is still running, the attempt is recorded in cancelRevocable, which lets
        // account_cancel restore the account within the next 10 minutes. Once the lock has passed,
        // the old account and its social links are purged, and the phone number gets a new
        // account.
        User u = st.userByTell(tell);
        if (u != null && u.cancelUntil != 0) {
            if (now() < u.cancelUntil) {
                st.cancelRevocable.put(tell, now());
                throw new Fail(19, lockMsg);
            }
            purge(u);
            u = null;
        }
        if (u == null) {
            u = newUser(tell, false);
        }
        return ok("登录成功", login(u, newToken(u)));
    }

    String webtoken(User u) {
        String wt = UUID.randomUUID().toString().replace("-", "");
        // Stores the user and the issue time; no expiry is checked here.
        st.webtokens.put(wt, new Object[]{u.uid, now()});
        return wt;
    }

    /**
     * Removes the user and every follow, friend, friend request and blacklist entry that points at
     * it from the other users.
     */
    private void purge(User u) {
        st.users.remove(u.uid);
        for (User x : st.users.values()) {
            x.following.remove(u.uid);
            x.friends.remove(u.uid);
            x.friendApplies.remove(u.uid);
            x.blacklist.remove(u.uid);
        }
    }

    // ---------------------------------------------------------------- dispatch
    private JSONObject dispatch(String dotype, JSONObject q) {
        switch (dotype) {
            // ---------- account
            case "getcode": {
                String tell = str(q, "tell");
                if (!tell.matches("1\\d{10}")) {
                    throw fail("手机号码格式不正确");
                }
                // Always six digits, uniformly from 100000 to 999999; a new code replaces the
                // previous one for that number.
                String code = String.valueOf(100000 + rnd.nextInt(900000));
                st.smsCodes.put(tell, new Object[]{code, now()});
                smsGateway.accept(new String[]{tell, code});
                return ok("验证码已发送", "");
            }
            case "reg": {
                String tell = str(q, "tell");
                checkCode(tell, q.get("checkcode"), true);
                return phoneLogin(tell, "该账号正在注销冷静期中，是否撤销注销？");
            }
            case "reg_visitor": {
                String device = str(q, "device_id");
                User u = null;
                for (User x : st.users.values()) {
                    // Reuses a visitor with the same non-empty device id; if several match, the
                    // last one seen wins. An empty device id always yields a new visitor.
                    if (x.visitor && !device.isEmpty() && device.equals(x.deviceId) && x.cancelUntil == 0) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser("", true);
                    u.deviceId = device;
                }
                return ok("登录成功", login(u, newToken(u)));
            }
            case "gee_one_login": {
                Matcher m = ONELOGIN.matcher(str(q, "gee_token"));
                if (!m.matches() || str(q, "gee_process_id").isEmpty() || str(q, "gee_authcode").isEmpty()) {
                    throw fail("一键登录校验失败，请使用验证码登录");
                }
                return phoneLogin(m.group(1), "该账号正在注销冷静期中，请使用验证码登录后撤销注销");
            }
            case "autologin": {
                // Returns the same token without refreshing its issue time, so the 30-day limit
                // still counts from the original login.
                return ok("登录成功", login(me(q), q.getString("token")));
            }
            case "loginout": {
                User u = me(q);
                // Only this token is dropped, and it is not put into replacedTokens, so a later
                // use gets code 8.
                st.tokens.remove(q.getString("token"));
                u.chatAddr = null;
                u.pushAddr = null;
                return ok("已退出登录", "");
            }
            case "delaccount": {
                User u = me(q);
                // Any room the user is hosting is closed and any room being watched is left before
                // the lock starts.
                if (u.liveid != 0) {
                    closeRoom(st.rooms.get(u.liveid), false);
                }
                leaveWatching(u);
                u.cancelUntil = now() + CANCEL_LOCK;
                // Every session of the user ends; these tokens are not recorded as replaced, so
                // they later fail with code 8.
                st.tokens.values().removeIf(uid -> uid == u.uid);
                u.chatAddr = null;
                u.pushAddr = null;
                return ok("注销申请已提交，7天内重新登录可撤销注销", "");
            }
            case "account_cancel": {
                String tell = str(q, "tell");
                User u = st.userByTell(tell);
                Long at = st.cancelRevocable.get(tell);
                // The request carries no token or code, so it is allowed only within 10 minutes of
                // a phone login that hit the cancellation lock.
                if (u == null || u.cancelUntil == 0 || at == null || now() - at > CODE_TTL) {
                    throw fail("请先使用验证码登录该账号");
                }
                u.cancelUntil = 0;
                st.cancelRevocable.remove(tell);
                return ok("已撤销注销，请重新登录", "");
            }
            case "get_webtoken":
                return ok(webtoken(me(q)));
            case "check_tell": {
                User u = me(q);
                // The code sent to the current number is consumed, so a following change_tell
                // needs a fresh code sent to the new number.
                checkCode(u.tell, q.get("checkcode"), true);
                return ok("验证成功", "");
            }
            case "change_tell": {
                User u = me(q);
                String ntell = str(q, "ntell");
                if (!ntell.matches("1\\d{10}")) {
                    throw fail("手机号码格式不正确");
                }
                User other = st.userByTell(ntell);
                // Rebinding the number the user already has is allowed.
                if (other != null && other != u) {
                    throw fail("该手机号已绑定其他账号");
                }
                // The code is checked after the uniqueness test, so a number that is already taken
                // does not use up the code.
                checkCode(ntell, q.get("checkcode"), true);
                u.tell = ntell;
                // Binding a phone number turns a visitor into a regular account.
                u.visitor = false;
                return ok("换绑成功", "");
            }
            case "user_login_log_pre": {
                st.deviceLogs.add(obj("device_version", str(q, "device_version"), "os_version", str(q, "os_version"),
                        "device_mac", str(q, "device_mac"), "device_id", str(q, "device_id"), "t", State.time(now())));
                return ok("");
            }
            // ---------- settings
            case "usersetting_edit": {
                User u = me(q);
                String sid = str(q, "sid");
                if (sid.isEmpty()) {
                    throw fail("设置项不能为空");
                }
                u.settings.put(sid, str(q, "value"));
                return ok("设置成功", "");
            }
            case "usersetting_get": {
                User u = me(q);
                JSONObject out = new JSONObject(true);
                // Takes a comma list of setting ids, so "a, b" returns both keys trimmed, each
                // with its stored value or "0" when unset.
                for (String sid : str(q, "sids").split(",")) {
                    if (!sid.trim().isEmpty()) {
                        out.put(sid.trim(), u.settings.getOrDefault(sid.trim(), "0"));
                    }
                }
                return ok(out);
            }
            case "young_get":
                return ok(obj("enabled", me(q).youth ? "1" : "0"));
            case "young_set": {
                User u = me(q);
                String pw = str(q, "pw");
                // Enabled=1 sets or overwrites the 4-character password; any other value means
                // disable, which needs the current password.
                if (q.getIntValue("enabled") == 1) {
                    if (pw.length() != 4) {
                        throw fail("请设置4位密码");
                    }
                    u.youth = true;
                    u.youthPw = pw;
                    return ok("青少年模式已开启", "");
                }
                if (!u.youth) {
                    throw fail("青少年模式未开启");
                }
                if (!pw.equals(u.youthPw)) {
                    throw fail("密码错误");
                }
                u.youth = false;
                return ok("青少年模式已关闭", "");
            }
            case "app_use_setting": {
                me(q);
                JSONObject out = new JSONObject(true);
                String keys = str(q, "keys");
                if (keys.isEmpty()) {
                    // An empty key list returns every app setting; unknown keys in a given list
                    // are skipped.
                    out.putAll(st.settings);
                } else {
                    for (String k : keys.split(",")) {
                        if (st.settings.containsKey(k.trim())) {
                            out.put(k.trim(), st.settings.get(k.trim()));
                        }
                    }
                }
                return ok(out);
            }
            case "scrip_get": {
                JSONObject s = st.scrips.get(q.getIntValue("sid"));
                if (s == null) {
                    throw fail("内容不存在");
                }
                return ok(s.clone());
            }
            case "up_share_prms": {
                User u = me(q);
                st.deviceLogs.add(obj("uid", u.uid, "mac", str(q, "mac"), "share_prms", str(q, "share_prms"),
                        "t", State.time(now())));
                return ok("");
            }
            case "sign_day": {
                User u = me(q);
                // signDays is a set keyed by day, so a second sign-in on the same day fails add
                // and gets code 99995 without a Fail.
                if (!u.signDays.add(State.today())) {
                    return result(false, 99995, "今天已经签到过了", "");
                }
                // The award is setting "22" parsed as a long; if the setting is missing, "null"
                // fails to parse, and handle answers code 400.
                long award = Long.parseLong(String.valueOf(st.settings.get("22")).trim());
                u.balance += award;
                st.balanceLog(u, 3, award, "每日签到");
                return ok("签到成功，获得" + award + st.settings.get("20"), obj("award", award, "balance", u.balance));
            }
            default:
                // Every dotype not handled above is answered by LiveApi.
                return live.dispatch(dotype, q);
        }
    }

    // ---------------------------------------------------------------- shared live helpers
    void pushRoom(Room r, String dotype, JSONObject result, int exceptUid) {
        for (int uid : audience(r)) {
            if (uid != exceptUid) {
                udp.push(st.users.get(uid), dotype, result);
            }
        }
    }

    /** Anchor first, then the members. */
    List<Integer> audience(Room r) {
        List<Integer> all = new ArrayList<>();
        all.add(r.anchor);
        for (int uid : r.members) {
            if (uid != r.anchor) {
                all.add(uid);
            }
        }
        return all;
    }

    void leaveWatching(User u) {
        Room r = st.rooms.get(u.watching);
        // Cleared before the lookup, so the user's state is reset even when the room no longer
        // exists.
        u.watching = 0;
        if (r == null) {
            return;
        }
        r.members.remove(u.uid);
        // Cast to Integer so List.remove(Object) removes the uid value rather than the element at
        // that index.
        r.micApplies.remove((Integer) u.uid);
        if (r.micUid == u.uid) {
            // The leaver was already removed from members, so endMic pushes p_micend to them
            // separately.
            endMic(r);
        }
        if (r.live) {
            pushRoom(r, "p_room_top_users_v1", ok(topUsers(r)), 0);
        }
    }

    JSONObject topUsers(Room r) {
        List<Integer> list = new ArrayList<>(r.members);
        // Negated so the largest contribution comes first; members without a contribution count as
        // 0, and the stable sort keeps member order for ties.
        list.sort(Comparator.comparingLong((Integer uid) -> -r.contrib.getOrDefault(uid, 0L)));
        JSONArray top = new JSONArray();
        for (int uid : list.subList(0, Math.min(20, list.size()))) {
            User m = st.users.get(uid);
            if (m != null) {
                top.add(obj("uid", uid, "uface", st.face(m)));
            }
        }
        // count is the full member total, while top_users holds at most 20 entries and may hold
        // fewer, because uids missing from users are skipped.
        return obj("count", r.members.size(), "top_users", top);
    }

    void endMic(Room r) {
        if (r.micUid == 0) {
            return;
        }
        int mic = r.micUid;
        // Cleared before the pushes, so a repeated call returns early.
        r.micUid = 0;
        JSONObject c = obj("applys", new JSONArray(Collections.singletonList(obj("uid", mic))), "pull", st.pullUrl(r.liveid));
        pushRoom(r, "p_micend", ok(c), 0);
        User m = st.users.get(mic);
        // The mic user also gets the notice when no longer a member, e.g. when leaveWatching
        // removed them first.
        if (m != null && !r.members.contains(mic)) {
            udp.push(m, "p_micend", ok(c));
        }
    }

    /** Closes a room: audience gets p_closeroom (the anchor too when someone else closed it). */
    JSONObject closeRoom(Room r, boolean byOther) {
        if (r.pk != null) {
            live.endPk(r.pk);
        }
        endMic(r);
        r.live = false;
        r.end = now();
        User a = st.users.get(r.anchor);
        long secs = (r.end - r.start) / 1000;
        st.liveSeconds.merge(r.anchor + "@" + State.today(), secs, Long::sum);
        for (int uid : new ArrayList<>(r.members)) {
            User m = st.users.get(uid);
            if (m != null) {
                m.watching = 0;
                udp.push(m, "p_closeroom", ok(obj("liveid", r.liveid)));
            }
        }
        if (byOther && a != null) {
            udp.push(a, "p_closeroom", ok(obj("liveid", r.liveid)));
        }
        if (a != null && a.liveid == r.liveid) {
            a.liveid = 0;
        }
        st.pkInvites.values().removeIf(p -> p.applyLive == r.liveid || p.acceptLive == r.liveid);
        return obj("anchor_income", String.valueOf(r.income), "duration_time", secs, "view_count", r.viewers.size(),
                "newfuns_count", r.newFans);
    }

    // ---------------------------------------------------------------- orders
    Order order(User u, String kind, String channel, String ref, String subject, String price, long points, int touid) {
        Order o = new Order();
        o.id = "SO" + State.DAY.format(java.time.Instant.now()).replace("-", "") + String.format("%06d", st.nextOrder++);
        o.uid = u.uid;
        o.kind = kind;
        o.channel = channel;
        o.ref = ref;
        o.subject = subject;
        o.price = price;
        o.points = points;
        o.touid = touid == 0 ? u.uid : touid;
        o.created = now();
        st.orders.put(o.id, o);
        return o;
    }

    /**
     * For alipay this returns a query string with parameters in alphabetical order and a signature
     * over the unsigned string. Any other channel gets an object signed over its JSON, with the
     * timestamp in seconds.
     */
    Object payRequest(Order o) {
        String ts = String.valueOf(now() / 1000);
        if ("alipay".equals(o.channel)) {
            JSONObject biz = obj("out_trade_no", o.id, "total_amount", o.price, "subject", o.subject,
                    "product_code", "QUICK_MSECURITY_PAY");
            String unsigned = "app_id=standin&biz_content=" + enc(biz.toJSONString()) + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&notify_url=" + enc(st.base + "/pay/notify") + "&sign_type=RSA2"
                    + "&timestamp=" + enc(State.time(now())) + "&version=1.0";
            return unsigned + "&sign=" + enc(st.sign(unsigned));
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        JSONObject w = obj("appid", st.settings.get("24"), "partnerid", "standin-mch", "prepayid", o.id,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts);
        w.put("sign", st.sign(w.toJSONString()));
        return w;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always supported, so the raw fallback is not expected to be reached.
            return s;
        }
    }

    /** Credits an order the way a confirmed payment would. False if unknown or already paid. */
    boolean creditPaid(String orderId) {
        // Called outside handle, so it takes the same State lock itself. A second call for the
        // same order returns false, and an order whose recipient is gone stays unpaid.
        synchronized (st) {
            Order o = st.orders.get(orderId);
            if (o == null || o.paid) {
                return false;
            }
            User to = st.users.get(o.touid);
            if (to == null) {
                return false;
            }
            o.paid = true;
            switch (o.kind) {
                case "goods":
                    to.balance += o.points;
                    st.balanceLog(to, 1, o.points, o.subject);
                    st.notice(to.uid, 0, "充值成功", "充值" + o.price + "元", "<p>您已成功充值" + o.points + "金币。</p>");
                    break;
                case "vip": {
                    // E.g. a user at VIP 2 buying level 2 for 30 days gets 30 days added to the
                    // current expiry; buying level 3 switches to level 3 and restarts at now plus
                    // 30 days, dropping the rest of the level 2 time.
                    if (st.vip(to) >= o.level) {
                        to.vipUntil += o.days * State.DAY_MS;
                    } else {
                        to.vipLevel = o.level;
                        to.vipUntil = now() + o.days * State.DAY_MS;
                    }
                    st.balanceLog(to, 7, 0, o.subject);
                    st.notice(to.uid, 0, "VIP开通成功", o.subject, "<p>" + o.subject + "已生效，有效期至" + State.time(to.vipUntil) + "。</p>");
                    break;
                }
                // Any kind other than goods and vip is treated as a pretty-number purchase: o.ref
                // becomes the user's number and is added to the owned numbers.
                default:
                    to.gnumber = o.ref;
                    to.gnumberLevel = o.level;
                    to.ownedNumbers.put(o.ref, o.level);
                    st.balanceLog(to, 8, 0, o.subject);
                    st.notice(to.uid, 0, "靓号购买成功", o.subject, "<p>靓号" + o.ref + "已生效。</p>");
            }
            if (!"goods".equals(o.kind)) {
                udp.push(to, "p_event", ok(obj("stype", 4, "sbody", "autologin")));
            }
            return true;
        }
    }

    // ---------------------------------------------------------------- pretty numbers
    /** Catalogue of pretty numbers of a class (1 triple, 2 straight, 3 pairs, 4 lucky), unowned only. */
    List<JSONObject> numbers(int classid) {
        List<String> all = new ArrayList<>();
        if (classid == 1) {
            for (int d = 1; d <= 9; d++) {
                all.add(String.valueOf(d).repeat(5));
                all.add(String.valueOf(d).repeat(6));
            }
        } else if (classid == 2) {
            for (int s = 1; s <= 5; s++) {
                StringBuilder up = new StringBuilder(), down = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    up.append(s + i);
                    down.append(9 - s + 1 - i);
                }
                all.add(up.toString());
                all.add(down.toString());
            }
        } else if (classid == 3) {
            for (int d = 1; d <= 7; d++) {
                all.add("" + d + d + (d + 1) + (d + 1) + (d + 2) + (d + 2));
            }
        } else if (classid == 4) {
            Collections.addAll(all, "520520", "1314520", "168168", "518518", "666888", "888666", "5201314");
        }
        List<JSONObject> out = new ArrayList<>();
        for (String n : all) {
            if (ownerOf(n) == null) {
                long price = numberPrice(n, classid);
                out.add(obj("gnumber", n, "price", String.valueOf(price), "points", price * 10, "classid", classid));
            }
        }
        return out;
    }

    /**
     * The base price by length is 1000 for 5 digits or fewer, 500 for 6 and 200 for 7 or more; a
     * class c multiplies it by 6-c. E.g. "123456" in class 2 costs 500*4=2000, "11111" in class 1
     * costs 5000, and a custom "12345" (class 0) costs 1000.
     */
    static long numberPrice(String n, int classid) {
        long base = n.length() <= 5 ? 1000 : n.length() == 6 ? 500 : 200;
        return classid == 0 ? base : base * (6 - classid);
    }

    /**
     * A number is taken if someone owns it, uses it as their current number, or has it as their
     * uid in decimal; this is a linear scan of all users.
     */
    User ownerOf(String number) {
        for (User u : st.users.values()) {
            if (u.ownedNumbers.containsKey(number) || number.equals(u.gnumber) || number.equals(String.valueOf(u.uid))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Classes are searched 1 to 4 in order; owned numbers were filtered out by numbers(), so they
     * are not found here.
     */
    JSONObject findNumber(String n) {
        for (int c = 1; c <= 4; c++) {
            for (JSONObject o : numbers(c)) {
                if (o.getString("gnumber").equals(n)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** A catalogue number or a valid custom (5-7 digit) number, not owned by anyone. */
    JSONObject numberItem(String n) {
        JSONObject item = findNumber(n);
        if (item != null) {
            return item;
        }
        // A custom number has 5 to 7 digits with no leading zero; owned catalogue numbers also end
        // up here and are rejected by ownerOf.
        if (!n.matches("[1-9]\\d{4,6}") || ownerOf(n) != null) {
            throw fail("该靓号不存在或已被占用");
        }
        long price = numberPrice(n, 0);
        return obj("gnumber", n, "price", String.valueOf(price), "points", price * 10, "classid", 0);
    }

    /**
     * Pages are zero-based, and a negative page counts as 0, so page 1 yields items 20 to 39 and a
     * page past the end is empty.
     */
    static JSONArray page(List<?> list, int page) {
        JSONArray out = new JSONArray();
        int from = Math.max(0, page) * PAGE;
        for (int i = from; i < Math.min(list.size(), from + PAGE); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /**
     * Totals points per id and keeps the order in which ids first appear; a record without the key
     * is counted under 0.
     */
    static Map<Integer, Long> sum(List<JSONObject> records, String key) {
        Map<Integer, Long> m = new LinkedHashMap<>();
        for (JSONObject r : records) {
            m.merge(r.getIntValue(key), r.getLongValue("points"), Long::sum);
        }
        return m;
    }

    static List<Map.Entry<Integer, Long>> sorted(Map<Integer, Long> m) {
        List<Map.Entry<Integer, Long>> l = new ArrayList<>(m.entrySet());
        // Sorts by total in descending order; the stable sort keeps first-seen order for equal
        // totals.
        l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return l;
    }

    static BigDecimal decimal(String s) {
        try {
            // Inside the try, so a null string also ends up as the amount-format Fail.
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            throw fail("金额格式不正确");
        }
    }

    /**
     * Needs 17 digits plus a digit or X, a real date in characters 7 to 14 (so month 13 or
     * February 30 fails), and a check character taken from "10X98765432" at the weighted sum mod
     * 11, e.g. a remainder of 2 requires X.
     */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        try {
            LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
        } catch (Exception e) {
            return false;
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    Map<Integer, JSONObject> certsOf(User u) {
        // Creates and stores an empty map for a user who has none, so changes to the returned map
        // persist in State.
        return st.certs.computeIfAbsent(u.uid, k -> new HashMap<>());
    }
}
