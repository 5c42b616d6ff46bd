// Stand-in for org.webrtc.VideoEncoderFactory of the RTC SDK's WebRTC build (a type only).
package org.webrtc;

public interface VideoEncoderFactory {
}
