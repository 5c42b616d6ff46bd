// Stand-in for the Tencent LiteAV SDK's event constants (only those the push stand-in reports).
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PUSH_EVT_CONNECT_SUCC = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final String EVT_DESCRIPTION = "EVT_MSG";
}
