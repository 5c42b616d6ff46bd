// Stand-in for the RTC SDK's WebRTC-build AudioSink (a fork-only interface): receives decoded PCM.
package org.webrtc;

import java.nio.ByteBuffer;

public interface AudioSink {
    void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames);
}
