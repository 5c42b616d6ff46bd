// Stand-in for the RTC SDK's WebRTC-build FrameDecryptorImpl (fork-only), the receive-side twin of
// FrameEncryptorImpl: keeps the observer that would decrypt each incoming encoded frame; the
// stand-in engine makes no frames.
package org.webrtc;

import java.nio.ByteBuffer;

public class FrameDecryptorImpl {
    public static class DecryptorInfo {
        public ByteBuffer encryptedFrame;
        public int encryptedSize;
        public ByteBuffer frame;
        public int frameSize;
    }

    public interface DecryptorObserver {
        int Decrypt(DecryptorInfo info);

        int GetMaxByteSize(int encryptedFrameSize);
    }

    private final DecryptorObserver observer;

    public FrameDecryptorImpl(DecryptorObserver observer) {
        this.observer = observer;
    }
}
