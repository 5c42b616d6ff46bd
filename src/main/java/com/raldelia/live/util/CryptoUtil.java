package com.raldelia.live.util;

/**
 * Payload cipher of the binary frame (see ByteInfoUtil). The check byte of the frame and the
 * command id seed a xorshift keystream that is XORed over the payload, so encrypting and
 * decrypting are the same operation. The key is normalised to 0..255: the sender passes the
 * check byte as an unsigned int, the receivers pass the raw signed byte.
 */
public class CryptoUtil {

    public static byte[] encryptMsgGetBytes(byte[] data, int checkKey, int cmdId) {
        return crypt(data, checkKey, cmdId);
    }

    public static byte[] decryptMsgGetBytes(byte[] data, int checkKey, int cmdId) {
        return crypt(data, checkKey, cmdId);
    }

    private static byte[] crypt(byte[] data, int checkKey, int cmdId) {
        if (data == null) {
            return new byte[0];
        }
        int state = (((checkKey & 0xFF) + 1) * 0x9E3779B1) ^ cmdId;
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
}
