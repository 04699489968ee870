/*
 * Gives one 400 ms vibration at default strength unless the user turned vibration off in
 * UserPrefs, picking the vibrator service and the vibrate call by Android API level.
 */
package com.base.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import com.alvevel.prefers.UserPrefs

object VibrationUtils {
    fun vibrate(context: Context) {
        // Only an explicit false skips; a null setting still vibrates.
        if (UserPrefs.get().isVibration == false) {
            return
        }

        // From Android 12 (S) the vibrator comes from VibratorManager; older levels use the
        // Vibrator service, and !! throws if the device returns none.
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            ContextCompat.getSystemService(context, Vibrator::class.java)!!
        }
        val milliseconds = 400L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(milliseconds)
        }
    }
}
