/*
 * Thin wrappers over `android.util.Log` that do nothing and return 0 unless `Constants.isDebug` is
 * set; otherwise they prefix the message with the current `Date` text and two spaces and return
 * `Log`'s result.
 */
package com.raldelia.live.Comm;

import android.util.Log;

import java.util.Date;

public class MyLog {
    private MyLog()
    {

    }
    public static int v(String tag,String msg)
    {
        if(!Constants.isDebug)
            return 0;
        return Log.v(tag,new Date().toString()+"  "+msg);
    }
    public static int d(String tag,String msg)
    {
        if(!Constants.isDebug)
            return 0;
        return Log.d(tag,new Date().toString()+"  "+msg);
    }
    public static int i(String tag,String msg)
    {
        if(!Constants.isDebug)
            return 0;
        return Log.i(tag,new Date().toString()+"  "+msg);
    }
    public static int e(String tag,String msg)
    {
        if(!Constants.isDebug)
            return 0;
        return Log.e(tag,new Date().toString()+"  "+msg);
    }
}
