/*
 * Records one QoS event with its creation time in milliseconds and a mutable parameter map; the
 * enum constructor adds the event name, and the error-aware one also stores the error's code under
 * "result_code".
 */
package com.qiniu.droid.rtc.qos;

import com.qiniu.droid.rtc.capture.CaptureError;

import java.util.HashMap;
import java.util.Map;

public class QosEvent {

    public int eventId;
    public Map<String, Object> params;
    public long timestamp;

    public QosEvent(int eventId) {
        this.timestamp = System.currentTimeMillis();
        this.eventId = eventId;
        this.params = new HashMap<>();
    }

    public QosEvent(QosEventType eventType) {
        this(eventType.getEventId());
        this.params.put("event_name", eventType.getEventName());
    }

    public QosEvent(QosEventType eventType, CaptureError captureError) {
        this(eventType);
        if (captureError != null) {
            this.params.put("result_code", captureError.getErrorCode());
        }
    }
}
