/*
 * Callbacks through which the audience screen learns that the chat list or the win list changed,
 * or that the gift GIF loaded.
 */
package com.raldelia.live.Listener;

import pl.droidsonroids.gif.GifDrawable;

public interface AudienceListener {//回调接口，用于通知观众UI界面发生变化
    void MessageChange(int position);//聊天消息变化

    void GiftMsgChange(int position);//中奖消息变化

    void LoadLinkImage(GifDrawable gifDrawable);//礼物gifDrawable加载
}
