package com.base.utils

import com.alvevel.extensions.getAppContext
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

object StorageUtils {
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
