// Stand-in for the RTC SDK's WebRTC-build FrameEncryptorImpl (fork-only): keeps the observer that
// would encrypt each outgoing encoded frame; the stand-in engine makes no frames.
package org.webrtc;

import java.nio.ByteBuffer;

public class FrameEncryptorImpl {
    public static class EncryptorInfo {
        public ByteBuffer frame;
        public int frameSize;
        public ByteBuffer encryptedFrame;
        public int encryptedSize;
    }

    public interface EncryptorObserver {
        int Encrypt(EncryptorInfo info);

        int GetMaxByteSize(int frameSize);
    }

    private final EncryptorObserver observer;

    public FrameEncryptorImpl(EncryptorObserver observer) {
        this.observer = observer;
    }
}
