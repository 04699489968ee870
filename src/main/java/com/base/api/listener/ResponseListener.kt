/*
 * Like ApiResponseListener, but it also turns the raw reply text into R through parse, which may
 * throw.
 */
package com.base.api.listener

interface ResponseListener<R> {
    fun onError(requestId: String, e: Exception)
    fun onResponse(requestId: String, response: R)

    @Throws(Exception::class)
    fun parse(requestId: String, response: String): R
}
