/*
 * Static entry point that builds a player for the given Android context as an RTPlayerImpl.
 */
package com.qiniu.droid.rtplayer.playback;

import android.content.Context;

import com.qiniu.droid.rtplayer.QNRTPlayer;
import com.qiniu.droid.rtplayer.QNRTPlayerFactory;

public class RtcPlayerFactory extends QNRTPlayerFactory {

    public static QNRTPlayer createPlayer(Context context) {
        return new RTPlayerImpl(context);
    }
}
