/*
 * A custom message received from another user of the room ("on-messages" notification).
 */
package com.qiniu.droid.rtc;

/**
 * Read-only record of one received message: the four fields are set once in the constructor and
 * afterwards only read through the getters.
 */
public class QNCustomMessage {
    private final String msgId;
    private final String userId;
    private final String content;
    private final long timestamp;

    /**
     * No argument is checked, so null ids or content are kept as given.
     */
    public QNCustomMessage(String msgId, String userId, String content, long timestamp) {
        this.msgId = msgId;
        this.userId = userId;
        this.content = content;
        this.timestamp = timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
