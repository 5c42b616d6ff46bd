// Stand-in for org.webrtc.audio.JavaAudioDeviceModule of the RTC SDK's WebRTC build (with the
// fork's setUseCommunicationMode): no AudioRecord/AudioTrack; mute flags are recorded.
package org.webrtc.audio;

import android.content.Context;

/**
 * Mute calls and release only set flags and no audio is recorded or played, unlike WebRTC's
 * module; the builder stores a sample rate that createAudioDeviceModule never passes on.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public static class Builder {
        private final Context context;
        private boolean useCommunicationMode = true;
        private int sampleRate;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setUseCommunicationMode(boolean useCommunicationMode) {
            this.useCommunicationMode = useCommunicationMode;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(useCommunicationMode);
        }
    }

    final boolean useCommunicationMode;
    volatile boolean speakerMute;
    volatile boolean microphoneMute;
    volatile boolean released;

    private JavaAudioDeviceModule(boolean useCommunicationMode) {
        this.useCommunicationMode = useCommunicationMode;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }
}
