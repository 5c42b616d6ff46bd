// Stand-in for the Tencent LiteAV SDK's V2TXLiveDef type holder (only the video frame type is used).
package com.tencent.live2;

public class V2TXLiveDef {

    public static class V2TXLiveVideoFrame {
        public int width;
        public int height;
        public int rotation;
        public int texture;
        public byte[] data;
    }
}
