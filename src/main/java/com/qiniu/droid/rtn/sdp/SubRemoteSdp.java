/*
 * Builds the offer the server would send on the subscribing peer connection, from the subpc-res
 * transport (see RemoteSdp) and the subscribed tracks. The offer always has one audio and one
 * video section (mids "audio" and "video"), each sending every subscribed track of its kind, or
 * inactive when there is none. A track is announced as "a=ssrc:<ssrc> msid:<stream> <trackid>",
 * so the received MediaStreamTrack carries the server track id. Input:
 * {"tracks": [{"trackid", "kind", "playerid", "rtpparams"?}]} where rtpparams comes from
 * sub-tracks-res:
 *   {"codecs": [{"payloadType", "mimeType", "clockRate", "channels"?, "parameters"?: {k: v},
 *                "rtcpFeedback"?: [{"type", "parameter"?}]}],
 *    "encodings": [{"ssrc", "rtx"?: {"ssrc"}}], "headerExtensions"?: [{"uri", "id"}],
 *    "rtcp"?: {"cname"}}
 * Without codecs a section uses the default table filtered by rtpcaps; without encodings a track
 * gets an ssrc derived from its id.
 */
package com.qiniu.droid.rtn.sdp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.SessionDescription;

public class SubRemoteSdp extends RemoteSdp {
    private static final String TAG = "RTCSubRemoteSdp";
    /**
     * Each row holds kind, payload type, rtpmap encoding and fmtp parameters (or null). A section
     * uses these rows only when none of its tracks brings codecs, and the row order sets the
     * payload order on its m= line.
     */
    private static final String[][] DEFAULT_CODECS = {
            {"audio", "111", "opus/48000/2", "minptime=10;useinbandfec=1"},
            {"audio", "0", "PCMU/8000", null},
            {"audio", "8", "PCMA/8000", null},
            {"video", "96", "VP8/90000", null},
            {"video", "102", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"},
            {"video", "98", "VP9/90000", null}};

    /**
     * Written as the msid-semantic stream in the header and as the msid and mslabel of every ssrc
     * line.
     */
    private final String streamId;

    public SubRemoteSdp(String rtpCaps, String remoteSdpId) {
        super(TAG, rtpCaps);
        this.streamId = remoteSdpId;
    }

    /**
     * A reply without candidates keeps the ones already known, and missing ICE or DTLS fields keep
     * their current values.
     */
    public void handleSubPcResponse(String json) {
        parseTransport(json);
    }

    /**
     * A restart reply lacking "iceCandidates" and "iceCandidate" keeps the earlier candidates, so
     * only the fields the reply carries change.
     */
    public void handleRestartResponse(String json) {
        parseTransport(json);
    }

    /**
     * If tracksJson is unreadable, the error is logged and tracks stays empty. Both sections are
     * still written, inactive and with the default codecs. Each call increments sessionVersion
     * through writeSessionHeader, so successive offers differ in the o= line.
     */
    public SessionDescription createOfferSdp(String tracksJson) {
        List<JSONObject> tracks = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(tracksJson).optJSONArray("tracks");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    tracks.add(array.optJSONObject(i));
                }
            }
        } catch (JSONException e) {
            Logging.e(TAG, "unreadable tracks: " + e.getMessage());
        }

        StringBuilder body = new StringBuilder();
        for (String kind : new String[]{"audio", "video"}) {
            List<JSONObject> ofKind = new ArrayList<>();
            for (JSONObject track : tracks) {
                // Kind matching ignores case, so "Video" counts as video. Tracks whose kind is
                // neither audio nor video appear in no section.
                if (kind.equalsIgnoreCase(track.optString("kind"))) {
                    ofKind.add(track);
                }
            }
            writeSection(body, kind, ofKind);
        }
        StringBuilder sb = new StringBuilder();
        // Both mids are always bundled, because both sections are always written.
        List<String> mids = new ArrayList<>();
        mids.add("audio");
        mids.add("video");
        writeSessionHeader(sb, mids, streamId);
        sb.append(body);
        return new SessionDescription(SessionDescription.Type.OFFER, sb.toString());
    }

    /**
     * Codecs are keyed by payload type in first-seen order, and the first track that declares a
     * payload type defines its lines. Extensions are keyed by id, so a later track with the same
     * id replaces the uri but keeps the original position. A track without rtpparams adds only its
     * ssrc lines.
     */
    private void writeSection(StringBuilder sb, String kind, List<JSONObject> tracks) {
        Map<String, List<String>> codecs = new LinkedHashMap<>();
        Map<Integer, String> extensions = new LinkedHashMap<>();
        for (JSONObject track : tracks) {
            JSONObject params = track.optJSONObject("rtpparams");
            if (params != null) {
                collectCodecs(kind, params.optJSONArray("codecs"), codecs);
                JSONArray exts = params.optJSONArray("headerExtensions");
                for (int i = 0; exts != null && i < exts.length(); i++) {
                    JSONObject ext = exts.optJSONObject(i);
                    if (ext != null && ext.has("id")) {
                        extensions.put(ext.optInt("id"), ext.optString("uri"));
                    }
                }
            }
        }
        // The defaults also apply when the section has no tracks. A default is kept only if
        // rtpcaps accepts the name before its first slash, e.g. "opus/48000/2" is checked as
        // "OPUS". If rtpcaps accepts none of them, the m= line lists no payload types.
        if (codecs.isEmpty()) {
            for (String[] codec : DEFAULT_CODECS) {
                if (codec[0].equals(kind) && acceptsCodec(kind, codec[2].split("/")[0])) {
                    List<String> lines = new ArrayList<>();
                    lines.add("a=rtpmap:" + codec[1] + " " + codec[2]);
                    if (codec[3] != null) {
                        lines.add("a=fmtp:" + codec[1] + " " + codec[3]);
                    }
                    codecs.put(codec[1], lines);
                }
            }
        }

        sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(String.join(" ", codecs.keySet())).append(CRLF);
        writeTransport(sb, "actpass");
        sb.append("a=mid:").append(kind).append(CRLF);
        for (Map.Entry<Integer, String> ext : extensions.entrySet()) {
            sb.append("a=extmap:").append(ext.getKey()).append(' ').append(ext.getValue()).append(CRLF);
        }
        // The server side only sends to the subscriber, so a section with tracks is sendonly and
        // an empty one is inactive.
        sb.append(tracks.isEmpty() ? "a=inactive" : "a=sendonly").append(CRLF);
        sb.append("a=rtcp-mux").append(CRLF);
        if ("video".equals(kind)) {
            sb.append("a=rtcp-rsize").append(CRLF);
        }
        for (List<String> lines : codecs.values()) {
            for (String line : lines) {
                sb.append(line).append(CRLF);
            }
        }
        // Every track of the kind shares this one section, each adding its own ssrc lines after
        // the codec lines.
        for (JSONObject track : tracks) {
            writeTrackSsrcs(sb, track);
        }
    }

    /**
     * codecName upper-cases the name, so "opus" is lowered back here and other names stay
     * upper-case. For example, payloadType 111, mimeType "audio/opus", clockRate 48000 and
     * channels 2 give "a=rtpmap:111 opus/48000/2". Channels are appended only above 1, and
     * clockRate defaults to 48000 for audio and 90000 for video.
     */
    private void collectCodecs(String kind, JSONArray list, Map<String, List<String>> codecs) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject codec = list.optJSONObject(i);
            if (codec == null || !codec.has("payloadType")) {
                continue;
            }
            String pt = String.valueOf(codec.optInt("payloadType"));
            // A payload type already collected from an earlier track or codec is skipped whole,
            // including its feedback and fmtp.
            if (codecs.containsKey(pt)) {
                continue;
            }
            String name = codecName(codec.optString("mimeType"));
            StringBuilder rtpmap = new StringBuilder("a=rtpmap:").append(pt).append(' ')
                    .append("OPUS".equals(name) ? "opus" : name).append('/')
                    .append(codec.optInt("clockRate", "audio".equals(kind) ? 48000 : 90000));
            if (codec.optInt("channels", 1) > 1) {
                rtpmap.append('/').append(codec.optInt("channels"));
            }
            List<String> lines = new ArrayList<>();
            lines.add(rtpmap.toString());
            JSONArray feedback = codec.optJSONArray("rtcpFeedback");
            for (int k = 0; feedback != null && k < feedback.length(); k++) {
                JSONObject fb = feedback.optJSONObject(k);
                if (fb != null) {
                    String parameter = fb.optString("parameter");
                    lines.add("a=rtcp-fb:" + pt + " " + fb.optString("type") + (parameter.isEmpty() ? "" : " " + parameter));
                }
            }
            JSONObject parameters = codec.optJSONObject("parameters");
            // Parameters are joined as key=value with ";" in the order keys() yields them, e.g.
            // {"packetization-mode":1} gives "a=fmtp:102 packetization-mode=1" for payload 102.
            if (parameters != null && parameters.length() > 0) {
                List<String> pairs = new ArrayList<>();
                Iterator<String> keys = parameters.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pairs.add(key + "=" + parameters.opt(key));
                }
                lines.add("a=fmtp:" + pt + " " + String.join(";", pairs));
            }
            codecs.put(pt, lines);
        }
    }

    /**
     * Without rtcp.cname the cname is the track id. For encodings
     * [{"ssrc":100,"rtx":{"ssrc":101}}], this writes "a=ssrc-group:FID 100 101" and then four ssrc
     * lines each for 100 and 101. Encodings without an ssrc are skipped.
     */
    private void writeTrackSsrcs(StringBuilder sb, JSONObject track) {
        String trackId = track.optString("trackid");
        JSONObject params = track.optJSONObject("rtpparams");
        JSONObject rtcp = params != null ? params.optJSONObject("rtcp") : null;
        String cname = rtcp != null ? rtcp.optString("cname", trackId) : trackId;
        JSONArray encodings = params != null ? params.optJSONArray("encodings") : null;
        List<Long> ssrcs = new ArrayList<>();
        for (int i = 0; encodings != null && i < encodings.length(); i++) {
            JSONObject encoding = encodings.optJSONObject(i);
            if (encoding == null || !encoding.has("ssrc")) {
                continue;
            }
            long ssrc = encoding.optLong("ssrc");
            ssrcs.add(ssrc);
            JSONObject rtx = encoding.optJSONObject("rtx");
            if (rtx != null && rtx.has("ssrc")) {
                sb.append("a=ssrc-group:FID ").append(ssrc).append(' ').append(rtx.optLong("ssrc")).append(CRLF);
                ssrcs.add(rtx.optLong("ssrc"));
            }
        }
        if (ssrcs.isEmpty()) {
            // The mask keeps the low 31 bits and the +1 makes the result 1 to 2147483648, so it is
            // never 0. The same track id always yields the same ssrc, since String.hashCode
            // depends only on the characters.
            ssrcs.add((trackId.hashCode() & 0x7fffffffL) + 1);
        }
        // The msid line carries the stream and the server track id, which the received track takes
        // as its id.
        for (Long ssrc : ssrcs) {
            sb.append(String.format(Locale.ROOT, "a=ssrc:%d cname:%s", ssrc, cname)).append(CRLF);
            sb.append(String.format(Locale.ROOT, "a=ssrc:%d msid:%s %s", ssrc, streamId, trackId)).append(CRLF);
            sb.append(String.format(Locale.ROOT, "a=ssrc:%d mslabel:%s", ssrc, streamId)).append(CRLF);
            sb.append(String.format(Locale.ROOT, "a=ssrc:%d label:%s", ssrc, trackId)).append(CRLF);
        }
    }
}
