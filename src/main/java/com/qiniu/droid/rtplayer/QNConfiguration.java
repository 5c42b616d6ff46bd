/*
 * Holds player settings as a string-keyed map of arbitrary values and logs each write;
 * CONF_PLAY_STAT and CONF_DEBUG_FILE are the keys defined here.
 */
package com.qiniu.droid.rtplayer;

import com.qiniu.droid.rtplayer.util.PlayerLog;

import java.util.HashMap;
import java.util.Map;

public class QNConfiguration {

    // 指定播放器 PlayStat 统计模块的配置
    public static final String CONF_PLAY_STAT = "QNPlayConfStat";

    public static final String CONF_DEBUG_FILE = "QNPlayConfDebugFile";

    private Map<String, Object> mConfigures;

    public QNConfiguration() {
        mConfigures = new HashMap<>();
    }

    /**
     * 指定播放 SDK 配置参数
     *
     * @param key 配置模块
     * @param value 配置项
     */
    public void setConfigure(String key, Object value) {
        PlayerLog.info("key: " + key + "; value: " + value + " in " + this);
        // A repeated key replaces the earlier value, and getConfigure returns null for a key that
        // was never set.
        mConfigures.put(key, value);
    }

    public Object getConfigure(String key) {
        return mConfigures.get(key);
    }
}
