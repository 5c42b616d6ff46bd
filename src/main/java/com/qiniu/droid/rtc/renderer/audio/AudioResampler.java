/*
 * Converts 16-bit little-endian PCM between sample rates (linear interpolation) and channel
 * counts (averaging down, duplicating up). Other sample sizes are not supported and give null.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFormat;

import org.webrtc.Logging;

public class AudioResampler {
    private static final String TAG = "RTCAudioResampler";
    private boolean released;

    /**
     * Gives null when released, on null arguments or on an unsupported format, and gives an empty
     * array when the input holds no whole frame.
     */
    public byte[] resample(byte[] data, QNAudioFormat from, QNAudioFormat to) {
        if (released || data == null || from == null || to == null) {
            return null;
        }
        if (from.getBitsPerSample() != 16 || to.getBitsPerSample() != 16
                || from.getChannels() <= 0 || to.getChannels() <= 0
                || from.getSampleRate() <= 0 || to.getSampleRate() <= 0) {
            Logging.w(TAG, "unsupported resample " + from + " -> " + to);
            return null;
        }
        int inChannels = from.getChannels();
        int outChannels = to.getChannels();
        // Two bytes per sample, so bytes that do not fill a whole frame are ignored; 10 bytes of
        // stereo gives 2 frames.
        int inFrames = data.length / 2 / inChannels;
        if (inFrames == 0) {
            return new byte[0];
        }
        // Widened to long so that frames times rate cannot overflow int, then truncated: 441
        // frames at 44.1 kHz to 48 kHz gives 480.
        int outFrames = (int) ((long) inFrames * to.getSampleRate() / from.getSampleRate());
        byte[] out = new byte[outFrames * outChannels * 2];
        for (int i = 0; i < outFrames; i++) {
            // Position of output frame i in input frames; going from 16 kHz to 48 kHz, i = 1 gives
            // 0.333, a third of the way from frame 0 to frame 1.
            double pos = (double) i * from.getSampleRate() / to.getSampleRate();
            // Clamped so the last output frames reuse the final input frame instead of reading
            // past the end.
            int i0 = Math.min((int) pos, inFrames - 1);
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double frac = pos - i0;
            for (int c = 0; c < outChannels; c++) {
                double s0 = frameSample(data, i0, inChannels, c, outChannels);
                double s1 = frameSample(data, i1, inChannels, c, outChannels);
                int v = (int) Math.round(s0 + (s1 - s0) * frac);
                // Kept within 16-bit range, then stored low byte first.
                v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                int o = (i * outChannels + c) * 2;
                out[o] = (byte) v;
                out[o + 1] = (byte) (v >> 8);
            }
        }
        return out;
    }

    /**
     * Sample of output channel c taken from one input frame: the mean of all input channels when
     * mixing down to mono, otherwise the matching (or last) input channel.
     */
    private static double frameSample(byte[] data, int frame, int inChannels, int c, int outChannels) {
        if (outChannels == 1 && inChannels > 1) {
            double sum = 0;
            for (int k = 0; k < inChannels; k++) {
                sum += readSample(data, frame * inChannels + k);
            }
            return sum / inChannels;
        }
        return readSample(data, frame * inChannels + Math.min(c, inChannels - 1));
    }

    private static short readSample(byte[] data, int index) {
        // The low byte is masked to unsigned and the high byte keeps its sign, which rebuilds a
        // signed little-endian 16-bit sample.
        return (short) ((data[index * 2] & 0xff) | (data[index * 2 + 1] << 8));
    }

    /**
     * From then on every resample call returns null; nothing clears the flag.
     */
    public void release() {
        released = true;
    }
}
