/*
 * Sends at most one gift request at a time on a background thread and hands the server's reply to
 * a single static listener. `setDataListener` must run before `SendGift`, because the worker
 * thread calls the listener unconditionally.
 */
package com.raldelia.live.Comm;

import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;

public class GiftSendHelper {
    private static DataListener dataListener;
    public static void setDataListener(DataListener listener)
    {
        dataListener = listener;
    }
    public interface DataListener{
        void onMsgReceived(ResultMsg resultMsg);
    }

    /**
     * True from the moment a request is accepted until its reply arrives, and always read and
     * written under the class lock. Calls made while it is true return at once, sending nothing
     * and notifying nobody.
     */
    public static boolean isWaiting;
    public static void SendGift(final int liveId, final int touid, final int giftid, final int count)
    {
        synchronized (GiftSendHelper.class)
        {
            if (isWaiting)
            {
                return;
            }
            isWaiting = true;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The flag is checked and set under the class lock before this thread starts.
                ResultMsg resultMsg = RequestConnectionUtil.sendGift(liveId, touid, giftid, count);
                synchronized (GiftSendHelper.class)
                {
                    isWaiting = false;
                }
                // Runs on the worker thread, after the flag is cleared, so the listener may start
                // the next gift from inside this callback.
                dataListener.onMsgReceived(resultMsg);
            }
        }).start();
    }
}
