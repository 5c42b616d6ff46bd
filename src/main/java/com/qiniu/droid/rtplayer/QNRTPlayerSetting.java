/*
 * A fluent holder for player setup options, currently only the log level, which stays null until
 * setLogLevel is called.
 */
package com.qiniu.droid.rtplayer;

public class QNRTPlayerSetting {

    private QNLogLevel mLogLevel;

    public QNLogLevel getLogLevel() {
        return mLogLevel;
    }

    /**
     * 设置原生 SDK 日志等级
     *
     * @param level 等级
     * @return QNRTPlayerSetting
     */
    public QNRTPlayerSetting setLogLevel(QNLogLevel level) {
        mLogLevel = level;
        return this;
    }
}
