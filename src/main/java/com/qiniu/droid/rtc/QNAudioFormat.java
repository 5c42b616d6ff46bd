/*
 * PCM format of audio buffers: sample rate, bits per sample and channel count.
 */
package com.qiniu.droid.rtc;

/**
 * Immutable value describing a PCM layout. equals and hashCode both use all three fields, so two
 * formats built from the same numbers are equal and can share a hash bucket.
 */
public class QNAudioFormat {
    private final int sampleRate;
    private final int bitsPerSample;
    private final int channels;

    public QNAudioFormat(int sampleRate, int bitsPerSample, int channels) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof QNAudioFormat)) {
            return false;
        }
        QNAudioFormat other = (QNAudioFormat) o;
        return sampleRate == other.sampleRate && bitsPerSample == other.bitsPerSample && channels == other.channels;
    }

    @Override
    public int hashCode() {
        // Polynomial mix of the three fields. For 44100 Hz, 16 bit and 2 channels this is (44100 *
        // 31 + 16) * 31 + 2 = 1367116 * 31 + 2 = 42380598.
        return (sampleRate * 31 + bitsPerSample) * 31 + channels;
    }

    @Override
    public String toString() {
        return "QNAudioFormat{" + sampleRate + "Hz, " + bitsPerSample + "bit, " + channels + "ch}";
    }
}
