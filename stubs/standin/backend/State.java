// Stand-in for the app backend's data store: every account, room, relation, balance, order and
// message the stand-in server knows, kept in memory. Seeded only with catalogues (gifts, recharge,
// VIP, pretty-number classes, categories), app settings and agreement texts.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class State {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    /** Notice times: the app reads them in the device's own zone (TimeZone.getDefault()), not in GMT+8. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZONE);
    static final long DAY_MS = 86400000L;
    static final String DEFAULT_FACE = "face/default.png";
    static final String DEFAULT_COVER = "cover/default.png";

    static final class User {
        int uid;
        String tell = "", nickname, face = DEFAULT_FACE, describetxt = "", birthday = "", city = "";
        boolean usex, visitor;
        String deviceId = "";
        String gnumber;
        int gnumberLevel, vipLevel, superman, status;
        long vipUntil, created;
        long balance, earningsCents, riches, charm;
        final Map<String, String> settings = new HashMap<>();
        boolean youth;
        String youthPw = "";
        Double lng, lat;
        int classid, newClassid, classStatus;
        String withdrawName = "", withdrawAccount = "";
        boolean withdrawSigned;
        final Set<Integer> following = new LinkedHashSet<>(), friends = new LinkedHashSet<>(),
                friendApplies = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>();
        final Map<Integer, Integer> inform = new HashMap<>();
        final Set<String> signDays = new LinkedHashSet<>();
        long cancelUntil;
        InetSocketAddress chatAddr, pushAddr;
        final List<JSONObject> pendingChat = new ArrayList<>();
        int liveid, watching;
        boolean allowPk = true, allowStrangerPk = true;
        final List<JSONObject> pkLog = new ArrayList<>();
        final List<JSONObject> balanceLog = new ArrayList<>(), earningsLog = new ArrayList<>();
        final Map<String, Integer> ownedNumbers = new LinkedHashMap<>();
    }

    static final class Room {
        int liveid, anchor, classid, roomType;
        String title, img, fps = "", bitrate = "", pixel = "";
        long start, end, income;
        boolean live = true;
        final LinkedHashSet<Integer> members = new LinkedHashSet<>();
        final Set<Integer> viewers = new LinkedHashSet<>(), muted = new LinkedHashSet<>(), removed = new LinkedHashSet<>();
        final List<Integer> micApplies = new ArrayList<>();
        int micUid, newFans, redPackets;
        long micStart;
        final Map<Integer, Long> contrib = new HashMap<>();
        Pk pk;
    }

    static final class Pk {
        int applyUid, acceptUid, applyLive, acceptLive, status, win;
        long start, punishStart, applyIncome, acceptIncome;
        boolean ended;
        final Map<Integer, Long> applyTop = new HashMap<>(), acceptTop = new HashMap<>();
    }

    static final class Order {
        String id, kind, channel, ref, subject;
        int uid, touid, days, level;
        long points, created;
        String price;
        boolean paid;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Long> tokenIssued = new HashMap<>();
    final Set<String> replacedTokens = new java.util.HashSet<>();
    final Map<String, Object[]> webtokens = new HashMap<>();
    final Map<String, Object[]> smsCodes = new HashMap<>();
    final Map<String, Long> cancelRevocable = new HashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<String, Pk> pkInvites = new HashMap<>();
    final Map<Integer, Set<Integer>> admins = new HashMap<>();
    final List<JSONObject> giftRecords = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JSONObject> withdrawals = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> deviceLogs = new ArrayList<>();
    final Map<Integer, Map<Integer, JSONObject>> certs = new HashMap<>();
    final Map<String, JSONObject> certifies = new HashMap<>();
    final List<JSONObject> notices = new ArrayList<>(), interacts = new ArrayList<>();
    final Map<String, Long> liveSeconds = new HashMap<>();
    final Map<String, JSONObject> objects = new HashMap<>();
    final Map<String, byte[]> objectData = new HashMap<>();

    int nextUid = 10001, nextLiveid = 1001, nextNoticeId = 1, nextOrder = 1;
    final String base;
    final String ossHost;
    int chatPort, pushPort, tcpPort, rtcPort = 61117;
    final String rtcSecret = Long.toHexString(new java.security.SecureRandom().nextLong());
    /** The newest app version that getupdate offers (the manifest's versionName unless set otherwise). */
    String latestVersion = System.getProperty("standin.latestVersion", "1.0.0");

    final Map<String, Object> settings = new LinkedHashMap<>();
    final Map<Integer, JSONObject> scrips = new LinkedHashMap<>();
    final Map<Integer, String> pageTexts = new HashMap<>();
    final Set<Integer> luckyGifts = new java.util.HashSet<>();
    final JSONArray giftGroups = new JSONArray();
    final Map<Integer, JSONObject> gifts = new LinkedHashMap<>();
    final JSONArray payGoods = new JSONArray();
    final JSONArray liveClasses = new JSONArray();
    final JSONArray liveReportClasses = new JSONArray(), userReportClasses = new JSONArray();
    final JSONArray gnumberClasses = new JSONArray();
    final int[] giftCounts = {1, 10, 66, 99, 520, 1314};
    final int[] vipMonthPrice = {0, 30, 60, 120, 300, 600};
    final int pkSeconds = 300, pkPunishSeconds = 100, earningsSharePercent = 50, earningsPerYuan = 10,
            redPacketEvery = 1000, redPacketValue = 10;

    State(String base) {
        this.base = base;
        this.ossHost = base + "/oss/";
        seed();
    }

    // ---------------------------------------------------------------- seeds
    private void seed() {
        Object[][] s = {
                {"1", ""}, {"2", "standin-onelogin"}, {"3", ""}, {"5", "standin-oss-key"}, {"6", "standin-oss-secret"},
                {"7", ""}, {"8", ""}, {"9", ""}, {"10", ""}, {"11", ""}, {"12", ""}, {"13", ""}, {"14", ""}, {"15", ""},
                {"16", ""}, {"17", ""}, {"18", ""}, {"19", ""}, {"20", "金币"}, {"21", "星光"}, {"22", "10"}, {"23", "1"},
                {"24", "wx-standin"}, {"25", base + "/device/report"}, {"26", ossHost + DEFAULT_FACE},
                {"27", ossHost + DEFAULT_COVER}, {"28", base + "/Banner/home"}, {"29", base + "/web/family"},
                {"30", base + "/web/platformtop"}, {"31", base + "/web/mylive"}, {"32", "live-service"},
                {"33", ossHost + "res/countdown.gif"}, {"34", 5000}, {"35", ossHost + "res/winning.png"}, {"36", 3000},
                {"37", base + "/web/appmgr"}, {"40", ""}, {"41", ""}, {"42", 1}, {"43", 1},
                {"45", ossHost + "res/winning.mp3"}, {"46", ossHost}, {"47", 30}, {"48", 1}};
        for (Object[] kv : s) {
            settings.put((String) kv[0], kv[1]);
        }
        Object[][] groups = {
                {"普通", new Object[][]{{1, "玫瑰", 1, 1, 1, 0, ""}, {2, "爱心", 10, 1, 0, 0, ""}, {3, "啤酒", 20, 2, 0, 0, ""},
                        {4, "棒棒糖", 50, 2, 0, 0, ""}}},
                {"幸运", new Object[][]{{11, "幸运星", 10, 3, 0, 0, "幸运礼物，每次赠送都有机会获得最高500倍奖励"},
                        {12, "幸运草", 20, 3, 0, 0, "幸运礼物，每次赠送都有机会获得最高500倍奖励"}}},
                {"豪华", new Object[][]{{21, "跑车", 5000, 4, 1, 2, "全屏特效"}, {22, "城堡", 20000, 4, 0, 2, "全屏特效"}}}};
        for (Object[] g : groups) {
            JSONArray list = new JSONArray();
            for (Object[] d : (Object[][]) g[1]) {
                JSONObject gift = new JSONObject(true);
                int id = (Integer) d[0];
                gift.put("id", id);
                gift.put("sname", d[1]);
                gift.put("img", ossHost + "gift/" + id + ".png");
                gift.put("required_points", d[2]);
                gift.put("tips", d[6]);
                gift.put("classid", d[3]);
                gift.put("oindex", d[4]);
                gift.put("animation_type", d[5]);
                gift.put("animation_url", (Integer) d[5] == 2 ? ossHost + "gift/" + id + ".svga" : "");
                list.add(gift);
                gifts.put(id, gift);
                if ("幸运".equals(g[0])) {
                    luckyGifts.add(id);
                }
            }
            JSONObject group = new JSONObject(true);
            group.put("sname", g[0]);
            group.put("showtype", 1);
            group.put("gifts", list);
            giftGroups.add(group);
        }
        int[][] goods = {{1, 6, 60}, {2, 30, 300}, {3, 98, 980}, {4, 198, 1980}, {5, 518, 5180}, {6, 1000, 10000}};
        for (int[] g : goods) {
            payGoods.add(obj("id", g[0], "stitle", g[2] + "金币", "price", g[1], "points", g[2]));
        }
        String[] classes = {"颜值", "唱歌", "跳舞", "聊天", "游戏", "户外"};
        for (int i = 0; i < classes.length; i++) {
            liveClasses.add(obj("sid", i + 1, "sname", classes[i]));
        }
        String[] liveReports = {"色情低俗", "政治敏感", "违法犯罪", "广告引流", "其他"};
        for (int i = 0; i < liveReports.length; i++) {
            liveReportClasses.add(obj("classid", i + 1, "stitle", liveReports[i]));
        }
        String[] userReports = {"骚扰谩骂", "色情低俗", "诈骗", "冒充他人", "其他"};
        for (int i = 0; i < userReports.length; i++) {
            userReportClasses.add(obj("classid", i + 1, "stitle", userReports[i]));
        }
        String[] gclasses = {"豹子号", "顺子号", "对子号", "吉祥号"};
        for (int i = 0; i < gclasses.length; i++) {
            gnumberClasses.add(obj("id", i + 1, "sname", gclasses[i]));
        }
        String agreement = "<p>欢迎使用本直播平台。注册或登录即表示您同意遵守平台规则，文明发言，"
                + "不发布违法、低俗或侵犯他人权益的内容。平台有权对违规账号采取禁言、封禁等措施。</p>";
        String privacy = "<p>我们仅为提供服务而收集必要的信息：手机号用于登录验证，位置用于附近的人，"
                + "相机与麦克风用于直播。未经您同意，我们不会向第三方提供您的个人信息。</p>";
        Object[][] texts = {
                {1, "帮助与反馈", 0, "<p>开播、充值、提现等问题可在此反馈，客服会尽快处理。</p>"},
                {2, "社区公约", 0, "<p>请文明互动，禁止辱骂、刷屏、发布广告及违法内容。</p>"},
                {3, "隐私政策", 2, base + "/web/scrip/3"}, {4, "服务协议", 2, base + "/web/scrip/4"},
                {5, "主播管理规范", 0, "<p>主播开播须遵守平台规则，直播内容健康向上。</p>"},
                {6, "社区用户违规管理规则", 0, "<p>违规发言将被禁言，情节严重的账号将被封禁。</p>"},
                {7, "联系我们", 0, "<p>如有问题请通过客服微信联系我们。</p>"},
                {8, "账号注销须知", 0, "<p>注销申请提交后账号进入7天冷静期，期间重新登录可撤销注销；冷静期满后账号数据将被清除。</p>"},
                {11, "青少年模式", 0, "<p>开启青少年模式后，部分功能将受到限制。关闭需输入开启时设置的密码。</p>"},
                {14, "提现账号绑定须知", 0, "<p>请绑定本人实名的支付宝账号，绑定需短信验证。</p>"},
                {15, "提现须知", 0, "<p>提现按10星光兑换1元计算，提交后由平台审核打款。</p>"},
                {16, "兑换须知", 0, "<p>1星光可兑换1金币，兑换后不可撤回。</p>"},
                {17, "实名认证协议", 0, "<p>实名认证信息仅用于身份核验，平台将妥善保管。</p>"},
                {21, "VIP服务协议", 0, "<p>VIP服务自开通之日起计算有效期，到期后可续费。</p>"},
                {25, "充值协议", 0, "<p>金币为平台虚拟货币，仅可用于平台内消费，充值后不可退还。</p>"},
                {26, "财富等级说明", 0, "<p>每消费1金币增加1点财富值，等级n需要100×n²点财富值。</p>"},
                {27, "魅力等级说明", 0, "<p>每收到价值1金币的礼物增加1点魅力值，等级n需要100×n²点魅力值。</p>"},
                {28, "昵称规则", 0, "<p>昵称长度为1至12个字符，不得包含违规内容，不可与他人重复。</p>"},
                {29, "用户协议与隐私政策", 0, agreement + privacy}};
        for (Object[] t : texts) {
            scrips.put((Integer) t[0], obj("stitle", t[1], "sbody", t[3], "stype", t[2]));
        }
        pageTexts.put(3, privacy);
        pageTexts.put(4, agreement);
    }

    // ---------------------------------------------------------------- helpers
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms));
    }

    static String today() {
        return DAY.format(Instant.now());
    }

    /** Start of the ranking period: 1 today, 2 this week (Monday), 3 this month, other = all time. */
    static long periodStart(int group) {
        LocalDate d = LocalDate.now(ZONE);
        if (group == 1) {
            return d.atStartOfDay(ZONE).toInstant().toEpochMilli();
        }
        if (group == 2) {
            return d.with(DayOfWeek.MONDAY).atStartOfDay(ZONE).toInstant().toEpochMilli();
        }
        if (group == 3) {
            return d.withDayOfMonth(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
        }
        return 0;
    }

    /** Inclusive day range "yyyy-MM-dd"; empty or unparsable bounds are open. */
    static long[] range(String start, String end) {
        long from = 0, to = Long.MAX_VALUE;
        try {
            from = LocalDate.parse(pad(start)).atStartOfDay(ZONE).toInstant().toEpochMilli();
        } catch (Exception ignored) {
        }
        try {
            to = LocalDate.parse(pad(end)).plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
        } catch (Exception ignored) {
        }
        return new long[]{from, to};
    }

    private static String pad(String ymd) {
        String[] p = ymd.trim().split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static int level(long v) {
        return (int) Math.floor(Math.sqrt(Math.max(0, v) / 100.0));
    }

    static JSONObject levelInfo(long v) {
        int l = level(v);
        return obj("svalue", v, "slevel", l, "slevel_name", "Lv." + l, "sminvalue", 100L * l * l,
                "smaxvalue", 100L * (l + 1) * (l + 1));
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    String face(User u) {
        return ossHost + u.face;
    }

    int vip(User u) {
        return u.vipUntil > now() ? u.vipLevel : 0;
    }

    String gnumber(User u) {
        return u.gnumber == null ? String.valueOf(u.uid) : u.gnumber;
    }

    boolean certified(User u) {
        Map<Integer, JSONObject> c = certs.get(u.uid);
        if (c == null) {
            return false;
        }
        for (JSONObject r : c.values()) {
            if (r.getIntValue("status") == 1) {
                return true;
            }
        }
        return false;
    }

    String className(int classid) {
        for (Object o : liveClasses) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("sid") == classid) {
                return c.getString("sname");
            }
        }
        return "";
    }

    JSONObject row(User u) {
        return obj("uid", u.uid, "nickname", u.nickname, "uface", face(u), "usex", u.usex, "vip_level", vip(u),
                "riches_level", level(u.riches), "charm_level", level(u.charm), "gnumber", gnumber(u),
                "gnumber_level", u.gnumberLevel);
    }

    JSONObject info(User u, User viewer) {
        JSONObject o = row(u);
        int fans = 0;
        for (User x : users.values()) {
            if (x.following.contains(u.uid)) {
                fans++;
            }
        }
        JSONArray tags = new JSONArray();
        if (u.classid != 0) {
            tags.add(obj("tagid", 1, "tagsname", className(u.classid)));
        }
        if (certified(u)) {
            tags.add(obj("tagid", 2, "tagsname", "实名认证"));
        }
        o.put("describetxt", u.describetxt);
        o.put("birthday", u.birthday);
        o.put("city", u.city);
        o.put("attention", u.following.size());
        o.put("follow", fans);
        o.put("live_class_name", className(u.classid));
        o.put("riches", levelInfo(u.riches));
        o.put("charm", levelInfo(u.charm));
        o.put("isattention", viewer.following.contains(u.uid));
        o.put("isfriend", viewer.friends.contains(u.uid));
        o.put("isblack", viewer.blacklist.contains(u.uid));
        o.put("anchor_liveid", u.liveid);
        o.put("anchor_form", 0);
        o.put("anchor_level", certified(u) ? 1 : 0);
        o.put("family_name", "");
        o.put("anchor_tags", tags);
        return o;
    }

    String pushUrl(int liveid) {
        return "rtmp://127.0.0.1:1935/live/room_" + liveid;
    }

    /** Played through the RTC stand-in's /rtc/v1/play (the Tencent player stand-in takes any URL). */
    String pullUrl(int liveid) {
        return "webrtc://127.0.0.1:" + rtcPort + "/live/room_" + liveid;
    }

    String mixUrl(int liveid) {
        return "webrtc://127.0.0.1:" + rtcPort + "/live/mix_" + liveid;
    }

    /** RTC access token "key.base64(json).signature"; json carries the loopback signalling URL. */
    String roomToken(int liveid, int uid) {
        JSONObject o = obj("appid", "standin", "roomname", "live_" + liveid, "userid", String.valueOf(uid),
                "expireAt", now() / 1000 + 86400, "permission", "user",
                "signalingurl2", "ws://127.0.0.1:" + rtcPort + "/signaling");
        String body = Base64.getEncoder().encodeToString(o.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return "standin." + body + "." + sign(body);
    }

    String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(rtcSecret.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    User userByTell(String tell) {
        for (User u : users.values()) {
            if (!u.visitor && tell.equals(u.tell)) {
                return u;
            }
        }
        return null;
    }

    Room liveRoomOf(int uid) {
        User u = users.get(uid);
        return u == null || u.liveid == 0 ? null : rooms.get(u.liveid);
    }

    void notice(int uid, int stype, String title, String summary, String body) {
        notices.add(obj("id", nextNoticeId++, "uid", uid, "stype", stype, "stitle", title, "scrip", summary,
                "sbody", body, "stime", ISO.format(Instant.now())));
    }

    void interact(int uid, String title, String body, User from, int liveid, int target) {
        interacts.add(obj("id", nextNoticeId++, "touid", uid, "stype", 0, "stitle", title, "sbody", body,
                "img", from == null ? "" : face(from), "uid", from == null ? 0 : from.uid, "liveid", liveid,
                "target", target, "stime", ISO.format(Instant.now())));
    }

    void balanceLog(User u, int evtype, long value, String note) {
        u.balanceLog.add(obj("evtype", evtype, "value", value, "note", note, "t", now(), "intime", time(now())));
    }
}
