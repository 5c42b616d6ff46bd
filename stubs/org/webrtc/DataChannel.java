// Stand-in for org.webrtc.DataChannel of the RTC SDK's WebRTC build (a type only; no channels are made).
package org.webrtc;

public class DataChannel {
}
