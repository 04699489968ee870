/*
 * Wraps a CallSoundManager and forwards every call unchanged except playIncomingSound, which is
 * gated on the user's sound setting. Outgoing sounds, end-of-call sounds and both stopSound
 * overloads ignore that setting.
 */
package com.alvevel.newcall

import com.app.voipengine.CallSoundManager
import com.alvevel.prefers.UserPrefs

class VoIPCallSoundManagerProxy(private val delegate: CallSoundManager) : CallSoundManager {
    override fun playIncomingSound() {
        // Comparing with true makes a null setting count as off, the same as false.
        if (UserPrefs.get().isSoundOn == true) {
            delegate.playIncomingSound()
        }
    }

    override fun playEndVideoSound() {
        delegate.playEndVideoSound()
    }

    override fun playEndVideoSound(runnable: Runnable) {
        delegate.playEndVideoSound(runnable)
    }

    override fun playEndVoiceSound() {
        delegate.playEndVoiceSound()
    }

    override fun playEndVoiceSound(runnable: Runnable) {
        delegate.playEndVoiceSound(runnable)
    }

    override fun playOutgoingVideoSound() {
        delegate.playOutgoingVideoSound()
    }

    override fun playOutgoingVoiceSound() {
        delegate.playOutgoingVoiceSound()
    }

    override fun stopSound() {
        delegate.stopSound()
    }

    override fun stopSound(i: Boolean) {
        delegate.stopSound(i)
    }
}
