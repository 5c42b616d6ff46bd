/*
 * Carries a response outcome as a success flag, an int code, a user-facing message and an
 * arbitrary content object, and can turn itself into a JSON string or travel through a Parcel. The
 * convenience constructors set msg to an empty string and content to null, and the single-flag
 * constructor picks the code from the flag. writeToParcel and the Parcel constructor share one
 * layout: a byte, an int, a string, then a type-tagged value.
 */
package com.raldelia.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

//返回结果类
public class ResultMsg implements Parcelable {
    //是否响应成功
    public boolean success;
    //错误码
    public int code;
    //提示给用户的信息
    public String msg;

    public Object content;

    public ResultMsg(){}

    public ResultMsg(Parcel in) {
        // Only a byte of exactly 1 reads as true, which matches the 1 or 0 that writeToParcel
        // emits.
        this.success = in.readByte() == 1;
        this.code = in.readInt();
        this.msg = in.readString();
        // readValue rebuilds content from the type tag that writeValue stored, so content must be
        // a type Parcel can write, such as a String, Integer, Map or Parcelable.
        this.content = in.readValue(new ClassLoader() {});
    }

    public ResultMsg(boolean success, int code, String msg, Object content) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.content = content;
    }

    //如果是成功，就固定一个错误码。。
    public ResultMsg(boolean success){
        // A success result gets the fixed code -9999 and a failure gets 0. For example, new
        // ResultMsg(true) yields code -9999, an empty msg and null content.
        if(success){
            this.code=-9999;
        }else{
            this.code=0;
        }
        this.success=success;
        this.msg="";
        this.content=null;
    }

    public ResultMsg(boolean success,int code){
        this.success=success;
        this.code=code;
        this.msg="";
        this.content=null;
    }

    public ResultMsg(boolean success,int code,String msg){
        this.success=success;
        this.code=code;
        this.msg=msg;
        this.content=null;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    /**
     * Puts content into the object unchanged, so fastjson serializes it as a nested value under
     * the content key.
     */
    public String GetJson(){
        JSONObject obj=new JSONObject();
        obj.put("success",success);
        obj.put("code",code);
        obj.put("msg",msg);
        obj.put("content",content);
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        // writeValue writes a type tag before the data so the reader knows how to rebuild it; a
        // content type that Parcel cannot handle makes this call throw.
        dest.writeValue(this.content);
    }

    public static final Parcelable.Creator<ResultMsg> CREATOR = new Parcelable.Creator<ResultMsg>() {
        @Override
        public ResultMsg createFromParcel(Parcel source) {
            return new ResultMsg(source);
        }

        @Override
        public ResultMsg[] newArray(int size) {
            return new ResultMsg[size];
        }
    };
}
