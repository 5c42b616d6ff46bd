/*
 * Holds an integer code and a message that describe one capture outcome; both are set only by the
 * constructor, code zero means success, and toString formats both for logs.
 */
package com.qiniu.droid.rtc.capture;

public class CaptureError {
    private int errorCode;
    private String errorMessage;

    public CaptureError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return getErrorCode() == 0;
    }

    @Override
    public String toString() {
        return "[ ErrorCode: " + errorCode + ", ErrorMessage : " + errorMessage + " ]";
    }
}
