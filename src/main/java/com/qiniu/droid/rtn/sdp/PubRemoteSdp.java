/*
 * Builds the server's answer for the publishing peer connection from the local offer and the
 * pubpc-res transport (see RemoteSdp). Every offered section is answered with the same mid: the
 * codecs the server accepts (plus the rtx that repeat them), the extensions offered, and a
 * direction that receives what the client sends (sendonly/sendrecv -> recvonly, otherwise
 * inactive). A section left with no codec is rejected (port 0). The server takes the passive
 * DTLS role unless its reply says "client".
 */
package com.qiniu.droid.rtn.sdp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.webrtc.Logging;
import org.webrtc.SessionDescription;

/**
 * createAnswer reads the inherited dtlsRole, and the other transport values are written by
 * writeTransport, alongside the last offer kept here.
 */
public class PubRemoteSdp extends RemoteSdp {
    private static final String TAG = "RTCPubRemoteSdp";

    /**
     * Kept so createAnswer() with no argument can rebuild the answer; a null offer parses as empty
     * and yields a session header with no media sections.
     */
    private String localOffer;

    public PubRemoteSdp(String rtpCaps) {
        super(TAG, rtpCaps);
    }

    public void setLocalOffer(String sdp) {
        this.localOffer = sdp;
    }

    public void parsePubPcResponse(String json) {
        parseTransport(json);
    }

    /**
     * Goes through the same parseTransport as the pubpc-res reply, so the next answer carries the
     * values from the restart reply.
     */
    public void parseRestartResponse(String json) {
        parseTransport(json);
    }

    public SessionDescription createAnswer() {
        return new SessionDescription(SessionDescription.Type.ANSWER, buildAnswer(localOffer));
    }

    /**
     * Stores offerSdp, so later createAnswer() calls without an argument reuse it.
     */
    public SessionDescription createAnswer(String offerSdp) {
        this.localOffer = offerSdp;
        return createAnswer();
    }

