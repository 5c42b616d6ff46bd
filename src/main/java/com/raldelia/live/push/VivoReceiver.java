package com.raldelia.live.push;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo 接收 消息回调
 */
public class VivoReceiver extends OpenClientPushMessageReceiver {
}
