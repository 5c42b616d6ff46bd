// Part of the org.webrtc stand-in (not an API of the SDK's WebRTC build): writes and reads the
// small SDP texts the stand-in PeerConnection exchanges. One m= section per media kind and all of
// a kind's local tracks in it (Plan B style, mids "audio"/"video"); each track is named by
// "a=msid:<stream> <track>" and by "a=ssrc:<ssrc> msid:<stream> <track>" lines.
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SdpText {
    /**
     * These codec and extension lines are fixed, while WebRTC builds them from the codecs its
     * factories support.
     */
    static final String[] AUDIO_CODECS = {
            "a=rtpmap:111 opus/48000/2", "a=rtcp-fb:111 transport-cc", "a=fmtp:111 minptime=10;useinbandfec=1",
            "a=rtpmap:0 PCMU/8000", "a=rtpmap:8 PCMA/8000",
            "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level"};
    static final String AUDIO_FORMATS = "111 0 8";
    static final String[] VIDEO_CODECS = {
            "a=rtpmap:96 VP8/90000", "a=rtcp-fb:96 goog-remb", "a=rtcp-fb:96 transport-cc",
            "a=rtcp-fb:96 ccm fir", "a=rtcp-fb:96 nack", "a=rtcp-fb:96 nack pli",
            "a=rtpmap:102 H264/90000", "a=rtcp-fb:102 goog-remb", "a=rtcp-fb:102 transport-cc",
            "a=rtcp-fb:102 ccm fir", "a=rtcp-fb:102 nack", "a=rtcp-fb:102 nack pli",
            "a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f",
            "a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time",
            "a=extmap:4 urn:3gpp:video-orientation"};
    static final String VIDEO_FORMATS = "96 102";

    /** One m= section, as read from a text or as kept by the local side. */
    static class Section {
        String kind;
        String mid;
        boolean rejected;
        String direction = "sendrecv";
        String formats;
        String setup;
        String ufrag;
        List<String> codecLines = new ArrayList<>();
        /** track id -> stream id, for the tracks this section sends. */
        Map<String, String> tracks = new LinkedHashMap<>();

        boolean sends() {
            return !rejected && (direction.equals("sendrecv") || direction.equals("sendonly"));
        }

        boolean receives() {
            return !rejected && (direction.equals("sendrecv") || direction.equals("recvonly"));
        }
    }

    /** A parsed description: the sections plus whether the text declares msid support. */
    static class Parsed {
        final List<Section> sections = new ArrayList<>();
        boolean msidSupported;
        String ufrag;
    }

    static Parsed parse(String text) {
        Parsed parsed = new Parsed();
        Section current = null;
        Map<String, String[]> ssrcLabels = new LinkedHashMap<>();
        // Only m=, msid-semantic and ice-ufrag lines, plus the media lines readMediaLine knows,
        // are read. A text without ice-pwd, fingerprint or candidate lines therefore parses
        // without error, which WebRTC would not allow.
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("m=")) {
                finishLabels(current, ssrcLabels);
                String[] parts = line.substring(2).split(" ", 4);
                current = new Section();
                current.kind = parts[0];
                current.rejected = parts.length > 1 && parts[1].equals("0");
                current.formats = parts.length > 3 ? parts[3] : "";
                current.ufrag = parsed.ufrag;
                parsed.sections.add(current);
            } else if (line.startsWith("a=msid-semantic")) {
                parsed.msidSupported = true;
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (current == null) {
                    parsed.ufrag = line.substring(12).trim();
                } else {
                    current.ufrag = line.substring(12).trim();
                    if (parsed.ufrag == null) {
                        parsed.ufrag = current.ufrag;
                    }
                }
            } else if (current != null) {
                readMediaLine(current, line, ssrcLabels);
            }
        }
        finishLabels(current, ssrcLabels);
        return parsed;
    }

    private static void readMediaLine(Section s, String line, Map<String, String[]> ssrcLabels) {
        if (line.startsWith("a=mid:")) {
            s.mid = line.substring(6).trim();
        } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                || line.equals("a=inactive")) {
            s.direction = line.substring(2);
        } else if (line.startsWith("a=setup:")) {
            s.setup = line.substring(8).trim();
        } else if (line.startsWith("a=msid:")) {
            String[] ids = line.substring(7).trim().split(" ");
            if (ids.length >= 2) {
                s.tracks.put(ids[1], ids[0]);
            }
        } else if (line.startsWith("a=ssrc:")) {
            String[] parts = line.substring(7).trim().split(" ");
            if (parts.length >= 3 && parts[1].startsWith("msid:")) {
                s.tracks.put(parts[2], parts[1].substring(5));
            } else if (parts.length >= 2 && (parts[1].startsWith("label:") || parts[1].startsWith("mslabel:"))) {
                String[] labels = ssrcLabels.computeIfAbsent(parts[0], k -> new String[2]);
                labels[parts[1].startsWith("label:") ? 0 : 1] = parts[1].substring(parts[1].indexOf(':') + 1);
            }
        } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")
                || line.startsWith("a=extmap:")) {
            s.codecLines.add(line);
        }
    }

    /** Old-style "a=ssrc:N label:T" / "mslabel:S" pairs name a track when no msid line did. */
    private static void finishLabels(Section s, Map<String, String[]> ssrcLabels) {
        if (s != null && s.tracks.isEmpty()) {
            for (String[] labels : ssrcLabels.values()) {
                if (labels[0] != null) {
                    s.tracks.put(labels[0], labels[1] == null ? "default" : labels[1]);
                }
            }
        }
        ssrcLabels.clear();
    }

    /** What a local section carries when written: its senders with their SSRCs. */
    static class Outgoing {
        final RtpSender sender;
        final List<Long> ssrcs;

        Outgoing(RtpSender sender, List<Long> ssrcs) {
            this.sender = sender;
            this.ssrcs = ssrcs;
        }
    }

    static String write(long sessionId, long version, List<Section> sections, List<List<Outgoing>> outgoing,
                        String ufrag, String pwd, String fingerprint, String cname) {
        StringBuilder sb = new StringBuilder();
        line(sb, "v=0");
        line(sb, "o=- " + sessionId + " " + version + " IN IP4 127.0.0.1");
        line(sb, "s=-");
        line(sb, "t=0 0");
        StringBuilder bundle = new StringBuilder();
        List<String> streams = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            if (!sections.get(i).rejected) {
                bundle.append(' ').append(sections.get(i).mid);
            }
            for (Outgoing out : outgoing.get(i)) {
                String stream = streamOf(out.sender);
                if (!streams.contains(stream)) {
                    streams.add(stream);
                }
            }
        }
        if (bundle.length() > 0) {
            line(sb, "a=group:BUNDLE" + bundle);
        }
        line(sb, "a=msid-semantic: WMS" + (streams.isEmpty() ? "" : " " + String.join(" ", streams)));
        for (int i = 0; i < sections.size(); i++) {
            writeSection(sb, sections.get(i), outgoing.get(i), ufrag, pwd, fingerprint, cname);
        }
        return sb.toString();
    }

    private static void writeSection(StringBuilder sb, Section s, List<Outgoing> outgoing, String ufrag,
                                     String pwd, String fingerprint, String cname) {
        line(sb, "m=" + s.kind + " " + (s.rejected ? 0 : 9) + " UDP/TLS/RTP/SAVPF " + s.formats);
        line(sb, "c=IN IP4 0.0.0.0");
        if (s.rejected) {
            line(sb, "a=mid:" + s.mid);
            line(sb, "a=inactive");
            return;
        }
        line(sb, "a=rtcp:9 IN IP4 0.0.0.0");
        line(sb, "a=ice-ufrag:" + ufrag);
        line(sb, "a=ice-pwd:" + pwd);
        line(sb, "a=ice-options:trickle");
        line(sb, "a=fingerprint:sha-256 " + fingerprint);
        line(sb, "a=setup:" + s.setup);
        line(sb, "a=mid:" + s.mid);
        for (String codec : s.codecLines) {
            if (codec.startsWith("a=extmap:")) {
                line(sb, codec);
            }
        }
        line(sb, "a=" + s.direction);
        for (Outgoing out : outgoing) {
            line(sb, "a=msid:" + streamOf(out.sender) + " " + out.sender.id());
        }
        line(sb, "a=rtcp-mux");
        if ("video".equals(s.kind)) {
            line(sb, "a=rtcp-rsize");
        }
        for (String codec : s.codecLines) {
            if (!codec.startsWith("a=extmap:")) {
                line(sb, codec);
            }
        }
        for (Outgoing out : outgoing) {
            if (out.ssrcs.size() > 1) {
                StringBuilder group = new StringBuilder("a=ssrc-group:SIM");
                for (Long ssrc : out.ssrcs) {
                    group.append(' ').append(ssrc);
                }
                line(sb, group.toString());
            }
            for (Long ssrc : out.ssrcs) {
                line(sb, "a=ssrc:" + ssrc + " cname:" + cname);
                line(sb, "a=ssrc:" + ssrc + " msid:" + streamOf(out.sender) + " " + out.sender.id());
            }
        }
    }

    private static String streamOf(RtpSender sender) {
        return sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0);
    }

    private static void line(StringBuilder sb, String line) {
        sb.append(line).append("\r\n");
    }

    private SdpText() {
    }
}
