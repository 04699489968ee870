/*
 * Plays one raw resource as a non-looping notification sound and keeps at most one MediaPlayer
 * alive. The public playSound first stops and releases any earlier player, then sets the audio
 * routing. It then builds an android.resource URI for the resource and passes it to the private
 * playSound, which prepares the player synchronously and starts it. On failure the error is
 * logged, the new player is released and mediaPlayer stays null.
 */
package com.alvevel.newcall

import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import com.app.voipengine.Util
import java.io.IOException

class InCallSoundNotification(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null

    private val audioManager: AudioManager by lazy {
        // Resolved on first use. The !! throws if the system returns no AudioManager.
        ContextCompat.getSystemService(context, AudioManager::class.java)!!
    }

    private fun getResourceUri(@RawRes @DrawableRes resId: Int): Uri {
        return Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .appendPath(resId.toString())
                .build()
    }

    fun playSound(@RawRes resId: Int) {
        stopSound()
        // Every branch turns speakerphone off. Only Bluetooth output also turns on SCO and starts
        // it.
        if (Util.isBluetoothOutput(context)) {
            audioManager.isSpeakerphoneOn=false
            audioManager.isBluetoothScoOn=true
            audioManager.startBluetoothSco()
        } else if (Util.isWiredHeadsetOutput(context)) {
            audioManager.isSpeakerphoneOn=false
        } else {
            audioManager.isSpeakerphoneOn=false
        }
        playSound(getResourceUri(resId))
    }

    private fun playSound(soundUri: Uri) {
        val player = MediaPlayer()
        try {
            // The player is stored only when apply finishes. If any step throws, the assignment is
            // skipped and mediaPlayer stays null, because stopSound has already cleared it.
            mediaPlayer = player.apply {
                setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                setDataSource(context, soundUri)
                isLooping=false
                // prepare() blocks the calling thread until the resource is loaded.
                prepare()
                start()
            }
        } catch (exception: IllegalArgumentException) {
            Log.e(TAG, exception.message ?: "", exception)
        } catch (exception: IllegalStateException) {
            Log.e(TAG, exception.message ?: "", exception)
        } catch (exception: SecurityException) {
            Log.e(TAG, exception.message ?: "", exception)
        } catch (exception: IOException) {
            Log.e(TAG, exception.message ?: "", exception)
        } finally {
            // Releases the player only when it wasn't stored, which happens only on failure, so
            // the stored player stays usable for stopSound.
            if (mediaPlayer !== player) {
                player.release()
            }
        }
    }

    private fun stopSound() {
        // Pauses first if playing, then stops, resets and releases the native player, so none is
        // leaked across repeated plays.
        mediaPlayer?.let { mediaPlayer ->
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.release()
        }
        mediaPlayer = null
    }

    companion object {
        private const val TAG = "InCallSoundManager"
    }
}
