/*
 * Assigns incoming gifts to banner slots, each a LiveGiftViewHolder under one of four gift_group
 * containers. A gift goes first to a slot whose holder matches its sender, then to an idle slot;
 * otherwise it waits in mQueue, where mMap merges waiting gifts that share a key. Each show
 * restarts a five second timer for its slot. When the timer fires, the slot takes the next queued
 * gift or hides.
 */
package com.raldelia.live.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.raldelia.live.R;
import com.raldelia.live.bean.LiveReceiveGiftBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LiveGiftAnimPresenter {

    private Map<String, LiveReceiveGiftBean> mMap;
    private LiveGiftViewHolder[] mLiveGiftViewHolders;
    private ConcurrentLinkedQueue<LiveReceiveGiftBean> mQueue;
    private Context context;
    private Activity activity;
    private View v;

    public LiveGiftAnimPresenter(Activity activity, Context context, View v,byte[] imgData) {

        this.activity = activity;
        this.context = context;
        this.v = v;

        // Four holders are built and attached, but only indices 0 to 2 take gifts; hideAllGift
        // covers all four.
        mLiveGiftViewHolders = new LiveGiftViewHolder[4];
        mLiveGiftViewHolders[0] = new LiveGiftViewHolder(activity, context, (ViewGroup) v.findViewById(R.id.gift_group_1),imgData);
        mLiveGiftViewHolders[0].addToParent();

        mLiveGiftViewHolders[1] = new LiveGiftViewHolder(activity, this.context, (ViewGroup) this.v.findViewById(R.id.gift_group_2),imgData);
        mLiveGiftViewHolders[1].addToParent();

        mLiveGiftViewHolders[2] = new LiveGiftViewHolder(activity, this.context, (ViewGroup) this.v.findViewById(R.id.gift_group_3),imgData);
        mLiveGiftViewHolders[2].addToParent();

        mLiveGiftViewHolders[3] = new LiveGiftViewHolder(activity, this.context, (ViewGroup) this.v.findViewById(R.id.gift_group_4),imgData);
        mLiveGiftViewHolders[3].addToParent();

        mMap = new HashMap<>();
        mQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 显示礼物动画
     */
    public void showGiftAnim(LiveReceiveGiftBean bean) {
        showNormalGift(bean);
    }

    /**
     * 显示普通礼物，没有可用位置时加入队列
     */
    private void showNormalGift(LiveReceiveGiftBean bean){
        //优先找同一个人所在的位置
        for (int i = 0; i < 3; i++) { //最多3个礼物动画位置
            LiveGiftViewHolder v = mLiveGiftViewHolders[i];

            if (v.isSameUser(bean )) {
                v.show(bean);
                resetTimeCountDown(i); //i代表第几个礼物动画位置
                return;
            }
        }
        // Reached only when no slot matched the sender.
        for (int i = 0; i < 3; i++) {

            LiveGiftViewHolder v = mLiveGiftViewHolders[i];
            if(v.isIdle()){//空闲位置给新人使用

                v.show(bean);
                resetTimeCountDown(i);
                return;
            }
        }
        // Gifts with the same key are merged in the queue: the bean already waiting takes their
        // gift count into its own and raises its continued count.
        String key = bean.getKey();
        // For example, a queued bean with key K and count 2, followed by another K with count 3,
        // becomes one entry with count 5, and its continued count rises by 1.
        if (!mMap.containsKey(key)) {
            mMap.put(key, bean);
            mQueue.offer(bean);
        } else {
            LiveReceiveGiftBean queueBean = mMap.get(key);
            queueBean.setLianCount(queueBean.getLianCount() + 1);
            queueBean.setGiftCount(queueBean.getGiftCount() + bean.getGiftCount());
        }
    }

    /**
     * 重置延时隐藏时间
     */
    private void resetTimeCountDown(int index) {
        if (mHandler != null) {
            // The message code is the slot index, so removing that index's pending messages pushes
            // the slot's hide back to 5 s after its latest show.
            mHandler.removeMessages(index);
            mHandler.sendEmptyMessageDelayed(index, 5000); //5秒钟隐藏
        }
    }
    //延时释放礼物动画并显示队列中的礼物
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LiveGiftViewHolder v = mLiveGiftViewHolders[msg.what];
            if (v != null) {
                // Polling goes in arrival order, and dropping the key from mMap means a later gift
                // with that key queues as a new entry.
                LiveReceiveGiftBean bean = mQueue.poll();
                if (bean != null) {
                    mMap.remove(bean.getKey());
                    v.show(bean); //显示队列中的下一个礼物
                    resetTimeCountDown(msg.what);
                } else {
                    v.hide();
                }
            }
        }
    };
    /**
     * 隐藏所有的礼物动画
     */
    public void hideAllGift() {
        for (int i = 0, length = mLiveGiftViewHolders.length; i < length; i++) {
            mLiveGiftViewHolders[i].hide();
        }
    }
}
