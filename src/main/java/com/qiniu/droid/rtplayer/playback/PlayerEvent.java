/*
 * Holds one player notification: an integer type code set by the sender and a wrapper whose value
 * carries that event's data.
 */
package com.qiniu.droid.rtplayer.playback;

public class PlayerEvent {
    private int type;
    private EventPayload<?> payload;

    public static class EventPayload<T> {
        public T value;

        public EventPayload(T value){
            this.value = value;
        }
    }

    public PlayerEvent(int type, EventPayload<?> payload) {
        this.type = type;
        this.payload = payload;
    }

    public EventPayload<?> getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }
}
