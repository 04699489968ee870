/*
 * A callback pair for one request: failure with an exception, or a typed response, each tagged
 * with requestId.
 */
package com.base.api.listener

interface ApiResponseListener<T> {

    fun onError(requestId: String, e: Exception)
    fun onResponse(requestId: String, response: T)
}
