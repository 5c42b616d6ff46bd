/*
 * Declares the real-time player contract: lifecycle calls (initPlayer, playUrl, stopPlay,
 * releasePlayer), render targets, configuration and audio/video control. Progress comes back
 * through EventListener as STATE_* codes, QNError objects, and INFO_* codes with an extra object.
 * The STATE_* and INFO_* numbers overlap (both start at 0), so the callback that delivers a number
 * decides what it means.
 */
package com.qiniu.droid.rtplayer;

import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.qiniu.droid.rtplayer.render.QNTextureView;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface QNRTPlayer {

    /**
     * A source-only marker for STATE_* values; like PlayerInfo, it documents intent and is not
     * checked at run time.
     */
    @Documented
    @Retention(value = RetentionPolicy.SOURCE)
    @interface PlayerState {
    }

    @Documented
    @Retention(value = RetentionPolicy.SOURCE)
    @interface PlayerInfo {
    }

    /**
     * 播放器状态枚举
     */
    //播放器初始状态
    int STATE_IDLE = 0;
    //播放器已初始化
    int STATE_INIT = 1;
    //播放器已就绪
    int STATE_READY = 2;
    //播放状态
    int STATE_PLAYING = 3;
    //播放已中断
    int STATE_STOP = 4;
    //播放过程中出现错误
    int STATE_ERROR = 5;


    //第一帧视频解码
    int INFO_FIRST_VIDEO_DECODE = 0;
    // 第一帧音频解码
    int INFO_FIRST_AUDIO_DECODE = 1;
    //视频帧的尺寸发生变化
    int INFO_VIDEO_SIZE_CHANGE = 2;
    //收到音频轨
    int INFO_AUDIO_TRACK_RECEIVED = 3;
    //收到视频轨
    int INFO_VIDEO_TRACK_RECEIVED = 4;
    //统计信息更新
    int INFO_STATS_UPDATE = 5;

    /**
     * A callback set for state, error and info events; the type of extraData depends on infoType
     * and is not fixed by this interface.
     */
    interface EventListener {
        void onPlayerStateChanged(@PlayerState int state);

        void onPlayerError(QNError error);

        void onPlayerInfo(@PlayerInfo int infoType, Object extraData);
    }


    void setEventListener(EventListener eventListener);
    //设置用于预览视图的 SurfaceView
    void setSurfaceRenderWindow(QNSurfaceView surfaceView);
    //用于设置用作预览视图的 TextureView
    void setTextureRenderWindow(QNTextureView textureView);
    //初始化播放器的配置项目
    void initPlayer(QNRTPlayerSetting setting);
    //释放播放器的相关资源
    void releasePlayer();
    //获取当前播放器的状态
    @PlayerState
    int getPlayerState();
    //向指定流媒体服务器发起播放请求
    void playUrl(QNRTPlayerUrl rtpPlayerUrl);

    //中断播放操作
    void stopPlay();
    //当前是否处于PLAYING状态
    boolean isPlaying();
    //设置SDK的配置
    void configurePlayer(QNConfiguration configuration);
    //获取播放器的配置项目
    QNConfiguration getConfigure();


    void muteAudio(boolean mute);

    void setVolume(float volume);

    void muteVideo(boolean mute);

    boolean hasAudio();

    boolean hasVideo();

    float getVolume();
}
