/*
 * Generic result holder with a success flag, message, typed content and numeric code. Every
 * constructor except the four-argument one derives the code from `success`, using 0 for true and
 * `ErrCode.sys` for false. The no-argument constructor leaves a failure with an empty message,
 * null content and `sys` code.
 */
package com.raldelia.live.Comm;

public class ResultMessage<T>
{
    public boolean success=false;
    public String msg="";
    public T content;
    public int code = ErrCode.sys;

    public ResultMessage(){
    }
    public ResultMessage(boolean success){
        this.success = success;
        this.msg="";
        this.code=success? 0:ErrCode.sys;
    }
    public ResultMessage(boolean success, String msg){
        this.success = success;
        this.msg=msg;
        this.code=success?0:ErrCode.sys;
    }
    public ResultMessage(boolean success, String msg, T content){
        this.success = success;
        this.msg=msg;
        this.code=success?0:ErrCode.sys;
        this.content=content;
    }
    /**
     * The only constructor that takes an explicit code, which lets a failure carry one of
     * `ErrCode`'s specific values instead of `sys`.
     */
    public ResultMessage(boolean success, String msg, T content, int code){
        this.success = success;
        this.msg=msg;
        this.content=content;
        this.code=code;
    }
}
