package com.alvevel

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.alvevel.ui.screens.chat.audio.AudioRecordViewCustom
import com.base.utils.AppLog
import com.renlenor.andg.chat.AudioLame
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.math.abs

/**
 * Records the microphone (mono, 16-bit PCM at sampleRate) and writes it as MP3 to the file set by
 * setFilePath, through the LAME encoder of AudioLame (native library "mp3lame"). While recording
 * it feeds a level meter and shows the elapsed time as "mm:ss". The file is closed when recording
 * stops, so a FileObserver on it sees CLOSE_WRITE once the MP3 is complete.
 *
 * Where the native encoder cannot be loaded (as on the JVM of the tests), start() records nothing
 * and leaves isRecording false.
 */
class RecMicToMp3(private val sampleRate: Int) {

    private var filePath: String? = null
    private var visualizer: AudioRecordViewCustom? = null
    private var txtRecorderTime: TextView? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    var isRecording: Boolean = false
        private set

    @Volatile
    private var recordThread: Thread? = null

    fun setFilePath(filePath: String) {
        this.filePath = filePath
    }

    fun linkToVisualizer(view: AudioRecordViewCustom?) {
        visualizer = view
    }

    fun setTxtRecorderTime(view: TextView?) {
        txtRecorderTime = view
    }

    fun start() {
        val path = filePath
        if (isRecording || path == null) return
        if (!LAME_LOADED) {
            AppLog.e("RecMicToMp3: the MP3 encoder is not available, nothing is recorded")
            return
        }
        isRecording = true
        val previous = recordThread
        val thread = Thread({ previous?.join(); record(File(path)) }, "RecMicToMp3")
        recordThread = thread
        thread.start()
    }

    fun stop() {
        isRecording = false
    }

    private fun record(file: File) {
        val minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        if (minBuffer <= 0) {
            if (recordThread === Thread.currentThread()) isRecording = false
            return
        }
        // At least a tenth of a second of samples per read, so the level and the time update often.
        val buffer = ShortArray(maxOf(minBuffer, sampleRate / 10))
        // LAME's worst case: 1.25 × samples + 7200 bytes
        val mp3Buffer = ByteArray((7200 + buffer.size * 1.25).toInt())
        val audioRecord = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2)
        } catch (e: Exception) {
            AppLog.e("RecMicToMp3: the microphone cannot be opened: $e")
            if (recordThread === Thread.currentThread()) isRecording = false
            return
        }
        var samplesRead = 0L
        try {
            FileOutputStream(file).use { output ->
                AudioLame.init(sampleRate, 1, sampleRate, BIT_RATE)
                try {
                    audioRecord.startRecording()
                    while (isRecording && recordThread === Thread.currentThread()) {
                        val read = audioRecord.read(buffer, 0, buffer.size)
                        if (read < 0) break
                        if (read == 0) continue
                        val encoded = AudioLame.encode(buffer, buffer, read, mp3Buffer)
                        if (encoded < 0) break
                        output.write(mp3Buffer, 0, encoded)
                        samplesRead += read
                        showProgress(buffer, read, samplesRead)
                    }
                    val flushed = AudioLame.flush(mp3Buffer)
                    if (flushed > 0) output.write(mp3Buffer, 0, flushed)
                } finally {
                    AudioLame.close()
                }
            }
        } catch (e: Exception) {
            AppLog.e("RecMicToMp3: recording failed: $e")
        } finally {
            if (recordThread === Thread.currentThread()) isRecording = false
            try {
                audioRecord.stop()
            } catch (ignored: IllegalStateException) {
            }
            audioRecord.release()
        }
    }

    private fun showProgress(buffer: ShortArray, read: Int, samplesRead: Long) {
        var peak = 0
        for (i in 0 until read) peak = maxOf(peak, abs(buffer[i].toInt()))
        visualizer?.addLevel(peak / Short.MAX_VALUE.toFloat())
        val seconds = samplesRead / sampleRate
        val text = String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60)
        mainHandler.post { txtRecorderTime?.text = text }
    }

    companion object {
        /** Bit rate of the MP3 in kbit/s. */
        private const val BIT_RATE = 32

        private val LAME_LOADED: Boolean = try {
            System.loadLibrary("mp3lame")
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
    }
}
