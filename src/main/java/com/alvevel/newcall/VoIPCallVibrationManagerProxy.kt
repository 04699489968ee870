/*
 * Wraps a CallVibrationManager: vibrate runs only when isVibration is true, with null counting as
 * off.
 */
package com.alvevel.newcall

import com.app.voipengine.CallVibrationManager
import com.alvevel.prefers.UserPrefs

class VoIPCallVibrationManagerProxy(private val delegate: CallVibrationManager) : CallVibrationManager {
    override fun vibrate() {
        if (UserPrefs.get().isVibration == true) {
            delegate.vibrate()
        }
    }

    /**
     * Always forwarded, so stopping works regardless of the setting.
     */
    override fun stop() {
        delegate.stop()
    }
}
