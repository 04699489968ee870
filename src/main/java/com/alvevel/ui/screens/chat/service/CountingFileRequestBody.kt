/*
 * Streams an InputStream as an OkHttp request body in reads of up to 1,024 bytes, passing the
 * running byte total to the callback after each read. The length is reported as unknown, so OkHttp
 * sends whatever the stream yields. writeTo closes both the stream and its okio source when it
 * finishes or throws.
 */
package com.alvevel.ui.screens.chat.service

import java.io.IOException
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

class CountingFileRequestBody(val inputStream: InputStream, private val contentType: String, val listenerCallback: (newNum :Long) -> Unit
) : RequestBody() {

    val SEGMENT_SIZE = 1024L

    override fun contentType(): MediaType? {
        return contentType.toMediaTypeOrNull()
    }

    /**
     * The stream's full length is not known ahead of writeTo, so the length is reported as unknown.
     */
    override fun contentLength(): Long {
        return -1L
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        inputStream.use { stream ->
            stream.source().use { source ->
                val buf = sink.buffer()
                var read: Long = source.read(buf, SEGMENT_SIZE)
                var total = 0L
                while (read != -1L) {
                    total += read
                    // The flush comes before the callback, so each total counts bytes pushed on
                    // from the buffer, not bytes still waiting in it.
                    sink.flush()
                    listenerCallback.invoke(total)
                    read = source.read(buf, SEGMENT_SIZE)
                }
            }
        }
    }
}
