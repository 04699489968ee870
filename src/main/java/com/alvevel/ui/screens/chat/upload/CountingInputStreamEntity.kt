package com.alvevel.ui.screens.chat.upload

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import org.apache.http.entity.InputStreamEntity

class CountingInputStreamEntity
/**
 * Create a new InputStreamEntity.
 *
 * @param inputStream
 * the content stream
 * @param lenght
 * the number of bytes in the stream
 */
constructor(
    inputStream: InputStream,
    var lenght: Long
        = 0
) : InputStreamEntity(inputStream, lenght) {

    lateinit var listener: UploadListener

    interface UploadListener {
        fun onChange(percent: Int)
    }

    fun setUploadListener(listener: UploadListener){
        this.listener=listener;
    }

    @Throws(IOException::class)
    override fun writeTo(outstream: OutputStream?) {
        super.writeTo(CountingOutputStream(outstream!!))
    }

    inner class CountingOutputStream(var outputStream: OutputStream) : OutputStream() {

        private var counter: Long = 0

        // Reports the upload progress in percent after every written byte, when the length is known
        @Throws(IOException::class)
        override fun write(b: Int) {
            outputStream.write(b)
            counter++
            if (lenght > 0) {
                val percent = (counter * 100L / lenght).toInt()
                listener.onChange(percent);
            }
        }
    }
}
