/*
 * Holds a response made of a string code, an arbitrary data object, a message and a request id,
 * and can render itself as JSON or travel through a Parcel. Both writeToParcel and the Parcel
 * constructor use the order code, data, message, requestid. The three-argument constructor always
 * sets data to null.
 */
package com.raldelia.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class YiNaShuiResult implements Parcelable {
    public String code;
    public Object data;
    public String message;
    public String requestid;


    public YiNaShuiResult() {
    }

    public YiNaShuiResult(Parcel in) {
        code = in.readString();
        // readValue rebuilds data from the type tag that writeValue recorded, so data must be a
        // type Parcel supports; otherwise writing it throws before it ever reaches this point.
        data = in.readValue(new ClassLoader() {});
        message = in.readString();
        requestid = in.readString();
    }



    public YiNaShuiResult(String code,Object data, String message, String requestid) {
        this.code = code;
        this.requestid = requestid;
        this.message = message;
        this.data = data;
    }

    public YiNaShuiResult(String code, String message, String requestid) {
        this.code = code;
        this.message = message;
        this.requestid = requestid;
        this.data = null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    /**
     * The request id goes out under the hyphenated key request-id, not the field name requestid,
     * so anything reading this JSON must look up that key.
     */
    public String GetJson(){
        JSONObject obj=new JSONObject();
        obj.put("request-id",requestid);
        obj.put("code",code);
        obj.put("message",message);
        obj.put("data",data);
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        // data is written as a tagged value between the two strings; moving it here requires the
        // same move in the Parcel constructor.
        dest.writeValue(data);
        dest.writeString(message);
        dest.writeString(requestid);
    }

    public static final Parcelable.Creator<YiNaShuiResult> CREATOR = new Parcelable.Creator<YiNaShuiResult>() {
        @Override
        public YiNaShuiResult createFromParcel(Parcel source) {
            return new YiNaShuiResult(source);
        }

        @Override
        public YiNaShuiResult[] newArray(int size) {
            return new YiNaShuiResult[size];
        }
    };

}
