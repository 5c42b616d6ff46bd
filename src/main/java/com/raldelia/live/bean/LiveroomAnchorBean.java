package com.raldelia.live.bean;

//{"uid":uid,"nickname":nickname,"uface":uface,"gnumber":gnumber,"vip_level":vip_level,"anchor_level":anchor_level}
/**
 * The anchor of the room being watched, the "anchor" object of the joinroom reply.
 */
public class LiveroomAnchorBean {
    private int uid;
    private String nickname;
    private String uface;
    private String gnumber;
    private int vip_level;
    private int anchor_level;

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

    public String getGnumber() {
        return gnumber;
    }

    public void setGnumber(String gnumber) {
        this.gnumber = gnumber;
    }

    public int getVipLevel() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public int getAnchor_level() {
        return anchor_level;
    }

    public void setAnchor_level(int anchor_level) {
        this.anchor_level = anchor_level;
    }
}
