/*
 * Why a room was left: by the local user (leaveRoom) or by the server (disconnect notification).
 */
package com.qiniu.droid.rtc.capture;

public enum DisconnectReason {
    LOCAL,
    REMOTE
}
