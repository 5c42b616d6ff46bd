/*
 * Receive-side counterpart of QNLocalAudioPacketCallback: gets the extra data a sender appended to
 * an audio frame, and may decrypt the frame. Returning 0 leaves the frame unchanged.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public interface QNRemoteAudioPacketCallback {
    int onGetExtraData(ByteBuffer extraData, int extraDataSize);

    int onDecrypt(ByteBuffer frame, int frameSize, ByteBuffer decryptedFrame);

    int onSetMaxDecryptSize(int frameSize);
}
