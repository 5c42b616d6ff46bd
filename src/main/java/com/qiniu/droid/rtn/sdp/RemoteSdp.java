/*
 * What PubRemoteSdp and SubRemoteSdp share: the server side of the transport taken from the
 * pubpc-res / subpc-res (and *-restart-res) replies, and writing it into SDP. The server is an
 * ICE-lite endpoint; its reply carries
 *   "iceParameters": {"usernameFragment", "password"},
 *   "dtlsParameters": {"role": "server"|"client", "fingerprints": [{"algorithm", "value"}]},
 *   "iceCandidate": {"ip", "port", "protocol"}, "iceCandidates": [{"ip", "port", "protocol",
 *   "priority"?, "foundation"?}].
 * Missing ICE parameters or fingerprint get generated placeholders so a description can still be
 * written. rtpCaps (from auth-res) lists the codec names the server accepts per kind:
 * {"audio": [{"codec": "opus"}], "video": [{"codec": "H264"}, ...]}; a kind it does not list
 * accepts every codec.
 */
package com.qiniu.droid.rtn.sdp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

abstract class RemoteSdp {
    static final String CRLF = "\r\n";
    private static final SecureRandom random = new SecureRandom();

    final String tag;
    final long sessionId = Math.abs(random.nextLong() >> 2);
    long sessionVersion = 1;
    /** kind -> upper-case codec names the server accepts; a missing kind accepts all. */
    final Map<String, Set<String>> codecCaps = new HashMap<>();
    String iceUfrag;
    String icePwd;
    String fingerprintAlgorithm = "sha-256";
    String fingerprint;
    String dtlsRole = "server";
    final List<JSONObject> candidates = new ArrayList<>();

    RemoteSdp(String tag, String rtpCaps) {
        this.tag = tag;
        try {
            JSONObject caps = new JSONObject(rtpCaps == null ? "{}" : rtpCaps);
            for (String kind : new String[]{"audio", "video"}) {
                JSONArray list = caps.optJSONArray(kind);
                if (list == null) {
                    continue;
                }
                Set<String> names = new HashSet<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject codec = list.optJSONObject(i);
                    String name = codec != null ? codec.optString("codec", codec.optString("mimeType")) : list.optString(i);
                    names.add(codecName(name));
                }
                codecCaps.put(kind, names);
            }
        } catch (JSONException e) {
            Logging.w(tag, "rtpcaps unreadable, accepting all codecs: " + e.getMessage());
        }
        iceUfrag = randomToken(8);
        icePwd = randomToken(24);
        fingerprint = randomFingerprint();
    }

    /** "audio/opus" or "opus" give "OPUS". */
    static String codecName(String name) {
        String n = name == null ? "" : name;
        int slash = n.indexOf('/');
        return (slash >= 0 ? n.substring(slash + 1) : n).toUpperCase(Locale.ROOT);
    }

    boolean acceptsCodec(String kind, String name) {
        Set<String> names = codecCaps.get(kind);
        return names == null || names.contains(codecName(name));
    }

    /**
     * Reads the transport parameters of a server reply; fields it lacks keep their current values,
     * and a reply with candidates replaces the known ones.
     */
    void parseTransport(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            JSONObject ice = reply.optJSONObject("iceParameters");
            if (ice != null) {
                iceUfrag = ice.optString("usernameFragment", iceUfrag);
                icePwd = ice.optString("password", icePwd);
            }
            JSONObject dtls = reply.optJSONObject("dtlsParameters");
            if (dtls != null) {
                dtlsRole = dtls.optString("role", dtlsRole);
                JSONArray fingerprints = dtls.optJSONArray("fingerprints");
                JSONObject first = fingerprints != null ? fingerprints.optJSONObject(0) : null;
                if (first != null) {
                    fingerprintAlgorithm = first.optString("algorithm", fingerprintAlgorithm);
                    fingerprint = first.optString("value", fingerprint);
                }
            }
            List<JSONObject> found = new ArrayList<>();
            JSONArray list = reply.optJSONArray("iceCandidates");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optJSONObject(i) != null) {
                    found.add(list.optJSONObject(i));
                }
            }
            if (found.isEmpty() && reply.optJSONObject("iceCandidate") != null) {
                found.add(reply.optJSONObject("iceCandidate"));
            }
            if (!found.isEmpty()) {
                candidates.clear();
                candidates.addAll(found);
            }
        } catch (JSONException e) {
            Logging.e(tag, "unreadable transport reply: " + e.getMessage());
        }
    }

    void writeSessionHeader(StringBuilder sb, List<String> bundleMids, String msidStream) {
        sb.append("v=0").append(CRLF);
        sb.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1").append(CRLF);
        sb.append("s=-").append(CRLF);
        sb.append("t=0 0").append(CRLF);
        sb.append("a=ice-lite").append(CRLF);
        if (!bundleMids.isEmpty()) {
            sb.append("a=group:BUNDLE ").append(String.join(" ", bundleMids)).append(CRLF);
        }
        sb.append("a=msid-semantic: WMS").append(msidStream == null ? "" : " " + msidStream).append(CRLF);
    }

    /**
     * Connection, ICE, DTLS and candidate lines of one accepted media section.
     */
    void writeTransport(StringBuilder sb, String setup) {
        JSONObject first = candidates.isEmpty() ? null : candidates.get(0);
        sb.append("c=IN IP4 ").append(first != null ? first.optString("ip", "0.0.0.0") : "0.0.0.0").append(CRLF);
        sb.append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF);
        sb.append("a=ice-ufrag:").append(iceUfrag).append(CRLF);
        sb.append("a=ice-pwd:").append(icePwd).append(CRLF);
        sb.append("a=fingerprint:").append(fingerprintAlgorithm).append(' ').append(fingerprint).append(CRLF);
        sb.append("a=setup:").append(setup).append(CRLF);
        int index = 0;
        for (JSONObject c : candidates) {
            String protocol = c.optString("protocol", "udp").toLowerCase(Locale.ROOT);
            sb.append("a=candidate:").append(c.optString("foundation", "udpcandidate" + index)).append(" 1 ")
                    .append(protocol).append(' ').append(c.optLong("priority", 1076302079L - index)).append(' ')
                    .append(c.optString("ip")).append(' ').append(c.optInt("port", 9)).append(" typ host");
            if ("tcp".equals(protocol)) {
                sb.append(" tcptype passive");
            }
            sb.append(CRLF);
            index++;
        }
        sb.append("a=end-of-candidates").append(CRLF);
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String randomFingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.ROOT, "%02X", random.nextInt(256)));
        }
        return sb.toString();
    }

    public void release() {
        candidates.clear();
    }
}