    private String buildAnswer(String offer) {
        List<OfferSection> sections = parseOffer(offer == null ? "" : offer);
        List<String> mids = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        // Any value other than "client", including null, leaves the server passive; "client" makes
        // the server's side active.
        String setup = "client".equalsIgnoreCase(dtlsRole) ? "active" : "passive";
        for (OfferSection s : sections) {
            // A section the offer already rejected keeps no codecs and is rejected again.
            List<String> kept = s.rejected ? new ArrayList<>() : keptPayloadTypes(s);
            if (kept.isEmpty()) {
                // The rejected section echoes the offered formats with port 0 and keeps its mid,
                // so answer sections stay in offer order; it is not added to mids for the session
                // header.
                body.append("m=").append(s.kind).append(" 0 UDP/TLS/RTP/SAVPF ").append(s.formats).append(CRLF);
                body.append("c=IN IP4 0.0.0.0").append(CRLF);
                body.append("a=mid:").append(s.mid).append(CRLF);
                body.append("a=inactive").append(CRLF);
                continue;
            }
            mids.add(s.mid);
            // Example: formats 96 97 98 with VP8 on 96, rtx 97 with apt=96 and an unaccepted codec
            // on 98 give "m=video 9 UDP/TLS/RTP/SAVPF 96 97".
            body.append("m=").append(s.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(String.join(" ", kept)).append(CRLF);
            writeTransport(body, setup);
            body.append("a=mid:").append(s.mid).append(CRLF);
            for (String ext : s.extmaps) {
                body.append(ext).append(CRLF);
            }
            // A section without a direction line keeps the sendrecv default from OfferSection and
            // gets recvonly; offered recvonly or inactive gets inactive.
            boolean clientSends = "sendonly".equals(s.direction) || "sendrecv".equals(s.direction);
            body.append(clientSends ? "a=recvonly" : "a=inactive").append(CRLF);
            body.append("a=rtcp-mux").append(CRLF);
            if (s.rtcpRsize) {
                body.append("a=rtcp-rsize").append(CRLF);
            }
            // A static PCMU or PCMA type added without rtpmap has an empty line list, so it emits
            // no a= lines.
            for (String pt : kept) {
                for (String line : s.codecLines.get(pt)) {
                    body.append(line).append(CRLF);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // The header is written after the body because only then are the mids of the accepted
        // sections known.
        writeSessionHeader(sb, mids, null);
        sb.append(body);
        return sb.toString();
    }

    /**
     * Accepted codecs first, then the rtx entries whose apt names one of them.
     */
    private List<String> keptPayloadTypes(OfferSection s) {
        List<String> kept = new ArrayList<>();
        Set<String> primary = new HashSet<>();
        for (String pt : s.codecNames.keySet()) {
            String name = s.codecNames.get(pt);
            // RTX is left out here because whether it is kept depends on its apt target, which the
            // second pass checks.
            if (!"RTX".equals(name) && acceptsCodec(s.kind, name)) {
                kept.add(pt);
                primary.add(pt);
            }
        }
        // An rtx with no apt fmtp looks up null and is dropped. Primaries come first, so rtpmap
        // order 96 VP8, 97 rtx, 98 H264 yields 96 98 97 when both primaries are accepted.
        for (String pt : s.codecNames.keySet()) {
            if ("RTX".equals(s.codecNames.get(pt)) && primary.contains(s.rtxApt.get(pt))) {
                kept.add(pt);
            }
        }
        return kept;
    }

    private static class OfferSection {
        String kind;
        String formats = "";
        String mid;
        String direction = "sendrecv";
        boolean rejected;
        boolean rtcpRsize;
        List<String> extmaps = new ArrayList<>();
        /** payload type -> upper-case codec name, in offer order */
        Map<String, String> codecNames = new LinkedHashMap<>();
        Map<String, List<String>> codecLines = new LinkedHashMap<>();
        Map<String, String> rtxApt = new LinkedHashMap<>();
    }

    private static List<OfferSection> parseOffer(String offer) {
        List<OfferSection> sections = new ArrayList<>();
        OfferSection s = null;
        // Lines before the first m= line are session-level and are skipped by the s == null
        // branch.
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                // Limit 4 keeps every format in parts[3], e.g. "m=audio 9 UDP/TLS/RTP/SAVPF 111 0
                // 8" gives kind audio, port 9 and formats "111 0 8".
                String[] parts = line.substring(2).split(" ", 4);
                s = new OfferSection();
                s.kind = parts[0];
                s.rejected = parts.length > 1 && "0".equals(parts[1]);
                s.formats = parts.length > 3 ? parts[3].trim() : "";
                // The index is only the default mid; an a=mid line later in the section replaces
                // it.
                s.mid = String.valueOf(sections.size());
                sections.add(s);
            } else if (s == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                s.mid = line.substring(6).trim();
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                    || line.equals("a=inactive")) {
                s.direction = line.substring(2);
            } else if (line.equals("a=rtcp-rsize")) {
                s.rtcpRsize = true;
            } else if (line.startsWith("a=extmap:")) {
                s.extmaps.add(line);
            } else if (line.startsWith("a=rtpmap:")) {
                String pt = ptOf(line, 9);
                String codec = line.substring(line.indexOf(' ') + 1);
                s.codecNames.put(pt, codecName(codec.split("/")[0]));
                s.codecLines.computeIfAbsent(pt, k -> new ArrayList<>()).add(line);
            } else if (line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                // 7 and 10 are the lengths of the "a=fmtp:" and "a=rtcp-fb:" prefixes.
                String pt = ptOf(line, line.startsWith("a=fmtp:") ? 7 : 10);
                s.codecLines.computeIfAbsent(pt, k -> new ArrayList<>()).add(line);
                int apt = line.indexOf("apt=");
                if (line.startsWith("a=fmtp:") && apt >= 0) {
                    // "a=fmtp:97 apt=96" maps 97 to "96"; the value ends at the first ';'.
                    s.rtxApt.put(pt, line.substring(apt + 4).split(";")[0].trim());
                }
            }
        }
        // Static payload types (0 PCMU, 8 PCMA) may come without rtpmap lines.
        for (OfferSection section : sections) {
            // Formats with no rtpmap other than 0 and 8 stay out of codecNames, so
            // keptPayloadTypes never considers them and the answer omits them.
            for (String pt : section.formats.split(" ")) {
                if (!pt.isEmpty() && !section.codecNames.containsKey(pt)) {
                    String name = "0".equals(pt) ? "PCMU" : "8".equals(pt) ? "PCMA" : null;
                    if (name != null) {
                        section.codecNames.put(pt, name);
                        section.codecLines.computeIfAbsent(pt, k -> new ArrayList<>());
                    } else {
                        Logging.d(TAG, "offer format " + pt + " has no rtpmap, left out");
                    }
                }
            }
        }
        return sections;
    }

    private static String ptOf(String line, int start) {
        // Reads from start up to the next space, or to the end of the line when there is none,
        // e.g. "a=fmtp:97 apt=96" from 7 gives "97".
        int end = line.indexOf(' ', start);
        return (end < 0 ? line.substring(start) : line.substring(start, end)).trim().toLowerCase(Locale.ROOT);
    }
}
