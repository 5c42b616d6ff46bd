package com.raldelia.live.bean;

/**
 * One received gift for the gift banner queue: sender, gift id and count, the win multiple and
 * level, and the continued-send count. The queue key is sender plus gift, so repeats of the same
 * gift by the same sender merge.
 */
public class LiveReceiveGiftBean {
    private int uid;
    private String nickname;
    private String uface;
    private int giftId;
    private int giftCount;
    private int multiple;
    private int wlevel;
    private int lianCount;

    public String getKey() {
        return uid + "_" + giftId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUface() {
        return uface;
    }

    public void setUface(String uface) {
        this.uface = uface;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public int getWlevel() {
        return wlevel;
    }

    public void setWlevel(int wlevel) {
        this.wlevel = wlevel;
    }

    public int getLianCount() {
        return lianCount;
    }

    public void setLianCount(int lianCount) {
        this.lianCount = lianCount;
    }
}
