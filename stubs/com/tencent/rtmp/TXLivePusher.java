// Stand-in for the Tencent LiteAV SDK's TXLivePusher (a device encoder + RTMP sender): starting a push
// succeeds and is reported to the listener on the main looper; custom frames are only counted.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TXLivePusher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private String pushUrl;
    private boolean pushing;
    private long framesSent;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /** Returns 0 when the push starts, -1 for an empty address. */
    public int startPusher(String url) {
        if (url == null || url.trim().isEmpty()) {
            return -1;
        }
        pushUrl = url;
        pushing = true;
        mainHandler.post(() -> {
            if (!pushing || listener == null) {
                return;
            }
            listener.onPushEvent(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, event("connected"));
            listener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, event("push begin"));
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        pushUrl = null;
    }

    public boolean isPushing() {
        return pushing;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    /** Takes a frame the app rendered itself (custom mode); returns 0 while pushing, -1 otherwise. */
    public int sendCustomVideoTexture(int textureId, int width, int height) {
        if (!pushing) {
            return -1;
        }
        framesSent++;
        return 0;
    }

    public int sendCustomVideoData(byte[] data, int format, int width, int height) {
        if (!pushing || data == null) {
            return -1;
        }
        framesSent++;
        return 0;
    }

    public long getFramesSent() {
        return framesSent;
    }

    private static Bundle event(String msg) {
        Bundle b = new Bundle();
        b.putString(TXLiveConstants.EVT_DESCRIPTION, msg);
        return b;
    }
}
