/*
 * The single entry point for creating a player; it passes the Context to RtcPlayerFactory and
 * returns whatever implementation that builds.
 */
package com.qiniu.droid.rtplayer;

import android.content.Context;

import com.qiniu.droid.rtplayer.playback.RtcPlayerFactory;

public abstract class QNRTPlayerFactory {

    /**
     * 用于新建一个 QNRTPlayer 对象进行实时播放
     *
     * @param context 上下文
     * @return QNRTPlayer 对象
     */
    public static QNRTPlayer createQNRTPlayer(Context context) {
        return RtcPlayerFactory.createPlayer(context);
    }
}
