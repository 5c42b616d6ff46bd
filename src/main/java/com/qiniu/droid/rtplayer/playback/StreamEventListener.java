/*
 * Callback interface that receives playback errors and numbered player events.
 */
package com.qiniu.droid.rtplayer.playback;

import com.qiniu.droid.rtplayer.QNError;

public interface StreamEventListener {

    void onError(QNError error);

    void onEvent(PlayerEvent event);

}
