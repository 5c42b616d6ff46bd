/*
 * Hooks into every encoded audio frame of a local track: extra data appended after the frame, and
 * optional encryption. Returning 0 from all three leaves the frame unchanged.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public interface QNLocalAudioPacketCallback {
    int onPutExtraData(ByteBuffer extraData, int extraDataCapacity);

    int onEncrypt(ByteBuffer frame, int frameSize, ByteBuffer encryptedFrame);

    int onSetMaxEncryptSize(int frameSize);
}
