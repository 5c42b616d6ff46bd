// Part of the stand-in for the RTC cloud (see RtcServer): reads the SDP texts clients send and
// writes what the media side of the cloud would return (codec caps, subscribe rtpparams, player
// answers). No media flows; the candidate names this server's loopback port.
package standin.rtc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Parses an SDP into one Media per m= section, keeping its payload types, fmtp, rtcp-fb, extmaps
 * and SSRCs grouped by msid. From these it builds the codec caps (the first preferred codec per
 * kind), a subscriber's rtpparams and a play answer. Where the offer has no usable codec,
 * rtpParams falls back to fixed opus or H264 parameters. Where it names no SSRC for the track, it
 * falls back to a random SSRC.
 */
final class Sdp {
    /** Codecs the cloud forwards, in order of preference. */
    static final String[] AUDIO_PREF = {"opus", "PCMU", "PCMA"};
    static final String[] VIDEO_PREF = {"H264", "VP8"};

    /** One m= section. */
    static final class Media {
        String kind, mid, direction = "sendrecv", setup;
        boolean rtcpRsize;
        final List<String> formats = new ArrayList<>();
        /** payload type -> "name/clock[/channels]" */
        final Map<String, String> rtpmap = new LinkedHashMap<>();
        final Map<String, String> fmtp = new LinkedHashMap<>();
        final Map<String, List<String>> feedback = new LinkedHashMap<>();
        final List<String> extmaps = new ArrayList<>();
        /** msid stream id -> ssrcs in order of appearance */
        final Map<String, List<Long>> ssrcs = new LinkedHashMap<>();
        final Map<Long, String> cnames = new LinkedHashMap<>();

        String codecName(String pt) {
            String m = rtpmap.get(pt);
            return m == null ? "" : m.split("/")[0];
        }

        /** First payload type whose codec is named in prefs (earlier names win). */
        String pick(String[] prefs) {
            for (String name : prefs) {
                for (String pt : formats) {
                    if (codecName(pt).equalsIgnoreCase(name)) {
                        return pt;
                    }
                }
            }
            return null;
        }
    }

