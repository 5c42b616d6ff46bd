/*
 * Buffers chat messages in a staging list and moves them into a capped display list on a
 * background thread every 500 ms, or at once when a caller asks. After each move it keeps only the
 * latest 2000 messages and asks the current live activity, chosen by the live SDK type, to show
 * the last message. The polling thread runs from construction until close is called.
 */
package com.raldelia.live.util;

import android.app.Activity;

import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.StartLiveActivity;
import com.raldelia.live.activity.StartLiveTencentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//聊天队列

public class Live_chat_msglist {

    /**
     * Exposed directly and through GetList; it is changed by whichever thread runs checklist.
     */
    public List<HashMap> msgList = new ArrayList<HashMap>();
    private List<HashMap> tmpList = new ArrayList<HashMap>();

    public Live_chat_msglist() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                // The flag is checked before each merge and again before sleeping, so after close
                // the thread exits within one sleep, up to 500 ms.
                while (isclose == false) {
                    try {
                        checklist();

                        if (isclose)
                            return;

                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();
    }

    private boolean isclose = false;

    public void close() {
        isclose = true;

        try {
            // The 100 ms pause gives the polling thread time to see the flag; it does not wait for
            // the thread to end.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * With isflush, the merge runs on the caller's thread, concurrently with the polling thread;
     * both lock tmpList.
     */
    public void put(Map chat, boolean isflush) {

        if (tmpList == null) {
            return;
        }
        synchronized (tmpList) {
            // A Map that is not a HashMap is copied into a new HashMap, so both lists hold only
            // HashMaps.
            tmpList.add(chat instanceof HashMap ? (HashMap) chat : new HashMap(chat));
        }

        if (isflush)
            checklist();
    }

    public List<HashMap> GetList() {
        return this.msgList;
    }

    public int getCount() {
        if (msgList == null)
            return 0;

        return msgList.size();
    }

    private void checklist() {
        if (msgList == null)
            return;

        if (tmpList == null)
            return;

        // An empty buffer skips both the merge and the activity refresh.
        if (tmpList.size() == 0)
            return;

        synchronized (tmpList) {
            if (tmpList.size() > 0) {
                msgList.addAll(tmpList);
                tmpList.clear();
            }

            //判定超过2000条
            int osize = msgList.size() - 2000;
            // With 2005 messages, osize is 5 and the five oldest entries at the front are removed.
            if (osize > 0) {
                for (int i = 0; i < osize; i++) {
                    msgList.remove(0);
                }
            }
        }

        //刷新
        Activity currentActivity = AppContext.getCurrentActivity();

        // The refresh runs on the thread that ran checklist, either the polling thread or the
        // caller of put with isflush; activities of any other type are left alone.
        if(Constants.LIVE_SDK_TYPE==1){
            if (currentActivity instanceof LiveTencentActivity) {
                ((LiveTencentActivity) currentActivity).livemsgViewShowLast();
            }
            if (currentActivity instanceof StartLiveTencentActivity) {
                ((StartLiveTencentActivity) currentActivity).livemsgViewShowLast();
            }
        }

        if(Constants.LIVE_SDK_TYPE==2){
            if (currentActivity instanceof LiveAudienceActivity) {
                ((LiveAudienceActivity) currentActivity).livemsgViewShowLast();
            }
            if (currentActivity instanceof StartLiveActivity) {
                ((StartLiveActivity) currentActivity).livemsgViewShowLast();
            }
        }
    }

    /**
     * Clears only the displayed list; messages still waiting in tmpList appear at the next merge.
     */
    public void removeAll() {
        msgList.clear();
    }
}
