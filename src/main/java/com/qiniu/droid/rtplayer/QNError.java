/*
 * Carries a player error as a numeric code in the 20001–20006 range plus a free-text description,
 * both held in public mutable fields.
 */
package com.qiniu.droid.rtplayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QNError {

    public static final int QN_NETWORK_ERROR         = 20001;  // Network error
    public static final int QN_PLAY_AUTH_FAILED      = 20002;  // Authorize failed
    public static final int QN_PLAY_STREAM_NOT_EXIST = 20003;  // Stream you watch not exist
    public static final int QN_PLAY_REQUEST_FAILED   = 20004;  // play URL request error
    public static final int QN_DESCRIPTION_ERROR     = 20005;  // play URL request response SDP error
    public static final int QN_CONNECTION_ERROR      = 20006;  // connection error

    /**
     * A source-retention marker for code parameters and fields; it is dropped at compile time and
     * does not limit which int values are accepted.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface QNErrorCode {
    }

    public @QNError.QNErrorCode int mCode;
    public String mDescription;


    public QNError(@QNError.QNErrorCode int code, String description) {
        mCode = code;
        mDescription = description;
    }
}
