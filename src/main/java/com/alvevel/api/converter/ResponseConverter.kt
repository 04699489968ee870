/*
 * Retrofit converter factory that reads every response body fully as text and returns it as a
 * String, whatever return type the service method declares.
 */
package com.alvevel.api.converter

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class ResponseConverter : Converter.Factory() {
    private fun readBody(body: ResponseBody): String {
        val reader = body.charStream()
        // use closes the reader even if reading fails.
        val string = reader.use { it.readText() }
        return string
    }

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<out Annotation?>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *> {
        return Converter<ResponseBody, String> { value -> readBody(value) }
    }
}
