package com.app.voipengine;

import android.content.Context;
import android.media.AudioManager;

import com.opentok.android.BaseAudioDevice;

/**
 * The call audio device. It puts the phone in call mode while a session runs and leaves the
 * routing (speaker, earpiece, headset, Bluetooth) to the AudioOutputManager.
 */
public class CustomAudioDevice extends BaseAudioDevice {

    private final AudioOutputManager audioOutputManager;
    private final AudioManager audioManager;
    private boolean rendering;

    public CustomAudioDevice(Context context, AudioOutputManager audioOutputManager) {
        this.audioOutputManager = audioOutputManager;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The chosen mode is where the call goes when no headset or Bluetooth device takes it.
     */
    @Override
    public boolean setOutputMode(OutputMode outputMode) {
        super.setOutputMode(outputMode);
        audioOutputManager.setOutputMode(outputMode == OutputMode.SpeakerPhone
                ? AudioOutputManager.OutputMode.SPEAKER_PHONE
                : AudioOutputManager.OutputMode.HANDSET);
        return true;
    }

    @Override
    public synchronized boolean startRendering() {
        if (rendering) return true;
        rendering = true;
        audioOutputManager.init();
        audioOutputManager.start();
        audioOutputManager.requestAudioFocus(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setOutputMode(getOutputMode());
        return true;
    }

    @Override
    public synchronized boolean stopRendering() {
        if (!rendering) return true;
        rendering = false;
        audioOutputManager.stop();
        audioOutputManager.destroy();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        return true;
    }

    @Override
    public void onPause() {
        audioOutputManager.pause();
    }

    /**
     * Back from the background, the speaker is turned on again if the call was on the speaker.
     */
    @Override
    public void onResume() {
        audioOutputManager.resume(getOutputMode() == OutputMode.SpeakerPhone);
    }
}
