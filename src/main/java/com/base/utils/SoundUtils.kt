/*
 * Plays the raw notice sound once unless the user's sound preference is off, and releases the
 * MediaPlayer when playback completes.
 */
package com.base.utils

import android.content.Context
import android.media.MediaPlayer
import com.alvevel.R
import com.alvevel.prefers.UserPrefs

object SoundUtils {
    fun playNoticeSound(context: Context) {
        if (UserPrefs.get().isSoundOn == false) {
            return
        }
        // MediaPlayer.create returns null when it can't prepare the sound, and then nothing plays.
        val mp = MediaPlayer.create(context, R.raw.notice) ?: return
        try {
            mp.setOnCompletionListener { mp ->
                mp.stop()
                mp.reset()
                mp.release()
            }
            mp.start()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }
}
