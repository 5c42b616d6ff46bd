// Stand-in for org.webrtc.VideoDecoderFactory of the RTC SDK's WebRTC build (a type only).
package org.webrtc;

public interface VideoDecoderFactory {
}
