// Stand-in for org.webrtc.RtpParameters of the RTC SDK's WebRTC build (with the fork's SEI fields
// on each encoding).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the encodings are kept; the WebRTC class also carries the transaction id, codecs, header
 * extensions and RTCP parameters.
 */
public class RtpParameters {
    public static class Encoding {
        public Integer maxBitrateBps;
        public final Long ssrc;
        public String sei_content;
        public int sei_times;

        Encoding(Long ssrc) {
            this.ssrc = ssrc;
        }

        Encoding copy() {
            Encoding e = new Encoding(ssrc);
            e.maxBitrateBps = maxBitrateBps;
            e.sei_content = sei_content;
            e.sei_times = sei_times;
            return e;
        }
    }

    public final List<Encoding> encodings;

    RtpParameters(List<Encoding> encodings) {
        this.encodings = encodings;
    }

    RtpParameters copy() {
        List<Encoding> list = new ArrayList<>();
        for (Encoding e : encodings) {
            list.add(e.copy());
        }
        return new RtpParameters(list);
    }
}
