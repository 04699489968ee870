package com.base.api.errors

/**
 * An error of a request: requestId names the request, response what went wrong.
 */
open class BaseError(open val requestId: String, open val response: String) : Exception(response) {

    constructor(response: String) : this("", response)

    override fun toString(): String = "$requestId: $response"
}
