/*
 * Holds the signed-in user's session and profile (token, id, number, status, names, phone, face,
 * sex flag, vip level and superman value) along with a push server address, port, two intervals
 * and a timeout. The object moves between Android components as a Parcel. writeToParcel emits
 * every field, the Parcel constructor reads them back in the identical sequence, and CREATOR
 * connects that constructor to the framework. A new field must be written and read at the same
 * position in both methods; otherwise every value after it is read from the wrong offset.
 */
package com.raldelia.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {
    /**
     * Any of the string fields may be null; Parcel writeString and readString carry a null through
     * unchanged.
     */
    private String token;
    private int uid;
    private String gnumber;
    private int status;
    private String nickname;
    private String uname;
    private String utell;
    private String uface;
    //普通用户的vip等级
    private int vip_level;
    private int superman;
    private boolean usex;
    //推流服务器IP地址
    private String pushserver_ip;
    /**
     * A plain int with no range check, so a value outside the usual 0 to 65535 port range is
     * stored and parceled as given.
     */
    private int pushserver_port;
    /**
     * These two intervals and the timeout below carry no unit and are not validated here; they
     * default to 0 until set.
     */
    private int pushserver_interval1;
    private int pushserver_interval2;
    private int pushserver_timeout;

    /**
     * Leaves strings null, numbers 0 and usex false until the setters run.
     */
    public UserBean() {
    }

    /**
     * Reads a string, an int, a string, an int, four strings, a byte for usex, two ints, a string,
     * then four ints. This must match writeToParcel step for step.
     */
    protected UserBean(Parcel in) {
        token = in.readString();
        uid = in.readInt();
        gnumber = in.readString();
        status = in.readInt();

        nickname = in.readString();
        uname = in.readString();
        utell = in.readString();
        uface = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written for usex.
        usex = in.readByte() != 0;

        vip_level=in.readInt();
        superman=in.readInt();
        pushserver_ip = in.readString();
        pushserver_port = in.readInt();
        pushserver_interval1 = in.readInt();
        pushserver_interval2 = in.readInt();
        pushserver_timeout = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeInt(uid);
        dest.writeString(gnumber);
        dest.writeInt(status);

        dest.writeString(nickname);
        dest.writeString(uname);
        dest.writeString(utell);
        dest.writeString(uface);
        dest.writeByte((byte) (usex ? 1 : 0));

        dest.writeInt(vip_level);
        dest.writeInt(superman);
        dest.writeString(pushserver_ip);
        dest.writeInt(pushserver_port);
        dest.writeInt(pushserver_interval1);
        dest.writeInt(pushserver_interval2);
        dest.writeInt(pushserver_timeout);
    }

    /**
     * The framework finds this public static field by the name CREATOR; createFromParcel simply
     * delegates to the Parcel constructor.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getGnumber() {
        return gnumber;
    }

    public void setGnumber(String gnumber) {
        this.gnumber = gnumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUtell() {
        return utell;
    }

    public void setUtell(String utell) {
        this.utell = utell;
    }

    public String getUface() {
        return uface;
    }

    public void setUface(String uface) {
        this.uface = uface;
    }

    public boolean isUsex() {
        return usex;
    }

    public void setUsex(boolean usex) {
        this.usex = usex;
    }

    public String getPushserver_ip() {
        return pushserver_ip;
    }

    public void setPushserver_ip(String pushserver_ip) {
        this.pushserver_ip = pushserver_ip;
    }

    public int getPushserver_port() {
        return pushserver_port;
    }

    public void setPushserver_port(int pushserver_port) {
        this.pushserver_port = pushserver_port;
    }

    public int getPushserver_interval1() {
        return pushserver_interval1;
    }

    public void setPushserver_interval1(int pushserver_interval1) {
        this.pushserver_interval1 = pushserver_interval1;
    }

    public int getPushserver_interval2() {
        return pushserver_interval2;
    }

    public void setPushserver_interval2(int pushserver_interval2) {
        this.pushserver_interval2 = pushserver_interval2;
    }

    public int getPushserver_timeout() {
        return pushserver_timeout;
    }

    public void setPushserver_timeout(int pushserver_timeout) {
        this.pushserver_timeout = pushserver_timeout;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public int getSuperman() {
        return superman;
    }

    public void setSuperman(int superman) {
        this.superman = superman;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
