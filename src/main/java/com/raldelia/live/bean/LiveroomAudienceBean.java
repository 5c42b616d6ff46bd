/*
 * Holds one live-room audience member (id, nickname, sex flag, face string, live type, admin flag
 * and follow flag) and moves it between Android components through a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR hands that
 * constructor to the framework, so the two methods must always change together. Booleans travel as
 * a single byte, 1 for true and 0 for false, and the reader treats any nonzero byte as true.
 */
package com.raldelia.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

//{"uid": uid,"nickname":nickname,"usex":usex,"uface":uface,"ulivetype":ulivetype,"isadmin":isadmin,"isattention":isattention}
public class LiveroomAudienceBean implements Parcelable {

    /**
     * uid : 用户id
     * nickname :用户昵称
     * usex : true
     * uface : 用户头像id
     * isadmin : 是否是管理 1是管理  0不是管理
     * isattention : 是否关注 true/false
     */

    private int     uid;
    private String nickname;
    private boolean usex;
    private String uface;
    private int    ulivetype;
    private int    isadmin;
    private boolean isattention;

    private int vip_level;
    private int nobility;

    public LiveroomAudienceBean() {
    }

    /**
     * Fills the seven fields that writeToParcel carries, taking them in the same order as the
     * parcel layout.
     */
    public LiveroomAudienceBean(int uid, String nickname, boolean usex, String uface, int ulivetype, int isadmin, boolean isattention) {
        this.uid = uid;
        this.nickname = nickname;
        this.usex = usex;
        this.uface = uface;
        this.ulivetype = ulivetype;
        this.isadmin = isadmin;
        this.isattention = isattention;
    }

    /**
     * Reads an int, a string, a byte, a string, two ints and a byte, mirroring writeToParcel; if
     * one read is out of step, every later field is taken from the wrong offset.
     */
    protected LiveroomAudienceBean(Parcel in) {
        uid = in.readInt();
        nickname = in.readString();
        // Any nonzero byte counts as true, so the 1 or 0 written for usex comes back as true or
        // false.
        usex = in.readByte() != 0;
        uface = in.readString();
        ulivetype = in.readInt();
        isadmin = in.readInt();
        isattention = in.readByte() != 0;
    }

    /**
     * The framework calls createFromParcel to rebuild an instance and newArray to allocate a typed
     * array; the array returned by newArray holds only null slots.
     */
    public static final Creator<LiveroomAudienceBean> CREATOR = new Creator<LiveroomAudienceBean>() {
        @Override
        public LiveroomAudienceBean createFromParcel(Parcel in) {
            return new LiveroomAudienceBean(in);
        }

        @Override
        public LiveroomAudienceBean[] newArray(int size) {
            return new LiveroomAudienceBean[size];
        }
    };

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


    public boolean isUsex() {
        return usex;
    }

    public void setUsex(boolean usex) {
        this.usex = usex;
    }

    public String getUface() {
        return uface;
    }

    public void setUface(String uface) {
        this.uface = uface;
    }


    public int getUlivetype() {
        return ulivetype;
    }

    public void setUlivetype(int ulivetype) {
        this.ulivetype = ulivetype;
    }

    /**
     * An int rather than a boolean: per the field notes above, 1 marks an admin and 0 a non-admin.
     */
    public int getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    public boolean isIsattention() {
        return isattention;
    }

    public void setIsattention(boolean isattention) {
        this.isattention = isattention;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nickname);
        dest.writeByte((byte) (usex ? 1 : 0));
        dest.writeString(uface);
        dest.writeInt(ulivetype);
        dest.writeInt(isadmin);
        dest.writeByte((byte) (isattention ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
}
