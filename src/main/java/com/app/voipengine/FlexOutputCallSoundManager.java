package com.app.voipengine;

/**
 * Plays the call sounds through another CallSoundManager, first routing the audio the way the
 * engine's AudioOutputManager currently wants it (Bluetooth, wired headset, or the chosen speaker
 * or earpiece), so a ring is heard where the call will be heard.
 */
public class FlexOutputCallSoundManager implements CallSoundManager {

    private final CallSoundManager delegate;
    private final AudioOutputManager audioOutputManager;

    public FlexOutputCallSoundManager(CallSoundManager delegate, AudioOutputManager audioOutputManager) {
        this.delegate = delegate;
        this.audioOutputManager = audioOutputManager;
    }

    private void route() {
        audioOutputManager.setOutputMode(audioOutputManager.getAudioState().getLastOutputMode());
    }

    @Override
    public void playIncomingSound() {
        route();
        delegate.playIncomingSound();
    }

    @Override
    public void playOutgoingVoiceSound() {
        route();
        delegate.playOutgoingVoiceSound();
    }

    @Override
    public void playOutgoingVideoSound() {
        route();
        delegate.playOutgoingVideoSound();
    }

    @Override
    public void playEndVoiceSound() {
        route();
        delegate.playEndVoiceSound();
    }

    @Override
    public void playEndVoiceSound(Runnable endRunnable) {
        route();
        delegate.playEndVoiceSound(endRunnable);
    }

    @Override
    public void playEndVideoSound() {
        route();
        delegate.playEndVideoSound();
    }

    @Override
    public void playEndVideoSound(Runnable endRunnable) {
        route();
        delegate.playEndVideoSound(endRunnable);
    }

    @Override
    public void stopSound() {
        delegate.stopSound();
    }

    @Override
    public void stopSound(boolean shouldReset) {
        delegate.stopSound(shouldReset);
    }
}
