/*
 * Wraps an outgoing request as a type string, a data string and an evinfo payload for fastjson
 * serialization. The ordinal annotations fix the key order as dotype, data, evinfo. The
 * two-argument constructor fills evinfo from generateEvInfoJson, while the no-argument constructor
 * leaves it null until setEvinfo is called.
 */
package com.raldelia.live.bean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.raldelia.live.Comm.Constants;

public class RequestMsg {
    @JSONField(ordinal = 0)
    private String dotype;
    @JSONField(ordinal = 1)
    private String data;
    @JSONField(ordinal = 2)
    private Object evinfo;



    public RequestMsg() {
    }

    public RequestMsg(String dotype, String data) {
        this.dotype = dotype;
        this.data = data;
        evinfo=generateEvInfoJson();
    }

    public RequestMsg(String dotype, String data,Object evinfo) {
        this.dotype = dotype;
        this.data = data;
        this.evinfo = evinfo;
    }

    public String getDotype() {
        return dotype;
    }

    public void setDotype(String dotype) {
        this.dotype = dotype;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getEvinfo() {
        return evinfo;
    }

    public void setEvinfo(Object evinfo) {
        this.evinfo = evinfo;
    }

    /**
     * Builds a new JSONObject on each call. Its evtype value joins the platform name,
     * Constants.VERSION_NAME and Constants.CHANNEL_CODE with commas; for example, version 1.0 and
     * channel x give android,1.0,x. It also carries a fixed appid.
     */
    public static Object generateEvInfoJson() {
        JSONObject obj = new JSONObject();

        obj.put("evtype", "android" + "," + Constants.VERSION_NAME + "," + Constants.CHANNEL_CODE);
        obj.put("appid", "com.raldelia.live");

        return obj;
    }
}
