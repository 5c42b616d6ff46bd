// Stand-in for org.webrtc.DefaultVideoDecoderFactory of the RTC SDK's WebRTC build: no codecs.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
