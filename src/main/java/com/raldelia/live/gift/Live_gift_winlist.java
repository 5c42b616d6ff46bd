/*
 * Buffers winning-gift records and merges them into a list capped at 2000 entries. put appends to
 * a pending list. A background thread started in the constructor merges the pending entries every
 * 500 ms until close, and put merges at once when immed is true. After each merge that moved
 * entries, the current activity is told to show the last row if it is one of the four live screens
 * matching Constants.LIVE_SDK_TYPE.
 */
package com.raldelia.live.gift;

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

//中奖礼物列表
public class Live_gift_winlist {
    /**
     * The polling thread and callers of put and removeAll lock on this instance; callers of GetList
     * touch the list without any locking.
     */
    public List<HashMap> giftWinList;
    private List<HashMap> tmpList;
    /**
     * Volatile so the polling thread sees close; the thread reads it at the loop head and again
     * after each merge.
     */
    private volatile boolean isclose;

    public Live_gift_winlist(){
        giftWinList=new ArrayList<>();
        tmpList=new ArrayList<>();
        isclose=false;

        Thread thread = new Thread() {
            @Override
            public void run() {
                while (!isclose){
                    try {
                        checklist();
                        if (isclose){break;}
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current sleep short; the loop keeps running
                        // until isclose is set.
                        e.printStackTrace();
                    }
                }}};
        thread.start();
    }

    public void close(){
        isclose=true;
        try {
            // Returns after 100 ms without joining; the thread may still be asleep and stops at
            // its next flag check.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void put(Map item,boolean immed){
        if (tmpList==null){return;}
        // Maps that are not HashMap are copied into a new HashMap to fit the list's element type.
        tmpList.add(item instanceof HashMap ? (HashMap) item : new HashMap(item));
        if (immed){
            // Merges on the caller's thread, so the activity callback below also runs on that
            // thread.
            checklist();
        }
    }

    public List<HashMap> GetList(){
        return giftWinList;
    }
    public int getCount(){
        if (giftWinList==null){return 0;}
        return giftWinList.size();
    }


    private synchronized void checklist(){
        if (giftWinList==null){return;}
        if (tmpList==null){return;}
        if (tmpList.size()==0){return;}

        if (tmpList.size()>0){
            giftWinList.addAll(tmpList);
            tmpList.clear();
        }

        //超过2000行，则删除前面的数据
        int deljb;
        // Example: 2005 entries give 5 removals from index 0, dropping the oldest and keeping the
        // newest 2000.
        deljb = giftWinList.size() - 2000;
        if (deljb > 0) {
            for (int i = 0; i < deljb; i++) {
                giftWinList.remove(0);
            }
        }
        Activity activity=AppContext.getCurrentActivity();
        // Type 1 notifies the two Tencent screens and type 2 the other two; any other type or
        // activity gets no callback.
        if (Constants.LIVE_SDK_TYPE==1){
            if (activity instanceof LiveTencentActivity) {
                ((LiveTencentActivity) activity).rvGiftWinShowLast();
            }
            if (activity instanceof StartLiveTencentActivity) {
                ((StartLiveTencentActivity) activity).rvGiftWinShowLast();
            }
        }
        if (Constants.LIVE_SDK_TYPE==2){
            if (activity instanceof LiveAudienceActivity) {
                ((LiveAudienceActivity) activity).rvGiftWinShowLast();
            }
            if (activity instanceof StartLiveActivity) {
                ((StartLiveActivity) activity).rvGiftWinShowLast();
            }
        }

    }

    public synchronized void removeAll() {
        giftWinList.clear();
    }
}
