/*
 * TextureView the player renders into; same renderer as the RTC engine's QNTextureView.
 */
package com.qiniu.droid.rtplayer.render;

import android.content.Context;
import android.util.AttributeSet;

public class QNTextureView extends com.qiniu.droid.rtc.QNTextureView {

    public QNTextureView(Context context) {
        super(context);
    }

    public QNTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
