// Stand-in for the Tencent LiteAV SDK's player implementation (a native decoder and renderer): starting
// a play succeeds and reports video/audio playing to the observer on the main looper; no frames are decoded.
package com.tencent.live2.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private static final int OK = 0;
    private static final int ERROR_INVALID_PARAMETER = -2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView renderView;
    private String url;
    private boolean playing;
    private boolean audioPaused;
    private boolean videoPaused;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        return OK;
    }

    public TXCloudVideoView getRenderView() {
        return renderView;
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int startPlay(String url) {
        if (url == null || url.trim().isEmpty()) {
            return ERROR_INVALID_PARAMETER;
        }
        this.url = url;
        playing = true;
        // Any non-blank address is reported as playing, even one that cannot be reached, whereas
        // the real player reports onError for a stream it cannot play.
        mainHandler.post(() -> {
            if (!playing || observer == null) {
                return;
            }
            observer.onVideoPlaying(this, true, new Bundle());
            observer.onAudioPlaying(this, true, new Bundle());
        });
        return OK;
    }

    @Override
    public int stopPlay() {
        playing = false;
        return OK;
    }

    @Override
    public int isPlaying() {
        return playing ? 1 : 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Pausing only sets a flag here, while the real player stops audio output.
     */
    @Override
    public int pauseAudio() {
        audioPaused = true;
        return OK;
    }

    @Override
    public int resumeAudio() {
        audioPaused = false;
        return OK;
    }

    @Override
    public int pauseVideo() {
        videoPaused = true;
        return OK;
    }

    @Override
    public int resumeVideo() {
        videoPaused = false;
        return OK;
    }

    public boolean isAudioPaused() {
        return audioPaused;
    }

    public boolean isVideoPaused() {
        return videoPaused;
    }
}
