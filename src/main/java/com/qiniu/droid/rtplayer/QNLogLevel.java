/*
 * Log verbosity levels a player setting can carry, listed from VERBOSE to NONE.
 */
package com.qiniu.droid.rtplayer;

public enum QNLogLevel {
    VERBOSE,
    INFO,
    WARNING,
    ERROR,
    NONE
}
