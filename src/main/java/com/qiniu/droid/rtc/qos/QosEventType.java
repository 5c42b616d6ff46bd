/*
 * Enumerates the QoS event kinds, each with a fixed integer id and a display name. QosEvent reads
 * both: the id becomes its eventId and the name is stored under "event_name" in its params.
 * Callers use getEventId rather than ordinal(), so reordering constants leaves recorded ids
 * unchanged, but editing an id changes what gets recorded.
 */
package com.qiniu.droid.rtc.qos;

/**
 * qos 事件枚举类
 */
public enum QosEventType {

    EVENT_INIT(1, "Init"),
    EVENT_UNINIT(2, "UnInit"),
    EVENT_JOIN_ROOM(3, "JoinRoom"),
    EVENT_MCS_AUTH(4, "MCSAuth"),
    EVENT_SIGNAL_AUTH(5, "SignalAuth"),
    EVENT_LEAVE_ROOM(6, "LeaveRoom"),
    EVENT_PUBLISH_PC(7, "PublisherPC"),
    EVENT_PUBLISH_TRACKS(8, "PublishTracks"),
    EVENT_UNPUBLISH_TRACKS(9, "UnPublishTracks"),
    EVENT_SUBSCRIBE_PC(10, "SubscriberPC"),
    EVENT_SUBSCRIBE_TRACKS(11, "SubscribeTracks"),
    EVENT_FIRST_FRAME_DECODED(12, "FirstFrameDecoded"),
    EVENT_UNSUBSCRIBE_TRACKS(13, "UnSubscribeTracks"),
    EVENT_MUTE_TRACKS(14, "MuteTracks"),
    EVENT_ICE_CONNECTION_STATE(15, "ICEConnectionState"),
    EVENT_STATISTICS(16, "CallbackStatistics"),
    EVENT_KICKOUT_USER(17, "KickoutUser"),
    EVENT_ROOM_STATE_CHANGED(18, "RoomStateChanged"),
    EVENT_AUDIO_DEVICE_IN_OUT(19, "AudioDeviceInOut"),
    EVENT_VIDEO_DEVICE_IN_OUT(20, "VideoDeviceInOut"),
    EVENT_SDK_ERROR(21, "SDKError"),
    EVENT_APPLICATION_STATE(22, "ApplicationState"),
    EVENT_AUDIO_MANAGER_LOSE_FOCUS(23, "AudioSessionInterruption"),
    EVENT_CREATE_MERGE_JOB(24, "CreateMergeJob"),
    EVENT_UPDATE_MERGE_TRACKS(25, "UpdateMergeTracks"),
    EVENT_STOP_MERGE(26, "StopMerge"),
    EVENT_AUTHORIZATION_STATUS(27, "AuthorizationStatus"),
    EVENT_DEVICE_CHANGED(28, "DeviceChanged"),
    EVENT_DEFAULT_SETTING(29, "DefaultSetting"),
    EVENT_MEDIA_STATISTICS(30, "MediaStatistics"),
    EVENT_ABNORMAL_DISCONNECT(31, "AbnormalDisconnect"),
    /**
     * Ids jump from 31 to 36 here, so they are not contiguous and cannot be derived from
     * ordinal(): EVENT_CREATE_FORWARD_JOB has ordinal 31 but id 36.
     */
    EVENT_CREATE_FORWARD_JOB(36, "CreateForwardJob"),
    EVENT_STOP_FORWARD_JOB(37, "StopForwardJob"),
    EVENT_SUB_PROFILE(38, "SubscribeProfileResponse"),
    EVENT_PROFILE_CHANGE_NOTIFY(39, "SubscribeProfileChangedNotify"),
    EVENT_WEBSOCKET_CONNECT(40, "WebsocketConnect"),
    EVENT_WEBSOCKET_HANDSHAKE(41, "WebsocketHandshake");

    /**
     * Numeric id copied into QosEvent.eventId; nothing checks uniqueness, so each value has to be
     * kept distinct by hand.
     */
    private final int eventId;
    private final String eventName;

    QosEventType(int id, String name) {
        this.eventId = id;
        this.eventName = name;
    }

    public int getEventId() {
        return this.eventId;
    }

    public String getEventName() {
        return this.eventName;
    }
}
