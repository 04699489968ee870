package com.base.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.alvevel.R
import com.alvevel.extensions.getAppContext
import com.base.prefers.PreferenceHelper
import com.base.prefers.set
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

/**
 * The callers name the same helper StorageUtil as well.
 */
typealias StorageUtil = StorageUtils

object StorageUtils {
    private const val FILE_PATH_PREFS = "file_path_by_message_"

    fun hasExternalStorage(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * A new file in the shared pictures folder of the app, where saved pictures go.
     */
    fun getImageFileToSave(): File {
        val folder = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            getAppContext().getString(R.string.app_name)
        )
        folder.mkdirs()
        return File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
    }

    /**
     * Lets the gallery find the picture saved at path.
     */
    fun galleryAddPic(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /**
     * A new file for a voice recording (MP3) in the app's own storage.
     */
    fun getAudioRecord(context: Context?): File {
        val appContext = context ?: getAppContext()
        val folder = appContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: appContext.filesDir
        folder.mkdirs()
        return File(folder, "record_" + System.currentTimeMillis() + ".mp3")
    }

    /**
     * A file named name in the app's cache, emptied if it existed.
     */
    fun createFileTemp(context: Context, name: String): File {
        val file = File(context.cacheDir, name)
        if (file.exists()) file.delete()
        file.createNewFile()
        return file
    }

    /**
     * Remembers which local file holds the media of a message, per user.
     */
    fun saveMessageIdAndFilePathByUser(context: Context, userId: String, messageId: String, filePath: String?) {
        PreferenceHelper.newPrefs(context, FILE_PATH_PREFS + userId)[messageId] = filePath
    }

    /**
     * Returns false when the body is null or an IOException occurs; any other throwable is
     * rethrown after both streams are closed.
     */
    fun saveImage(body: ResponseBody?): Boolean {
        if (body == null) return false
        val file = StorageUtil.getImageFileToSave()
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val fileReader: ByteArray = ByteArray(4096)

            inputStream = body.byteStream()
            outputStream = FileOutputStream(file)

            while (true) {
                val read = inputStream?.read(fileReader)

                if (read == -1) {
                    break
                }
                outputStream.write(fileReader, 0, read ?: 0)
            }

            // Streams are closed before the gallery call so the file is fully written when it is
            // added.
            outputStream.flush()
            inputStream?.close()
            outputStream.close()
            StorageUtil.galleryAddPic(getAppContext().applicationContext, file.path)
            return true
        } catch (e: IOException) {
            inputStream?.close()
            outputStream?.close()
            return false
        } catch (e: Throwable) {
            inputStream?.close()
            outputStream?.close()
            throw e
        }
    }
}
