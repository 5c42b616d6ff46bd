/*
 * Owns the WebRTC audio device module given to the peer connection factory, and the Android audio
 * route: start() switches the device to communication mode and routes output to the speaker or
 * the earpiece (a wired headset keeps its route), release() restores the previous mode. The
 * device format is 16 kHz mono when a low sample rate is asked for (setting or remote config),
 * otherwise 48 kHz mono, 16-bit either way.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.content.Context;
import android.media.AudioManager;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.helper.RtcConfigHelper;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.Logging;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class RTCAudioManager {
    private static final String TAG = "RTCAudioManager";

    private final AudioManager audioManager;
    private final AudioDeviceModule audioDeviceModule;
    private final QNAudioFormat audioFormat;
    private AudioRouteListener routeListener;
    private QNAudioSourceCallback audioSourceCallback;
    private final Map<QNTrackInfo, QNAudioVolumeCallback> volumeCallbacks = new HashMap<>();
    private boolean defaultToSpeaker;
    private boolean started;
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerOn;
    private boolean remoteAudioMuted;
    private double recordVolume = 1.0;
    private QNAudioDevice currentDevice = QNAudioDevice.NONE;

    private RTCAudioManager(Context context, QNRTCSetting setting) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        defaultToSpeaker = setting.isDefaultAudioRouteToSpeakerphone();
        boolean lowRate = setting.isLowAudioSampleRateEnabled() || RtcConfigHelper.getInstance().isSampleRate16k();
        audioFormat = new QNAudioFormat(lowRate ? 16000 : 48000, 16, 1);
        audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setSampleRate(lowRate ? 16000 : 48000)
                .setUseCommunicationMode(true)
                .createAudioDeviceModule();
    }

    public static RTCAudioManager create(Context context, QNRTCSetting setting) {
        return new RTCAudioManager(context, setting);
    }

    public AudioDeviceModule getAudioDeviceModule() {
        return audioDeviceModule;
    }

    public QNAudioFormat getAudioFormat() {
        return audioFormat;
    }

    public void setAudioRouteListener(AudioRouteListener listener) {
        this.routeListener = listener;
    }

    public synchronized void start() {
        if (started || audioManager == null) {
            return;
        }
        started = true;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        applyRoute(defaultToSpeaker);
    }

    public synchronized void release() {
        if (started && audioManager != null) {
            audioManager.setSpeakerphoneOn(savedSpeakerOn);
            audioManager.setMode(savedMode);
        }
        started = false;
        volumeCallbacks.clear();
        audioDeviceModule.release();
    }

    public synchronized void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        this.defaultToSpeaker = defaultToSpeaker;
        if (started) {
            applyRoute(defaultToSpeaker);
        }
    }

    public synchronized void setSpeakerphoneOn(boolean on) {
        if (started) {
            applyRoute(on);
        }
    }

    /**
     * A wired headset keeps the audio whatever is asked; otherwise speaker or earpiece. The
     * listener hears only real changes.
     */
    @SuppressWarnings("deprecation")
    private void applyRoute(boolean speaker) {
        QNAudioDevice device;
        if (audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(false);
            device = QNAudioDevice.WIRED_HEADSET;
        } else {
            audioManager.setSpeakerphoneOn(speaker);
            device = speaker ? QNAudioDevice.SPEAKER_PHONE : QNAudioDevice.EARPIECE;
        }
        if (device != currentDevice) {
            currentDevice = device;
            Logging.d(TAG, "audio route " + device.name());
            if (routeListener != null) {
                routeListener.onAudioRouteChanged(device);
            }
        }
    }

    public void muteRemoteAudio(boolean mute) {
        Logging.d(TAG, "muteRemoteAudio " + mute);
        remoteAudioMuted = mute;
        audioDeviceModule.setSpeakerMute(mute);
    }

    public void setRecordVolume(double volume) {
        Logging.d(TAG, "setRecordVolume " + volume);
        recordVolume = volume;
        audioDeviceModule.setMicrophoneMute(volume == 0.0);
    }

    /**
     * The device module records from the microphone itself; buffers pushed by the app have no
     * path into it and are dropped.
     */
    public void pushAudioBuffer(byte[] buffer) {
        Logging.w(TAG, "pushAudioBuffer: external audio is not fed to the device module, " + (buffer == null ? 0 : buffer.length) + " bytes dropped");
    }

    public synchronized void setAudioVolumeCallback(QNTrackInfo trackInfo, QNAudioVolumeCallback callback) {
        if (callback == null) {
            volumeCallbacks.remove(trackInfo);
        } else {
            volumeCallbacks.put(trackInfo, callback);
        }
    }

    public void setAudioSourceCallback(QNAudioSourceCallback callback) {
        this.audioSourceCallback = callback;
    }
}
