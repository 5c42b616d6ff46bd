// Stand-in for the app backend's wire codec: the binary frame AF FA | cmdId | ts-pos | len | payload
// with an inserted timestamp | check byte | FE EF, and the payload keystream cipher keyed by the
// check byte and the command id (the server's own copy; the app has its own in util/CryptoUtil).
package standin.backend;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

final class FrameCodec {
    private static final Random RND = new SecureRandom();
    /** 2020-02-20 02:20:02 GMT+8, the epoch of the frame timestamp. */
    private static final long EPOCH_MS = 1582136402000L;

    private FrameCodec() {
    }

    static final class Frame {
        final int cmdId;
        final String text;

        Frame(int cmdId, String text) {
            this.cmdId = cmdId;
            this.text = text;
        }
    }

    static byte[] crypt(byte[] data, int key, int cmdId) {
        int state = (((key & 0xFF) + 1) * 0x9E3779B1) ^ cmdId;
        if (state == 0) {
            state = 0x6D2B79F5;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            state ^= state << 13;
            state ^= state >>> 17;
            state ^= state << 5;
            out[i] = (byte) (data[i] ^ (state >>> 24));
        }
        return out;
    }

    static byte[] encode(String text, int cmdId) {
        int key = RND.nextInt(255);
        byte[] e = crypt(text.getBytes(StandardCharsets.UTF_8), key, cmdId);
        int len = e.length;
        if (len < 5) {
            throw new IllegalArgumentException("payload too short");
        }
        int pos = 4 + RND.nextInt(len < 255 ? len - 4 : 251);
        int ts = (int) ((System.currentTimeMillis() - EPOCH_MS) / 1000);
        return ByteBuffer.allocate(len + 18).put((byte) 0xAF).put((byte) 0xFA).putInt(cmdId).put((byte) pos)
                .putInt(len + 4).put(e, 0, pos).putInt(ts).put(e, pos, len - pos).put((byte) key)
                .put((byte) 0xFE).put((byte) 0xEF).array();
    }

    /** Total length of the frame starting at buf[0], or -1 while fewer than 14 bytes are known. */
    static int frameLength(byte[] buf, int count) {
        if (count < 14) {
            return -1;
        }
        return ByteBuffer.wrap(buf, 7, 4).getInt() + 14;
    }

    static Frame decode(byte[] b, int count) {
        if (count < 18 || (b[0] & 0xFF) != 0xAF || (b[1] & 0xFF) != 0xFA) {
            throw new IllegalArgumentException("bad frame header");
        }
        ByteBuffer bb = ByteBuffer.wrap(b, 0, count);
        int cmdId = bb.getInt(2);
        int pos = b[6] & 0xFF;
        int dataLen = bb.getInt(7) - 4;
        if (dataLen <= 0 || dataLen + 18 != count || pos > dataLen
                || (b[count - 2] & 0xFF) != 0xFE || (b[count - 1] & 0xFF) != 0xEF) {
            throw new IllegalArgumentException("bad frame length or trailer");
        }
        byte[] e = new byte[dataLen];
        System.arraycopy(b, 11, e, 0, pos);
        System.arraycopy(b, 15 + pos, e, pos, dataLen - pos);
        byte[] plain = crypt(e, b[count - 3], cmdId);
        return new Frame(cmdId, new String(plain, StandardCharsets.UTF_8).replace('\0', ' '));
    }
}