    static List<Media> parse(String sdp) {
        List<Media> list = new ArrayList<>();
        Media cur = null;
        for (String line : (sdp == null ? "" : sdp).split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] p = line.substring(2).trim().split(" ");
                cur = new Media();
                cur.kind = p[0];
                cur.mid = p[0];
                for (int i = 3; i < p.length; i++) {
                    cur.formats.add(p[i]);
                }
                list.add(cur);
            } else if (cur == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                cur.mid = line.substring(6).trim();
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                cur.direction = line.substring(2);
            } else if (line.startsWith("a=setup:")) {
                cur.setup = line.substring(8).trim();
            } else if (line.equals("a=rtcp-rsize")) {
                cur.rtcpRsize = true;
            } else if (line.startsWith("a=extmap:")) {
                cur.extmaps.add(line);
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                int colon = line.indexOf(':'), sp = line.indexOf(' ');
                if (sp < 0) {
                    continue;
                }
                String pt = line.substring(colon + 1, sp), rest = line.substring(sp + 1).trim();
                if (line.startsWith("a=rtpmap:")) {
                    cur.rtpmap.put(pt, rest);
                } else if (line.startsWith("a=fmtp:")) {
                    cur.fmtp.put(pt, rest);
                } else {
                    cur.feedback.computeIfAbsent(pt, k -> new ArrayList<>()).add(rest);
                }
            } else if (line.startsWith("a=ssrc:")) {
                String[] p = line.substring(7).trim().split(" ");
                if (p.length < 2) {
                    continue;
                }
                long ssrc = Long.parseLong(p[0]);
                if (p[1].startsWith("cname:")) {
                    cur.cnames.put(ssrc, p[1].substring(6));
                } else if (p[1].startsWith("msid:")) {
                    List<Long> l = cur.ssrcs.computeIfAbsent(p[1].substring(5), k -> new ArrayList<>());
                    if (!l.contains(ssrc)) {
                        l.add(ssrc);
                    }
                }
            }
        }
        return list;
    }

    /** The codec name of each kind the room will carry: the first preferred one the client offers. */
    static JSONObject rtpCaps(String capSdp) {
        JSONObject caps = new JSONObject(true);
        List<Media> media = parse(capSdp);
        for (String kind : new String[]{"audio", "video"}) {
            String[] prefs = kind.equals("audio") ? AUDIO_PREF : VIDEO_PREF;
            String name = prefs[0];
            for (Media m : media) {
                if (m.kind.equals(kind)) {
                    String pt = m.pick(prefs);
                    name = pt == null ? null : m.codecName(pt);
                    break;
                }
            }
            JSONArray list = new JSONArray();
            if (name != null) {
                list.add(new JSONObject(true).fluentPut("codec", name));
            }
            caps.put(kind, list);
        }
        return caps;
    }

    /**
     * rtpparams a subscriber gets for a published track: the codecs of the publisher's offer that
     * the room carries, the track's SSRC and cname as the offer names them (msid stream = localId).
     */
    static JSONObject rtpParams(String offer, String kind, String localId, JSONObject caps) {
        Media media = null;
        for (Media m : parse(offer)) {
            if (m.kind.equals(kind) && (media == null || m.ssrcs.containsKey(localId))) {
                media = m;
            }
        }
        List<String> allowed = new ArrayList<>();
        JSONArray capList = caps.getJSONArray(kind);
        for (int i = 0; capList != null && i < capList.size(); i++) {
            allowed.add(capList.getJSONObject(i).getString("codec").toUpperCase(Locale.ROOT));
        }
        JSONArray codecs = new JSONArray();
        JSONArray exts = new JSONArray();
        long ssrc = 0;
        String cname = localId;
        if (media != null) {
            for (String pt : media.formats) {
                String[] map = media.rtpmap.getOrDefault(pt, "").split("/");
                if (map.length < 2 || !allowed.contains(map[0].toUpperCase(Locale.ROOT))) {
                    continue;
                }
                JSONObject c = new JSONObject(true).fluentPut("payloadType", Integer.parseInt(pt))
                        .fluentPut("mimeType", kind + "/" + map[0]).fluentPut("clockRate", Integer.parseInt(map[1]));
                if (map.length > 2) {
                    c.put("channels", Integer.parseInt(map[2]));
                }
                JSONObject params = new JSONObject(true);
                for (String kv : media.fmtp.getOrDefault(pt, "").split(";")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        params.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
                    }
                }
                c.put("parameters", params);
                JSONArray fbs = new JSONArray();
                for (String fb : media.feedback.getOrDefault(pt, new ArrayList<>())) {
                    String[] p = fb.split(" ", 2);
                    fbs.add(new JSONObject(true).fluentPut("type", p[0]).fluentPut("parameter", p.length > 1 ? p[1] : ""));
                }
                c.put("rtcpFeedback", fbs);
                codecs.add(c);
            }
            for (String ext : media.extmaps) {
                String[] p = ext.substring(9).split(" ");
                if (p.length >= 2) {
                    exts.add(new JSONObject(true).fluentPut("id", Integer.parseInt(p[0].split("/")[0])).fluentPut("uri", p[1]));
                }
            }
            List<Long> ids = media.ssrcs.get(localId);
            if (ids != null && !ids.isEmpty()) {
                ssrc = ids.get(0);
                cname = media.cnames.getOrDefault(ssrc, cname);
            }
        }
        if (codecs.isEmpty()) {
            codecs.add(kind.equals("audio")
                    ? new JSONObject(true).fluentPut("payloadType", 111).fluentPut("mimeType", "audio/opus").fluentPut("clockRate", 48000).fluentPut("channels", 2)
                    : new JSONObject(true).fluentPut("payloadType", 102).fluentPut("mimeType", "video/H264").fluentPut("clockRate", 90000)
                    .fluentPut("parameters", new JSONObject(true).fluentPut("packetization-mode", "1").fluentPut("profile-level-id", "42e01f")));
        }
        if (ssrc == 0) {
            ssrc = ThreadLocalRandom.current().nextLong(1, 0xFFFFFFFFL);
        }
        return new JSONObject(true).fluentPut("codecs", codecs).fluentPut("headerExtensions", exts)
                .fluentPut("encodings", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("ssrc", ssrc)))
                .fluentPut("rtcp", new JSONObject(true).fluentPut("cname", cname));
    }

    /**
     * Answer of the play endpoint: per offered section one preferred codec, sent towards the
     * player under the stream's name, or the section rejected when no codec fits.
     */
    static String playAnswer(String offer, String stream, int port) {
        List<Media> media = parse(offer);
        // The fingerprint is random hex bytes tied to no certificate. The answer's candidate names
        // this server's TCP port, with no UDP socket behind it. So a client cannot finish ICE or
        // DTLS here as it would against a media server.
        String ufrag = token(8), pwd = token(24), fp = fingerprint();
        StringBuilder body = new StringBuilder();
        List<String> mids = new ArrayList<>();
        for (Media m : media) {
            String pt = m.pick(m.kind.equals("audio") ? AUDIO_PREF : VIDEO_PREF);
            boolean wanted = m.direction.equals("recvonly") || m.direction.equals("sendrecv");
            if (pt == null || !wanted) {
                line(body, "m=" + m.kind + " 0 UDP/TLS/RTP/SAVPF " + String.join(" ", m.formats));
                line(body, "c=IN IP4 0.0.0.0");
                line(body, "a=mid:" + m.mid);
                line(body, "a=inactive");
                continue;
            }
            mids.add(m.mid);
            line(body, "m=" + m.kind + " 9 UDP/TLS/RTP/SAVPF " + pt);
            line(body, "c=IN IP4 127.0.0.1");
            line(body, "a=rtcp:9 IN IP4 0.0.0.0");
            line(body, "a=ice-ufrag:" + ufrag);
            line(body, "a=ice-pwd:" + pwd);
            line(body, "a=fingerprint:sha-256 " + fp);
            line(body, "a=setup:" + ("passive".equals(m.setup) ? "active" : "passive"));
            line(body, "a=mid:" + m.mid);
            for (String ext : m.extmaps) {
                line(body, ext);
            }
            line(body, "a=sendonly");
            line(body, "a=rtcp-mux");
            if (m.rtcpRsize) {
                line(body, "a=rtcp-rsize");
            }
            line(body, "a=rtpmap:" + pt + " " + m.rtpmap.get(pt));
            for (String fb : m.feedback.getOrDefault(pt, new ArrayList<>())) {
                line(body, "a=rtcp-fb:" + pt + " " + fb);
            }
            if (m.fmtp.containsKey(pt)) {
                line(body, "a=fmtp:" + pt + " " + m.fmtp.get(pt));
            }
            long ssrc = (stream + m.kind).hashCode() & 0x7fffffffL | 1;
            line(body, "a=ssrc:" + ssrc + " cname:" + stream);
            line(body, "a=ssrc:" + ssrc + " msid:" + stream + " " + stream + "-" + m.kind);
            line(body, "a=candidate:1 1 udp 2130706431 127.0.0.1 " + port + " typ host");
        }
        StringBuilder sb = new StringBuilder();
        line(sb, "v=0");
        line(sb, "o=- " + ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE) + " 2 IN IP4 127.0.0.1");
        line(sb, "s=-");
        line(sb, "t=0 0");
        line(sb, "a=ice-lite");
        if (!mids.isEmpty()) {
            line(sb, "a=group:BUNDLE " + String.join(" ", mids));
        }
        line(sb, "a=msid-semantic: WMS " + stream);
        return sb.append(body).toString();
    }

    static String token(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(abc.charAt(ThreadLocalRandom.current().nextInt(abc.length())));
        }
        return sb.toString();
    }

    static String fingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", ThreadLocalRandom.current().nextInt(256)));
        }
        return sb.toString();
    }

    private static void line(StringBuilder sb, String s) {
        sb.append(s).append("\r\n");
    }
}
