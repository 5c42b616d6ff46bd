/*
 * A fluent description of one playback request: the stream URL plus force-reset and HTTP-POST
 * flags, with each setter returning this for chaining.
 */
package com.qiniu.droid.rtplayer;

public class QNRTPlayerUrl {
    private String mURL;
    private boolean mForceReset;
    private boolean mHttpPost;

    public QNRTPlayerUrl() {
        // HTTP POST is on by default; forceReset starts false and the URL stays null until setURL
        // is called.
        mHttpPost = true;
    }

    /**
     * 获取用于播放的流地址
     *
     * @return String 流地址
     */
    public String getURL() {
        return mURL;
    }

    /**
     * 设置用于实时播放的流地址
     *
     * @param URL 流地址
     * @return QNRTPlayerUrl
     */
    public QNRTPlayerUrl setURL(String URL) {
        this.mURL = URL;
        return this;
    }

    public boolean isForceReset() {
        return mForceReset;
    }

    public QNRTPlayerUrl setForceReset(boolean forceReset) {
        mForceReset = forceReset;
        return this;
    }

    public boolean isHttpPost() {
        return mHttpPost;
    }

    public QNRTPlayerUrl setHttpPost(boolean httpPost) {
        mHttpPost = httpPost;
        return this;
    }
}
