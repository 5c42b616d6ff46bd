// Stand-in for the Tencent LiteAV SDK's TXLivePushConfig: holds the push settings it is given.
package com.tencent.rtmp;

public class TXLivePushConfig {
    private int customModeType;
    private int videoResolution;
    private boolean pureAudioPush;

    public void setCustomModeType(int type) {
        customModeType = type;
    }

    public int getCustomModeType() {
        return customModeType;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public void enablePureAudioPush(boolean enable) {
        pureAudioPush = enable;
    }

    public boolean isPureAudioPush() {
        return pureAudioPush;
    }
}
