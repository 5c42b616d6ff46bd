package com.raldelia.live.bean;

/**
 * One bullet comment: the sender's uid and avatar URL and the message text.
 */
public class DanmuBean {
    private int uid;
    private String face;
    private String body;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
