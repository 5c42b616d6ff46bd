/*
 * Builds the WebRTC field-trial string from QNRTCSetting and RtcConfigHelper values, then
 * initializes PeerConnectionFactory globally and creates a factory with the given audio module.
 * Each trial is written as "Name/Enabled/" and the entries are simply concatenated, so appended
 * user trials must use the same format. initialize must run before the builder creates the
 * factory. After creation, the log severity follows QNRTCEnv's level.
 */
package com.qiniu.droid.rtc.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNRTCSetting;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactoryHelper {
    private static final String TAG = "PeerConnectionFactoryUtils";

    public static PeerConnectionFactory createPeerConnectionFactory(Context context,
                                                                    AudioDeviceModule audioDM,
                                                                    EglBase.Context renderEGLContext,
                                                                    QNRTCSetting config) {
        Logging.i(TAG, "Peer connection factory creating...");
        String trials = "";

        trials += "VideoFrameEmit/Enabled/";
        trials += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
        trials += "WebRTC-AudioRedEnabled/Enabled/";
        trials += "QNRTC-DisableApmMultiBand/Enabled/";

        if (config.isMaintainResolution()) {
            trials += "WebRTC-Video-MaintainResolutionDegradation/Enabled/";
        }
        // openH264Mode 2 also forces quality mode. setEncodeQualityMode changes a static setting
        // on MediaCodecVideoEncoder, not just this factory.
        if (config.isEncoderQualityMode() || RtcConfigHelper.getInstance().getOpenH264Mode() == 2) {
            Logging.i(TAG, "Encoder Quality mode");
            trials += "QNRTC-Encoder-RC-QUALITY-MODE/Enabled/";
            MediaCodecVideoEncoder.setEncodeQualityMode();
        }
        if (config.isAEC3Enabled()) {
            trials += "WebRTC-Aec3Enable/Enabled/";
        }
        // getResolutionAlignment returns either 16 or 32, so with hardware codecs enabled exactly
        // one alignment trial is added.
        if (config.isHWCodecEnabled() && RtcConfigHelper.getInstance().getResolutionAlignment() == 16) {
            trials += "QNRTC-ForceSimulcastALignment16/Enabled/";
        } else if (config.isHWCodecEnabled() && RtcConfigHelper.getInstance().getResolutionAlignment() == 32) {
            trials += "QNRTC-ForceSimulcastALignment32/Enabled/";
        }

        String fieldTrials = trials;
        if (!TextUtils.isEmpty(config.getFieldTrials())) {
            // User trials go after the built-in ones.
            fieldTrials += config.getFieldTrials();
        }
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(false)
                .setFieldTrials(fieldTrials)
                .createInitializationOptions());

        PeerConnectionFactory.Builder factoryBuilder = PeerConnectionFactory.builder();
        // The default hardware factories tied to the render EGL context are installed only when
        // hardware codecs are enabled and openH264Mode is 0. Otherwise the builder keeps its own
        // codec factories.
        if (config.isHWCodecEnabled() && RtcConfigHelper.getInstance().getOpenH264Mode() == 0) {
            factoryBuilder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(renderEGLContext));
            factoryBuilder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(renderEGLContext, false, false));
        }
        factoryBuilder.setOptions(null)
                .setAudioDeviceModule(audioDM);
        PeerConnectionFactory peerConnectionFactory = factoryBuilder.createPeerConnectionFactory();
        Logging.i(TAG, "Peer connection factory created.");
        if (QNRTCEnv.getLogLevel() != null) {
            // Maps QNRTCEnv's level to a Logging.Severity by ordinal position, so this depends on
            // both enums listing the levels in the same order.
            setLogSeverity(Logging.Severity.values()[QNRTCEnv.getLogLevel().ordinal()]);
        }

        return peerConnectionFactory;
    }

    private static void setLogSeverity(Logging.Severity severity) {
        Logging.enableLogToDebugOutput(severity);
    }

    /**
     * Stops the capture before shutting down the tracer.
     */
    public static void stopTracing() {
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
    }
}
