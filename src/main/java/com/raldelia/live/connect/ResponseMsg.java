/*
 * Plain data holder for a message type string and its data string, exposed through getters and
 * setters.
 */
package com.raldelia.live.connect;

/**
 * 数据接收实体
 */
public class ResponseMsg {
    private String dotype;
    private String data;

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

}
